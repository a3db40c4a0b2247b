/*
 * Draws and plays a picture-swap puzzle. The picture area is cut into tiles of four shapes: 2x2
 * cells, tall 1x2, wide 2x1 and single cells. Tile i shows the picture region of tile
 * displayOrder[i]. setup must run first: it fits the area to the picture's aspect ratio, then
 * restores spans and displayOrder from preferences or builds a fresh shuffled field. handleTouch
 * swaps the entries of two touched tiles and tells the AaArt activity once every entry points to
 * itself. onDraw maps each screen tile to a scaled source rectangle and can slide the source
 * sideways in movie mode.
 */
package aa.AaArtVenice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import java.io.IOException;
import java.util.Random;

/**
 * New game canvas and touch event listener is defined in this class.
 *
 */
public class ArtView extends View implements View.OnLongClickListener
{
	/**
	 * Multiplied by Settings2.minPuzzleSize percent to get the wanted cell width. gridH does the
	 * same for height.
	 */
	static int gridW;

	static int gridH;

	/**
	 * Playfield size in screen pixels. setup shrinks one side to match AaArt.aspectRatio.
	 */
	static int WIDTH;

	static int HEIGHT;

	/**
	 * Left margin that centres the fitted playfield. shiftX starts equal to it and adds half the
	 * slide in movie mode; touches and tile drawing use shiftX.
	 */
	static int srcOffsetX;

	static int shiftX;

	static int offsetY;

	/**
	 * Picture pixels per playfield pixel, taken from widths only and applied to both axes in
	 * onDraw.
	 */
	static float scale;

	static PathEffect activeEffect;

	static PathEffect inactiveEffect;

	/**
	 * Index into spans of the first touched tile, or -1 when no tile is selected.
	 */
	int selected;

	/**
	 * Tile rectangles in playfield coordinates. right and bottom are absolute end positions taken
	 * from the cumulative rulers, not sizes.
	 */
	Rect[] spans;

	/**
	 * When the puzzle is solved, every entry equals its own index.
	 */
	int[] displayOrder;

	static Paint activePaint = new Paint(
			Paint.FILTER_BITMAP_FLAG);
	static Paint inactivePaint = new Paint(
			Paint.FILTER_BITMAP_FLAG);

	static Paint tileLinePaint = new Paint(
			Paint.FILTER_BITMAP_FLAG);
	static Paint selectionPaint = new Paint(
			Paint.FILTER_BITMAP_FLAG);

	/**
	 * onDraw draws the selection outline with the paint at activeIndex and alternates the two
	 * paints.
	 */
	static Paint[] selectionPaints = { activePaint,
			inactivePaint };

	static int activeIndex;

	boolean unfinished;

	static boolean showTileLines = true;

	/**
	 * The two tiles of the latest swap, which onDraw grows from the centre while swapClock runs.
	 */
	static int[] swappedTiles = new int[2];

	RectF fillBounds = new RectF();

	Rect dstBounds = new Rect();

	int filledSpans = 0;

	/**
	 * Reseeded in buildPlayfield, so a picture of the same dimensions gets the same layout and
	 * shuffle.
	 */
	Random rnd = new Random(SystemClock.uptimeMillis());

	static boolean animateShift;

	static AnimationClock swapClock;

	static AnimationClock slideClock;

	int slideAmount;

	int bitmapSlide;

	static boolean flagSelectionInvalid;

	/**
	 * Holds one byte per cell: 0 when free, otherwise the top byte of the kind of tile covering it
	 * (0x11, 0x12, 0x21 or 0x22).
	 */
	byte[][] fieldMap;

	boolean isReady = false;

	int columnsX;

	int rowsY;

	int fullArea;

	float artRatio;

	/**
	 * Cumulative end pixel of each column and row, as filled by buildRuler.
	 */
	int[] columnSlot;

	int[] rowSlot;

	final CountDownTimer ticker = new ArtViewTimer(this);

	boolean needsSetup = true;

	// the main activity
	AaArt game;

	private final GestureDetector gestureRecognizer = new GestureDetector(
			new ArtGestureListener(this));

