/*
 * Extends Flutter's standard message codec with three extra type tags so that the lookup-result
 * enum, the options class and the string-list result can cross the platform channel. writeValue
 * emits a tag byte and then the value's raw form. readValueOfType reverses that and hands every
 * other tag to the base codec.
 */
package io.flutter.plugins.sharedpreferences

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

open class MessagesAsyncPigeonCodec : StandardMessageCodec() {
    override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
        return when (type) {
            // The enum arrives as its raw number and is mapped back through ofRaw. A null body
            // yields null.
            129.toByte() -> {
                val raw = (readValue(buffer) as Long?)?.let { 
                    StringListLookupResultType.ofRaw(it.toInt()) 
                }
                return raw
            }
            130.toByte() -> {
                return (readValue(buffer) as? List<Any?>)?.let {
                    SharedPreferencesPigeonOptions.fromList(it)
                }
            }
            131.toByte() -> {
                return (readValue(buffer) as? List<Any?>)?.let {
                    StringListResult.fromList(it)
                }
            }
            else -> super.readValueOfType(type, buffer)
        }
    }
    /**
     * Because the body goes back through writeValue, nested members are tagged too. For example, a
     * StringListResult writes 131, then a list whose type element is itself written with tag 129.
     */
    override fun writeValue(stream: ByteArrayOutputStream, value: Any?)   {
        when (value) {
            is StringListLookupResultType -> {
                stream.write(129)
                writeValue(stream, value.raw)
            }
            is SharedPreferencesPigeonOptions -> {
                stream.write(130)
                writeValue(stream, value.toList())
            }
            is StringListResult -> {
                stream.write(131)
                writeValue(stream, value.toList())
            }
            else -> super.writeValue(stream, value)
        }
    }
}
