package com.qualara.af.components.reprojection.util;

import com.esri.sde.sdk.pe.engine.PeCSTransformations;
import com.esri.sde.sdk.pe.engine.PeGTTransformations;
import com.esri.sde.sdk.pe.engine.PeGeogtran;
import com.esri.sde.sdk.pe.engine.PeProjcs;
import com.esri.sde.sdk.pe.engine.PeProjectionException;
import com.esri.sde.sdk.pe.factory.PeFactory;
import com.qualara.ae.helpers.CoordinateSystemHelper;
import com.qualara.ae.sharedobjectmodel.services.CoordinateSystemSearchService;
import com.qualara.ae.sharedobjectmodel.services.TransMethodSearchService;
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
* This class will provide the processing plan of input field data. It should deal with following case:
* 1. One field have more than one transformation method between input and output coordinate system
*    This happens when several regions share the same underlying geographic coordinate system,
*    but use different transformation method to another geographic system.
* 2. One field have more than one transforation path between Input and Output coordinate system
*    This happens when we can't find one single method to direct transform the Input to Output
*    coordinate system, we need to transform the Input to an intermediate coordinate system and then to
*    the target.
* 3. Only need projection or un-projection.
*    This happens when the input and output underlying geographic coordiantes system are the same,
*    but their projection method is different. Then we can get the output through simple projection and
*    un-projection, without transformation.
* 4. Input and output are the same, no transformation need.
* 
* Input: known original and destinated coordinate system and input point
* Output: after reprojection data points
* 
* After initialization, this class will record reprojection strategy such as
* 1. Need un-projection or not
* 2. transform methods that need to call, ordering
* 3. Need re-projection or not
*/

public class ReprojectionPlan {
	private static final Logger log              = Logger.getLogger(ReprojectionPlan.class);
	
	private FieldContext context;
	private boolean isNeedUnprojection = false; //default false
	private boolean isNeedProjection = false;
    private boolean isInUnderlying = false;
    private boolean isOutUnderlying = false;
    private boolean isInitialized = false;
    private Integer[] transformPath = null;
    
    private CoordinateSystemSearchService.CoordinateSystem inSR;
    private CoordinateSystemSearchService.CoordinateSystem outSR;
    private TransMethodSearchService.TransMethodSearcher tmSearcher;
    private CoordinateSystemSearchService.CoordinateSearcher searcher;
    
    private List<Tuple2<PeGeogtran, Integer>> transMethods = new ArrayList<Tuple2<PeGeogtran, Integer>>();
    private Tuple2<CoordinateSystemSearchService.CoordinateSystem, CoordinateSystemSearchService.CoordinateSystem> underlyingGCSs;
    
    /**
     * The search services are looked up by name once per plan; a missing transformation searcher
     * surfaces only when plan() runs, while the coordinate searcher is used unchecked.
     */
    public ReprojectionPlan(FieldContext context) {
    	this.context = context;
    	TransMethodSearchService tts = ServiceRegistrar.get().getService(TransMethodSearchService.class);
        tmSearcher = tts.getSearcher("transformSearch");
        CoordinateSystemSearchService cs = ServiceRegistrar.get().getService(CoordinateSystemSearchService.class);
        searcher = cs.getSearcher("coordinateSearch");
    }
	
