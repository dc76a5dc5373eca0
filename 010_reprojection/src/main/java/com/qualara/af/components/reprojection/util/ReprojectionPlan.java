package com.qualara.af.components.reprojection.util;

import com.esri.sde.sdk.pe.engine.PeCSTransformations;
import com.esri.sde.sdk.pe.engine.PeGTTransformations;
import com.esri.sde.sdk.pe.engine.PeGeogtran;
import com.esri.sde.sdk.pe.engine.PeProjcs;
import com.esri.sde.sdk.pe.engine.PeProjectionException;
import com.esri.sde.sdk.pe.factory.PeFactory;
import com.qualara.ae.helpers.CoordinateSystemHelper;
import com.qualara.ae.sharedobjectmodel.services.CoordinateSystemSearchService;
import com.qualara.ae.sharedobjectmodel.services.CoordinateSystemSearchService.CoordinateSearcher;
import com.qualara.ae.sharedobjectmodel.services.CoordinateSystemSearchService.CoordinateSystem;
import com.qualara.ae.sharedobjectmodel.services.TransMethodSearchService;
import com.qualara.ae.sharedobjectmodel.services.TransMethodSearchService.TransMethod;
import com.qualara.ae.sharedobjectmodel.services.TransMethodSearchService.TransMethodSearcher;
import com.qualara.af.components.reprojection.i18n.Messages;
import com.qualara.analyticframework.api.exceptions.ComponentException;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Description : The reprojection algorithm
 * 1)If the field's InputCS is not the same as OutputCS, then start the planning procedure for Reprojection.
 * 2)There are four situation :
 * Ø If InputCS and OutputCS are both GCSs, then it need to invoke the transformation procedure directly. 
 * Ø If InputCS is a PCS and OutputCS is a GCS, it need unprojection then doing transformation. 
 * Ø If InputCS is a GCS and OutputCS is a PCS, it need doing transformation then projection. 
 * Ø If InputCS and OutputCS are both PCSs, it need do unprojection before transformation, then do projection. 
 * This Reprojection planning algorithm will extract the PCS's underlying GCS first, then planning the reprojection procedure according to the GCS.
 */
public class ReprojectionPlan {
    private final static Logger log = Logger.getLogger(ReprojectionPlan.class);
    
    private FieldContext context;
    
    private boolean isNeedUnprojection = false;
    private boolean isNeedProjection = false;
    
    private boolean isInUnderlying = false;
    private boolean isOutUnderlying = false;
    
    private boolean isInitialized = false; 
    
    private Integer[] transformPath = null;    
    
    private CoordinateSystem inSR;
    private CoordinateSystem outSR;
    
    private TransMethodSearcher tmSearcher;
    private CoordinateSearcher searcher;
    
    private List<Tuple2<PeGeogtran, Integer>> transMethods = new ArrayList<Tuple2<PeGeogtran, Integer>>();
    
    private Tuple2<CoordinateSystem, CoordinateSystem> underlyingGCSs;  
    
    public ReprojectionPlan(FieldContext context){
        this.context=context;
        this.tmSearcher = ((TransMethodSearchService) ServiceRegistrar.get().getService(TransMethodSearchService.class)).
                getSearcher("transformSearch");
        
        this.searcher = ((CoordinateSystemSearchService) ServiceRegistrar.get().getService(CoordinateSystemSearchService.class)).
                getSearcher("coordinateSearch");
    }
    
