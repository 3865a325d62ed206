package app.core;

/** String pieces the decompiled composables build their texts from. */
public final class CompositionScopeHelper {
    private CompositionScopeHelper() {}

    /** text followed by suffix, e.g. a content description "name Logo". */
    public static String withSuffix(String text, String suffix) {
        return text + suffix;
    }
}
