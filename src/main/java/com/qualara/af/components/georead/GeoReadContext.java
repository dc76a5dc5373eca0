/*
 * Reads and checks the execution parameters of a geo-read component and keeps them as fields that
 * later code reads through getters. The constructor looks up each parameter by its descriptor key.
 * Source type, source origin, query layer and shapefile path are required, and it throws
 * ComponentException when the parameter or its value is null. Header flag, record parsing and
 * record limit fall back to defaults, and the dbf, prj and cpg paths stay null when not given. The
 * data model is attached after construction through withDataModel.
 */
package com.qualara.af.components.georead;

import com.qualara.af.components.georead.i18n.Messages;
import com.qualara.analyticframework.api.exceptions.ComponentException;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.BoolParamValue;
import com.qualara.analyticframework.api.parameters.values.IntParamValue;
import com.qualara.analyticframework.api.parameters.values.StringParamValue;
import com.qualara.analyticframework.componentapi.ComponentContext;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.i18n.LocMsg;

/**
 * The context for the GeoReadComponent which holds the execution parameters
 */
public class GeoReadContext {
	private String sourceType;
	private String sourceOrigin;
	private String queryLayer;
	private Boolean hasHeader;
	private Boolean parseRecord;
	/**
	 * Holds -1 when the limit parameter or its value is absent; a supplied value must be zero or
	 * more.
	 */
	private Long maxRecordCount;
	/**
	 * Null until withDataModel is called; the constructor never sets it.
	 */
	private DataModel dataModel;
	private ComponentContext context;
	private String dbfPath;
	private String prjPath;
	private String cpgPath;
	private String shapefilePath;
	
	
	/**
	 * Replaces the context that the constructor stored.
	 */
	public void setContext(ComponentContext context) {
		this.context = context;
	}
			
	public String getShapefilePath() {
		return shapefilePath;
	}

	public void setShapefilePath(String shapefilePath) {
		this.shapefilePath = shapefilePath;
	}

