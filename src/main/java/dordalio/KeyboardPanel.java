/*
 * Contract a panel implements so callers can toggle it, query visibility and route back presses.
 */
package dordalio;

public interface KeyboardPanel {
    void showPanel();
    void hidePanel();
    boolean isVisible();
    boolean handleBackPressed();
    void setIgnoreRecommendHeight(boolean enable);
}
