/*
 * Starts the app under Robolectric as the tests need it. freshProcess resets the app's statics and
 * media handling. launch opens the main menu from the manifest's launch intent, and newGame
 * presses New and builds the puzzle from the intent that press queued. Call freshProcess before
 * launch in each test, because statics outlive a single test.
 */
package aa.AaArtVenice;

import static org.robolectric.Shadows.shadowOf;

import aa.ALib.LoopingMusicPlayer;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

/** Starts the app as the launcher does, with the statics as a fresh process has them. */
final class Launcher {

    /**
     * Each value here is what the tests expect at a cold start. Without this, a static such as
     * selectedItem or imagePath that one test changed would carry into the next.
     */
    static void freshProcess() {
        AaArt.enableAds = true;
        AaArt.adHashA = 2311522;
        AaArt.adHashB = 20195478;
        AaArt.imagePath = null;
        AaArtMain.showAboutOnResume = false;
        AaArtMain.showDonationDialog = false;
        AaArtMain.openMenuOnResume = false;
        AaArtMain.selectedItem = 0;
        ArtView.showTileLines = true;
        // The host's part: Robolectric plays no media it has not been told about.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Whether the puzzle's looping music is playing; the player is the library's own. */
    static boolean musicPlays(AaArt art) throws ReflectiveOperationException {
        // The field is private, so it is read by reflection. If the field is renamed, this throws
        // NoSuchFieldException, which the caller sees as ReflectiveOperationException.
        Field player = LoopingMusicPlayer.class.getDeclaredField("player");
        player.setAccessible(true);
        return ((MediaPlayer) player.get(art.music)).isPlaying();
    }

    /** The next activity that the main menu started for the given class, passing over the others. */
    static Intent started(AaArtMain main, Class<?> activity) {
        Intent started;
        do {
            // Each call removes one intent from the queue, so the intents passed over are lost.
            // When the queue runs dry the result is null, and the loop condition then throws
            // NullPointerException.
            started = shadowOf(main).getNextStartedActivity();
        } while (!started.getComponent().getClassName().equals(activity.getName()));
        return started;
    }

    /** Presses New and starts the puzzle that it asks for. */
    static ActivityController<AaArt> newGame(AaArtMain main) {
        main.findViewById(R.id.bNew).performClick();
        // started skips the About intent that a first launch queues ahead of the puzzle.
        ActivityController<AaArt> game = Robolectric.buildActivity(AaArt.class, started(main, AaArt.class)).setup();
        // Runs the work the puzzle posted during setup, so callers see its state after that work.
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    static ActivityController<AaArtMain> launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("aa.AaArtVenice");
        return Robolectric.buildActivity(AaArtMain.class, launch).setup();
    }
}