	public GeoReadContext(ComponentContext context, Parameters parameters)
	{
		this.context = context;
		Parameter param = parameters.getParameter(GeoReadDescriptor.SOURCE_TYPE);
		// Reused for every string parameter; each cast assumes the value has the declared type, so
		// a mismatched type ends in a ClassCastException.
		StringParamValue paramVal = null;
		if (param == null){
			throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, GeoReadDescriptor.SOURCE_TYPE)); 
		} else {
			paramVal = (StringParamValue)param.getValue();
			if (paramVal == null){
				throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, GeoReadDescriptor.SOURCE_TYPE));
			}
			sourceType =  paramVal.getValue();
		}
		
		param = parameters.getParameter(GeoReadDescriptor.SOURCE_ORIGIN);
		if (param == null){
			throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, GeoReadDescriptor.SOURCE_ORIGIN)); 
		} else {
			paramVal = (StringParamValue)param.getValue();
			if (paramVal == null){
				throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, GeoReadDescriptor.SOURCE_ORIGIN));
			}
			sourceOrigin =  paramVal.getValue();
		}
		
		param = parameters.getParameter(GeoReadDescriptor.QUERY_LAYER);
		if (param == null){
			throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, GeoReadDescriptor.QUERY_LAYER)); 
		} else {
			paramVal = (StringParamValue)param.getValue();
			if (paramVal == null){
				throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, GeoReadDescriptor.QUERY_LAYER));
			}
			queryLayer =  paramVal.getValue();
		}
		
		param = parameters.getParameter(GeoReadDescriptor.HAS_HEADER);
		if (param == null){
			// A missing header flag or missing value counts as no header.
			hasHeader = Boolean.FALSE;
		} else {
			BoolParamValue boolVal = (BoolParamValue)param.getValue();
			if (boolVal == null){
				hasHeader = Boolean.FALSE;
			} else {
				hasHeader = boolVal.getValue();
			}
		}
		
		param = parameters.getParameter(GeoReadDescriptor.PARSE_RECORD);
		if (param == null){
			// Records are parsed unless the caller turns this off or the record limit below is
			// zero.
			parseRecord = Boolean.TRUE;
		} else {
			BoolParamValue boolVal = (BoolParamValue)param.getValue();
			if (boolVal == null){
				parseRecord = Boolean.TRUE;
			} else {
				parseRecord = boolVal.getValue();
			}
		}
		
		// This block runs after parseRecord is set, so a zero limit overrides it: PARSE_RECORD
		// true with MAX_RECORDS_COUNT 0 leaves parseRecord false.
		param = parameters.getParameter(GeoReadDescriptor.MAX_RECORDS_COUNT);
		if (param == null){
			maxRecordCount = -1L;
		}else {
			IntParamValue intVal = (IntParamValue)param.getValue();
			if (intVal == null){
				maxRecordCount = -1L;
			} else {
				maxRecordCount = intVal.getValue();
				// a limit of zero means no records are parsed at all
				if(maxRecordCount == 0){
					parseRecord = Boolean.FALSE;
				}else if(maxRecordCount <= -1) {
					throw new ComponentException(new LocMsg(Messages.INVALID_INPUT_PARAMETER, GeoReadDescriptor.MAX_RECORDS_COUNT));
				}
			}
		}
		
		// The shapefile path is checked after the optional flags, so a missing path is reported
		// only after the earlier required parameters have passed.
		param = parameters.getParameter(GeoReadDescriptor.SHAPEFILEPATH);
		if (param == null){
			throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, GeoReadDescriptor.SHAPEFILEPATH)); 
		} else {
			paramVal = (StringParamValue)param.getValue();
			if (paramVal == null){
				throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, GeoReadDescriptor.SHAPEFILEPATH));
			}
			shapefilePath =  paramVal.getValue();
		}
		
		param = parameters.getParameter(GeoReadDescriptor.DBFFILEPATH);
		// The dbf, prj and cpg paths are optional, and a missing parameter or value leaves the
		// field null without an error.
		if (param != null){
			paramVal = (StringParamValue)param.getValue();
			if (paramVal != null){
				dbfPath =  paramVal.getValue();
			}
		}
		
		param = parameters.getParameter(GeoReadDescriptor.PRJLEPATH);
		if (param != null){
			paramVal = (StringParamValue)param.getValue();
			if (paramVal != null){
				prjPath =  paramVal.getValue();
			}
		}
		
		param = parameters.getParameter(GeoReadDescriptor.CPGFILEPATH);
		if (param != null){
			paramVal = (StringParamValue)param.getValue();
			if (paramVal != null){
				cpgPath =  paramVal.getValue();
			}
		}
	}
	public String getSourceType() {
		return sourceType;
	}

	public String getSourceOrigin() {
		return sourceOrigin;
	}

	
	public String getQueryLayer() {
		return queryLayer;
	}
	
	public DataModel getDataModel() {
		return dataModel;
	}
	
	/**
	 * Returns this so the call can be chained onto the constructor.
	 */
	public GeoReadContext withDataModel(DataModel dataModel) {
		this.dataModel = dataModel;
		return this;
	}

	public ComponentContext getContext() {
		return context;
	}


	public Boolean getHasHeader() {
		return hasHeader;
	}

	public void setHasHeader(Boolean hasHeader) {
		this.hasHeader = hasHeader;
	}

	public Boolean getParseRecord() {
		return parseRecord;
	}

	/**
	 * Returns -1 when no limit was supplied, otherwise a value of zero or more.
	 */
	public Long getMaxRecordCount() {
		return maxRecordCount;
	}

	public String getDbfPath() {
		return dbfPath;
	}

	public void setDbfPath(String dbfPath) {
		this.dbfPath = dbfPath;
	}

	public String getPrjPath() {
		return prjPath;
	}

	public void setPrjPath(String prjPath) {
		this.prjPath = prjPath;
	}

	public String getCpgPath() {
		return cpgPath;
	}

	public void setCpgPath(String cpgPath) {
		this.cpgPath = cpgPath;
	}
}
