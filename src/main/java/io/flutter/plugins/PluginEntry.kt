package io.flutter.plugins

/**
 * A feature of res/xml/flutter.xml: its name and the class to instantiate for it.
 */
data class PluginEntry(private val name: String, private val className: String) {

  val pluginClass: String
    get() = className
  val pluginName: String
    get() = name
}
