/*
 * Static key-to-text table; a repeated key replaces the earlier text, and a null key or text
 * throws.
 */
package farm.game.client.ui.text;

import java.util.Hashtable;

public final class Glossary {
    private static Hashtable entries = new Hashtable();

    public static void addEntry(String key, String text) {
        entries.put(key, text);
    }
}
