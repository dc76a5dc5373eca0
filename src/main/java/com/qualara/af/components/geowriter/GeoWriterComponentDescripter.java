/*
 * Describes a GeoJSON-writing component to the analytic framework by returning fixed identity
 * strings and the schema of parameters it accepts. The public string constants are the parameter
 * keys, and getSupportedParameters uses them to build that schema. No state is kept, so the
 * methods can be called in any order.
 */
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

/**
 * Each key constant's value is the exact name a parameter must carry, so renaming a value changes
 * what configurations are matched.
 */
public class GeoWriterComponentDescripter implements ComponentDescriptor {

	/** destination file */
	public static final String DESTINATION_FILE = "dataDestination";

	/** destination data model file */
	public static final String DESTINATION_DM_FILE = "dataModelDestination";

	/** json format */
	public static final String DESTINATION_JSON_FORMAT = "jsonFormat";

	/** metadata */
	public static final String DESTINATION_METADATA = "metadata";

	/** shapeStatistics */
	public static final String DESTINATION_SHAPE_STATISTICS = "shapeStatistics";

	/** resourceId */
	public static final String METADATA_RESOURCE_ID = "resourceId";

	/** key */
	public static final String METADATA_KEY = "key";

	/** reduce */
	public static final String REDUCE = "reduce";

	/** geoScale */
	public static final String GEOSCALE = "geoScale";

	/** pixelSpan */
	public static final String PIXELSPAN = "pixelSpan";

	/**
	 * getDescription() method
	 */
	public String getDescription() {
		return "Geo-spatial data writer component to generate the GeoJSON format json.";
	}

	/**
	 * getVendor() method
	 */
	public String getVendor() {
		return "ExampleCorp";
	}

	/**
	 * getCopyright() method
	 */
	public String getCopyright() {
		return "(c) Copyright ExampleCorp 2013";
	}

	/**
	 * getVersion() method
	 */
	public String getVersion() {
		return "0.0.0";
	}

	/**
	 * getSupportedParameters() method
	 */
	public Parameters getSupportedParameters() {
		// A new Parameters object is built on every call. The two file paths and the JSON format
		// use the two-argument ExpectParam form, while the other top-level entries pass true.
		// Metadata is a nested struct whose resourceId and key string fields each pass false.
		// Reduce is boolean, geoScale is real and pixelSpan is an integer.
		return new Parameters(
			// destination file path
			new ExpectParam(DESTINATION_FILE, new ExpectStringParam()),

			// destination data model file path
			new ExpectParam(DESTINATION_DM_FILE, new ExpectStringParam()),

			// json format
			new ExpectParam(DESTINATION_JSON_FORMAT, new ExpectStringParam()),

			// shape statistics path
			new ExpectParam(DESTINATION_SHAPE_STATISTICS, new ExpectStringParam(), true),

			// metadata structure
			new ExpectParam(DESTINATION_METADATA, new ExpectStructParam(new Parameter[] {

					// resourceId
					new ExpectParam(METADATA_RESOURCE_ID, new ExpectStringParam(), false),

					// key
					new ExpectParam(METADATA_KEY, new ExpectStringParam(), false),
			}), true),

			// is reduce
			new ExpectParam(REDUCE, new ExpectBoolParam(), true),

			// geoScale
			new ExpectParam(GEOSCALE, new ExpectRealParam(), true),

			// pixelSpan
			new ExpectParam(PIXELSPAN, new ExpectIntParam(), true));
	}

	/**
	 * getComponentId() method
	 */
	public String getComponentId() {
		// The component id and the module id are separate values that both happen to be
		// "geowriter", so changing one does not change the other.
		return "geowriter";
	}

	/**
	 * getModuleId() method
	 */
	public String getModuleId() {
		// Returned independently of getComponentId, although the string is the same.
		return "geowriter";
	}
}
