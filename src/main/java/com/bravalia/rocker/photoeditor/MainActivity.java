/*
 * Builds the editor screen: Collection.fill puts part drawables and their button images into
 * parallel lists, and each button image becomes an ImageButton whose tap adds the part at the same
 * index to the editor as a layer.
 */
package com.bravalia.rocker.photoeditor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Shows the editor with a strip of part buttons below it. Tapping button k adds part k as a layer.
 */
public class MainActivity extends Activity {

	private ImageEditor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		editor = findViewById(R.id.editor);
		LinearLayout parts = findViewById(R.id.parts);

		// Each outer list gets one inner list first, because fill appends to the last inner list
		// of each; index 0 is read back below.
		ArrayList<ArrayList<Integer>> bgs = new ArrayList<ArrayList<Integer>>();
		ArrayList<ArrayList<Integer>> bgs_small = new ArrayList<ArrayList<Integer>>();
		bgs.add(new ArrayList<Integer>());
		bgs_small.add(new ArrayList<Integer>());
		new Collection().fill(this, bgs, bgs_small);

		for (int i = 0; i < bgs_small.get(0).size(); ++i) {
			// Copied to a final local so each listener keeps its own part id.
			final int part = bgs.get(0).get(i);
			ImageButton button = new ImageButton(this);
			button.setImageResource(bgs_small.get(0).get(i));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editor.addImageResource(part);
				}
			});
			parts.addView(button);
		}
	}
}
