/*
 * Wraps one MediaPlayer that loops a single asset. playAsset opens the asset through
 * AppHelper.assets, which must already be set. playDescriptor hands the descriptor to the player
 * and starts asynchronous preparation, and onPrepared starts playback when preparation finishes.
 * After release the player cannot be used, so a new instance is needed for further playback.
 */
package aa.ALib;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.SystemClock;

import java.io.IOException;
import java.util.Random;

/**
 * Plays looping music using MediaPlayer.
 */
public final class LoopingMusicPlayer implements MediaPlayer.OnPreparedListener {

    MediaPlayer player;

    Random rng;

    public LoopingMusicPlayer() {

        player = new MediaPlayer();

        // Playback starts once the player is prepared.
        player.setOnPreparedListener(this);

        rng = new Random(SystemClock.uptimeMillis());

    }

    // -------------- private ---------------
    private boolean playDescriptor(AssetFileDescriptor fileDescriptor) {

        boolean result = true;

        player.setLooping(true);

        try {
            player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            // The player keeps its own reference to the data, so closing the descriptor right
            // after setDataSource does not stop playback.
            fileDescriptor.close();

            // prepareAsync returns at once; playback begins later in onPrepared.
            player.prepareAsync();

        } catch (IOException ex) {
            result = false;
        }

        return result;
    }

    // ----------------------------------------

    public final void release() {
        player.release();
    }

    public final void playAsset(String assetPath) {
        try {

            AssetFileDescriptor descriptor = AppHelper.assets.openFd(assetPath);
            // A missing asset or a failed setDataSource is ignored, which leaves the player
            // silent.
            playDescriptor(descriptor);

        } catch (IOException ignoredEx) {
        }
    }

    // ----------------------------------------

    @Override
    public final void onPrepared(MediaPlayer mp) {

        player.start();
    }
}
