/*
 * Fills a lookup table sized to the number of mode values, mapping array positions 0 to 6 onto
 * case numbers 1 to 7. Positions that are never assigned keep the value 0.
 */
package app.core;

public abstract class ModeOrdinalMap {
    public static final int ordinalMap[] = new int[AdItemBase.modeValues().length];

    static {
        try {
            // Position 3 becomes 1, 4 becomes 2, 2 becomes 3, 5 becomes 4, 6 becomes 5, 0 becomes
            // 6 and 1 becomes 7.
            ordinalMap[3] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            ordinalMap[4] = 2;
        } catch (NoSuchFieldError noSuchFieldError2) {
        }
        try {
            ordinalMap[2] = 3;
        } catch (NoSuchFieldError noSuchFieldError3) {
        }
        try {
            ordinalMap[5] = 4;
        } catch (NoSuchFieldError noSuchFieldError4) {
        }
        try {
            ordinalMap[6] = 5;
        } catch (NoSuchFieldError noSuchFieldError5) {
        }
        try {
            ordinalMap[0] = 6;
        } catch (NoSuchFieldError noSuchFieldError6) {
        }
        try {
            ordinalMap[1] = 7;
        } catch (NoSuchFieldError noSuchFieldError7) {
        }
    }
}
