/*
 * An ObjectInputStream that checks every class descriptor by name before it resolves it. Any
 * object graph that contains another type fails while the stream is being read.
 */
package io.flutter.plugins.sharedpreferences

import java.io.IOException
import java.io.InputStream
import java.io.ObjectInputStream
import java.io.ObjectStreamClass

class StringListObjectInputStream(input: InputStream) : ObjectInputStream(input) {
    @Throws(IOException::class, ClassNotFoundException::class)
    override fun resolveClass(osc: ObjectStreamClass?): Class<*>? {
        // Only string lists and string arrays may be deserialized. Any other class name fails with
        // ClassNotFoundException before the class is resolved.
        val whitelistedClasses =
            setOf(
                "java.util.Arrays\$ArrayList",
                "java.util.ArrayList",
                "java.lang.String",
                "[Ljava.lang.String;"
            )
        // A null descriptor skips the check and goes straight to the default resolution.
        if (osc != null && !whitelistedClasses.contains(osc.name)) {
            throw ClassNotFoundException(osc.name)
        }
        return super.resolveClass(osc)
    }
}
