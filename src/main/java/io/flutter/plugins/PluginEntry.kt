package io.flutter.plugins

/**
 * clsName holds the feature name, and cls holds the class name to instantiate.
 */
data class PluginEntry(private val clsName: String, private val cls: String) {

  val pluginClass: String
    get() = cls
  val pluginName: String
    get() = clsName
}
