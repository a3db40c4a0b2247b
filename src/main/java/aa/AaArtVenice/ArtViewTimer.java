/*
 * Repeatedly redraws the art view every 200 ms once the view is ready, first marking its selection
 * as invalid.
 */
package aa.AaArtVenice;

import android.os.CountDownTimer;

final class ArtViewTimer extends CountDownTimer {
    final ArtView artView;

    ArtViewTimer(ArtView ownerArtView) {
        super(900000000, 200);
        artView = ownerArtView;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        if (artView.isReady) {
            ArtView.flagSelectionInvalid = true;
            artView.invalidate();
        }
    }

    /**
     * Starts the view's ticker again at the end of the long countdown.
     */
    @Override
    public final void onFinish() { artView.ticker.start(); }
}
