/*
 * Robolectric tests that drive ImageEditor through its public calls and built touch events, then
 * read the colours of chosen pixels from a 600x600 snapshot taken by shot(). Each test starts from
 * the empty editor that setUp measures, lays out and draws once. touch sends one MotionEvent with
 * a pointer per (x, y) pair, and drag chains down, move and up for one finger.
 */
package com.bravalia.rocker.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The editor is 600 px square, so a new layer is fitted to 200 px about (300, 300).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditorTest {

	/**
	 * Transparent black: what a new ARGB_8888 bitmap holds wherever nothing was drawn.
	 */
	private static final int NONE = 0;

	private ImageEditor editor;

	@Before
	public void setUp() {
		editor = new ImageEditor(RuntimeEnvironment.getApplication());
		int size = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY);
		editor.measure(size, size);
		// Layout gives the view its 600x600 size, which the fitting and centring rely on.
		editor.layout(0, 0, 600, 600);
		// as on screen, the first draw sizes the eraser
		shot();
	}

	@Test
	public void bitmapIsCentredFittedAndSelected_backgroundCoversBehindAndStays() {
		// 100x50 fitted to 200 px becomes 200x100, spanning x 200..400 and y 250..350, so (205,
		// 255) is inside and (195, 300) and (300, 245) are just outside.
		editor.addImageBitmap(solid(Color.RED, 100, 50));
		Bitmap before = shot();
		assertEquals(Color.RED, before.getPixel(300, 300));
		assertEquals(Color.RED, before.getPixel(205, 255));
		assertEquals(NONE, before.getPixel(195, 300));
		assertEquals(NONE, before.getPixel(300, 245));

		// Passing false adds a background: it fills even (2, 2) and stays behind, while the red
		// layer stays selected and the drag moves it to y 350..450, uncovering green at (300,
		// 300).
		int background = editor.addImageBitmap(solid(Color.GREEN, 60, 30), false);
		drag(300, 300, 300, 400);
		Bitmap after = shot();
		assertEquals(Color.RED, after.getPixel(300, 400));
		assertEquals(Color.GREEN, after.getPixel(300, 300));
		assertEquals(Color.GREEN, after.getPixel(2, 2));

		// Chosen and dragged 200 px down, the background still shows green at y = 20.
		editor.chooseLayer(background);
		drag(300, 300, 300, 500);
		assertEquals(Color.GREEN, shot().getPixel(300, 20));
	}

	@Test
	public void addImageResourceGivesLayerIdsInEditModeOnly() {
		// Layer ids count up from 0 in the order layers are added.
		assertEquals(0, editor.addImageResource(R.drawable.part_1));
		assertEquals(1, editor.addImageResource(R.drawable.part_2));
		Bitmap part = BitmapFactory.decodeResource(editor.getResources(), R.drawable.part_2);
		// The later layer draws on top, so the centre matches part_2's own corner pixel.
		assertEquals(part.getPixel(0, 0), shot().getPixel(300, 300));

		editor.setMode(ImageEditor.Mode.ERASE);
		// Outside EDIT mode nothing is added and -1 comes back.
		assertEquals(-1, editor.addImageResource(R.drawable.part_3));
		editor.setMode(ImageEditor.Mode.FINAL);
		assertEquals(-1, editor.addImageResource(R.drawable.part_3));
	}

	@Test
	public void eraseStrokeClearsPixelsAndUndoBringsThemBack() {
		editor.addImageBitmap(solid(Color.RED, 100, 100));
		editor.setMode(ImageEditor.Mode.ERASE);
		// A horizontal stroke through the centre; (300, 380) lies 80 px below it and keeps its
		// red.
		drag(250, 300, 350, 300);
		Bitmap erased = shot();
		assertEquals(NONE, erased.getPixel(300, 300));
		assertEquals(Color.RED, erased.getPixel(300, 380));

		editor.undoErase();
		assertEquals(Color.RED, shot().getPixel(300, 300));
	}

	@Test
	public void flipMirrorsPixelsAndErasedStrokes() {
		// red left half, blue right half; the stroke erases the leftmost 70 of 200 px
		Bitmap halves = solid(Color.RED, 100, 100);
		Canvas right = new Canvas(halves);
		right.clipRect(50, 0, 100, 100);
		right.drawColor(Color.BLUE);
		editor.addImageBitmap(halves);
		editor.setMode(ImageEditor.Mode.ERASE);
		drag(210, 230, 210, 370);
		Bitmap before = shot();
		assertEquals(NONE, before.getPixel(215, 300));
		assertEquals(Color.RED, before.getPixel(285, 300));
		assertEquals(Color.BLUE, before.getPixel(315, 300));

		// Flipping mirrors about x = 300, so x maps to 600 - x: the cleared strip 200..270 moves
		// to 330..400, and blue takes the left half.
		editor.flipCurrent();
		Bitmap after = shot();
		assertEquals(NONE, after.getPixel(385, 300));
		assertEquals(Color.BLUE, after.getPixel(215, 300));
		assertEquals(Color.BLUE, after.getPixel(285, 300));
		assertEquals(Color.RED, after.getPixel(315, 300));
	}

	@Test
	public void layersAreRemovedReorderedAndChosenById() {
		// the blue layer is a 200x100 band across the middle of the red 200x200 one
		int red = editor.addImageBitmap(solid(Color.RED, 100, 100));
		int blue = editor.addImageBitmap(solid(Color.BLUE, 100, 50));
		assertEquals(Color.BLUE, shot().getPixel(300, 300));

		// Lowered under red, blue no longer shows at the centre; it stays current, so
		// removeCurrent takes blue and red still shows.
		editor.bringLayerDown(blue);
		assertEquals(Color.RED, shot().getPixel(300, 300));
		editor.removeCurrent();
		assertEquals(Color.RED, shot().getPixel(300, 300));

		blue = editor.addImageBitmap(solid(Color.BLUE, 100, 50));
		// Red is raised above the new blue; after blue is chosen and removed, the next
		// removeCurrent takes red and leaves the centre empty.
		editor.bringLayerUp(red);
		assertEquals(Color.RED, shot().getPixel(300, 300));
		editor.chooseLayer(blue);
		editor.removeCurrent();
		assertEquals(Color.RED, shot().getPixel(300, 300));
		editor.removeCurrent();
		assertEquals(NONE, shot().getPixel(300, 300));
	}

	@Test
	public void finalModeDrawsNoFrameAndIgnoresTouches_editEditsAgain_resetEmpties() {
		editor.addImageBitmap(solid(Color.RED, 100, 100));
		// Row 199 lies just above a layer spanning y 200..400, where the selection frame is drawn
		// in EDIT mode.
		assertTrue(frameDots(shot()) > 0);

		editor.setMode(ImageEditor.Mode.FINAL);
		assertEquals(0, frameDots(shot()));
		// In FINAL mode the drag is ignored, so (300, 450) stays below the layer's bottom at y =
		// 400.
		drag(300, 300, 300, 400);
		assertEquals(NONE, shot().getPixel(300, 450));

		editor.setMode(ImageEditor.Mode.EDIT);
		// Back in EDIT mode the same drag moves the layer to y 300..500, covering (300, 450).
		drag(300, 300, 300, 400);
		assertEquals(Color.RED, shot().getPixel(300, 450));

		editor.reset();
		Bitmap empty = shot();
		assertEquals(NONE, empty.getPixel(300, 450));
		assertEquals(0, frameDots(empty));

		// a 100x200 layer: the frame follows its top edge, not a square about its diagonal
		editor.addImageBitmap(solid(Color.RED, 50, 100));
		assertTrue(frameDots(shot()) > 0);
	}

	@Test
	public void oneFingerDragMovesTheLayerByTheDrag() {
		editor.addImageBitmap(solid(Color.RED, 100, 100));
		// Both moves are measured from the down point: the net shift is (50, 30), taking the layer
		// from 200..400 square to x 250..450 and y 230..430, whatever the first move was.
		touch(MotionEvent.ACTION_DOWN, 300, 300);
		touch(MotionEvent.ACTION_MOVE, 340, 320);
		touch(MotionEvent.ACTION_MOVE, 350, 330);
		touch(MotionEvent.ACTION_UP, 350, 330);
		Bitmap moved = shot();
		assertEquals(Color.RED, moved.getPixel(255, 235));
		assertEquals(NONE, moved.getPixel(245, 300));
		assertEquals(NONE, moved.getPixel(300, 225));
		assertEquals(Color.RED, moved.getPixel(445, 425));
	}

	@Test
	public void twoFingersScaleByTheirDistanceAndTurnByTheirAngle() {
		// 200x100 on screen; the fingers end twice as far apart and turned by 90 degrees
		editor.addImageBitmap(solid(Color.RED, 100, 50));
		// Start: fingers 100 px apart at angle 0, midpoint (300, 300). End: 200 px apart at 90
		// degrees, same midpoint. So the 200x100 layer doubles to 400x200 and turns upright,
		// spanning x 200..400 and y 100..500.
		touch(MotionEvent.ACTION_DOWN, 250, 300);
		// The pointer index 1 is shifted into the action so the event names the second finger as
		// the one going down.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 250, 300, 350, 300);
		touch(MotionEvent.ACTION_MOVE, 300, 250, 300, 350);
		touch(MotionEvent.ACTION_MOVE, 300, 200, 300, 400);
		// The second finger lifts; the remaining finger then moves nowhere, so the layer keeps its
		// scale and angle rather than jumping.
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 200, 300, 400);
		touch(MotionEvent.ACTION_MOVE, 300, 200);
		touch(MotionEvent.ACTION_UP, 300, 200);
		Bitmap turned = shot();
		assertEquals(Color.RED, turned.getPixel(300, 105));
		assertEquals(Color.RED, turned.getPixel(300, 495));
		assertEquals(Color.RED, turned.getPixel(205, 300));
		assertEquals(NONE, turned.getPixel(195, 300));
	}

	private Bitmap shot() {
		Bitmap shot = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
		// Every call draws into a fresh bitmap, so pixels the editor does not draw read as NONE.
		editor.draw(new Canvas(shot));
		return shot;
	}

	/** Drawn pixels just outside the top edge of a layer 200 px tall about (300, 300). */
	private static int frameDots(Bitmap shot) {
		int dots = 0;
		for (int x = 205; x < 395; ++x)
			if (Color.alpha(shot.getPixel(x, 199)) > 0)
				++dots;
		return dots;
	}

	private static Bitmap solid(int color, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/** One finger goes down, moves and goes up. */
	private void drag(float fromX, float fromY, float toX, float toY) {
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(MotionEvent.ACTION_MOVE, toX, toY);
		touch(MotionEvent.ACTION_UP, toX, toY);
	}

	/** Sends one event with a finger at each (x, y) pair. */
	private void touch(int action, float... xy) {
		// One pointer per (x, y) pair; an odd trailing value is dropped.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < properties.length; ++i) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids follow argument order, so the first pair is always pointer 0.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Times, meta and button state, device, edge flags, source and flags are 0 and precisions
		// 1; dispatchTouchEvent sends the event along the view's normal touch path.
		editor.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
