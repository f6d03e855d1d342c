/*
 * Holds one parsed plugin table and one main-looper Handler for the whole process. loadPlugins
 * must run before getPluginEntry can return anything, and runOnMainThread decides between running
 * at once and posting.
 */
package io.flutter.plugins

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Process-wide: every PluginManager reads the same parsed table.
 */
object PluginConfig {
  private val pluginCache = PluginXmlParser()
  /**
   * Bound to the main looper when the object is first touched, so a post always runs on the main
   * thread, whichever thread called.
   */
  private val mainHandler = Handler(Looper.getMainLooper())

  fun refreshPlugins() {
    pluginCache.plugins
  }

  /**
   * Returns null until loadPlugins has parsed at least one entry.
   */
  fun getPluginEntry(feature: String): PluginEntry? {
    val plugins = pluginCache.plugins
    // An empty table gives null for every feature, the same as a feature that is absent.
    if (plugins.isNotEmpty()) {
      return plugins[feature]
    }
    return null
  }

  fun loadPlugins(context: Context) {
    pluginCache.load(context)
  }

  /** Run the given `Runnable` on the main thread.  */
  fun runOnMainThread(runnable: Runnable) {
    // On the main thread the runnable runs synchronously. Otherwise it is posted.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      runnable.run()
    } else {
      mainHandler.post(runnable)
    }
  }
}