    public void plan(){
        if(! context.isEqual()){
            if (this.tmSearcher == null) {
                throw new ComponentException(new LocMsg(Messages.INVALID_GCS_TRANSFORM_SERVICE,new Object[]{}));
            }    
            
            this.inSR = context.getInputCoordinateSystem();
            this.outSR = context.getOutputCoordinateSystem();
            
            underlyingGCSs = undelyingGeographicSystem();
            
            if(inSR.isProjectionSystem())
                isNeedUnprojection=true;
            if(outSR.isProjectionSystem())
                isNeedProjection=true;

            Collection<Tuple2<String, String>> inputMethods = context.getDependTransMethods();
            if ( inputMethods != null && ! inputMethods.isEmpty()) {
                for(Tuple2<String, String> item : inputMethods){
                    TransMethod tm = this.tmSearcher.queryByName(item._1());
                    transMethods.add(new Tuple2<PeGeogtran, Integer>(PeFactory.geogtran(tm.getWellKnowId()), convertDirection(item._2())));    
                }                
            }else{
                if(inSR.isProjectionSystem() && !outSR.isProjectionSystem())
                    isInUnderlying =  (underlyingGCSs._1().getWellKnowId() == outSR.getWellKnowId());
                if(! inSR.isProjectionSystem() && outSR.isProjectionSystem())
                    isOutUnderlying = (underlyingGCSs._2().getWellKnowId() == inSR.getWellKnowId());
                
                if(!isInUnderlying && ! isOutUnderlying && (underlyingGCSs._1().getWellKnowId() != underlyingGCSs._2().getWellKnowId())){
                    if(context.getInputBoundingBox() == null){
                        this.transformPath = this.tmSearcher.findPath(underlyingGCSs._1(), underlyingGCSs._2());                    
                        if (this.transformPath == null || this.transformPath.length == 0) {
                            throw new ComponentException(new LocMsg(Messages.DO_NOT_FIND_TRANSFORM_PATH,
                                new Object[] { context.getFieldName() }));                    
                        }
                    }else{
                        Collection<TransMethod> find = tmSearcher.find(underlyingGCSs._1(), underlyingGCSs._2(), CoordinateSystemHelper.get().convertBoundingBoxToArray(context.getInputBoundingBox()));
                        if(find != null && find.size() > 0){
                            for(TransMethod item : find){
                                transMethods.add(new Tuple2<PeGeogtran, Integer>(PeFactory.geogtran(item.getWellKnowId()), item.getDirection()));    
                            }                        
                        }            
                        if(transMethods.isEmpty()){
                            throw new ComponentException(new LocMsg(Messages.DO_NOT_FIND_TRANSFORMATION,
                                new Object[] { inSR.getCoordinateName(),outSR.getCoordinateName(),context.getFieldName().equals("_REPLACE_ALL_")?"all fields":context.getFieldName()}));                                        
                        }
                    }
                }
            }
            
            if(log.isEnabledFor(Level.DEBUG))
                log.debug("Reprojection plan need follow : " + toString());         
            
            this.isInitialized = true;
        }
    }
    
    private Integer convertDirection(String direction){
        return direction.equals("forward")? 0 : 1;
    }
    
    private Tuple2<CoordinateSystem, CoordinateSystem> undelyingGeographicSystem(){
        CoordinateSystem  inGcs = null;
        CoordinateSystem outGcs = null;
        CoordinateSystem inUnderlying = inSR;
        CoordinateSystem outUnderlying = outSR;
        
        if(inSR.isProjectionSystem()){
            PeProjcs pcs = PeFactory.projcs(inSR.getWellKnowId());
            inGcs = searcher.query(pcs.getGeogcs().getCode());
            inUnderlying = new CoordinateSystemHelper.Builder()
                                                     .setCoordinateName(inGcs.getCoordinateName())
                                                     .setDependingTransMehtods(inGcs.dependingTransMethods())
                                                     .setEnvelope(inGcs.getEnvelope())
                                                     .setIsProjectionSystem(inGcs.isProjectionSystem())
                                                     .setWkid(inGcs.getWellKnowId())
                                                     .setWkt(inGcs.getWellKnowText())
                                                     .setRelationShip(inSR.getWellKnowId())
                                                     .setMetaData(inGcs.getMetaData())
                                                     .build(); 
        }
        
        if(outSR.isProjectionSystem()){
            PeProjcs pcs = PeFactory.projcs(outSR.getWellKnowId());
            outGcs = searcher.query(pcs.getGeogcs().getCode());                        
            outUnderlying = new CoordinateSystemHelper.Builder()
                                                      .setCoordinateName(outGcs.getCoordinateName())
                                                      .setDependingTransMehtods(outGcs.dependingTransMethods())
                                                      .setEnvelope(outGcs.getEnvelope())
                                                      .setIsProjectionSystem(outGcs.isProjectionSystem())
                                                      .setWkid(outGcs.getWellKnowId())
                                                      .setWkt(outGcs.getWellKnowText())
                                                      .setRelationShip(outSR.getWellKnowId())
                                                      .setMetaData(outGcs.getMetaData())
                                                      .build(); 
        }
        
        return new Tuple2<CoordinateSystem, CoordinateSystem>(inUnderlying, outUnderlying);
    }

    public boolean isInitialization(){
        return isInitialized;
    }

