package unnamed;

public final class TextReplace {

    /** Replaces every occurrence of target, taken literally. */
    public static String replaceAll(String text, String target, String replacement) {
        return text.replace(target, replacement);
    }
}
