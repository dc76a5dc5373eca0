/*
 * Holds running point statistics for a set of shapes. Callers count shapes and points one at a
 * time, pass each shape's point total to refreshMaxMinPtPerShape to track the bounds, and then
 * write the four counters out as a JSON object or its UTF-8 bytes. clear sets every counter back
 * to zero so the instance can be reused.
 */
package com.qualara.af.components.geowriter.utils;

import com.qualara.json.JsonWriter;

public class ShapeStatistics {

	private int shapeCount = 0;
	
	private int ptCount = 0;		
	
	private int maxPtsPerShape = 0;
	
	private int minPtsPerShape = 0;
	
	public int getShapeCount() {
		return shapeCount;
	}

	/**
	 * Setters return this so that calls can be chained.
	 */
	public ShapeStatistics setShapeCount(int shapeCount) {
		this.shapeCount = shapeCount;
		return this;
	}

	public int getPtCount() {
		return ptCount;
	}

	public ShapeStatistics setPtCount(int ptCount) {
		this.ptCount = ptCount;
		return this;
	}

	public int getMaxPtsPerShape() {
		return maxPtsPerShape;
	}

	public ShapeStatistics setMaxPtsPerShape(int maxPtsPerShape) {
		this.maxPtsPerShape = maxPtsPerShape;
		return this;
	}

	public int getMinPtsPerShape() {
		return minPtsPerShape;
	}

	public ShapeStatistics setMinPtsPerShape(int minPtsPerShape) {
		this.minPtsPerShape = minPtsPerShape;
		return this;
	}
	
	public void addShapeCount(){
		this.shapeCount++;
	}

	public void addPtCount(){
		this.ptCount++;
	}
	
	public void refreshMaxMinPtPerShape(int ptPerShape){
		// Both bounds at zero is taken to mean no shape has been recorded yet, so the first value
		// sets both; feeding 5, 3 and 8 leaves min 3 and max 8.
		if(this.maxPtsPerShape == 0 && this.minPtsPerShape == 0 ){
			this.maxPtsPerShape = ptPerShape;
			this.minPtsPerShape = ptPerShape;
		}
		if(ptPerShape > maxPtsPerShape)
			this.maxPtsPerShape = ptPerShape;
		if(ptPerShape < minPtsPerShape)
			this.minPtsPerShape = ptPerShape;
	}
	
	public String convertToJSONString(){
		JsonWriter writer = new JsonWriter(false);
		writer.openObject();
			// The JSON keys spell out the abbreviated field names.
			writer.field("shapeCount", this.shapeCount);
			writer.field("pointCount", this.ptCount);
			writer.field("maxPointsPerShape", this.maxPtsPerShape);
			writer.field("minPointsPerShape", this.minPtsPerShape);
		writer.closeObject();
		return writer.toString();
	}
	
	public byte[] toBytes() throws Exception{
		// Looking up the charset by name can throw, which is why the method declares Exception.
		return convertToJSONString().getBytes("UTF8");
	}
	
	/**
	 * Resets all counts to zero.
	 */
	public void clear(){
		this.ptCount = 0;		
		this.shapeCount = 0;		
		this.maxPtsPerShape = 0;		
		this.minPtsPerShape = 0;
	}

}