    public double[][] execute(double[][] original){
        if(isInitialized){            
            int result = -2;
            
            if( original != null && original.length > 0){
                int pntCount = original.length;
                
                if(isNeedUnprojection){ 
                    PeProjcs inPcs = null;
                    
                    try {
                        inPcs = PeProjcs.fromString(inSR.getWellKnowText());
                    } catch (PeProjectionException e) {
                        throw new ComponentException(new LocMsg(Messages.INVALID_COORDINATE_SYSTEM, new Object[] { inSR.getCoordinateName() }), e);
                    }
                    
                    inPcs.loadConstants();
                    
                    // 0 : unproject to the geographic system
                    result = PeCSTransformations.projGeog(inPcs, pntCount, original, 0);   
                    if (result == -1) {
                        throw new ComponentException(new LocMsg(Messages.OCCUR_ERROR_UNPROJECTION,
                                new Object[] { context.getFieldName().equals("_REPLACE_ALL_")?"all fields":context.getFieldName() }));
                    }
                    if(pntCount != result && log.isEnabledFor(Level.WARN)){
                        log.warn("Some of the point could not execute un-projection successfully for field " + context.getFieldName() + ". Count = " + result);
                    }
                    
                    if(isInUnderlying)
                        return original;        
                }
                
                if(transMethods.isEmpty()){
                    BoundingBox boundingBox = BoundingBoxHelper.findBoundingBox(original);                
                    List<Tuple2<PeGeogtran, Integer>> tmpMethods = new ArrayList<Tuple2<PeGeogtran, Integer>>();
                    
                    if(transformPath != null && transformPath.length > 0){
                        Collection<TransMethod> find = tmSearcher.find(transformPath, boundingBox.toDouble());
                        if(find != null && find.size() > 0){
                            for(TransMethod item : find)
                                tmpMethods.add(new Tuple2<PeGeogtran, Integer>(PeFactory.geogtran(item.getWellKnowId()), item.getDirection()));
                        }
                        
                        if(tmpMethods.isEmpty()){
                            throw new ComponentException(new LocMsg(Messages.DO_NOT_FIND_TRANSFORMATION,
                                new Object[] { inSR.getCoordinateName(),outSR.getCoordinateName(),context.getFieldName().equals("_REPLACE_ALL_")?"all fields":context.getFieldName()}));                                        
                        }
                    }

                    // execute the geographic system transformation
                    for(Tuple2<PeGeogtran, Integer> transItem : tmpMethods){
                        result = PeGTTransformations.geogToGeog(transItem._1(), original.length, original, null, transItem._2() == -1 ? 0 : transItem._2()); 
                        if (result == -1) {
                            throw new ComponentException(new LocMsg(Messages.OCCUR_ERROR_TRANSFORMATION,
                                    new Object[] { context.getFieldName().equals("_REPLACE_ALL_")?"all fields":context.getFieldName()}));
                        }
                        if(pntCount != result && log.isEnabledFor(Level.WARN)){
                            log.warn("Some of the point could not execute transformation successfully for "
                                    + (context.getFieldName().equals("_REPLACE_ALL_")?"all fields":context.getFieldName()) + ". Count = " + result);
                        }
                    }                
                }else{
                    for(Tuple2<PeGeogtran, Integer> transItem : transMethods){
                        result = PeGTTransformations.geogToGeog(transItem._1(), original.length, original, null, transItem._2() == -1 ? 0 : transItem._2()); 
                        if (result == -1) {
                            throw new ComponentException(new LocMsg(Messages.OCCUR_ERROR_TRANSFORMATION,
                                    new Object[] { context.getFieldName().equals("_REPLACE_ALL_")?"all fields":context.getFieldName()}));
                        }
                        if(pntCount != result && log.isEnabledFor(Level.WARN)){
                            log.warn("Some of the point could not execute transformation successfully for "
                                    + (context.getFieldName().equals("_REPLACE_ALL_")?"all fields":context.getFieldName()) + ". Count = " + result);
                        }
                    }
                }
                
                if(isNeedProjection){                    
                    PeProjcs outPcs = null;
                    try {
                        outPcs = PeProjcs.fromString(outSR.getWellKnowText());
                    } catch (PeProjectionException e) {
                        throw new ComponentException(new LocMsg(Messages.INVALID_COORDINATE_SYSTEM, new Object[] { outSR.getCoordinateName() }), e);
                    }
                    
                    outPcs.loadConstants();
                    // 1 : project from the geographic system
                    result = PeCSTransformations.projGeog(outPcs, pntCount, original, 1);  
                    if (result == -1) {
                        throw new ComponentException(new LocMsg(Messages.OCCUR_ERROR_PROJECTION,
                                new Object[] {context.getFieldName().equals("_REPLACE_ALL_")?"all fields":context.getFieldName()}));
                    }
                    if(pntCount != result && log.isEnabledFor(Level.WARN)){
                        log.warn("Some of the point could not execute projection successfully. Count = " + result);
                    }
                    
                    if(isOutUnderlying)
                        return original;
                }                
            }
            
            return original;
        }else{
            throw new ComponentException(new LocMsg(Messages.INVALID_REPROJECTION_PLAN,
                                                    new Object[] { context.getFieldName().equals("_REPLACE_ALL_")?"all fields":context.getFieldName() }));
        }
    }
    
    @Override
    public String toString() {
        return "{" + this.context.getFieldName() + " -- Reprojection plan : " + 
                        (isNeedUnprojection ? "Un-projection -> " : "") + 
                        (transMethods.size() > 0 ? "Transformation " : "") + 
                        (isNeedProjection ? "-> Projection" : "") + "}";
    }    
}
