/*
 * Supplies a value derived from the handler's text, chosen by the fixed type code: 0 gives an
 * integer code for a format name, 1 gives the lowercased text, and any other value gives a
 * one-element set holding the lowercased text.
 */
package app.core;

import java.util.HashSet;
import java.util.Locale;

public final class AdUnitSupplier implements ValueSupplier
{
    public final int type;
    public final TextMessageHandler handler;

    public AdUnitSupplier(TextMessageHandler handler, int type)
    {
        this.type = type;
        this.handler = handler;
    }

    @Override
    public final Object get()
    {
        // The text is read again on each call.
        switch (type)
        {
            case 0:
                // Maps the ad format name to its numeric format code
                String adUnit = handler.text;
                return switch (adUnit)
                {
                    case "BANNER" -> 1;
                    case "INTERSTITIAL" -> 3;
                    case "REWARDED" -> 7;
                    case "NATIVE" -> 6;
                    // Matching is case-sensitive, so "banner" yields 0.
                    default -> 0;
                };

            case 1:
                // Locale.ROOT keeps the lowercasing the same whatever the default locale is.
                String lowerCase = handler.text.toLowerCase(Locale.ROOT);
                NullChecks.checkNotNull(lowerCase, "Cannot return null from a non-@Nullable @Provides method");
                return lowerCase;

            // Every type other than 0 or 1, including negative values, lands here.
            default:
                HashSet<String> set = new HashSet<>();
                set.add(handler.text.toLowerCase(Locale.ROOT));
                return set;
        }
    }
}
