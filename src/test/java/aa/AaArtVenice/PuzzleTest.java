/*
 * Tests of the puzzle screen. Each setup launches the menu, starts a game through New and pauses
 * the menu, as happens when the puzzle covers it. touch and tap send real touch events to the
 * puzzle view in the puzzle's own coordinates. They let the main looper run, so delayed work such
 * as blinking and long-press handling takes place. The tests check selecting and swapping tiles,
 * solving, leaving, the menu key, pictures that fail to load and how the tiles cover the grid.
 */
package aa.AaArtVenice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {

    ActivityController<AaArtMain> mainController;
    AaArtMain main;
    ActivityController<AaArt> game;
    ArtView puzzle;

    @Before
    public void startNewGame() {
        Launcher.freshProcess();
        mainController = Launcher.launch();
        main = mainController.get();
        game = Launcher.newGame(main);
        mainController.pause();
        puzzle = game.get().findViewById(R.id.av2);
    }

    /** A finger on the point (x, y) of the puzzle for holdMillis. */
    void touch(float x, float y, long holdMillis) {
        // Tile rectangles are in puzzle coordinates; adding shiftX and offsetY turns them into
        // view coordinates for the event.
        x += ArtView.shiftX;
        y += ArtView.offsetY;
        long down = SystemClock.uptimeMillis();
        puzzle.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Running the looper for the hold lets delayed callbacks fire, which is how 1000 ms
        // becomes a long press while 10 ms stays a tap.
        ShadowLooper.idleMainLooper(holdMillis, TimeUnit.MILLISECONDS);
        // The up time is read again because idling moved the clock forward by the hold.
        puzzle.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The extra 100 ms lets work posted on release run before the caller checks.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    void tap(int tile) {
        // tile is an index into spans; the finger goes to the middle of that rectangle.
        Rect r = puzzle.spans[tile];
        touch(r.centerX(), r.centerY(), 10);
    }

    @Test
    public void newGameShowsShuffledTilesUnderThePictureWithBannerAndMusic() throws Exception {
        AaArt art = game.get();
        ArtView whole = art.findViewById(R.id.av);
        assertFalse(whole.isReady);
        assertTrue(puzzle.isReady);
        assertEquals(480, AaArt.bitmap.getWidth());
        assertTrue(whole.getTop() < puzzle.getTop());
        // The tiles must be shuffled: displayOrder must differ from 0, 1, 2 and so on.
        assertFalse(Arrays.equals(puzzle.displayOrder, identity(puzzle.filledSpans)));
        assertEquals(1, ((ViewGroup) art.findViewById(R.id.adView)).getChildCount());
        // The scroll view is expected to be scrolled down from the top.
        assertTrue(AaArt.scrollView.getScrollY() > 0);
        assertTrue(Launcher.musicPlays(art));
    }

    @Test
    public void tapSelectsAndBlinksTapAgainDropsTapAnotherSwapsLongPressTogglesLines() {
        // Drawing into an off-screen canvas is what moves the blink state on; activeIndex is
        // compared between two draws.
        Canvas canvas = new Canvas(Bitmap.createBitmap(AaArt.screenWidth, AaArt.screenHeight, Bitmap.Config.ARGB_8888));
        int[] before = puzzle.displayOrder.clone();

        // A touch outside every tile selects nothing.
        touch(-5, -5, 10);
        assertEquals(-1, puzzle.selected);

        tap(0);
        assertEquals(0, puzzle.selected);
        puzzle.draw(canvas);
        int outline = ArtView.activeIndex;
        // After 250 ms the outline is expected to have changed, because the selection blinks.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        puzzle.draw(canvas);
        assertNotEquals(outline, ArtView.activeIndex);

        tap(0);
        assertEquals(-1, puzzle.selected);
        assertArrayEquals(before, puzzle.displayOrder);

        tap(0);
        tap(1);
        assertEquals(-1, puzzle.selected);
        // Two taps swap what the two positions hold and clear the selection.
        assertEquals(before[1], puzzle.displayOrder[0]);
        assertEquals(before[0], puzzle.displayOrder[1]);

        // A one-second hold is a long press: it toggles the tile lines and leaves nothing
        // selected. A second hold toggles the lines back.
        touch(puzzle.spans[2].centerX(), puzzle.spans[2].centerY(), 1000);
        assertFalse(ArtView.showTileLines);
        assertEquals(-1, puzzle.selected);
        touch(puzzle.spans[2].centerX(), puzzle.spans[2].centerY(), 1000);
        assertTrue(ArtView.showTileLines);
    }

    @Test
    public void solvingClosesThePuzzleAndTheMenuOffersTheDevelopersPage() {
        int toasts = ShadowToast.shownToastCount();
        // Each pass puts tile home in place by swapping it with position there, where that tile
        // sits. Positions before home already hold their own tiles, so there is always past home
        // and no earlier swap is undone. With order 2, 0, 1: home 0 swaps with 1 to give 0, 2, 1,
        // then home 1 swaps with 2 to give 0, 1, 2.
        for (int home = 0; home < puzzle.filledSpans; home++) {
            if (puzzle.displayOrder[home] != home) {
                int there = 0;
                while (puzzle.displayOrder[there] != home) there++;
                tap(home);
                tap(there);
            }
        }
        // Solving must show exactly one toast and finish the puzzle.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(game.get().isFinishing());

        // Pausing the game and resuming the menu is the way back to the menu.
        game.pause();
        mainController.resume();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // A solved puzzle leaves nothing to continue.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.bResume).getVisibility());

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Runs the click's posted work before the started intent is read.
        ShadowLooper.idleMainLooper();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http", page.getData().getScheme());
    }

    @Test
    public void leavingAnUnfinishedPuzzleSavesItAndTheMenuOffersContinue() {
        // Leaving without solving is expected to save the game, so Continue shows.
        game.pause();
        mainController.resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.bResume).getVisibility());
    }

    @Test
    public void menuKeyClosesThePuzzleAndTheMenuOpensItsOptions() {
        View decor = game.get().getWindow().getDecorView();
        // The menu key is sent as a down and an up on the window's decor view.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertTrue(game.get().isFinishing());

        game.pause();
        // The window views are counted before the menu resumes, so one more view after the 100 ms
        // idle means the panel opened.
        ShadowWindowManagerImpl windows = Shadow.extract(main.getWindowManager());
        int shown = windows.getViews().size();
        mainController.resume();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The options panel opens in a window of its own.
        assertEquals(shown + 1, windows.getViews().size());
    }

    /**
     * Native graphics make bitmap decoding real, so a file that is not an image fails instead of
     * giving a placeholder bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureThatCannotBeOpenedOrDecodedClosesThePuzzleWithOneError() {
        // The two paths cover the two cases in the test's name.
        for (String picture : new String[] {"file:///missing.png", "um.mid"}) {
            AaArt.imagePath = picture;
            int toasts = ShadowToast.shownToastCount();
            // Only create() runs, so the failure must finish the activity during onCreate.
            assertTrue(Robolectric.buildActivity(AaArt.class, game.getIntent()).create().get().isFinishing());
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            // Each failure must give exactly one toast with this text.
            assertEquals("Internal error #2", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void playfieldCoversEveryCellOnceWithAShuffle() {
        for (int column = 0; column < puzzle.columnsX; column++) {
            for (int row = 0; row < puzzle.rowsY; row++) {
                // columnSlot and rowSlot hold each cell's far edge, so a cell runs from the
                // previous edge, or from 0 for the first cell, to its own edge. With edges 100,
                // 200, 300, column 1 has its middle at (100 + 200) / 2 = 150.
                int x = (cellStart(puzzle.columnSlot, column) + puzzle.columnSlot[column]) / 2;
                int y = (cellStart(puzzle.rowSlot, row) + puzzle.rowSlot[row]) / 2;
                int covering = 0;
                for (int i = 0; i < puzzle.filledSpans; i++) {
                    if (puzzle.spans[i].contains(x, y)) covering++;
                }
                // Every cell's middle must lie in exactly one tile: no gap and no overlap.
                assertEquals(1, covering);
            }
        }
        int[] order = puzzle.displayOrder.clone();
        Arrays.sort(order);
        // Sorted, the order must run from 0 to filledSpans - 1 with each value once, so it is a
        // permutation.
        assertArrayEquals(identity(puzzle.filledSpans), order);
        assertFalse(Arrays.equals(puzzle.displayOrder, identity(puzzle.filledSpans)));
    }

    /**
     * The left or top edge of a cell: 0 for the first cell, otherwise the previous cell's far
     * edge.
     */
    static int cellStart(int[] edges, int index) {
        return index == 0 ? 0 : edges[index - 1];
    }

    /**
     * The order 0, 1, ..., length - 1, which is what the solving loop leaves in displayOrder.
     */
    static int[] identity(int length) {
        int[] order = new int[length];
        for (int i = 0; i < length; i++) order[i] = i;
        return order;
    }
}
