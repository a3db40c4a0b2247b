package aa.AaArtVenice;

import aa.ALib.AppHelper;
import aa.ALib.Prefs;

/**
 * <p>Settings for the Art program.</p>
 *
 */
public final class Settings2 {
    // preferences
    public static boolean doClick;
    public static boolean doMusic;
    public static boolean doMovie;
    public static boolean screenLock;
    public static int minPuzzleSize;

    /**
     * Calculate the smallest power of 2 (up to 2^30) that is not less than
     * <code>measure / toMeasure</code>, for use as <code>inSampleSize</code>.
     * 
     * @param measure the actual size
     * @param toMeasure the requested size
     *
     * @return A power of two
     */
    static int computeSampleSize(int measure, int toMeasure) {
        // the new requested minimum dimensionsize
        int nsize = (int)(Math.ceil(measure/(double)toMeasure));

        // This stops at the first power of two that is at least nsize. For example, 1000/400 gives
        // ceil 2.5 = 3, which becomes 4.
        int nearest_over_powerof2 = 1;

        // The limit of 31 keeps 1 << exponent positive. A larger nsize, including toMeasure 0
        // (where Infinity casts to Integer.MAX_VALUE), ends at 2^30. An nsize of 0 or less gives
        // 1.
        for (int exponent = 0; exponent < 31; exponent++) {
            int iter = 1 << exponent;
            nearest_over_powerof2 = iter;
            if (iter >= nsize) {
                break;
            }
        }

        return (nearest_over_powerof2 > 0) ? nearest_over_powerof2 : 1;
    }

    /**
     * <p>Load settings.</p>
     *
     */
    static void loadSettings() {
        // PREFERENCES
        doClick = Prefs.boolPref("pr_do_click", true);
        // Saved values are read by this exact key string, so renaming it loses what users already
        // stored.
        doMusic = Prefs.boolPref("pr_do_muzic", true);
        doMovie = Prefs.boolPref("pr_do_movie", false);
        screenLock = Prefs.boolPref("pr_screen_lock", true);
        Prefs.cipherHex = Prefs.stringPref(AppHelper.decode(Prefs.prefKeyE),
                AppHelper.decode(Prefs.prefKeyH));

        // user setting
        minPuzzleSize = AppHelper.parseRangedInt(
                Prefs.stringPref("pr_square_min", "100"), "Minimal size of the puzzle square");
    }
}
