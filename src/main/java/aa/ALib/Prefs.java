/*
 * Reads and writes values in AppHelper.prefs through AppHelper.prefsEditor, so both must be set
 * before any method here runs. Several methods take a write flag: true stores the given value and
 * returns it, while false ignores it and returns the stored value or the default.
 * encodedStringPref stores a string as a masked length plus one scrambled entry per character, all
 * kept as text and read back as hexadecimal. storeInt and storeString only queue edits; intPref,
 * encodedStringPref and commitPrefs commit.
 */
package aa.ALib;

import android.graphics.Rect;

import java.io.IOException;

/**
 * Preference helpers working on {@link AppHelper#prefs}.
 */

@SuppressWarnings("unused")

public final class Prefs {


    // -------------------- private ---------------------

    private static int parseHex(String intStr) {

        int result;

        try {
            result = Integer.parseInt( intStr, 16 );
        } catch (RuntimeException ex) {
            // Error or null string.
            result = -1;
        }

        return result;
    }

    // ------------------ public ------------------------

    public static String prefKeyA = "";
    public static String prefKeyB = "";
    public static String prefKeyC = "";
    public static String prefKeyD = "";
    public static String prefKeyE = "";
   static String prefKeyF = "";
    static String prefKeyG = "";
    public static String prefKeyH = "";
    public static String cipherHex;
    public static int    parsedValue;

    public static int intPref(String key, int intVal, int def, boolean write) {
        // The write path commits immediately. The read path discards intVal and returns the stored
        // value or def.
        if( write ) {
            AppHelper.prefsEditor.putInt(key, intVal);
            AppHelper.prefsEditor.commit();
        } else {
            intVal = AppHelper.prefs.getInt(key, def);
        }
        return intVal;
    }

    public static String stringPref(String key, String def) {
        return AppHelper.prefs.getString(key, def);
    }

    public static String encodedStringPref(String key, String str, String def, boolean write) {

        String result = str;


        // Write path: each char is scrambled with its index and the total length, and the length
        // is masked with AppHelper.unmask. The reader must unmask the length first, because
        // scramble needs it to restore each char.
        if(write)
        {
            char[] chars = str.toCharArray();

            String charI_fmt =  "";

            String charCM_key =  "" + key;

            int length =  chars.length;

            // The stored length is masked.
            storeString(charCM_key,  String.format(charI_fmt, AppHelper.unmask(length)),"", write);

            for( char i = 0; i < length; i++ ) {

                chars[i] = AppHelper.scramble(chars[i], i, length);
                storeString(String.format(charI_fmt, "" + key, (int) i), String.format(charI_fmt, (int) chars[i]),"", write);

            }

            // A single commit after all the per-character puts writes the length and character
            // entries together.
            AppHelper.prefsEditor.commit();
        } else {
            // Reading string.

            result = def;

            int length = parseHex( storeString("" + key,null,"", write) );

            // A missing or unparsable length entry leaves result as def.
            if(length != -1) {

                // A negative unmasked value makes the array allocation below throw
                // NegativeArraySizeException.
                length = AppHelper.unmask(length);

                char[] chars = new char[length];

                String charI_fmt = "";

                for(char i = 0; i < length; i++) {

                    int code = parseHex( storeString(String.format(charI_fmt, "" + key, (int) i),null,"", write) );

                    // Any missing or unparsable character entry makes the whole read return def,
                    // never a partial string.
                    if(code == -1)
                        return def;

                    // scramble is its own inverse for the same index and length, so this restores
                    // the char that was written.
                    chars[i] = AppHelper.scramble((char) code, i, length);

                }

                result = String.valueOf(chars);
            }
        }
        return result;
    }


    public static void commitPrefs() {
        AppHelper.prefsEditor.commit();
    }


    /**
     *
     * @param key    -
     * @param number - combined with <key> to form the preference key.
     * @param rect   - Rect object, that will receive values.
     * @param write  - true = write   ; false = read
     */
    public static void rectPref(String key, int number, Rect rect, boolean write) throws IOException {

        // Handles four int entries with -1 as the default. Fields are assigned before the checks,
        // so on a read with any entry missing, rect is already partly overwritten when the
        // IOException is thrown. On a write, a -1 field also throws, after its puts are queued but
        // not committed.
        String combinedEncodedKey = String.format("",key,number);

        rect.top    = storeInt( combinedEncodedKey + "", rect.top   , -1, write);
        rect.bottom = storeInt( combinedEncodedKey + "", rect.bottom, -1, write);
        rect.left   = storeInt( combinedEncodedKey + "", rect.left  , -1, write);
        rect.right  = storeInt( combinedEncodedKey + "", rect.right , -1, write);

        if(rect.top == -1)
            throw new IOException();

        if(rect.bottom == -1)
            throw new IOException();

        if(rect.left == -1)
            throw new IOException();

        if(rect.right == -1)
            throw new IOException();

    }

    public static boolean boolPref(String key, boolean def) {
        return AppHelper.prefs.getBoolean(key, def);
    }

    public static int storeInt(String key, int value, int def, boolean write) {
        // Writes are not committed here.
        if( write ) {
            AppHelper.prefsEditor.putInt(key, value);
        } else {
            value = AppHelper.prefs.getInt(key, def);
        }
        return value;
    }

    private static String storeString(String key, String value, String def, boolean write) {
        // Writes are not committed here.
        if( write ) {
            AppHelper.prefsEditor.putString(key, value);
        } else {
            value = AppHelper.prefs.getString(key, def);
        }
        return value;
    }

}
