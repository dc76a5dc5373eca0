package com.qualara.af.components.geowriter.utils;

public class BoundingBoxHelper {

	/**
	 * Returns the axis-aligned bounding box of the given point(s). The algorithm 
	 * finds an appropriate axis-aligned bounding box around the points by extending 
	 * the box to the left first and to the right if that does not cover the point. 
	 * 
	 * @param points
	 * @return the bounding box, or null if there are no points
	 */
	public static BoundingBox findBoundingBox(double[][] points){
		
		BoundingBox box = null;
		
		for(double[] point : points){
			if (box == null){
				
				// Initialize to the first point
				box = new BoundingBox(point);
			
			} else if (!box.contains(point)){
				
				// Extend the box to the latitude and check if the box contains the 
				// point. If it does not work, then extend it to the longitude.
				box = box.extendLatitude(point[BoundingBox.COORD_Y]);
				if(!box.contains(point)) {
					 // Extend again, but on the left side first
					BoundingBox testBox = box.extendLongitudeLeft(point[BoundingBox.COORD_X]);
					if (testBox.contains(point)){
						// Left extension covers the point
						box = testBox;
					} else{
						// Left extension did not work, so extend to the right!
						box = box.extendLongitudeRight(point[BoundingBox.COORD_X]);
					}
				}
			}
		}
		return box;
	}
}