	/*
     * Build the reprojection plan for the field
     */
    public void plan() {
        // For a context reported as equal nothing is planned and isInitialized stays false, so
        // execute() throws for such a plan.
        if (!context.isEqual()) {
        	if (this.tmSearcher == null) {
        		throw new ComponentException(new LocMsg(Messages.INVALID_GCS_TRANSFORM_SERVICE));
        	}
        	
            inSR = context.getInputCoordinateSystem();
            outSR = context.getOutputCoordinateSystem();
            // Must run after inSR and outSR are set, since it reads both; the underlying-system
            // checks and the transformation search below use its result.
            this.underlyingGCSs = undelyingGeographicSystem();
            
            if (inSR.isProjectionSystem())
                isNeedUnprojection = true;
            
            if (outSR.isProjectionSystem())
                isNeedProjection = true;

            //use the specified transformation methods if any, otherwise search for them
            Collection<Tuple2<String, String>> inputMethods = context.getDependTransMethods();
            // Methods given in the context take precedence: when present, no search, path or
            // underlying check happens and they are applied in the listed order.
            if (inputMethods == null || inputMethods.isEmpty()) {
                //check whether one side is the underlying system of the other
                if (inSR.isProjectionSystem() && !outSR.isProjectionSystem()) {
                    // Input is projected onto exactly the geographic output, so execute() stops
                    // right after un-projection.
                    this.isInUnderlying = this.underlyingGCSs._1().getWellKnowId() == this.outSR.getWellKnowId();
                }
                
                if (!inSR.isProjectionSystem() && outSR.isProjectionSystem()) {
                    this.isOutUnderlying = this.underlyingGCSs._2().getWellKnowId() == this.inSR.getWellKnowId();
                }
                
                // Searching happens only when the two base geographic systems differ; otherwise
                // transMethods stays empty and transformPath null, and execute() runs no
                // transformation.
                if (!isInUnderlying && !isOutUnderlying && this.underlyingGCSs._1().getWellKnowId() != this.underlyingGCSs._2().getWellKnowId()) {
                	
                	// Without an input bounding box only the path of systems is stored; concrete
                	// methods are searched in execute() per call, from the bounding box of the
                	// points being converted.
                	if (context.getInputBoundingBox() == null) {
                		this.transformPath = tmSearcher.findPath(this.underlyingGCSs._1(), this.underlyingGCSs._2());
                		
                        if (this.transformPath == null || this.transformPath.length == 0) {
                            throw new ComponentException(new LocMsg(Messages.DO_NOT_FIND_TRANSFORM_PATH, this.context.getFieldName()));
                        }
                	} else {
                		
                		// With a bounding box the methods are fixed now, in search order, and the
                		// same list serves every execute() call.
                		Collection<TransMethodSearchService.TransMethod> find = tmSearcher.find(this.underlyingGCSs._1(), this.underlyingGCSs._2(), 
                				CoordinateSystemHelper.get().convertBoundingBoxToArray(context.getInputBoundingBox()));
                		
        				if (find != null && find.size() > 0) {
        					for (TransMethodSearchService.TransMethod item : find) {
            					this.transMethods.add(new Tuple2<PeGeogtran, Integer>(PeFactory.geogtran(item.getWellKnowId()), (item.getDirection())));
							}
            			}
        				
        				//double check after this action, if is still empty then throw exception
                        if (this.transMethods.isEmpty()) {
                            // The pseudo field name "_REPLACE_ALL_" is reported as "all fields"
                            // here and in the messages below.
                            throw new ComponentException(new LocMsg(Messages.DO_NOT_FIND_TRANSFORMATION, 
                            		inSR.getCoordinateName(), outSR.getCoordinateName(), context.getFieldName().equals("_REPLACE_ALL_") ? "all fields" : context.getFieldName()));
                        }
                	}
                }
            } else {
            	for (Tuple2<String, String> item : inputMethods) {
            		// Each named method is looked up by its name; its direction comes from the
            		// context string, not from the search result.
            		TransMethodSearchService.TransMethod tm = this.tmSearcher.queryByName(item._1());
            		this.transMethods.add(new Tuple2<PeGeogtran, Integer>(PeFactory.geogtran(tm.getWellKnowId()), convertDirection(item._2())));
				}
            }

            if (log.isEnabledFor(Level.DEBUG)) {
                log.debug("Reprojection plan need follow : " + toString());
            }
            
            // Set only on the non-equal branch and only after every check above passed; a throw
            // leaves the plan unusable.
            isInitialized = true;
        }
    }
    
