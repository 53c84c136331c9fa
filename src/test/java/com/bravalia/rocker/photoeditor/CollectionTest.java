/*
 * Checks that Collection.fill adds parts and their buttons, at matching indices, only to the last
 * inner list of each outer list, after the entries already there.
 */
package com.bravalia.rocker.photoeditor;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

public class CollectionTest {

	@Test
	public void fillAppendsEachPartAndItsButtonAtOneIndexToTheLastListsOnly() throws Exception {
		ArrayList<ArrayList<Integer>> bgs = new ArrayList<ArrayList<Integer>>();
		ArrayList<ArrayList<Integer>> bgs_small = new ArrayList<ArrayList<Integer>>();
		bgs.add(new ArrayList<Integer>());
		bgs.add(new ArrayList<Integer>());
		bgs.get(1).add(7);
		bgs_small.add(new ArrayList<Integer>());
		bgs_small.get(0).add(8);

		new Collection().fill(null, bgs, bgs_small);

		assertEquals(0, bgs.get(0).size());
		assertEquals(24, bgs.get(1).size());
		assertEquals(24, bgs_small.get(0).size());
		// The 7 and 8 added beforehand stay at index 0, so part k lands at index k, giving 1 + 23
		// = 24 entries.
		for (int k = 1; k <= 23; ++k) {
			assertEquals(R.drawable.class.getField("part_" + k).get(null), bgs.get(1).get(k));
			assertEquals(R.drawable.class.getField("part_button_" + k).get(null), bgs_small.get(0).get(k));
		}
	}
}
