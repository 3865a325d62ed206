/*
 * Builds once, when the class loads, a table from ordinal to case number 1 to 7, for example
 * ordinal 3 to 1 and ordinal 0 to 6.
 */
package app.core;

// Maps AdItemBase ordinals to the case labels of switch statements over it.
public abstract class EnumOrdinalMap {
    /**
     * Sized by the enum's value count; ordinals with no assignment keep 0, which matches no case
     * label.
     */
    public static final int[] ordinalMap = new int[AdItemBase.valuesArray().length];

    static {
        // Only NoSuchFieldError is caught, so an enum with fewer than seven values would fail here
        // with an index error.
        try {
            ordinalMap[3] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinalMap[4] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinalMap[2] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinalMap[5] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinalMap[6] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinalMap[0] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinalMap[1] = 7;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
