/*
 * Process-wide static state and helpers shared by the app's activities; every field is static, so
 * the last value set is seen by all callers. AaArt.onCreate fills in the context, preferences,
 * editor, assets, resolver and connectivity service, and the helpers that read them need that to
 * have run first. Beyond that the class provides toast and log output, range-checked integer
 * parsing, URL launching, and a reversible per-character transform that decode and Prefs use on
 * stored and embedded strings.
 */
package aa.ALib;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Holds shared state & helper functions for Context, preferences, logging, network, etc.
 */

@SuppressWarnings("unused")
public final class AppHelper {

    public static boolean enabledFlag = true;

    public static Context       appContext; // Used in functions.
    public static ContentResolver resolver;

    public static boolean fVerboseLogs;

    public static SharedPreferences        prefs;
    public static SharedPreferences.Editor prefsEditor;
    public static ConnectivityManager      connectivity;
    public static AssetManager             assets;
    public static int                      configValue;
    static ToneGenerator tone = null;

    public static String        secretDefault;
    public static String deviceId;

    public static boolean       debugLogging = false; // Enables logDebug() output.

    public static int     versionCode;
    public static String  versionName;
    public static boolean isEmulator;

    // Protection.
    public static int protectKey = 94085998;

    public static void setContext(Context context) {
        appContext = context;
    }

    public static void setConnectivity(ConnectivityManager conn) {
        connectivity = conn;
    }

    public static void setMode(int mode) {
        configValue = mode;
    }

    /**
     * XORs charCur with two values that depend only on the position charId and the total length.
     * Applying it twice with the same position and length therefore returns the original char,
     * which is why one function serves both to encode and to decode.
     */
    static char scramble(char charCur, char charId, int length) {
        return (char) ((char) ((char) ((length << 7) * 15) ^ 0x23) ^ charCur ^ (char) (25 - (charId + 131) * 3571));
    }

    /**
     * RANGE_MIN and RANGE_MAX are inclusive bounds for parseRangedInt, and RANGE_DEFAULT replaces
     * any value that fails to parse or falls outside them.
     */
    protected final static int RANGE_MIN = 25; // Lowest accepted value.
    protected final static int RANGE_MAX = 25000; // Highest accepted value.
    protected final static int RANGE_DEFAULT = 100; // Default value.

    static String numericErrorFormat = "Numeric field <%s> contain invalid data <%s>.\nUsed default value = %d ";
    static String rangeErrorFormat = "Numeric field <%s>  data <%s> must be in range from= %d" + "  to= %d."
            + "\nUsed default value = %d ";

    /**
     * Parses a decimal value; shows a toast and returns the default if it is invalid or out of range.
     */
    public static int parseRangedInt(String value, String fieldName) {

        int result;

        try {
            // Null or non-decimal text throws NumberFormatException, which is caught as a
            // RuntimeException; for example "abc" shows a toast and returns 100.
            result = Integer.parseInt(value, 10);
        } catch (RuntimeException ex) {

            toast(String.format(numericErrorFormat, fieldName,
                    value, RANGE_DEFAULT));

            return RANGE_DEFAULT;
        }

        // Both ends are inclusive: 25 and 25000 pass, while 24 or 30000 shows the range toast and
        // becomes 100.
        if( !(result >= RANGE_MIN && result <= RANGE_MAX) ) {

            toast(String.format(rangeErrorFormat, fieldName, value,
                    RANGE_MIN, RANGE_MAX, RANGE_DEFAULT));

            result = RANGE_DEFAULT;
        }

        return result;
    }

    public static void reportProtection(int id) {
        // The id is XORed with protectKey, and the result's comparison with 296 only chooses which
        // text goes to the debug log.
        id ^= protectKey;
        if( id != 296 ) {
            logDebug(
                      String.format(  "focr= %x protected is=%s", id) );
        } else {
            logDebug(
                     String.format(  "focr= %x NOT protected is=%s", id) );
        }
    }

    public static void logDebug(String text) {
        // Output appears only while debugLogging is set; AaArt turns it on for debuggable builds.
        if (debugLogging) {
            Log.d("", text);
        }
    }

    public static void record(String text) {
        logDebug(text);
    }

    public static boolean isNetworkConnected() {
        // connectivity must already be set. A null active network gives false without calling
        // isConnected.
        return !(connectivity.getActiveNetworkInfo() == null) && connectivity.getActiveNetworkInfo().isConnected();
    }

    public static boolean inRange(int val, int max) {
        // True only for 0..max inclusive; for example inRange(5, 5) is true and inRange(-1, 5) is
        // false, and a negative max rejects every value.
        return !((val < 0) || (val > max));
    }

    public static int unmask(int value) {
        // XOR with protectKey, so applying it twice gives back the input; the same call both masks
        // and unmasks.
        return value ^ protectKey;
    }

    public static void logError(String string) {
        Log.e( "", string);
    }

    /**
     * Displays 'msg' message, using toast.
     */
    public static void toast(String msg) { // UI THREAD.

        // Uses appContext, so setContext must have run before any toast is shown.
        Toast toast = Toast.makeText(appContext, msg, Toast.LENGTH_LONG);

        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        toast.show();
    }

    public static String decode(String encodedStringToBeDecoded) {

        char[] chars = encodedStringToBeDecoded.toCharArray();

        int length = chars.length;

        // Each char is transformed with its own index and the string's full length, so the result
        // depends on both; an empty string comes back empty.
        for (char i = 0; i < length; i++) {
            chars[i] = scramble(chars[i], i, length);
        }

        return String.valueOf(chars);
    }


    public static boolean openUrl(String url) {

        boolean result = true;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        // NEW_TASK is needed because the intent is started from appContext, which is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            appContext.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // Only a missing handler activity is turned into false; any other exception from
            // startActivity propagates to the caller.
            result = false;
        }

        return result;
    }


}
