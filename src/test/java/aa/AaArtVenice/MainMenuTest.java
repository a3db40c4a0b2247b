/*
 * Tests of the main menu: each test starts from freshProcess and a launch, then drives the
 * gallery, the options menu items and New. It then checks the started activities, intents, toasts
 * and statics that result. Robolectric keeps started intents in a queue that nextStarted pops
 * oldest first. Tests that look at a later intent therefore first drop the About intent that a
 * first launch queues.
 */
package aa.AaArtVenice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import aa.ALib.About;
import aa.ALib.PreferencesFromXml;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    ActivityController<AaArtMain> controller;
    AaArtMain main;

    @Before
    public void launch() {
        Launcher.freshProcess();
        controller = Launcher.launch();
        main = controller.get();
    }

    /**
     * Gives null once the queue is empty.
     */
    Intent nextStarted() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void startShowsTheGalleryAndNewAndTheAboutPageOnceAfterInstall() {
        Gallery gallery = main.findViewById(R.id.gallery);
        assertEquals(4, gallery.getAdapter().getCount());
        // Thumbnails are expected to be a third of the screen height.
        assertEquals(AaArt.screenHeight / 3, gallery.getChildAt(0).getHeight());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bNew).getVisibility());
        assertEquals(About.class.getName(), nextStarted().getComponent().getClassName());

        // Pausing and resuming before any puzzle has begun must leave Continue hidden.
        controller.pause().resume();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.bResume).getVisibility());
        // A second launch, with the statics left as they are, must queue nothing: About shows once
        // after install, not on every start.
        main = Launcher.launch().get();
        assertNull(nextStarted());
    }

    @Test
    public void aboutItemShowsTheHowToPlayPage() {
        // Drops the About intent, so the next pop is the one the menu item started.
        nextStarted();
        shadowOf(main).clickMenuItem(R.id.About);
        About about = Robolectric.buildActivity(About.class, nextStarted()).setup().get();
        WebView page = about.findViewById(aa.ALib.WebViewIds.webViewId);
        assertEquals("file:///android_asset/about.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void tapOnAPictureChoosesIt() {
        Gallery gallery = main.findViewById(R.id.gallery);
        View next = gallery.getChildAt(1);
        // x is the middle of the part of child 1 that lies inside the gallery. With left 300,
        // right 600 and width 480, x is (300 + 480) / 2 = 390, which stays on screen when the item
        // runs past the right edge.
        float x = (next.getLeft() + Math.min(next.getRight(), gallery.getWidth())) / 2f, y = next.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // A down and an up at one point, 50 ms apart, make a tap, not a fling or a long press.
        gallery.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(gallery.getPositionForView(next), AaArtMain.selectedItem);
        // freshProcess set the selection to 0, so this check keeps the test from passing with no
        // change.
        assertNotEquals(0, AaArtMain.selectedItem);
    }

    @Test
    public void settingsReachThePuzzle() throws Exception {
        shadowOf(main).clickMenuItem(R.id.Setting);
        PreferenceActivity settings = Robolectric.buildActivity(PreferencesFromXml.class,
                Launcher.started(main, PreferencesFromXml.class)).setup().get();
        // pr_square_min gets text that is not a number, so the puzzle is expected to fall back to
        // 100 and show a toast that quotes the text.
        assertEquals(5, settings.getPreferenceScreen().getPreferenceCount());
        ((CheckBoxPreference) settings.findPreference("pr_do_movie")).setChecked(true);
        ((CheckBoxPreference) settings.findPreference("pr_do_muzic")).setChecked(false);
        ((CheckBoxPreference) settings.findPreference("pr_do_click")).setChecked(false);
        ((CheckBoxPreference) settings.findPreference("pr_screen_lock")).setChecked(false);
        ((EditTextPreference) settings.findPreference("pr_square_min")).setText("abc");

        // The puzzle is built only after the changes, and the checks below read what it took from
        // them.
        AaArt art = Launcher.newGame(main).get();
        ArtView puzzle = art.findViewById(R.id.av2);
        assertTrue(ArtView.animateShift);
        assertTrue(puzzle.bitmapSlide > 0);
        assertFalse(Launcher.musicPlays(art));
        assertFalse(Settings2.doClick);
        assertFalse(puzzle.getKeepScreenOn());
        assertEquals(100, Settings2.minPuzzleSize);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("abc"));
    }

    @Test
    public void emailItemOffersAMessageWithTheDeviceDetails() {
        ConnectivityManager network = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, pressing New is expected to start nothing. The one pop drops the
        // About intent from launch, and the queue is then empty.
        shadowOf(network).setActiveNetworkInfo(null);
        main.findViewById(R.id.bNew).performClick();
        nextStarted();
        assertNull(nextStarted());

        shadowOf(main).clickMenuItem(R.id.Email);
        // The e-mail goes through a chooser, which carries the send intent in EXTRA_INTENT.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent message = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, message.getAction());
        assertEquals("message/rfc822", message.getType());
        assertTrue(message.getStringExtra(Intent.EXTRA_SUBJECT).contains(" 1_"));
        // The body is expected to include the device model.
        assertTrue(message.getStringExtra(Intent.EXTRA_TEXT).contains(android.os.Build.MODEL));
    }
}
