/*
 * Builds one fixed lookup from Kotlin classes to kotlinx.serialization serializers for strings,
 * primitives and their arrays, unsigned types, Unit, Void, Duration and Uuid. The map is built
 * when the companion object is first initialised, and callers read `serializers` directly because
 * the abstract class declares nothing else. Entries whose classes might be absent at runtime are
 * added inside try blocks, so a missing class drops just that entry instead of failing the whole
 * map.
 */
package app.core

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.BooleanArraySerializer
import kotlinx.serialization.builtins.ByteArraySerializer
import kotlinx.serialization.builtins.CharArraySerializer
import kotlinx.serialization.builtins.DoubleArraySerializer
import kotlinx.serialization.builtins.FloatArraySerializer
import kotlinx.serialization.builtins.IntArraySerializer
import kotlinx.serialization.builtins.LongArraySerializer
import kotlinx.serialization.builtins.NothingSerializer
import kotlinx.serialization.builtins.ShortArraySerializer
import kotlinx.serialization.builtins.UByteArraySerializer
import kotlinx.serialization.builtins.UIntArraySerializer
import kotlinx.serialization.builtins.ULongArraySerializer
import kotlinx.serialization.builtins.UShortArraySerializer
import kotlinx.serialization.builtins.serializer
import kotlin.reflect.KClass
import kotlin.time.Duration
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * These opt-ins allow the experimental serialization builtins, the unsigned array types and Uuid
 * used below.
 */
@OptIn(ExperimentalSerializationApi::class, ExperimentalUnsignedTypes::class, ExperimentalUuidApi::class)
abstract class SerializerRegistry {
    companion object {
        /**
         * Values are typed as KSerializer<out Any?>, so a caller must cast the result to the
         * serializer for the class it looked up. A lookup for a class not put here, such as a list
         * or an app type, returns null.
         */
        val serializers: Map<KClass<out Any>, KSerializer<out Any?>> =
            buildMap<KClass<out Any>, KSerializer<out Any?>> {
                put(String::class, String.serializer())
                // --- primitive and built-in serializers
                put(Char::class, Char.serializer())
                put(CharArray::class, CharArraySerializer())
                put(Double::class, Double.serializer())
                put(DoubleArray::class, DoubleArraySerializer())
                put(Float::class, Float.serializer())
                put(FloatArray::class, FloatArraySerializer())
                put(Long::class, Long.serializer())
                put(LongArray::class, LongArraySerializer())
                // Unsigned scalar serializers are added without a guard, unlike the unsigned array
                // serializers below.
                put(ULong::class, ULong.serializer())
                put(Int::class, Int.serializer())
                put(IntArray::class, IntArraySerializer())
                put(UInt::class, UInt.serializer())
                put(Short::class, Short.serializer())
                put(ShortArray::class, ShortArraySerializer())
                put(UShort::class, UShort.serializer())
                put(Byte::class, Byte.serializer())
                put(ByteArray::class, ByteArraySerializer())
                put(UByte::class, UByte.serializer())
                put(Boolean::class, Boolean.serializer())
                put(BooleanArray::class, BooleanArraySerializer())
                put(Unit::class, Unit.serializer())
                // Void is paired with the serializer for Nothing; neither type has any non-null
                // values.
                put(Void::class, NothingSerializer())

                // --- types from kotlin.time package
                try {
                    put(Duration::class, Duration.serializer())
                } catch (e: NoClassDefFoundError) { // Ignore if kotlin.time is not available
                } catch (e: ClassNotFoundException) {
                }

                // --- unsigned array types
                try {
                    put(ULongArray::class, ULongArraySerializer())
                } catch (e: NoClassDefFoundError) { // Ignore if the type is not available
                } catch (e: ClassNotFoundException) {
                }
                try {
                    put(UIntArray::class, UIntArraySerializer())
                } catch (e: NoClassDefFoundError) { // Ignore if the type is not available
                } catch (e: ClassNotFoundException) {
                }
                try {
                    put(UShortArray::class, UShortArraySerializer())
                } catch (e: NoClassDefFoundError) { // Ignore if the type is not available
                } catch (e: ClassNotFoundException) {
                }
                try {
                    put(UByteArray::class, UByteArraySerializer())
                } catch (e: NoClassDefFoundError) { // Ignore if the type is not available
                } catch (e: ClassNotFoundException) {
                }

                // --- types from kotlin.uuid package
                try {
                    // When Uuid is unavailable the map simply has no entry for it, so a lookup for
                    // Uuid returns null.
                    put(Uuid::class, Uuid.serializer())
                } catch (e: NoClassDefFoundError) { // Ignore if kotlin.uuid is not available
                } catch (e: ClassNotFoundException) {
                }
            }
    }
}
