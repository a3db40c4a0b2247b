/*
 * Sends single taps on the art view to its handleTouch method. Every other gesture is accepted but
 * ignored, so taps are the only input the view receives through this listener.
 */
package aa.AaArtVenice;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ArtGestureListener implements
        GestureDetector.OnGestureListener {
    final ArtView artView;

    ArtGestureListener(ArtView owner) {
        artView = owner;
    }

    /**
     * Returning true marks the down event as handled, which lets the gesture detector go on to
     * report the rest of the gesture.
     */
    @Override
    public final boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent e) {}

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return true;
    }

    @Override
    public final void onShowPress(MotionEvent e) {}

    /**
     * The tap event is passed on unchanged.
     */
    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        artView.handleTouch(e);
        return true;
    }
}
