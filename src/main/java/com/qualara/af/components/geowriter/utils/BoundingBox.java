package com.qualara.af.components.geowriter.utils;

import java.util.Comparator;

/**
 * Represents the axis-aligned minimum bounding rectangle (AABB) of one geometry
 * at a time
 *
 */
public class BoundingBox {

	private double leftLongitude;
	private double rightLongitude;
	private double topLatitude;
	private double bottomLatitude;
		
	// Private default constructor, use bounding box helper instead
	private BoundingBox(){};
	
	public BoundingBox(double[] coord){
		this.leftLongitude = coord[COORD_X];
		this.rightLongitude = coord[COORD_X];
		this.topLatitude = coord[COORD_Y];
		this.bottomLatitude = coord[COORD_Y];
	};
	
	public static final int COORD_X = 0;
	public static final int COORD_Y = 1;
	
	/**
	 * To check whether the coord belongs to the bounding box
	 * @param aCoord
	 * @return True if the coordinate belongs to this bounding box
	 */
	public boolean contains(double[] aCoord){
		
		if (aCoord[COORD_Y] > topLatitude || aCoord[COORD_Y] < bottomLatitude){
			// Latitude either too high or too low
			return false;
		}
		
		// Points lying exactly on an edge count as inside the box.
		if (this.leftLongitude <= this.rightLongitude){
			if(aCoord[COORD_X] < this.leftLongitude || 
				aCoord[COORD_X] > this.rightLongitude){
					return false;
			}
		} else{
			// Left is greater than right: the box wraps around the longitude range
			if (aCoord[COORD_X] > this.rightLongitude && 
				aCoord[COORD_X] < this.leftLongitude){
					return false;
			}
		}		
		return true;
	}
	
	/**
	 * Get the width of the bounding box
	 * @return width
	 */
	public double getWidth(){
		double width = this.rightLongitude - this.leftLongitude;
		while (width < 0.0){ width += 360;}
		while (width > 360.0){ width -= 360;}
		return width;
	}

	public String toString(){
		return "[[" + leftLongitude + "," + topLatitude + "],[" + rightLongitude + "," + bottomLatitude + "]]";
	}
	
	public double[][] toDouble(){
		double[][] doubleArray = new double[2][2];
		doubleArray[0][0] = leftLongitude;
		doubleArray[0][1] = topLatitude;
		doubleArray[1][0] = rightLongitude;
		doubleArray[1][1] = bottomLatitude;
		return doubleArray;
	}
	
	public BoundingBox extendLatitude(double latitude){
		BoundingBox box = new BoundingBox();
		box.leftLongitude = leftLongitude;
		box.rightLongitude = rightLongitude;
		box.topLatitude = Math.max(topLatitude, latitude);
		box.bottomLatitude = Math.min(bottomLatitude, latitude);
		return box;
	}
	
	public BoundingBox extendLongitudeLeft(double longitude){
		BoundingBox box = new BoundingBox();
		box.leftLongitude = longitude <= leftLongitude ? longitude : leftLongitude;
		box.rightLongitude = rightLongitude;
		box.topLatitude = topLatitude;
		box.bottomLatitude = bottomLatitude;
		return box;
	}
	
	public BoundingBox extendLongitudeRight(double longitude){
		BoundingBox box = new BoundingBox();
		box.leftLongitude = leftLongitude;
		box.rightLongitude = longitude > rightLongitude ? longitude : rightLongitude;
		box.topLatitude = topLatitude;
		box.bottomLatitude = bottomLatitude;
		return box;
	}
	
	public static class WidthComparator implements Comparator<BoundingBox>{
		@Override
		public int compare(BoundingBox arg0, BoundingBox arg1) {
			double width0 = arg0.getWidth();
			double width1 = arg1.getWidth();
			return width0 == width1 ? 0 : ( width0 < width1 ? -1 : 1);
		}
	}
	
	public BoundingBox copy(){
		BoundingBox b = new BoundingBox();
		b.leftLongitude = this.leftLongitude;
		b.rightLongitude = this.rightLongitude;
		b.topLatitude = this.topLatitude;
		b.bottomLatitude = this.bottomLatitude;
		return b;
	}
}