    private Integer convertDirection(String direction) {
    	// Only the exact string "forward" maps to 0; every other value, including other casing,
    	// maps to 1, and null throws NullPointerException.
    	return direction.equals("forward") ? 0 : 1;
    }
    
    
    /*
     * Find out the underlying geographic coordinate system which are projection system. 
     * Otherwise, return them will be itself
     */
    private Tuple2<CoordinateSystemSearchService.CoordinateSystem, CoordinateSystemSearchService.CoordinateSystem> undelyingGeographicSystem() {
       // Returns the pair (input base, output base). A projected system is replaced by a copy of
       // its geographic system whose relationship holds the projected system's id; a geographic
       // system is returned as is.
       CoordinateSystemSearchService.CoordinateSystem inCs, outCs;
       PeProjcs pcs;
       
        if (this.inSR.isProjectionSystem()) {
            // The base system is found by the geographic code that the projection engine reports
            // for the projected id.
            pcs = PeFactory.projcs(this.inSR.getWellKnowId());
            CoordinateSystemSearchService.CoordinateSystem inGcs = searcher.query(pcs.getGeogcs().getCode()); 
            
            inCs = new CoordinateSystemHelper.Builder().setCoordinateName(inGcs.getCoordinateName())
            		.setDependingTransMehtods(inGcs.dependingTransMethods())
            		.setEnvelope(inGcs.getEnvelope())
            		.setIsProjectionSystem(inGcs.isProjectionSystem())
            		.setWkid(inGcs.getWellKnowId())
            		.setWkt(inGcs.getWellKnowText())
            		.setRelationShip(this.inSR.getWellKnowId())
            		.setMetaData(inGcs.getMetaData()).build();
        } else {
            inCs = this.inSR;
        }
        
        if (outSR.isProjectionSystem()) {
            pcs = PeFactory.projcs(this.outSR.getWellKnowId());
            CoordinateSystemSearchService.CoordinateSystem outGcs = searcher.query(pcs.getGeogcs().getCode());
            
            outCs = new CoordinateSystemHelper.Builder().setCoordinateName(outGcs.getCoordinateName())
            		.setDependingTransMehtods(outGcs.dependingTransMethods())
            		.setEnvelope(outGcs.getEnvelope())
            		.setIsProjectionSystem(outGcs.isProjectionSystem())
            		.setWkid(outGcs.getWellKnowId())
            		.setWkt(outGcs.getWellKnowText())
            		.setRelationShip(outSR.getWellKnowId())
            		.setMetaData(outGcs.getMetaData()).build();
        }else {
            outCs = this.outSR;
        }
          
        return new Tuple2<CoordinateSystemSearchService.CoordinateSystem, CoordinateSystemSearchService.CoordinateSystem>(inCs, outCs);
    }
    
    //checker
    public boolean isInitialization() {
    	return this.isInitialized;
    }
    
