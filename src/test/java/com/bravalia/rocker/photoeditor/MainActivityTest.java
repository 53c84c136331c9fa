/*
 * Starts MainActivity under Robolectric and idles the main looper so posted work runs before
 * checking. It expects one part button per part, 23 in all, and that each tap adds its part on top
 * at the editor's centre. colour takes a part's top-left pixel as its telltale colour, and centre
 * draws the editor and reads its middle pixel.
 */
package com.bravalia.rocker.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	@Test
	public void tappingTwoPartButtonsAddsBothPartsAndSelectsTheSecond() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup parts = activity.findViewById(R.id.parts);
		ImageEditor editor = activity.findViewById(R.id.editor);
		assertEquals(23, parts.getChildCount());

		// Buttons keep list order, so children 0 and 4 add part_1 and part_5.
		parts.getChildAt(0).performClick();
		parts.getChildAt(4).performClick();
		assertEquals(colour(editor, R.drawable.part_5), centre(editor));
		// Removing the current layer, part_5, uncovers part_1, showing the second tap selected its
		// own layer.
		editor.removeCurrent();
		assertEquals(colour(editor, R.drawable.part_1), centre(editor));
	}

	private static int colour(ImageEditor editor, int part) {
		return BitmapFactory.decodeResource(editor.getResources(), part).getPixel(0, 0);
	}

	private static int centre(ImageEditor editor) {
		Bitmap shot = Bitmap.createBitmap(editor.getWidth(), editor.getHeight(), Bitmap.Config.ARGB_8888);
		editor.draw(new Canvas(shot));
		return shot.getPixel(editor.getWidth() / 2, editor.getHeight() / 2);
	}
}
