/*
 * Single-method callback that is handed a Window through onWindowReady.
 */
package dordalio;

import android.view.Window;

public interface WindowCallback {
   void onWindowReady(Window window);
}
