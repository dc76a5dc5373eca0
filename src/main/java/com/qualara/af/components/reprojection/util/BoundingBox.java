package com.qualara.af.components.reprojection.util;

import java.util.Comparator;

/**
* Store the parameter that represent a bounding box
* Character m represent the measure
*/

public class BoundingBox
{
    private double leftLongitude;
    private double rightLongitude;
    private double topLatitude;
    private double bottomLatitude;
 
    private BoundingBox() {}
    
    public BoundingBox(double m[])
    {
        this.leftLongitude = this.rightLongitude = m[0];
        this.topLatitude = this.bottomLatitude = m[1];
    }
    
    /*
     * Check weather the input content is in the bounding box area,
     * if the content locate on the edge, return true
     */
    public boolean contains(double m[])
    {
    	//Check latitude first
        if (m[1] > topLatitude || m[1] < bottomLatitude)
            return false;
        
        //check the longitude 
        if (leftLongitude <= rightLongitude)
        {
            if (m[0] < leftLongitude || m[0] > rightLongitude)
                return false;
        }
        else
        {
            //the box crosses the antimeridian
            if (m[0] > rightLongitude && m[0] < leftLongitude)
                return false;
        }
        
        return true;
    }
    
    /*
     * Get the bounding box width
     */
    public double getWidth()
    {
    	double result = this.rightLongitude - this.leftLongitude;
    	
    	while(result < 0) result += 360;
    	
    	while(result > 360) result -= 360;
    	
        return result;
    }
    
    @Override
    public String toString() {
    	return "[[" + this.leftLongitude + "," + this.topLatitude + "],[" + this.rightLongitude + "," + this.bottomLatitude + "]]";
    }
    
    public Double[][] toDouble() {
		Double[][] doubleArray = new Double[2][2];
		
		doubleArray[0][0] = this.leftLongitude;
		doubleArray[0][1] = this.topLatitude;
		doubleArray[1][0] = this.rightLongitude;
		doubleArray[1][1] = this.bottomLatitude;
		
		return doubleArray;
	}
	
	/*
	 * Extend the bounding box to include the new latitude
	 */
    public BoundingBox extendLatitude(double m) {
		BoundingBox result = new BoundingBox();
		
		result.leftLongitude = this.leftLongitude;
		result.rightLongitude = this.rightLongitude;
		result.topLatitude = Math.max(this.topLatitude, m);
		result.bottomLatitude = Math.min(this.bottomLatitude, m);
		
		return result;
	}
    
    /*
	 * Extend the bounding box to include the new longitude value
	 */
    public BoundingBox extendLongitudeLeft(double m) {
		BoundingBox result = new BoundingBox();
		
		result.leftLongitude = m;
		result.rightLongitude = this.rightLongitude;
		result.topLatitude = this.topLatitude;
		result.bottomLatitude = this.bottomLatitude;
		
		return result;
	}
    
    /*
	 * Extend the bounding box to include the new longitude value
	 */
    public BoundingBox extendLongitudeRight(double m) {
		BoundingBox result = new BoundingBox();
		
		result.leftLongitude = this.leftLongitude;
		result.rightLongitude = m;
		result.topLatitude = this.topLatitude;
		result.bottomLatitude = this.bottomLatitude;
		
		return result;
	}

	public static class WidthComparator implements Comparator<BoundingBox> {

		@Override
		public int compare(BoundingBox o1, BoundingBox o2) {
			double o1Width = o1.getWidth();
			double o2Width = o2.getWidth();
			if (o1Width == o2Width) return 0;
			else if (o1Width < o2Width) return -1;
			else return 1;
		}
	}
    
    /*
	 * Create a deep copy	
	 */
    public BoundingBox copy() {
		BoundingBox b = new BoundingBox();
		
		b.leftLongitude = this.leftLongitude;
		b.rightLongitude = this.rightLongitude;
		b.topLatitude = this.topLatitude;
		b.bottomLatitude = this.bottomLatitude;
		
		return b;
	}
}
