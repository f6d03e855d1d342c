package request;

/**
 * Marks the owner of a request (a page or view model), handed to the API callbacks.
 */
public interface RequestHost {
}
