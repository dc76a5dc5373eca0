/*
 * Turns the component's parameters into a settings holder for one data read: the constructor reads
 * the record options, the output channel name and a list of input entries, and later code queries
 * them through package-private getters. Each accepted input entry becomes an InputData holding a
 * location, an optional data model location, parser and decompressor class names, an optional
 * file-matching regex, and parser and converter configs. The file system provider comes from the
 * component context properties. The data model stays null until withDataModel sets it, so code
 * that needs it must call that first.
 */
package com.qualara.af.components.dataread;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.analyticframework.api.parameters.ParamValue;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.BoolParamValue;
import com.qualara.analyticframework.api.parameters.values.IntParamValue;
import com.qualara.analyticframework.api.parameters.values.ListParamValue;
import com.qualara.analyticframework.api.parameters.values.StringParamValue;
import com.qualara.analyticframework.api.parameters.values.StructParamValue;
import com.qualara.analyticframework.componentapi.ComponentContext;
import com.qualara.datamodel.DataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class DataReadContext {
	private static final Logger log = LogManager.getLogger(DataReadContext.class);
	
	private FileSystemProvider fileSystemProvider = null;
	private DataModel dataModel = null;
	
	/**
	 * Filled by the constructor in the order the entries appear, and handed out by getInputs as
	 * this same list, so changes made through the getter show up here.
	 */
	private List<InputData> inputs = new ArrayList<InputData>();

	private boolean rawRecords = false;
	private boolean annotatedRecords = false;
	
	private long startRecord = 0;
	/**
	 * -1 is what the constructor keeps when the parameter is absent, and the same holds for
	 * readErrThreshold.
	 */
	private long maxRecordsCount = -1;
	private long readErrThreshold = -1;
	
	private ComponentContext componentContext;
	/**
	 * Default name, replaced only when a channelName parameter is present.
	 */
	private String channelName = "dataRead";
	
	DataReadContext(ComponentContext componentContext, Parameters params) {
		// file system provider is taken from the component context properties
		fileSystemProvider = componentContext.getProperties().getAs(FileSystemProvider.class.getName(), FileSystemProvider.class);
		
		this.componentContext = componentContext;
		
		// maxRecordsCount
		Parameter maxRecordsParam = params.getParameter(DataReadDescriptor.MAX_RECORDS_COUNT);
		// Each record option falls back when its parameter is missing: -1 for maxRecordsCount and
		// readErrThreshold, 0 for startRecord, and false for both boolean flags.
		maxRecordsCount = (maxRecordsParam != null) ? maxRecordsParam.getValueAs(IntParamValue.class).getValue() : -1;
		
		// startRecord
		Parameter startRecordParam = params.getParameter(DataReadDescriptor.START_RECORD);
		startRecord = (startRecordParam != null) ? startRecordParam.getValueAs(IntParamValue.class).getValue() : 0;
		
		// readErrThreshold
		Parameter readErrThresholdParam = params.getParameter(DataReadDescriptor.READ_ERR_THRESHOLD);
		readErrThreshold = (readErrThresholdParam != null) ? readErrThresholdParam.getValueAs(IntParamValue.class).getValue() : -1;
		
		// rawRecords
		Parameter rawRecordsParam = params.getParameter(DataReadDescriptor.RAW_RECORDS);
		rawRecords = (rawRecordsParam != null) ? rawRecordsParam.getValueAs(BoolParamValue.class).getValue() : false;
		
		// annotatedRecords
		Parameter annotatedRecordsParam = params.getParameter(DataReadDescriptor.ANNOTATED_RECORDS);
		annotatedRecords = (annotatedRecordsParam != null) ? annotatedRecordsParam.getValueAs(BoolParamValue.class).getValue() : false;
		
		// channelName
		Parameter channelNameParam = params.getParameter(DataReadDescriptor.CHANNEL_NAME);
		if (channelNameParam != null)
			channelName = channelNameParam.getValueAs(StringParamValue.class).getValue();
		
		// input data params
		ListParamValue inputData = params.getValueOf(DataReadDescriptor.INPUT_DATA, ListParamValue.class);
		
		if (log.isEnabled(Level.DEBUG))
			log.debug("dataread parameters: " + params);
		
		// When inputData is absent, nothing is added and inputs stays an empty list.
		if (inputData != null) {
			for (ParamValue paramValue : inputData) {
				// List items that are not structs are skipped without a message, and so are
				// structs without a location.
				if (paramValue instanceof StructParamValue) {
					StructParamValue inputStruct = (StructParamValue)paramValue;
					
					// location
					Parameter locationParam = inputStruct.get(DataReadDescriptor.LOCATION);
					if (locationParam != null) {
						// is absolute
						Parameter absolute = inputStruct.get(DataReadDescriptor.IS_ABSOLUTE);
						// When isAbsolute is true, the location is used exactly as given; when it
						// is false or missing, the string goes through
						// componentContext.resolvePath first.
						String location = null;
						// absolute will be false if
						// no parameter provided
						if(absolute != null && absolute.getValueAs(BoolParamValue.class).getValue())
								location = locationParam.getValueAs(StringParamValue.class).getValue();
						else
							location = componentContext.resolvePath(locationParam.getValueAs(StringParamValue.class).getValue());
						
						String dataModelLocation = null;
						// dataModelLocation
						Parameter dataModelLocationParam = inputStruct.get(DataReadDescriptor.DATA_MODEL_LOCATION);
						if (dataModelLocationParam != null) {
							// The single isAbsolute flag also governs the data model location, so
							// one entry cannot pair an absolute location with a path that still
							// needs resolving.
							if(absolute != null && absolute.getValueAs(BoolParamValue.class).getValue())
									dataModelLocation = dataModelLocationParam.getValueAs(StringParamValue.class).getValue();
								else
									dataModelLocation = componentContext.resolvePath(dataModelLocationParam.getValueAs(StringParamValue.class).getValue());
						}
						
						// decompressor parameter
						String decompressor = null;
						// Each nested level (the struct, its class entry, the string value) is
						// null-checked, and any gap leaves the decompressor class name null.
						Parameter decompressorParam = inputStruct.get(DataReadDescriptor.DECOMPRESSOR);
						if (decompressorParam != null) {
							StructParamValue decompressorStruct = decompressorParam.getValueAs(StructParamValue.class);
							if (decompressorStruct != null) {
								Parameter decompressorClass = decompressorStruct.get(DataReadDescriptor.CLASS);
								if (decompressorClass != null) {
									StringParamValue cls = decompressorClass.getValueAs(StringParamValue.class);
									if (cls != null) {
										decompressor = cls.getValue();
									}
								}
							}
						}
						
						// parser parameter
						String parser = null;
						// Starts as empty Properties, so InputData still gets a non-null parser
						// config when config is missing or is not a struct.
						Properties parserConfig = new Properties();
						Parameter parserParam = inputStruct.get(DataReadDescriptor.PARSER);
						// The converter, the regex and the InputData creation all sit inside this
						// block, so an entry with no parser parameter adds nothing to inputs. An
						// entry whose parser has no usable class is still added, with a null
						// parser name.
						if (parserParam != null) {
							StructParamValue parserStruct = parserParam.getValueAs(StructParamValue.class);
							if (parserStruct != null) {
								Parameter parserClass = parserStruct.get(DataReadDescriptor.CLASS);
								if (parserClass != null) {
									StringParamValue cls = parserClass.getValueAs(StringParamValue.class);
									if (cls != null) {
										parser = cls.getValue();
									
										Parameter config = parserStruct.get(DataReadDescriptor.CONFIG);
										
										if (config != null) {
											StructParamValue configStruct = config.getValueAs(StructParamValue.class);
											if (configStruct != null) {
												// The config struct's raw Properties replace the
												// empty default.
												parserConfig = configStruct.getRawValue();
											}
										}
										else {
											// no parser config provided; use empty
											// properties
											if (log.isEnabled(Level.INFO))
												log.info("No parser config provided");
										}
									}
								}
							}
						
							// converter parameter
							Properties converterConfig = null;
							// converterConfig stays null when no converter struct is given, unlike
							// parserConfig, which defaults to empty Properties.
							Parameter converterParam = inputStruct.get(DataReadDescriptor.CONVERTER);
							if (converterParam != null) {
								StructParamValue converterStruct = converterParam
										.getValueAs(StructParamValue.class);
								if (converterStruct != null) {   
									converterConfig = converterStruct.getRawValue();
								}}
							
							// regex parameter
							Parameter regex = inputStruct.get(DataReadDescriptor.REGEX_FILE_MATCH);
							String regEx = null;
							// regEx stays null when the parameter is missing or its value is not a
							// string.
							if(regex != null) {
								StringParamValue stringValue = regex
										.getValueAs(StringParamValue.class);
								regEx = (stringValue == null) ? null : stringValue
										.getValue();
							}
							
							inputs.add(new InputData(location, dataModelLocation,
									parser, decompressor, regEx, parserConfig, converterConfig));
						}
					}
				}
			}
		
		}
	}

	FileSystemProvider getFileSystemProvider() {
		return fileSystemProvider;
	}

	/**
	 * The constructor never sets this, so it returns null until withDataModel has run.
	 */
	DataModel getDataModel() {
		return dataModel;
	}
	
	List<InputData> getInputs() {
		return inputs;
	}

	boolean isRawRecords() {
		return rawRecords;
	}

	boolean isAnnotatedRecords() {
		return annotatedRecords;
	}

	long getStartRecord() {
		return startRecord;
	}

	long getMaxRecordsCount() {
		return maxRecordsCount;
	}

	long getReadErrThreshold() {
		return readErrThreshold;
	}

	ComponentContext getComponentContext() {
		return componentContext;
	}

	/**
	 * Sets the model on this same instance and returns it, which lets the call be chained right
	 * after construction.
	 */
	DataReadContext withDataModel(DataModel dataModel) {
		this.dataModel = dataModel;
		return this;
	}

	String getChannelName() {
		return channelName;
	}
}
