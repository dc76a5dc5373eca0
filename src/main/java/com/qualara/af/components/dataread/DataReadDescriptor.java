/*
 * Describes the dataread component to the framework: its identifiers, descriptive strings, and the
 * schema of parameters it accepts. The string constants are the keys shared with DataReadContext,
 * which looks up the very same names, so renaming a value changes what users must supply and what
 * the context finds. getSupportedParameters builds the schema as a list of input-entry structs
 * plus top-level record options.
 */
package com.qualara.af.components.dataread;

import com.qualara.analyticframework.api.parameters.ParamValue;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.componentapi.ComponentDescriptor;
import com.qualara.analyticframework.componentapi.expectedparams.AnyStructParam;
import com.qualara.analyticframework.componentapi.expectedparams.ExpectBoolParam;
import com.qualara.analyticframework.componentapi.expectedparams.ExpectIntParam;
import com.qualara.analyticframework.componentapi.expectedparams.ExpectListParam;
import com.qualara.analyticframework.componentapi.expectedparams.ExpectParam;
import com.qualara.analyticframework.componentapi.expectedparams.ExpectStringParam;
import com.qualara.analyticframework.componentapi.expectedparams.ExpectStructParam;

public class DataReadDescriptor implements ComponentDescriptor {

	/**
	 * The constant name and its key do not always match; READ_ERR_THRESHOLD, for instance, maps to
	 * "readErrorThreshold", so configurations must use the string values.
	 */
	public static final String START_RECORD = "startRecord";
	public static final String DATA_MODEL_LOCATION = "dataModelLocation";
	public static final String MAX_RECORDS_COUNT = "maxRecordsCount";
	public static final String RAW_RECORDS = "rawRecords";
	public static final String ANNOTATED_RECORDS = "annotatedRecords";
	public static final String CONFIG  = "config";
	/**
	 * CLASS and CONFIG are reused as keys inside both the parser and decompressor structs.
	 */
	public static final String CLASS = "class";
	public static final String PARSER = "parser";
	public static final String DECOMPRESSOR = "decompressor";
	public static final String IS_ABSOLUTE = "isAbsolute";
	public static final String REGEX_FILE_MATCH = "regexFileMatch";
	public static final String LOCATION = "location";
	public static final String INPUT_DATA = "inputData";
	public static final String CONVERTER = "converter";
	public static final String READ_ERR_THRESHOLD = "readErrorThreshold";
	public static final String CHANNEL_NAME = "channelName";

	public String getComponentId() {
		return "dataread";
	}

	public String getCopyright() {
		return "Copyright IBM Corp. 2012";
	}

	public String getDescription() {
		return "DataRead component";
	}

	public String getModuleId() {
		return "dataread";
	}

	/**
	 * Per-input settings live inside each struct of the inputData list, while the record options
	 * and channelName sit beside inputData at top level, matching the two levels at which
	 * DataReadContext reads them.
	 */
	public Parameters getSupportedParameters() {
		// isAbsolute is declared with false and readErrorThreshold with -1, the same values
		// DataReadContext falls back to when these parameters are missing. DataReadContext still
		// null-checks the parser even though the parser is declared without the optional flag.
		return new Parameters(
				// generic input data: a list of input structures
				new ExpectParam(INPUT_DATA, new ExpectListParam(
					new ExpectStructParam(
						// location is required
						new ExpectParam(LOCATION,new ExpectStringParam(),false), 
						// regex file match is optional
						new ExpectParam(REGEX_FILE_MATCH, new ExpectStringParam("", new String[]{}), true),
					    // data model location is optional
					    new ExpectParam(DATA_MODEL_LOCATION,new ExpectStringParam(), true),
					    // whether the locations are absolute
					    new ExpectParam(IS_ABSOLUTE, new ExpectBoolParam(false), true),
					    // converter
					    new ExpectParam(CONVERTER, new AnyStructParam(), true),
					    // parser is required
					    new ExpectParam(PARSER, new ExpectStructParam(
					    								new ExpectParam(CLASS,new ExpectStringParam()),
					    								new ExpectParam(CONFIG, new AnyStructParam(), true)
					    								)),
					   // decompressor is optional
					    new ExpectParam(DECOMPRESSOR, new ExpectStructParam(
    								new ExpectParam(CLASS,new ExpectStringParam()))
    								, true)
					)))
					,
				// RecordOptions Optional Params
				new ExpectParam(MAX_RECORDS_COUNT, new ExpectIntParam(), true),
				new ExpectParam(START_RECORD, new ExpectIntParam(), true),
				new ExpectParam(RAW_RECORDS, new ExpectBoolParam(), true),
				new ExpectParam(ANNOTATED_RECORDS, new ExpectBoolParam(), true),
				new ExpectParam(READ_ERR_THRESHOLD, new ExpectIntParam(-1), true),
				new ExpectParam(CHANNEL_NAME, new ExpectStringParam(), true)
				);

	}

	public String getVendor() {
		return "SPSS";
	}

	public String getVersion() {
		return "0.0.0";
	}
}
