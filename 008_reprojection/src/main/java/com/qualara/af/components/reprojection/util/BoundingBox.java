package com.qualara.af.components.reprojection.util;

import java.util.Comparator;

/**
 * Bounding Box
 */
public class BoundingBox {
    private double leftLongitude;
    private double rightLongitude;
    private double topLatitude;
    private double bottomLatitude;

    private BoundingBox() {
    }
    /**
     * Create Bounding Box
     * @param point [longitude,latitude]
     */
    public BoundingBox(double[] point) {
        leftLongitude = point[0];
        rightLongitude = point[0];
        topLatitude = point[1];
        bottomLatitude = point[1];
    }

    /**
     * the point is in the bounding box
     * @param point [longitude,latitude]
     */
    public boolean contains(double[] point) {
        if (point[1] > topLatitude || point[1] < bottomLatitude) {
            return false;
        }

        if (leftLongitude <= rightLongitude) {
            if (point[0] < leftLongitude || point[0] > rightLongitude) {
                return false;
            }
        } else if (point[0] > rightLongitude && point[0] < leftLongitude) {
            return false;
        }
        return true;
    }

    /**
     * get the width of bounding box 
     */
    public double getWidth() {
        double result = rightLongitude - leftLongitude;
        while (result < 0) {
            result += 360d;
        }
        while (result > 360d) {
            result -= 360d;
        }
        return result;
    }

    @Override
    public String toString() {
        return "[[" + leftLongitude + "," + topLatitude + "],[" + rightLongitude + "," + bottomLatitude + "]]";
    }
   
    public Double[][] toDouble(){
        Double[][] doubleArray = new Double[2][2];
        doubleArray[0][0]= leftLongitude;
        doubleArray[0][1]= topLatitude;
        doubleArray[1][0]=rightLongitude;
        doubleArray[1][1]=bottomLatitude;
        return doubleArray;
    }
    
    /**
     * extend the bounding box 
     */
    public BoundingBox extendLatitude(double latitude) {
        BoundingBox result = new BoundingBox();
        result.leftLongitude = this.leftLongitude;
        result.rightLongitude = this.rightLongitude;
        result.topLatitude = Math.max(this.topLatitude, latitude);
        result.bottomLatitude = Math.min(this.bottomLatitude, latitude);
        return result;
    }
    /**
     * extend the longitude of left
     */
    public BoundingBox extendLongitudeLeft(double longitude) {
        BoundingBox result = new BoundingBox();
        result.leftLongitude = longitude;
        result.rightLongitude = this.rightLongitude;
        result.topLatitude = this.topLatitude;
        result.bottomLatitude = this.bottomLatitude;
        return result;
    }
    /**
     * extend the longitude of right
     */
    public BoundingBox extendLongitudeRight(double longitude) {
        BoundingBox result = new BoundingBox();
        result.leftLongitude = this.leftLongitude;
        result.rightLongitude = longitude;
        result.topLatitude = this.topLatitude;
        result.bottomLatitude = this.bottomLatitude;
        return result;
    }
    
    public static class WidthComparator implements Comparator<BoundingBox>{

        @Override
        public int compare(BoundingBox first, BoundingBox second) {
            double firstWidth = first.getWidth();
            double secondWidth = second.getWidth();
            if(firstWidth ==secondWidth)
            {
                return 0;
            }
            else if(firstWidth<secondWidth)
            {
                return -1;
            }
            else
            {
                return 1;
            }
        }
        
    }
    public BoundingBox copy(){
        BoundingBox b = new BoundingBox();
        b.leftLongitude = leftLongitude;
        b.rightLongitude = rightLongitude;
        b.topLatitude = topLatitude;
        b.bottomLatitude = bottomLatitude;
        return b;
    }
}
