/*
 * Checks that findBoundingBox spans from the smallest to the largest x, with no wrap-around, and
 * that it returns null for an empty point array.
 */
package com.qualara.af.components.geowriter.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BoundingBoxHelperTest {

	@Test
	void boxSpansFromTheLeastToTheGreatestLongitude() {
		BoundingBox box = BoundingBoxHelper.findBoundingBox(new double[][] { { -179, 0 }, { 179, 2 }, { -179.5, 1 } });

		// no wrap-around: the envelope goes from min x to max x, over the prime meridian
		assertArrayEquals(new double[][] { { -179.5, 2 }, { 179, 0 } }, box.toDouble());
		// The width is 179 minus -179.5, which is 358.5.
		assertEquals(358.5, box.getWidth(), 1e-9);
		assertTrue(box.contains(new double[] { 0, 1 }));
		assertNull(BoundingBoxHelper.findBoundingBox(new double[0][]));
	}
}
