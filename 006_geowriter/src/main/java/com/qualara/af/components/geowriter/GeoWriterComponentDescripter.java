package com.qualara.af.components.geowriter;

import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.componentapi.ComponentDescriptor;
import com.qualara.analyticframework.componentapi.expectedparams.ExpectBoolParam;
import com.qualara.analyticframework.componentapi.expectedparams.ExpectIntParam;
import com.qualara.analyticframework.componentapi.expectedparams.ExpectParam;
import com.qualara.analyticframework.componentapi.expectedparams.ExpectRealParam;
import com.qualara.analyticframework.componentapi.expectedparams.ExpectStringParam;
import com.qualara.analyticframework.componentapi.expectedparams.ExpectStructParam;

public class GeoWriterComponentDescripter implements ComponentDescriptor {
	public static final String DESTINATION_FILE = "dataDestination";
	public static final String DESTINATION_DM_FILE = "dataModelDestination";
	public static final String DESTINATION_JSON_FORMAT = "jsonFormat";
	public static final String DESTINATION_METADATA = "metadata";
	public static final String METADATA_RESOURCE_ID = "resourceId";
	public static final String METADATA_KEY = "key";
	public static final String REDUCE = "reduce";
	public static final String GEOSCALE = "geoScale";
	public static final String PIXELSPAN = "pixelSpan";

	public String getDescription() {
		return "Geo-spatial data writer component to generate the GeoJSON format json.";
	}

	public String getVendor() {
		return "ExampleVendor";
	}

	public String getCopyright() {
		return "(c) Copyright ExampleVendor 2013";
	}

	public String getVersion() {
		return "0.0.0";
	}

	public Parameters getSupportedParameters() {
		return new Parameters(new Parameter[] {
				new ExpectParam(DESTINATION_FILE, new ExpectStringParam()),
				new ExpectParam(DESTINATION_DM_FILE, new ExpectStringParam()),
				new ExpectParam(DESTINATION_JSON_FORMAT, new ExpectStringParam()),
				new ExpectParam(DESTINATION_METADATA, new ExpectStructParam(new Parameter[] {
						new ExpectParam(METADATA_RESOURCE_ID, new ExpectStringParam(), false),
						new ExpectParam(METADATA_KEY, new ExpectStringParam(), false) }), true),
				new ExpectParam(REDUCE, new ExpectBoolParam(), true),
				new ExpectParam(GEOSCALE, new ExpectRealParam(), true),
				new ExpectParam(PIXELSPAN, new ExpectIntParam(), true) });
	}

	public String getComponentId() {
		return "geowriter";
	}

	public String getModuleId() {
		return "geowriter";
	}
}
