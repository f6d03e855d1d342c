/*
 * Fills plugins, keyed by feature name, from the flutter XML resource. load looks up the resource
 * id, first in the package of the context's class and then in the app's package name, and feeds it
 * to a pull-parse loop. A feature start tag sets the feature name, and its param child named
 * package or android-package sets the class. The feature end tag stores a PluginEntry and resets
 * that state.
 */
package io.flutter.plugins

import android.content.Context
import android.content.res.XmlResourceParser
import io.flutter.FlutterLog
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class PluginXmlParser {
  private var inFeature = false
  private var featureName = ""
  private var featureClass = ""
  private var paramName = ""

  val plugins: LinkedHashMap<String, PluginEntry> = LinkedHashMap<String, PluginEntry>()

  /**
   * An entry is stored even when no class param was seen, with an empty class. A repeated feature
   * name overwrites the earlier value but keeps the first key's position in the LinkedHashMap.
   */
  private fun handleEndTag(xml: XmlPullParser) {
    if ("feature" == xml.name) {

      plugins[featureName] = PluginEntry(featureName, featureClass);
      this.featureName = ""
      this.featureClass = ""
      inFeature = false
    }
  }

  private fun handleStartTag(xml: XmlPullParser) {
    val strNode = xml.getName()
    if ("feature" == strNode) {
      inFeature = true
      featureName = xml.getAttributeValue(null, "name")
    } else if (inFeature) {
      if ("param" == strNode) {
        paramName = xml.getAttributeValue(null, "name")
        if ("package" == paramName || "android-package" == paramName) {
          featureClass = xml.getAttributeValue(null, "value")
        }
      }
    }
  }

  private fun parse(xml: XmlPullParser) {
    // The start value -1 matches no case, so the first pass only moves the parser to its first
    // event.
    var eventType = -1

    while (eventType != XmlResourceParser.END_DOCUMENT) {
      when (eventType) {
        XmlResourceParser.START_TAG -> handleStartTag(xml)
        XmlResourceParser.END_TAG -> handleEndTag(xml)
        else -> {
        }
      }
      // After an exception, eventType keeps its previous value, so that event is handled again
      // before next is retried.
      eventType = try {
        xml.next()
      } catch (e: XmlPullParserException) {
        e.printStackTrace()
        continue
      } catch (e: IOException) {
        e.printStackTrace()
        continue
      }
    }
  }

  fun load(context: Context) {
    // Parsing runs only while the map is empty; a file with no features is parsed again on every
    // call.
    if (plugins.isNotEmpty()) {
      return
    }

    var id = context.resources.getIdentifier(
        "flutter",
        "xml",
        context.javaClass.getPackage()?.getName())

    // getIdentifier returns 0 when no such resource exists.
    if (id == 0) {
      id = context.resources.getIdentifier("flutter", "xml", context.packageName)
      if (id == 0) {
        FlutterLog.error(TAG, "res/xml/flutter.xml is missing!")
        return
      }
    }


    val xml = context.resources.getXml(id)
    parse(xml)
    xml.close()
  }

  companion object {
    private const val TAG = "FlutterXmlParser"
  }
}
