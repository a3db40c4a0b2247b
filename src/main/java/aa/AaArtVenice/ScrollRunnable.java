/*
 * Scrolls AaArt's shared scrollView vertically to twice its own height when run.
 */
package aa.AaArtVenice;

final class ScrollRunnable implements Runnable
{
	final AaArt art;

	ScrollRunnable(AaArt owner)
	{
		super();
		art = owner;
	}

	@Override
	public final void run()
	{
		AaArt.scrollView.scrollTo(0,
				AaArt.scrollView.getHeight() * 2);
	}
}
