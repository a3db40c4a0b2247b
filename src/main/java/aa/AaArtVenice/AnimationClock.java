package aa.AaArtVenice;

import android.os.SystemClock;

/**
 * <p>Simple timer with easing support.</p>
 *
 */
public final class AnimationClock {
    public static int defaultDuration = 1500;

    long startTime;
    float scale = 1;
    float easePower = 1;
    int duration;
    boolean looping;

    /**
     * A looping clock divides by duration, so the timeout must be positive. Until restart() is
     * called, startTime is 0.
     */
    public AnimationClock(int timeout, boolean loops) {
        duration = timeout;
        looping = loops;
    }

    private float elapsedFraction() {

        // the elapsed time since the start
        long elapsed = SystemClock.uptimeMillis() - startTime;

        if (looping) {
            // number of completed cycles
            long round = elapsed / duration;

            // Looping runs back and forth. For example, duration 1500 and elapsed 2000 gives round
            // 1 and remainder 500, which reverses to 1000, a fraction of about 0.667.
            elapsed %= duration;

            // if odd cycle, run backwards
            if ((round&1) > 0)
                elapsed = duration - elapsed;

        } else {
            // if not looping and past the end
            if (elapsed >= duration)
                return 1;
        }

        // the fraction through the animation, in [0, 1]
        return elapsed/(float)duration;
    }

    public final void restart() {
        startTime = SystemClock.uptimeMillis();
    }

    // return eased frame time in [0, 1]
    public final float getEasedFraction() {
        float frac = elapsedFraction();
        // Power 1 is quadratic ease-out, the same curve the pow branch gives with exponent 2. For
        // example, a fraction of 0.5 gives 0.75.
        if (easePower == 1)
            return 1 - (1 - frac)*(1 - frac);
        else
            return (float) (1 - Math.pow(1 - frac, 2*easePower));
    }

    public final float getFraction() { return elapsedFraction(); }
}
