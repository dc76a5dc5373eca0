package com.qualara.af.components.reprojection.util;

import com.qualara.ae.sharedobjectmodel.services.CoordinateSystemSearchService.CoordinateSystem;
import com.qualara.utilities.functional.Tuple2;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Field setting information
 *
 */
public class FieldContext {
    private String fieldName;
    
    private String inCsName = null;
    private String outCsName = null;
    private CoordinateSystem inputCS = null;
    private CoordinateSystem outputCS = null;
    private Collection<Tuple2<String, String>> dependTransMethod = new ArrayList<Tuple2<String, String>>();
    private Tuple2<Tuple2<Double, Double>, Tuple2<Double, Double>> inputBoundingBox;
    private ReprojectionPlan executionPlan = null;

    public FieldContext() {
    }
    
    /**
     * Copy Constructor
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
    
    public String getFieldName() {
        return fieldName;
    }

    public String getInCsName() {
        return inCsName;
    }

    public String getOutCsName() {
        return outCsName;
    }

    public CoordinateSystem getInputCoordinateSystem() {
        return inputCS;
    }

    public CoordinateSystem getOutputCoordinateSystem() {
        return outputCS;
    }

    public Collection<Tuple2<String, String>> getDependTransMethods() {
        return dependTransMethod;
    }

    public Tuple2<Tuple2<Double, Double>, Tuple2<Double, Double>> getInputBoundingBox() {
        return inputBoundingBox;
    }

    public ReprojectionPlan getExecutionPlan() {
        return executionPlan;
    }
    
    public boolean isEmptyOriginal(){
        return (this.inCsName == null || this.inCsName.equals(""));
    }
    
    public boolean isEmptyDestination(){
        return (this.outCsName == null || this.outCsName.equals(""));
    }
    
    public boolean isEqual(){
        if (this.inputCS==null || this.outputCS==null)
            return false;
        else if (this.inputCS.getWellKnowId()==this.outputCS.getWellKnowId() 
                && this.inputCS.getWellKnowText().equalsIgnoreCase(
                      this.outputCS.getWellKnowText()) )
            return true;
        else
            return false;
    }
    
    public static class Builder{
        FieldContext f = new FieldContext();
        public Builder(){
        }
        
        public Builder setFieldName(String fieldName){
            f.fieldName = fieldName;
            return this;
        }
        public Builder setInCsName(String inCsName){
            f.inCsName = inCsName;
            return this;
        }
        public Builder setOutCsName(String outCsName){
            f.outCsName = outCsName;
            return this;
        }
        public Builder setInputCoordinateSystem(CoordinateSystem inputCS){
            f.inputCS = inputCS;
            return this;
        }
        public Builder setOutputCoordinateSystem(CoordinateSystem outputCS){
            f.outputCS = outputCS;
            return this;
        }
        public Builder setDependTransMethods(Collection<Tuple2<String, String>> dependTransMethods){
            f.dependTransMethod.addAll(dependTransMethods);
            return this;
        }
        public Builder setInputBoundingBox(Tuple2<Tuple2<Double, Double>, Tuple2<Double, Double>> inputBoundingBox){
            f.inputBoundingBox = inputBoundingBox;
            return this;
        }
        public Builder setExecutionPlan(ReprojectionPlan executionPlan){
            f.executionPlan = executionPlan;
            return this;
        }
        
        public FieldContext build(){
            return new FieldContext(f);
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fieldName == null) ? 0 : fieldName.hashCode());
        result = prime * result + ((inCsName == null) ? 0 : inCsName.hashCode());
        result = prime * result + ((outCsName == null) ? 0 : outCsName.hashCode());
        result = prime * result + ((inputCS == null) ? 0 : inputCS.hashCode());
        result = prime * result + ((outputCS == null) ? 0 : outputCS.hashCode());
        result = prime * result + ((dependTransMethod == null) ? 0 : dependTransMethod.hashCode());
        result = prime * result + ((inputBoundingBox == null) ? 0 : inputBoundingBox.hashCode());
        result = prime * result + ((executionPlan == null) ? 0 : executionPlan.hashCode());
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("FieldContext [")
          .append("inCsName : ").append(inCsName)
          .append(", outCsName : ").append(outCsName)
          .append(", dependTransMethods : ").append(dependTransMethod)
          .append(", inputBoundingBox : ").append(inputBoundingBox)
          .append("]");
        return sb.toString();
    }
}
