/*
 * Preference screen built from the XML resource whose ID is held in preferencesResId;
 * AaArt.onCreate sets it. On pause it calls AppHelper.reportProtection. If that throws a
 * RuntimeException other than NullPointerException, it reads a hex string preference under a
 * decoded key and, when that string has at most eight digits, stores its value as an int
 * preference.
 */
package aa.ALib;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class PreferencesFromXml extends PreferenceActivity {

	//**MUST** be set BEFORE onCreate().

	public static int	preferencesResId;

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		addPreferencesFromResource( preferencesResId );
	}

	@Override
	protected void onPause() {

		super.onPause();

		try {

			AppHelper.reportProtection( 69927 );

		} catch (NullPointerException ex) {
			AppHelper.reportProtection( 129 );

		} catch (RuntimeException ex) {

			String key = AppHelper.decode( Prefs.prefKeyE );

			String  goodAt = Prefs.cipherHex;

			// The stored value is a hexadecimal number that must fit in an int.
			if ((Prefs.cipherHex = Prefs.stringPref( key, AppHelper.decode( Prefs.prefKeyH ) )).length() <= 8) {

				try {

					// Parsing as a long and then casting lets eight-digit values above 7FFFFFFF
					// wrap to negative ints, for example FFFFFFFF becomes -1. intPref is called
					// with write set, so it commits at once and ignores 295. Parse errors are
					// dropped, leaving parsedValue unchanged.
					Prefs.parsedValue = Prefs.intPref( AppHelper.decode( Prefs.prefKeyD ), (int)Long.parseLong( Prefs.cipherHex, 16 ), 295, true );

				} catch (RuntimeException ex2) { }
			}

		}

	}

}
