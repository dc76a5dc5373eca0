/*
 * Declares the parameters the geometry read component accepts and gives the framework its fixed
 * identity strings. Each name constant is the key under which getSupportedParameters registers an
 * expected type, so any code reading these parameter values must use the same constants. The
 * remaining methods return fixed metadata strings.
 */
package com.qualara.af.components.georead;

import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.componentapi.ComponentDescriptor;
import com.qualara.analyticframework.componentapi.expectedparams.ExpectBoolParam;
import com.qualara.analyticframework.componentapi.expectedparams.ExpectIntParam;
import com.qualara.analyticframework.componentapi.expectedparams.ExpectParam;
import com.qualara.analyticframework.componentapi.expectedparams.ExpectStringParam;

import java.util.ArrayList;
import java.util.List;

/**
 * The Descriptor for the GeoReadComponent which defines the parameters that the user can specify
 * when executing the component
 */
public class GeoReadDescriptor implements ComponentDescriptor {

	/**
	 * Parameter keys: the framework matches the string values, not the field names, and PRJLEPATH
	 * maps to "prjPath".
	 */
	public static final String SOURCE_TYPE = "sourceType";
	public static final String SOURCE_ORIGIN =  "sourceOrigin";
	public static final String QUERY_LAYER =  "layer";
	public static final String PARSE_RECORD = "parseRecord";
	public static final String HAS_HEADER = "hasMetaHeader";
	public static final String MAX_RECORDS_COUNT = "maxRecordsCount";
	public static final String SHAPEFILEPATH = "shpPath";
	public static final String DBFFILEPATH = "dbfPath";
	public static final String PRJLEPATH = "prjPath";
	public static final String CPGFILEPATH = "cpgPath";

	@Override
	public String getDescription() {
		return "Geometry Read Component";
	}

	@Override
	public String getVendor() {
		return "Acme Analytics";
	}

	@Override
	public String getCopyright() {
		return "Copyright Acme Analytics 2013";
	}

	@Override
	public String getVersion() {
		return "0.0.0";
	}
	
	
	@Override
	public Parameters getSupportedParameters() {
		// Ten expectations are added in a fixed order, one per key constant. The final flag is
		// false for source type, origin, layer and shapefile path, and true for the other six.
		List<Parameter> params = new ArrayList<Parameter>();
		
		params.add(new ExpectParam(SOURCE_TYPE, new ExpectStringParam(), false));
		params.add(new ExpectParam(SOURCE_ORIGIN, new ExpectStringParam(), false));
		params.add(new ExpectParam(QUERY_LAYER,  new ExpectStringParam(), false));
		// The two boolean expectations are built with different values: false for the meta header
		// and true for record parsing.
		params.add(new ExpectParam(HAS_HEADER, new ExpectBoolParam(Boolean.FALSE), true));	
		params.add(new ExpectParam(PARSE_RECORD, new ExpectBoolParam(Boolean.TRUE), true));	
		params.add(new ExpectParam(MAX_RECORDS_COUNT, new ExpectIntParam(), true));
		params.add(new ExpectParam(SHAPEFILEPATH, new ExpectStringParam(), false));
		params.add(new ExpectParam(DBFFILEPATH, new ExpectStringParam(), true));
		params.add(new ExpectParam(PRJLEPATH, new ExpectStringParam(), true));
		params.add(new ExpectParam(CPGFILEPATH, new ExpectStringParam(), true));
		
		return new Parameters(params);
	}

	@Override
	public String getComponentId() {
		// The component id and the module id return the same value.
		return "georead";
	}

	@Override
	public String getModuleId() {
		return "georead";
	}
}
