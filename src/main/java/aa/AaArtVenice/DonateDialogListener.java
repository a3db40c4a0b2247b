/*
 * Opens the developer's web page through AppHelper.openUrl when the donation dialog's button is
 * pressed. The dialog and the button argument are not used.
 */
package aa.AaArtVenice;

import android.content.DialogInterface;

final class DonateDialogListener implements
		DialogInterface.OnClickListener
{
	final AaArtMain main;

	DonateDialogListener(AaArtMain activity)
	{
		super();
		main = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		aa.ALib.AppHelper.openUrl("http://developer-site.example/?m=0");
	}
}
