/*
 * Resumes the stored puzzle. It turns restoring on and reads back the package name and image path
 * through encodedStringPref with the flag false. It loads that package's assets and starts the
 * game only while the network is connected.
 */
package aa.AaArtVenice;

import android.view.View;
import android.view.View.OnClickListener;

final class ResumeClickListener implements OnClickListener
{
	final AaArtMain main;

	ResumeClickListener(AaArtMain activity)
	{
		super();
		main = activity;
	}

	@Override
	public final void onClick(View v)
	{
		AaArt.restoreGame = true;

		aa.ALib.AppHelper.record("" + AaArtMain.scaleValue(987));

		String packageName = aa.ALib.Prefs.encodedStringPref(
				"", main.PACKAGE_NAME, "", false);

		AaArt.imagePath = aa.ALib.Prefs.encodedStringPref(
				"", AaArt.imagePath, "", false);

		main.loadAssetsFrom(packageName);
		if (aa.ALib.AppHelper.isNetworkConnected())
		{
			 main.startActivity(main.gameIntent);
		}
	}

}
