/*
 * Holds what reprojection needs for one geometry field: its name, the input and output coordinate
 * system names and their resolved objects, pairs describing dependent transformation methods, an
 * input bounding box and the execution plan. Instances are filled through the nested Builder,
 * whose build call copies its working instance, and the checks below report missing names or
 * whether both coordinate systems match.
 */
package com.qualara.af.components.reprojection.util;

import com.qualara.ae.sharedobjectmodel.services.CoordinateSystemSearchService;
import com.qualara.utilities.functional.Tuple2;

import java.util.ArrayList;
import java.util.Collection;

/**
* Hold all useful information for a field that participate in reprojection 
*/

public class FieldContext {
	private String fieldName;
	private String inCsName = null;
	private String outCsName = null;
	private CoordinateSystemSearchService.CoordinateSystem inputCS = null;
	private CoordinateSystemSearchService.CoordinateSystem outputCS = null;
	/**
	 * A list owned by this instance; the copy constructor and the builder add entries into it
	 * instead of keeping the caller's collection.
	 */
	private Collection<Tuple2<String, String>> dependTransMethod = new ArrayList<Tuple2<String, String>>();
	private Tuple2<Tuple2<Double, Double>, Tuple2<Double, Double>> inputBoundingBox;
	private ReprojectionPlan executionPlan = null;
	
	public FieldContext() {}
	
	/**
	 * Copies references to the names, coordinate systems, bounding box and plan, but copies the
	 * transformation pairs into this object's own list, so later changes to the other object's
	 * list do not reach this one.
	 */
	public FieldContext(FieldContext other) {
		this.fieldName = other.fieldName;
		this.inCsName = other.inCsName;
		this.outCsName = other.outCsName;
		this.inputCS = other.inputCS;
		this.outputCS = other.outputCS;
		this.dependTransMethod.addAll(other.dependTransMethod);
		this.inputBoundingBox = other.inputBoundingBox;
		this.executionPlan = other.executionPlan;
	}

	/**
	 * @return the fieldName
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * @return the inCsName
	 */
	public String getInCsName() {
		return inCsName;
	}

	/**
	 * @return the outCsName
	 */
	public String getOutCsName() {
		return outCsName;
	}

	/**
	 * @return the inputCS
	 */
	public CoordinateSystemSearchService.CoordinateSystem getInputCoordinateSystem() {
		return inputCS;
	}

	/**
	 * @return the outputCS
	 */
	public CoordinateSystemSearchService.CoordinateSystem getOutputCoordinateSystem() {
		return outputCS;
	}

	/**
	 * @return the dependTransMethod
	 */
	public Collection<Tuple2<String, String>> getDependTransMethods() {
		// Returns the live list, not a copy, so a caller's changes show up in this object.
		return dependTransMethod;
	}

	/**
	 * @return the inputBoundingBox
	 */
	public Tuple2<Tuple2<Double, Double>, Tuple2<Double, Double>> getInputBoundingBox() {
		return inputBoundingBox;
	}

	/**
	 * @return the executionPlan
	 */
	public ReprojectionPlan getExecutionPlan() {
		return executionPlan;
	}
	
	/**
	 * A null input name and an empty one both count as empty.
	 */
	public boolean isEmptyOriginal() {
		return this.inCsName == null || this.inCsName.equals("");
	}
	
	public boolean isEmptyDestination() {
		return this.outCsName == null || this.outCsName.equals("");
	}
	
	/**
	 * Reports false while either coordinate system is unresolved; otherwise both well-known ids
	 * must match and the well-known texts must either both be null or be equal ignoring case, so
	 * lowercase and uppercase text of the same definition match.
	 */
	public boolean isEqual() {
		if (this.inputCS == null || this.outputCS == null) {
			return false;
		}
		
		return this.inputCS.getWellKnowId() == this.outputCS.getWellKnowId()
				&& (this.inputCS.getWellKnowText() == null ? this.outputCS.getWellKnowText() == null
						: this.inputCS.getWellKnowText().equalsIgnoreCase(this.outputCS.getWellKnowText()));
	}
	
	/**
	 * Setters change one working instance and return the builder for chaining; each build call
	 * snapshots it through the copy constructor, so one builder can produce several contexts.
	 */
	public static class Builder {
		FieldContext f;
		
		public Builder() {
			f = new FieldContext();
		}
		
		public Builder setFieldName(String fieldName) {
			f.fieldName = fieldName;
			return this;
		}

		public Builder setInCsName(String inCsName) {
			f.inCsName = inCsName;
			return this;
		}

		public Builder setOutCsName(String outCsName) {
			f.outCsName = outCsName;
			return this;
		}

		public Builder setInputCoordinateSystem(CoordinateSystemSearchService.CoordinateSystem inputCS) {
			f.inputCS = inputCS;
			return this;
		}

		public Builder setOutputCoordinateSystem(CoordinateSystemSearchService.CoordinateSystem outputCS) {
			f.outputCS = outputCS;
			return this;
		}

		/**
		 * Appends to the pairs already set, so calling it twice keeps both batches; a null
		 * collection makes addAll throw a NullPointerException.
		 */
		public Builder setDependTransMethods(Collection<Tuple2<String, String>> dependTransMethods) {
			f.dependTransMethod.addAll(dependTransMethods);
			return this;
		}

		public Builder setInputBoundingBox(Tuple2<Tuple2<Double, Double>, Tuple2<Double, Double>> inputBoundingBox) {
			f.inputBoundingBox = inputBoundingBox;
			return this;
		}

		public Builder setExecutionPlan(ReprojectionPlan executionPlan) {
			f.executionPlan = executionPlan;
			return this;
		}

		public FieldContext build() {
			return new FieldContext(f);
		}
	}

	/**
	 * Combines the fields with the usual multiply-by-31 scheme, each null field adding 0 before
	 * the next multiplication.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.fieldName == null) ? 0 : this.fieldName.hashCode());
		result = prime * result + ((this.inCsName == null) ? 0 : this.inCsName.hashCode());
		result = prime * result + ((this.outCsName == null) ? 0 : this.outCsName.hashCode());
		result = prime * result + ((this.inputCS == null) ? 0 : this.inputCS.hashCode());
		result = prime * result + ((this.outputCS == null) ? 0 : this.outputCS.hashCode());
		result = prime * result + ((this.dependTransMethod == null) ? 0 : this.dependTransMethod.hashCode());
		result = prime * result + ((this.inputBoundingBox == null) ? 0 : this.inputBoundingBox.hashCode());
		result = prime * result + ((this.executionPlan == null) ? 0 : this.executionPlan.hashCode());
		return result;
	}

	/**
	 * Leaves out the field name, the resolved coordinate systems and the execution plan.
	 */
	@Override
	public String toString() {
			final StringBuilder sb = new StringBuilder();
	        sb.append("FieldContext [");
	        sb.append("inCsName : ").append(this.inCsName);
	        sb.append(", outCsName : ").append(this.outCsName);
	        sb.append(", dependTransMethods : ").append(this.dependTransMethod);
	        sb.append(", inputBoundingBox" + " : ").append(this.inputBoundingBox);
	        sb.append("]");
	        return sb.toString();
	    }
}
