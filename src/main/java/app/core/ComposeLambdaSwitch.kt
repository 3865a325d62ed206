/*
 * Runs one of many small function bodies, chosen by the id fixed at construction. The bodies cover
 * ReaderState ad-state transitions, MessageItemState hover and press updates, JSON builder flags,
 * lazy-list placeholder items, draw modifiers and a JSON entry formatter. Each branch casts the
 * untyped argument to the type it expects, so a caller must pair every id with the matching
 * argument type, or the cast throws ClassCastException. Id 26 builds a second instance with id 28
 * to do its drawing. Any id outside 0 to 28 returns the argument itself, cast to Int.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

/** Shared lambda bodies; [id] selects which one runs. */
class ComposeLambdaSwitch
    (
    val id: Int,
) : (Any??) -> Any? {

    // State branches return a new copy, builder branches change the receiver and return Unit, and
    // the rest return a String, an Int or the draw result, which is why the return type is left as
    // Any?.
    override fun invoke(value: Any??) = when (id) {
        // Only the returned copy counts one more attempt; the ReaderState passed in is not
        // changed.
        0 -> {
            val s = value as ReaderState
            s.copy(attempt = s.attempt + 1)
        }

        // Moves to DISPLAYING only when no displays are pending; with pendingDisplays at 2 the
        // same state comes back unchanged.
        1 -> {
            val s = value as ReaderState
            if (s.pendingDisplays == 0) s.copy(adState = AdState.DISPLAYING) else s
        }

        2 -> {
            var s = value as ReaderState
            if (s.pendingRenders == 0) s.copy(adState = AdState.RENDERING) else s
        }

        3 -> (value as ReaderState)
            .let { s ->
                if (s.pendingRerenders == 0) {
                    // A state that is already DISPLAYING stays there, and any other state, such as
                    // LOADED, becomes RENDERING, but only once pendingRerenders is 0.
                    s.copy(adState = if (s.adState != AdState.DISPLAYING) AdState.RENDERING else AdState.DISPLAYING)
                } else s
            }

        4 -> {
            val s = value as ReaderState
            s.copy(adState = AdState.LOADED)
        }

        5 -> {
            (value as JsonBuilderScope).apply {
                encodeDefaults = false
            }
            Unit
        }

        6 -> {
            // Formats each byte as two lowercase hex digits, so 10 gives "0a".
            val b = value as Byte
            "%02x".format(b)
        }

        7 -> {
            val category = value as HelpCategory
            category.colorTag
        }

        8 -> {
            (value as LazyListScope).apply {
                // The two keyed items must keep distinct keys within the list; the three rows
                // added after them have no explicit key.
                item(key = "loading-banner", content = HomeLambdas.loadingBanner)
                item(key = "loading-shortcuts", content = HomeLambdas.loadingShortcuts)
                items(3, itemContent = HomeLambdas.loadingRow)
            }
            Unit
        }

        9 -> kotlin.time.b(value as Char)

        10 -> kotlin.time.a(value as Char)

        11 -> kotlin.time.v12_m_001d735bd1dfce(value as Char)

        12 -> kotlin.time.v12_m_9faee56b6c268e(value as Char)

        13 -> kotlin.time.v12_m_83f973e9773648(value as Char)

        14 -> kotlin.time.v12_m_feb93d9681ecff(value as Char)

        15 -> {
            (value as SerialDescriptorBuilder).apply {
                // Elements are indexed in the order they are added, so JsonPrimitive is index 0
                // and JsonArray is index 4.
                element("JsonPrimitive", DeferredDescriptor(DescriptorSupplier(6)))
                element("JsonNull", DeferredDescriptor(DescriptorSupplier(7)))
                element("JsonLiteral", DeferredDescriptor(DescriptorSupplier(8)))
                element("JsonObject", DeferredDescriptor(DescriptorSupplier(9)))
                element("JsonArray", DeferredDescriptor(DescriptorSupplier(10)))
            }
            Unit
        }

        16 -> {
            val it = value as Map.Entry<String, JsonElement>
            // Produces key:value text, with the key written through printQuoted and the value
            // appended in its string form.
            buildString {
                printQuoted(it.key)
                append(':')
                append(it.value)
            }
        }

        // Hovering clears any press, pressing leaves hover as it was, and leaving resets both
        // flags.
        17 -> {
            (value as MessageItemState).copy(hovered = true, pressed = false)
        }

        18 -> {
            (value as MessageItemState).copy(pressed = true)
        }

        19 -> {
            (value as MessageItemState).copy(hovered = false, pressed = false)
        }


        // Unlike the configs for ids 5, 22 and 23, this one writes default values and explicit
        // nulls.
        20 -> {
            (value as JsonBuilderScope).apply {
                encodeDefaults = true
                explicitNulls = true
            }
            Unit
        }

        21 -> {
            (value as JsonBuilderScope).apply {
                encodeDefaults = true
                explicitNulls = true
            }
            Unit
        }

        22 -> {
            (value as JsonBuilderScope).apply {
                encodeDefaults = false
            }
            Unit
        }


        23 -> {
            (value as JsonBuilderScope).apply {
                encodeDefaults = false
            }
            Unit
        }

        24 -> {
            (value as LazyListScope).apply {
                item(content = StringsDetail.firstPlaceholder)
                item(content = StringsDetail.secondPlaceholder)
                item(content = StringsDetail.thirdPlaceholder)
                items(3, itemContent = StringsDetail.rowPlaceholder)
            }
            Unit
        }

        25 -> {
            // Reduces a visible item to its list index.
            val visible = value as LazyListItemInfo
            visible.index
        }

        // Hands drawing to an instance with id 28, which draws the content and then the multiply
        // overlay.
        26 -> {
            (value as CacheDrawScope).onDrawWithContent(
                ComposeLambdaSwitch(28)
            )
        }

        27 -> {
            // The paint is built inside the cache block, so it is created when the cache is
            // rebuilt and not on every draw; a saturation of 0 removes all color.
            val grayscalePaint = Paint().apply {
                colorFilter = ColorFilter.colorMatrix(ColorMatrix().apply {
                    setToSaturation(0f)
                })
            }
            // Draws the content fully desaturated.
            (value as CacheDrawScope).onDrawWithContent(
                ItemMapper(
                    grayscalePaint,
                    1
                )
            )
        }

        28 -> {
            (value as ContentDrawScope).apply {
                // The content is drawn first so the rectangle can multiply onto it; drawing the
                // rectangle first would leave nothing underneath to tint.
                drawContent()
                // Tinted overlay multiplied over the drawn content.
                drawRect(color = Color(0x24FFC166), blendMode = BlendMode.Multiply)
            }
            Unit
        }

        else -> value as Int
    }
}
