/*
 * Appends a fixed series of drawable resource ids to two caller-owned nested lists: full-size
 * images go into the last inner list of one and the matching button images into the last inner
 * list of the other. Both series are added in the same order, so position k in each refers to the
 * kth entry of its series.
 */
package com.bravalia.rocker.photoeditor;

import android.app.Activity;

import java.util.ArrayList;

public class Collection {

	/**
	 * Requires both outer lists to be non-empty. If either is empty, get(size() - 1) becomes
	 * get(-1) and throws IndexOutOfBoundsException. It only appends and clears nothing, so calling
	 * it twice on the same inner lists duplicates all 23 ids in each. The context argument is not
	 * read.
	 */
	protected void fill (Activity context, ArrayList<ArrayList<Integer>> bgs, ArrayList<ArrayList<Integer>> bgs_small){
		bgs.get(bgs.size() - 1).add(R.drawable.part_1);
		bgs.get(bgs.size() - 1).add(R.drawable.part_2);
		bgs.get(bgs.size() - 1).add(R.drawable.part_3);
		bgs.get(bgs.size() - 1).add(R.drawable.part_4);
		bgs.get(bgs.size() - 1).add(R.drawable.part_5);
		bgs.get(bgs.size() - 1).add(R.drawable.part_6);
		bgs.get(bgs.size() - 1).add(R.drawable.part_7);
		bgs.get(bgs.size() - 1).add(R.drawable.part_8);
		bgs.get(bgs.size() - 1).add(R.drawable.part_9);
		bgs.get(bgs.size() - 1).add(R.drawable.part_10);
		bgs.get(bgs.size() - 1).add(R.drawable.part_11);
		bgs.get(bgs.size() - 1).add(R.drawable.part_12);
		bgs.get(bgs.size() - 1).add(R.drawable.part_13);
		bgs.get(bgs.size() - 1).add(R.drawable.part_14);
		bgs.get(bgs.size() - 1).add(R.drawable.part_15);
		bgs.get(bgs.size() - 1).add(R.drawable.part_16);
		bgs.get(bgs.size() - 1).add(R.drawable.part_17);
		bgs.get(bgs.size() - 1).add(R.drawable.part_18);
		bgs.get(bgs.size() - 1).add(R.drawable.part_19);
		bgs.get(bgs.size() - 1).add(R.drawable.part_20);
		bgs.get(bgs.size() - 1).add(R.drawable.part_21);
		bgs.get(bgs.size() - 1).add(R.drawable.part_22);
		bgs.get(bgs.size() - 1).add(R.drawable.part_23);
		// The small list receives exactly 23 ids, the same count as above. A caller can therefore
		// use one index for both lists only if the two inner lists were the same length before
		// this call.
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.part_button_1);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.part_button_2);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.part_button_3);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.part_button_4);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.part_button_5);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.part_button_6);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.part_button_7);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.part_button_8);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.part_button_9);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.part_button_10);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.part_button_11);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.part_button_12);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.part_button_13);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.part_button_14);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.part_button_15);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.part_button_16);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.part_button_17);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.part_button_18);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.part_button_19);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.part_button_20);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.part_button_21);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.part_button_22);
		bgs_small.get(bgs_small.size() - 1).add(R.drawable.part_button_23);
	}
}
