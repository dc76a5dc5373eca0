/*
 * Builds a box around a point array one point at a time, first widening by the second coordinate,
 * then by the first toward whichever side gives the narrower box.
 */
package com.qualara.af.components.reprojection.util;

public class BoundingBoxHelper {
    /**
     * Get the smallest bounding box
     * @param data the point collection
     */
     public static BoundingBox findBoundingBox(double[][] data) {
       
        // Stays null if data is empty, so the method then returns null.
        BoundingBox box = null;
        for (double[] point : data) {
            if (box == null) {
                box = new BoundingBox(point);
            } else {
                if (!box.contains(point)) {
                    box = box.extendLatitude(point[1]);
                    if (!box.contains(point)) {
                        BoundingBox extendBox = box.extendLongitudeLeft(point[0]);
                        // Left is chosen only if it covers the point and is no wider than the
                        // right extension, so ties go left.
                        if (extendBox.contains(point) && extendBox.getWidth() <= box.extendLongitudeRight(point[0]).getWidth()) {
                            box = extendBox;
                        } else {
                            box = box.extendLongitudeRight(point[0]);
                        }
                    }
                }
            }
        }
        return box;
    }
}
