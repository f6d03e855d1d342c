package routes;

/**
 * Route constants; NativeConstants implements it so its constants reach them by name.
 */
public interface RouteKeys {
}