	public ArtView(Context context)
	{
		super(context);

		setOnLongClickListener(this);
	}

	public ArtView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setOnLongClickListener(this);
	}

	/**
	 * A slot starts where the previous one ends. Slot 0 starts at 0.
	 */
	private static int slotStart(int[] data, int index)
	{
		return index == 0 ? 0
				: data[index - 1];
	}

	// the tile kind is kept in the top byte of the rectangle's left edge
	private void addTile(int coordX, int coordY,
			int sizeX, int sizeY, int tileKind)
	{
		// coordX and coordY name the first covered cell, and sizeX and sizeY the last. For
		// example, with columnSlot {30, 62, 93}, a tile over columns 1 to 2 gets left 30 and right
		// 93. OR-ing the kind into left works only while offsets stay below 0x1000000.
		int offsetX = slotStart(columnSlot, coordX);
		int offsetY = slotStart(rowSlot, coordY);
		spans[filledSpans] = new Rect(tileKind | offsetX, offsetY,
				columnSlot[sizeX], rowSlot[sizeY]);
		filledSpans++;
	}

	/**
	 * Each slot gets the minimum. The remaining pixels go one at a time to random slots that all
	 * share one parity, starting 0 or 1. Prefix sums then turn sizes into end positions. Example:
	 * 3 slots, minimum 30, dimension 95 gives overflow 5, all added to slot 0 or slot 1, e.g. {35,
	 * 30, 30} becoming {35, 65, 95}. At least two slots are needed, since nextInt(0) throws.
	 */
	private void buildRuler(int[] split, int minimum, int dimension)
	{
		int i = 0;
		for (int n = 0; n < split.length; n++)
		{
			split[n] = minimum;
		}

		int overflow = Math.max(dimension - minimum * split.length, 0);
		int starting = rnd.nextInt(2);
		while (i < overflow)
		{
			int slice = rnd.nextInt(split.length / 2);
			split[slice * 2 + starting]++;
			i++;
		}

		for (int n = 1; n < split.length; n++)
		{
			split[n] += split[n - 1];
		}
	}

	private void buildPlayfield()
	{
		selected = -1;
		// The seed depends only on the picture size.
		rnd.setSeed(AaArt.bitmapWidth + AaArt.bitmapHeight);

		// The cell size is minPuzzleSize percent of the grid, capped at a quarter of the playfield
		// and floored at 24 px. Example: gridW 400 and 10 percent give 40, below the cap of 120
		// for WIDTH 480.
		int wantedX = gridW * Settings2.minPuzzleSize / 100;
		int wantedY = gridH * Settings2.minPuzzleSize / 100;
		int cappedX = Math.min(wantedX, WIDTH / 4);
		int cappedY = Math.min(wantedY, HEIGHT / 4);
		int cellX = Math.max(cappedX, 24);
		int cellY = Math.max(cappedY, 24);

		final int usedPercentX = 95;
		final int usedPercentY = 95;

		// Cell counts are floored and then cut to 95 percent with integer division. Example: 480 /
		// 40 = 12 columns, and 12 * 95 / 100 = 11. buildRuler spreads the leftover width over the
		// columns.
		columnsX = (int) Math.floor((double) WIDTH / cellX);
		rowsY = (int) Math.floor((double) HEIGHT / cellY);

		columnsX = columnsX * usedPercentX / 100;
		rowsY = rowsY * usedPercentY / 100;

		columnSlot = new int[columnsX];
		rowSlot = new int[rowsY];

		fullArea = columnsX * rowsY;

		// spans is sized for the worst case, where every cell is a single tile.
		fieldMap = new byte[columnsX][rowsY];
		spans = new Rect[fullArea];
		filledSpans = 0;

		slideAmount = 0;
		// In movie mode, three quarters of a column width is kept free for sliding. Example: 480 *
		// 3 / (11 * 4) = 32 px. The rulers get the narrower width, and shiftX moves right by half
		// the slide to stay centred.
		if (Settings2.doMovie)
		{
			slideAmount = WIDTH * 3 / (columnsX * 4);
			bitmapSlide = (int) (slideAmount * scale);
			shiftX += (slideAmount >> 1);
		}

		buildRuler(columnSlot, cellX, WIDTH - slideAmount);
		buildRuler(rowSlot, cellY, HEIGHT);

		// 2x2 tiles on about 5% of the grid
		int count = fullArea * 5 / 100;

		// Makes up to 1000 random attempts. When fullArea is below 20, count starts at 0, so the
		// first 2x2 tile placed ends the loop.
		int tries = 0;
		while (tries < 1000)
		{
			// Drawing from columnsX - 1 keeps u + 1 inside the grid. This needs at least two
			// columns and two rows.
			final int u = rnd.nextInt(columnsX - 1);
			final int v = rnd.nextInt(rowsY - 1);

			if (canPlace(u, v, u + 1, v + 1,
					0x22000000))
			{
				addTile(u, v, u + 1, v + 1,
						0x22000000);

				count--;
				if (count <= 0)
				{
					break;
				}
			}

			tries++;
		}

		// Each round tries one tall tile and then one wide tile, with up to 1000 attempts each. A
		// shape that finds no space is skipped for that round.
		int patchGoal = fullArea * 20 / 100;

		for (int i = 0; i < patchGoal; i++)
		{
			int scanning = 0;
			while (scanning < 1000)
			{
				final int u = rnd.nextInt(columnsX);
				final int v = rnd.nextInt(rowsY - 1);

				if (canPlace(u, v, u, v + 1,
						0x12000000))
				{
					addTile(u, v, u, v + 1,
							0x12000000);
					break;
				}

				scanning++;
			}

			scanning = 0;

			while (scanning < 1000)
			{
				/* choose a random location */

				final int u = rnd.nextInt(columnsX - 1);
				final int v = rnd.nextInt(rowsY);

				if (canPlace(u, v, u + 1, v,
						0x21000000))
				{
					addTile(u, v, u + 1, v,
							0x21000000);
					break;
				}

				scanning++;
			}
		}

		// Every cell still free becomes a single tile, so the tiles cover the whole grid.
		int index = 0;

		while (index < columnsX)
		{
			int row = 0;
			while (row < rowsY)
			{
				if (canPlace(index, row, index, row,
						0x11000000))
				{
					addTile(index, row, index, row,
							0x11000000);
				}
				row++;
			}

			index++;
		}

		// The order starts as the identity, which is the solved state, and is then shuffled.
		displayOrder = new int[filledSpans];
		int v = 0;

		while (v < filledSpans)
		{
			displayOrder[v] = v;
			v++;
		}

		v = 0;
		index = 0;
		// For each index, up to 100 random picks look for another tile v whose entry is not this
		// index. Tiles of a different kind are accepted. Tiles of the same kind are accepted only
		// when both are single cells. After 100 misses, the last pick is swapped anyway.
		while (index < filledSpans)
		{
			count = 0;

			while (count < 100)
			{
				v = rnd.nextInt(filledSpans);
				if (v != index && displayOrder[v] != index)
				{
					final int currentKind = spans[v].left & ~0xffffff;
					final int targetKind = spans[index].left & ~0xffffff;
					if (currentKind != targetKind)
					{
						break;
					}
					if (targetKind == 0x11000000)
					{
						break;
					}
				}

				count++;
			}

			// swap the indices
			final int held = displayOrder[v];
			displayOrder[v] = displayOrder[index];
			displayOrder[index] = held;

			index++;
		}

		index = 0;

		// strip the tile kind from the left edges
		while (index < filledSpans)
		{
			// Clears the kind bits from left so the rectangles hold plain coordinates again.
			spans[index].left &= 0xffffff;
			index++;
		}

		invalidate();
	}

	/**
	 * One routine serves both saving and loading. Each Prefs call gets the saving flag and its
	 * result is assigned back, so the order of the calls defines the stored layout.
	 */
	private void transferState(boolean saving) throws IOException
	{
		filledSpans = aa.ALib.Prefs.storeInt(
				"", filledSpans, -1, saving);

		bitmapSlide = aa.ALib.Prefs.storeInt(
				"", bitmapSlide, -1, saving);

		shiftX = aa.ALib.Prefs.storeInt(
				"", shiftX, -1, saving);

		int toggleState = aa.ALib.Prefs
				.storeInt("", animateShift ? 1
						: 0, -1, saving);
		// The slide animation state is kept as 1 or 0.
		animateShift = false;

		if (toggleState == 1)
		{
			animateShift = true;
		}

		// When loading, the arrays are allocated to the restored tile count before the loop fills
		// them.
		if (!saving)
		{
			spans = new Rect[filledSpans];
			displayOrder = new int[filledSpans];
		}

		int index = 0;

		while (index < filledSpans)
		{
			displayOrder[index] = aa.ALib.Prefs
					.storeInt(String.format("", index),
							displayOrder[index], -1, saving);

			// An entry that fails the range check against filledSpans - 1 aborts with IOException.
			// tryRestore turns that into a fresh build.
			if (!aa.ALib.AppHelper.inRange(displayOrder[index],
					filledSpans - 1))
			{
				throw new IOException();
			}

			if (!saving)
			{
				spans[index] = new Rect();
			}

			aa.ALib.Prefs.rectPref(
					"", index, spans[index], saving);

			index += aa.ALib.AppHelper.unmask(AaArt.adHashB);
		}
	}

	/**
	 * Besides testing, a successful call also claims the cells in fieldMap, so each placement must
	 * be followed by addTile. All covered cells must be free. Tiles other than single cells also
	 * fail if any cell in the ring around them already holds the same kind. Ring cells off the
	 * grid are skipped through the caught index exception.
	 */
	private boolean canPlace(int x1, int y1, int x2,
			int y2, int tileKind)
	{
		// For example, 0x22000000 >> 24 gives the byte 0x22.
		final byte kind = (byte) (tileKind >> 24);
		int x = x1;

		while (x <= x2)
		{
			int y = y1;
			while (y <= y2)
			{
				if (fieldMap[x][y] != 0)
				{
					return false;
				}
				y++;
			}

			x++;
		}

		if (kind == 0x11)
		{
			for (x = x1; x <= x2; x++)
			{
				for (int y = y1; y <= y2; y++)
				{
					fieldMap[x][y] = kind;
				}
			}

			return true;
		}

		// no tile of the same kind may touch this one
		for (x = x1 - 1; x <= x2 + 1; x++)
		{
			for (int y = y1 - 1; y <= y2 + 1; y++)
			{
				try
				{
					if (fieldMap[x][y] == kind)
					{
						return false;
					}
				}
				catch (ArrayIndexOutOfBoundsException e)
				{
					continue;
				}
			}
		}

		for (x = x1; x <= x2; x++)
		{
			for (int y = y1; y <= y2; y++)
			{
				fieldMap[x][y] = kind;
			}
		}

		return true;
	}

	/**
	 * A red, green and blue gradient over a 50 px diagonal, mirrored, used for the selection
	 * outlines.
	 */
	private static Shader shader()
	{
		return new LinearGradient(0f, 0f, 50f, 50f,
				new int[] { 0xffff0000, 0xff00ff00, 0xff0000ff }, null,
				android.graphics.Shader.TileMode.MIRROR);
	}

	/**
	 * A diamond with a radius of 6 px, stamped along outlines by PathDashPathEffect.
	 */
	private static Path chain()
	{
		Path path = new Path();
		int d = 6;
		path.moveTo(0, d);
		path.lineTo(d, 0);
		path.lineTo(0, -d);
		path.lineTo(-d, 0);

		return path;
	}

	/**
	 * Returns true when loading failed and the field has to be rebuilt. Memory errors are caught
	 * here too.
	 */
	private boolean tryRestore()
	{
		boolean miss = false;
		selected = -1; // reset selection

		try
		{
			transferState(false);
		}
		catch (IOException e)
		{
			miss = true;
		}
		catch (OutOfMemoryError e)
		{
			miss = true;
		}
		catch (VirtualMachineError e)
		{
			miss = true;
		}

		return miss;
	}

	/**
	 * Saves the layout, then the flag 257 while the puzzle is unfinished or -1 once it is solved.
	 * AaArtMain.onResume reads that flag. An IOException from the range check stops the save
	 * before the flag is committed.
	 */
	public final void saveState()
	{
		try
		{
			transferState(true);

			int flag = -1;
			if (unfinished)
			{
				flag = 257;
			}

			aa.ALib.Prefs.storeInt(
					"", flag, flag, true);

			aa.ALib.Prefs.commitPrefs();

		}
		catch (IOException e)
		{
			// do nothing
		}
	}

	final void setup(boolean restore)
	{
		boolean needsReconstruction = true;
		needsSetup = false;
		animateShift = Settings2.doMovie;
		unfinished = true;
		swapClock = new AnimationClock(AnimationClock.defaultDuration, false);
		slideClock = new AnimationClock(4000, true);

		setSoundEffectsEnabled(true);

		// With an advance of 24 and a phase of 12 in one paint, the two paints place their
		// diamonds half a step apart. Alternating them makes the outline appear to move.
		activeEffect = new PathDashPathEffect(chain(), 24, 0,
				PathDashPathEffect.Style.ROTATE);
		inactiveEffect = new PathDashPathEffect(chain(), 24, 12,
				PathDashPathEffect.Style.ROTATE);

		activePaint.setColor(0xFF00FFFF);
		activePaint.setStrokeWidth(4);
		activePaint.setStyle(Paint.Style.STROKE);
		activePaint.setPathEffect(activeEffect);
		activePaint.setShader(shader());

		inactivePaint.setColor(0xFFFF00FF);
		inactivePaint.setStrokeWidth(4);
		inactivePaint.setStyle(Paint.Style.STROKE);
		inactivePaint.setPathEffect(inactiveEffect);
		inactivePaint.setShader(shader());

		tileLinePaint.setColor(0x7FCFCFCF);
		tileLinePaint.setStrokeWidth(2);
		tileLinePaint.setStyle(Paint.Style.STROKE);
		selectionPaint.setColor(0xFFFF0000);

		// Fits the picture's aspect ratio inside the area. Example: an area of 800x480 (ratio
		// 1.67) with a picture ratio of 1.5 gives WIDTH 720.
		artRatio = ((float) WIDTH) / HEIGHT;

		if (artRatio > AaArt.aspectRatio)
		{
			WIDTH = (int) (AaArt.aspectRatio * HEIGHT);
		}
		else
		{
			HEIGHT = (int) (WIDTH / AaArt.aspectRatio);
		}

		scale = AaArt.bitmapWidth / ((float) WIDTH);
		// Centres the playfield on the screen, with one extra pixel taken before halving.
		srcOffsetX = (AaArt.screenWidth - WIDTH - 1) / 2;
		offsetY = (AaArt.screenHeight - HEIGHT - 1) / 2;
		shiftX = srcOffsetX;

		showTileLines = true;

		// Restoring is tried only when requested. Building happens when restoring is not requested
		// or when it fails.
		if (needsReconstruction)
		{
			if (restore)
			{
				needsReconstruction = tryRestore();
			}

			if (needsReconstruction)
			{
				buildPlayfield();
			}
		}

		ticker.start();
	}

	/**
	 * Converts the touch to playfield coordinates and takes the first tile that contains it. The
	 * first touch selects a tile. A different second tile swaps the two entries and restarts
	 * swapClock. Touching the same tile again deselects it. A touch outside every tile leaves the
	 * selection as it was. The method returns false.
	 */
	final boolean handleTouch(MotionEvent ev)
	{
		if (Settings2.doClick)
		{
			this.playSoundEffect(SoundEffectConstants.CLICK);
		}

		int px = (int) ev.getX() - shiftX;
		int py = (int) ev.getY() - offsetY;
		int touched = -1;

		// find which tile was selected, if any
		for (int i = 0; i < filledSpans; i++)
		{
			if (spans[i].contains(px, py))
			{
				touched = i;
				break;
			}
		}

		if (touched != -1)
		{
			if (selected == -1)
			{
				// record tile index for later
				selected = touched;
			}
			else if (selected != touched)
			{
				swappedTiles[0] = touched;
				swappedTiles[1] = selected;

				int swap = displayOrder[touched];
				displayOrder[touched] = displayOrder[selected];
				displayOrder[selected] = swap;
				selected = -1;
				swapClock.restart();

				// see if the image is restored
				boolean pictureRestored = true;

				int h = 0;
				while (h < filledSpans)
				{
					if (displayOrder[h] != h)
					{
						pictureRestored = false;
						break;
					}
					h++;
				}
				if (pictureRestored)
				{
					// Clearing unfinished makes saveState store -1, and the activity is told the
					// picture is solved.
					aa.ALib.AppHelper.toast("");

					unfinished = false;
					game.closeSolved();
				}
			}
			else
			{
				// deselect the tile
				selected = -1;
			}
		}
		invalidate();

		return false;
	}

	/**
	 * paint the image
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (isReady)
		{
			// cf is 0.5 when a swap starts and falls to 0 as swapClock finishes. An inset of cf
			// times the size on each side grows the swapped tiles from nothing to full size.
			float cf = 1f - swapClock.getEasedFraction();
			cf *= 0.5f;

			float of = 0;
			if (animateShift)
			{
				of = slideClock.getFraction();
			}

			for (int i = 0; i < filledSpans; i++)
			{
				// The screen rectangle comes from tile i and the source rectangle from tile
				// displayOrder[i]. The source is scaled into picture pixels, and each edge is
				// truncated to an int.
				fillBounds.set(spans[i]);
				fillBounds.offset(shiftX, offsetY);

				// draw
				dstBounds.set(spans[displayOrder[i]]);

				dstBounds.left *= scale;
				dstBounds.top *= scale;
				dstBounds.right *= scale;
				dstBounds.bottom *= scale;

				// The slide is in picture pixels and moves the source rectangle, not the screen
				// tile.
				int offset = Math.round(bitmapSlide * of);

				dstBounds.offset(offset, 0);

				for (int j = 0; j < 2; j++)
				{
					if (i == swappedTiles[j])
					{
						if (cf != 1f)
						{
							final float mx = fillBounds.width() * cf;
							final float my = fillBounds.height() * cf;
							fillBounds.inset(mx, my);
						}
					}
				}

				canvas.drawBitmap(AaArt.bitmap, dstBounds,
						fillBounds, null);

				if (showTileLines)
				{
					canvas.drawRect(fillBounds, tileLinePaint);
				}
			}

			// Keeps redrawing while a tile is selected. The paint switches only on frames where
			// flagSelectionInvalid was set.
			if (selected != -1)
			{
				fillBounds.set(spans[selected]);
				fillBounds.offset(shiftX, offsetY);

				if (flagSelectionInvalid)
				{
					activeIndex = activeIndex ^ 1;
				}

				canvas.drawRect(fillBounds, selectionPaints[activeIndex]);

				invalidate();
			}

			flagSelectionInvalid = false;

			// Movie mode redraws every frame.
			if (Settings2.doMovie)
			{
				invalidate();
			}
		}
		else
		{
			// Before the game is ready, the whole picture is drawn to the fitted area at
			// srcOffsetX.
			fillBounds.set(0, 0, WIDTH, HEIGHT);
			fillBounds.offset(srcOffsetX, offsetY);

			dstBounds.set(0, 0, AaArt.bitmapWidth,
					AaArt.bitmapHeight);
			canvas.drawBitmap(AaArt.bitmap, dstBounds, fillBounds,
					null);
		}
	}

	@Override
	public boolean onLongClick(View view)
	{
		// A long click toggles the tile outlines only while the game is ready.
		if (isReady)
		{
			showTileLines = !showTileLines;
		}
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Always asks for the full screen size, whatever the parent's measure specs are.
		setMeasuredDimension(AaArt.screenWidth,
				AaArt.screenHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// The superclass call comes first so long clicks still reach onLongClick. Returning true
		// only when ready keeps the rest of each gesture coming to this view.
		super.onTouchEvent(ev);

		if (!isReady)
		{
			return false;
		}

		gestureRecognizer.onTouchEvent(ev);

		return true;
	}
}
