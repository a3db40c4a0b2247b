/*
 * Saves the tapped gallery position in AaArtMain.selectedItem. NewGameClickListener then uses it
 * to pick the image file name.
 */
package aa.AaArtVenice;

import android.view.View;
import android.widget.AdapterView;

final class GalleryItemClickListener implements
		AdapterView.OnItemClickListener
{
	final AaArtMain main;

	GalleryItemClickListener(AaArtMain activity)
	{
		super();
		main = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View v,
			int position, long id)
	{
		AaArtMain.selectedItem = position;
	}
}
