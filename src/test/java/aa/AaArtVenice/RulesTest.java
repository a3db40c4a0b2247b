/*
 * Checks three rules with fixed numbers: how Settings2 picks a sample size, how AnimationClock
 * turns elapsed time into a fraction, and how AppHelper bounds a number typed into the settings.
 */
package aa.AaArtVenice;

import static org.junit.Assert.*;

import aa.ALib.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void sampleSizeIsThePowerOfTwoThatBringsTheSizeDownToTheRequest() {
        // 1000 needs 4, since 1000 / 2 = 500 is still above 400 and 1000 / 4 = 250 is not. 800 / 2
        // = 400 meets the request exactly. A size already at or under the request, even 0, gives
        // 1. A request of 0 gives 1 << 30, the largest int power of two.
        assertEquals(4, Settings2.computeSampleSize(1000, 400));
        assertEquals(2, Settings2.computeSampleSize(800, 400));
        assertEquals(1, Settings2.computeSampleSize(300, 400));
        assertEquals(1, Settings2.computeSampleSize(0, 400));
        assertEquals(1 << 30, Settings2.computeSampleSize(1000, 0));
    }

    @Test
    public void oneShotClockStopsAtOneAndLoopingClockRunsBackOnOddRounds() {
        AnimationClock once = new AnimationClock(1500, false);
        AnimationClock loop = new AnimationClock(1500, true);
        once.restart();
        loop.restart();

        // 750 of 1500 ms is 0.5. The eased values match 1 - (1 - 0.5)^2 = 0.75 and, with easePower
        // 2, 1 - (1 - 0.5)^4 = 0.9375.
        ShadowSystemClock.advanceBy(Duration.ofMillis(750));
        assertEquals(0.5f, once.getFraction(), 1e-6f);
        assertEquals(0.75f, once.getEasedFraction(), 1e-6f);
        once.easePower = 2;
        assertEquals(0.9375f, once.getEasedFraction(), 1e-6f);
        assertEquals(0.5f, loop.getFraction(), 1e-6f);

        // At 2000 ms the one-shot clock holds at 1. The looping clock is a third of the way into
        // its second round and runs back, giving 1 - 1/3 = 2/3.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1250));
        assertEquals(1f, once.getFraction(), 0f);
        assertEquals(1f, once.getEasedFraction(), 0f);
        assertEquals(1000 / 1500f, loop.getFraction(), 1e-6f);
    }

    @Test
    public void squareSizeOutsideTwentyFiveToTwentyFiveThousandGivesAToastAndOneHundred() {
        // The context is set first because the fallback shows a toast.
        AppHelper.setContext(RuntimeEnvironment.getApplication());
        assertEquals(25, AppHelper.parseRangedInt("25", "size"));
        assertEquals(25000, AppHelper.parseRangedInt("25000", "size"));
        assertEquals(0, ShadowToast.shownToastCount());
        // 25 and 25000 are in range; the text, 5 and 25001 each give 100 and one toast.
        assertEquals(100, AppHelper.parseRangedInt("abc", "size"));
        assertEquals(100, AppHelper.parseRangedInt("5", "size"));
        assertEquals(100, AppHelper.parseRangedInt("25001", "size"));
        assertEquals(3, ShadowToast.shownToastCount());
    }
}
