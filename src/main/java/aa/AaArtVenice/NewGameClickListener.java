/*
 * Starts a fresh puzzle. It turns restoring off and takes the image name at the selected gallery
 * position. It passes the package name and image path through encodedStringPref with the flag
 * true, loads that package's assets, and starts the game only while the network is connected.
 */
package aa.AaArtVenice;

import android.view.View;
import android.view.View.OnClickListener;

final class NewGameClickListener implements OnClickListener
{
	final AaArtMain main;

	NewGameClickListener(AaArtMain activity)
	{
		super();
		main = activity;
	}

	@Override
	public final void onClick(View v)
	{
		AaArt.restoreGame = false;

		AaArt.imagePath = "" + main.galleryAdapter
				.getFileNames()[AaArtMain.selectedItem];

		aa.ALib.AppHelper.record("" + AaArtMain.scaleValue(987409));

		main.PACKAGE_NAME = aa.ALib.Prefs.encodedStringPref("",
				main.PACKAGE_NAME, "", true);

		AaArt.imagePath = aa.ALib.Prefs.encodedStringPref(
				"", AaArt.imagePath, "", true);

		main.loadAssetsFrom(main.PACKAGE_NAME);

		if (aa.ALib.AppHelper.isNetworkConnected())
		{
			main.startActivity(main.gameIntent);
		}
	}
}
