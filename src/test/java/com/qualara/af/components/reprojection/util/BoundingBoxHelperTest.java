package com.qualara.af.components.reprojection.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BoundingBoxHelperTest {

	@Test
	void boxGrowsTowardTheNearerSide() {
		// Starting at -179, the point at 179 lies 2 degrees to the west but 358 to the east, so
		// the box grows west; -179.5 then falls inside.
		BoundingBox box = BoundingBoxHelper.findBoundingBox(new double[][] { { -179, 0 }, { 179, 2 }, { -179.5, 1 } });

		// the left edge moved west to 179: the box spans the antimeridian, 2 degrees wide
		assertArrayEquals(new Double[] { 179d, 2d }, box.toDouble()[0]);
		assertArrayEquals(new Double[] { -179d, 0d }, box.toDouble()[1]);
		assertEquals(2, box.getWidth(), 1e-9);
		// 180 lies inside the wrapped box, while 0 lies outside even though it is numerically
		// between -179 and 179.
		assertTrue(box.contains(new double[] { 180, 1 }));
		assertFalse(box.contains(new double[] { 0, 1 }));
		// 179.5 is within the box's longitudes, but y = 3 is above the top edge at 2.
		assertFalse(box.contains(new double[] { 179.5, 3 }));

		// a point east of the box moves the right edge east
		box = BoundingBoxHelper.findBoundingBox(new double[][] { { 10, 0 }, { 20, 1 } });
		// Without any wrap, the corners are {min x, max y} and {max x, min y}.
		assertArrayEquals(new Double[][] { { 10d, 1d }, { 20d, 0d } }, box.toDouble());
	}
}
