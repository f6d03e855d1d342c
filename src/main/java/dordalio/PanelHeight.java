/*
 * Contract for a view whose panel height and visibility callers set and read.
 */
package dordalio;

public interface PanelHeight {

    void setPanelHeight(int panelHeight);

    int getHeight();

    void setPanelVisible(boolean visible);
}
