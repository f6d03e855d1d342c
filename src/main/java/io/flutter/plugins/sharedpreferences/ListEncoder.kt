/*
 * Turns a string list into text by writing it with Java object serialization and Base64-encoding
 * the bytes. Decoding reverses both steps through StringListObjectInputStream and returns only the
 * String elements.
 */
package io.flutter.plugins.sharedpreferences

import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream

/**
 * Encoder/Decoder that transforms Lists of Strings to base64 encoded Strings.
 */
internal class ListEncoder : SharedPreferencesListEncoder {
    override fun encode(list: List<String>): String {
        val stream = ByteArrayOutputStream()
        val out = ObjectOutputStream(stream)
        out.writeObject(list)
        out.flush()
        // encode and decode both use Base64.DEFAULT, so the line breaks inserted here are accepted
        // when the text is decoded.
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
    }

    override fun decode(listString: String): List<String> {
        val bytes = Base64.decode(listString, Base64.DEFAULT)

        val `in` = StringListObjectInputStream(ByteArrayInputStream(bytes))
        val list = `in`.readObject()

        // Keep only the String elements.
        val result = ArrayList<String>()
        // The cast throws if the stored object is not a List. For example, a stored list ["a",
        // null, "b"] comes back as ["a", "b"].
        for (o in (list as List<*>)) {
            if (o is String) {
                result.add(o)
            }
        }

        return result
    }
}