    /**
     * Polygon reprojection process. Process follow order:
     * 1. un-projection (if need)
     * 2. transformation method (can have more one method)
     * 3. re-projection (if need)
     */
    public double[][] execute(double[][] original) {
    	if (!isInitialized) {
    		throw new ComponentException(new LocMsg(Messages.INVALID_REPROJECTION_PLAN, this.context.getFieldName().equals("_REPLACE_ALL_") ? "all fields" : this.context.getFieldName()));
    	}
    	
        int ret = -2;
        int cnt;
        
        //if nothing to do, just return
        if (original == null || original.length <= 0) {
        	return original;
        }
        
        // cnt is the expected number of converted points; a smaller result is only logged as a
        // warning, while -1 is thrown.
        cnt = original.length;
        
        if (isNeedUnprojection) {
        	//execute un-projection process.
            PeProjcs inPcs = null;
            try {
                inPcs = PeProjcs.fromString(inSR.getWellKnowText());
            } catch (PeProjectionException e) {
                throw new ComponentException(new LocMsg(Messages.INVALID_COORDINATE_SYSTEM, inSR.getCoordinateName()), e);
            }
            inPcs.loadConstants();
            
            // Converts the array in place; direction 0 is used here for un-projection, 1 below for
            // projection.
            ret = PeCSTransformations.projGeog(inPcs, cnt, original, 0);
            if (ret == -1) {
                throw new ComponentException(new LocMsg(Messages.OCCUR_ERROR_UNPROJECTION, this.context.getFieldName().equals("_REPLACE_ALL_") ? "all fields" : this.context.getFieldName()));
            }

            if (cnt != ret) {
            	if (log.isEnabledFor(Level.WARN)) {
                    log.warn("Some of the point could not execute un-projection successfully for field " + this.context.getFieldName() + ". Count = "+ ret);
            	}
            }
            
            //just need un-projection, then return result
            if (isInUnderlying) {
                // The output is the input's own base system, so transformation and projection are
                // skipped.
                return original;
            }
        }
        
        //no preassigned transformation method, search them by the bounding box of the points
        if (transMethods.isEmpty()) {
        	// The box is built from the points as they are now, already un-projected when the
        	// input is projected, so the search sees geographic coordinates.
        	BoundingBox boundingBox = BoundingBoxHelper.findBoundingBox(original);
        	List<Tuple2<PeGeogtran, Integer>> tmpMethods = new ArrayList<Tuple2<PeGeogtran,Integer>>();
        	
    		 // With no stored path there is nothing to search for and no transformation runs.
    		 if (transformPath != null && transformPath.length > 0) {
    			Collection<TransMethodSearchService.TransMethod> find = this.tmSearcher.find(transformPath, boundingBox.toDouble());
         		
    			if (find != null && find.size() > 0) {
    				for (TransMethodSearchService.TransMethod item : find) {
    					tmpMethods.add(new Tuple2<PeGeogtran, Integer>(PeFactory.geogtran(item.getWellKnowId()), (item.getDirection())));
					}
    			}
    		 
    			//If not have any one, throw exception
		        if (tmpMethods.isEmpty()) {
		        	throw new ComponentException(new LocMsg(Messages.DO_NOT_FIND_TRANSFORMATION,
	        		inSR.getCoordinateName(), outSR.getCoordinateName(), context.getFieldName().equals("_REPLACE_ALL_") ? "all fields" : context.getFieldName()));
		        	
		        }
			 }
        	
        	for (Tuple2<PeGeogtran, Integer> transItem : tmpMethods) {
                // Methods chain in the order found, each acting on the output of the previous; a
                // direction of -1 is passed to the engine as 0.
                ret = PeGTTransformations.geogToGeog(transItem._1(), original.length, original, null, transItem._2() == -1 ? 0 : transItem._2()); 

                if (ret == -1) {
                	throw new ComponentException(new LocMsg(Messages.OCCUR_ERROR_TRANSFORMATION, this.context.getFieldName().equals("_REPLACE_ALL_") ? "all fields" : this.context.getFieldName()));
                }
                
                if (cnt != ret) {
                	if (log.isEnabledFor(Level.WARN)) {
                        log.warn("Some of the point could not execute transformation successfully for " + 
                                (this.context.getFieldName().equals("_REPLACE_ALL_") ? "all fields" : this.context.getFieldName()) + ". Count = " + ret);
                	}
                }
        	}
        } else {
        	for (Tuple2<PeGeogtran, Integer> transItem : transMethods) {
            	ret = PeGTTransformations.geogToGeog(transItem._1(), original.length, original, null, transItem._2() == -1 ? 0 : transItem._2()); 	
                
                if (ret == -1) {
                	throw new ComponentException(new LocMsg(Messages.OCCUR_ERROR_TRANSFORMATION, this.context.getFieldName().equals("_REPLACE_ALL_") ? "all fields" : this.context.getFieldName()));
                }
                
                if (cnt != ret) {
                	if (log.isEnabledFor(Level.WARN)) {
                        log.warn("Some of the point could not execute transformation successfully for " + 
                                (this.context.getFieldName().equals("_REPLACE_ALL_") ? "all fields" : this.context.getFieldName()) + ". Count = " + ret);
                	}
                }
        	}
        	
        }
        
        //If additional projection request, project it.
        if (isNeedProjection) {
            PeProjcs outPcs = null;
            try {
                outPcs = PeProjcs.fromString(outSR.getWellKnowText());
            } catch (PeProjectionException e) {
                throw new ComponentException(new LocMsg(Messages.INVALID_COORDINATE_SYSTEM, outSR.getCoordinateName()), e);
            }
            outPcs.loadConstants();

            ret = PeCSTransformations.projGeog(outPcs, cnt, original, 1);
            if (ret == -1) {
                throw new ComponentException(new LocMsg(Messages.OCCUR_ERROR_PROJECTION, 
                		this.context.getFieldName().equals("_REPLACE_ALL_") ? "all fields" : this.context.getFieldName()));
            }

            if (cnt != ret) {
            	if (log.isEnabledFor(Level.WARN)) {
                    log.warn("Some of the point could not execute projection successfully. Count = " + ret);
            	}
            }
            
            if (isOutUnderlying) {
                return original;
            }
        }
        
        return original;
    }
	
	@Override
    public String toString(){
        // Transformation is listed only for methods fixed by plan(); methods searched per call in
        // execute() do not show here.
        return "{"+ this.context.getFieldName() + " -- Reprojection plan : " 
		         +((this.isNeedUnprojection)?"Un-projection -> ":"")+((this.transMethods.size()>0)?"Transformation ":"")+((this.isNeedProjection)?"-> Projection":"")
		         +"}";
    }
	
}
