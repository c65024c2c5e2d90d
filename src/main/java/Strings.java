/**
 * The texts the app shows. English is the only language, so each text is shown as it is
 * written, before and after load.
 */
public final class Strings {

    private Strings() {
    }

    /**
     * Loads the texts of the phone's language; English needs no table.
     */
    public static void load() {
    }

    /**
     * Returns the text to show for the given text.
     */
    public static String get(String text) {
        // Every text comes back unchanged, null included.
        return text;
    }
}
