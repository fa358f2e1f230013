package com.jalralio.esports.core.net

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

// 宽松解析：后端同一字段可能给数字、数字字符串、布尔或 null。

/** The element as a primitive, or null for JSON null, objects and arrays. */
private fun Decoder.lenientPrimitive(): JsonPrimitive? =
    ((this as? JsonDecoder)?.decodeJsonElement() as? JsonPrimitive)?.takeIf { it !is JsonNull }

/** Numbers and numeric strings (through Double, so "3.9" gives 3); true/false give 1/0; else 0. */
object LenientInt : KSerializer<Int> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("LenientInt", PrimitiveKind.INT)
    override fun deserialize(decoder: Decoder): Int {
        if (decoder !is JsonDecoder) return decoder.decodeInt()
        val p = decoder.lenientPrimitive() ?: return 0
        return p.content.toIntOrNull() ?: p.content.toDoubleOrNull()?.toInt() ?: p.booleanOrNull?.let { if (it) 1 else 0 } ?: 0
    }
    override fun serialize(encoder: Encoder, value: Int) = encoder.encodeInt(value)
}

/** Like [LenientInt], for Long. */
object LenientLong : KSerializer<Long> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("LenientLong", PrimitiveKind.LONG)
    override fun deserialize(decoder: Decoder): Long {
        if (decoder !is JsonDecoder) return decoder.decodeLong()
        val p = decoder.lenientPrimitive() ?: return 0L
        return p.content.toLongOrNull() ?: p.content.toDoubleOrNull()?.toLong() ?: p.booleanOrNull?.let { if (it) 1L else 0L } ?: 0L
    }
    override fun serialize(encoder: Encoder, value: Long) = encoder.encodeLong(value)
}

/** Any primitive as its text (12.5 → "12.5", true → "true"); null gives "", objects/arrays their JSON text. */
object LenientString : KSerializer<String> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("LenientString", PrimitiveKind.STRING)
    override fun deserialize(decoder: Decoder): String {
        if (decoder !is JsonDecoder) return decoder.decodeString()
        return when (val e = decoder.decodeJsonElement()) {
            is JsonNull -> ""
            is JsonPrimitive -> e.content
            else -> e.toString()
        }
    }
    override fun serialize(encoder: Encoder, value: String) = encoder.encodeString(value)
}

/** true/false (also quoted); a number or numeric string is true when not 0; anything else false. */
object LenientBoolean : KSerializer<Boolean> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("LenientBoolean", PrimitiveKind.BOOLEAN)
    override fun deserialize(decoder: Decoder): Boolean {
        if (decoder !is JsonDecoder) return decoder.decodeBoolean()
        val p = decoder.lenientPrimitive() ?: return false
        return p.booleanOrNull ?: p.content.toDoubleOrNull()?.let { it != 0.0 } ?: false
    }
    override fun serialize(encoder: Encoder, value: Boolean) = encoder.encodeBoolean(value)
}
