package com.qualara.af.components.geowriter;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.af.components.geowriter.i18n.Messages;
import com.qualara.af.components.geowriter.utils.GeoWriterHelper;
import com.qualara.analyticframework.api.Traversable;
import com.qualara.analyticframework.api.TraversableBuilder;
import com.qualara.analyticframework.api.exceptions.ComponentException;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.BoolParamValue;
import com.qualara.analyticframework.api.parameters.values.IntParamValue;
import com.qualara.analyticframework.api.parameters.values.RealParamValue;
import com.qualara.analyticframework.api.parameters.values.StringParamValue;
import com.qualara.analyticframework.api.parameters.values.StructParamValue;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.EmptyChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.commons.AFUtils;
import com.qualara.analyticframework.componentapi.AnalyticComponent;
import com.qualara.analyticframework.componentapi.ComponentContext;
import com.qualara.analyticframework.componentapi.ComponentDescriptor;
import com.qualara.analyticframework.componentapi.componenttype.EmptyProducer;
import com.qualara.analyticframework.componentapi.componenttype.NoPiggyback;
import com.qualara.utilities.control.Progressable;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.path.Path;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Geo Writer component to generate the GeoJSON format json.
 * Analytic component that writes its input records through a GeoJsonWriter,
 * optionally serializing the input data model first.
 */
public class GeoWriterComponent implements AnalyticComponent, EmptyProducer, NoPiggyback {

	/** logger */
	private static final Logger log = LogManager.getLogger(GeoWriterComponent.class);

	/** component descripter */
	private final GeoWriterComponentDescripter descripter = new GeoWriterComponentDescripter();

	/** file path for a GeoJson file */
	private Path fileLoc;

	/** file path for a DataModel file */
	private Path dataModelLoc;

	/** JSON format */
	private String jsonFormat;

	/** metadata for resourceId storing */
	private Map<String, String> metaData = new HashMap<String, String>();

	/** ComponentContext */
	private ComponentContext context;

	/** GeoJsonWriter instance to generate json file */
	private GeoJsonWriter geoJsonWriter;

	/** RecordChannel */
	private RecordChannel recordChanel;

	/** helper instance to serialize DataModel */
	private GeoWriterHelper helper;

	/** filesystem */
	private FileSystemProvider fs;

	/** is reduce trigger */
	private boolean isReduce = false;

	/** geoScale parameter value for reduce function */
	private Double geoScale;

	/** pixelSpan parameter value for reduce function */
	private Integer pixelSpan;

	/**
	 * {@code cancel()} method to cancel GeoJsonWriter process.
	 */
	public void cancel() {
		// Before getEmptyChannel or after release there is no writer, so cancelling does nothing.
		if(geoJsonWriter != null){
			geoJsonWriter.cancel();
		}
	}

	/**
	 * Returns descripter
	 */
	public ComponentDescriptor getDescriptor() {
		return descripter;
	}

	/**
	 * {@code init()} method to initialize GeoWriter component.
	 */
	public void init(ComponentContext context, Parameters parameters) {
		// store ComponentContext
		this.context = context;

		// store file system
		fs = context.getProperties().getAs(FileSystemProvider.class.getName(), FileSystemProvider.class);

		// Destination file, data model file and JSON format are required. A missing parameter and
		// a null value fail with the same message.
		Parameter param = parameters.getParameter(GeoWriterComponentDescripter.DESTINATION_FILE);
		StringParamValue stringVal = null;
		if (param != null) {
			stringVal = (StringParamValue)param.getValue();
			if (stringVal != null) {
				// store file location path
				fileLoc = new Path(stringVal.getValue());
			} else {
				throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, GeoWriterComponentDescripter.DESTINATION_FILE));
			}
		} else {
			throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, GeoWriterComponentDescripter.DESTINATION_FILE));
		}

		param = parameters.getParameter(GeoWriterComponentDescripter.DESTINATION_DM_FILE);
		if (param != null) {
			stringVal =(StringParamValue)param.getValue();
			if (stringVal != null) {
				// store data model file location path
				dataModelLoc = new Path(stringVal.getValue());
			} else {
				throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, GeoWriterComponentDescripter.DESTINATION_DM_FILE));
			}
		} else {
			throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, GeoWriterComponentDescripter.DESTINATION_DM_FILE));
		}

		param = parameters.getParameter(GeoWriterComponentDescripter.DESTINATION_JSON_FORMAT);
		if (param != null) {
			stringVal = (StringParamValue)param.getValue();
			if (stringVal != null) {
				// store JSON format
				jsonFormat = stringVal.getValue();
			} else {
				throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, GeoWriterComponentDescripter.DESTINATION_JSON_FORMAT));
			}
		} else {
			throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, GeoWriterComponentDescripter.DESTINATION_JSON_FORMAT));
		}

		// Shape statistics is optional. If the parameter is absent, the helper gets a null
		// container path. If it is present with a null value, init fails.
		param = parameters.getParameter(GeoWriterComponentDescripter.DESTINATION_SHAPE_STATISTICS);
		Path containerLoc = null;
		if (param != null) {
			stringVal = (StringParamValue)param.getValue();
			if (stringVal != null) {
				// store shape statistics container path
				containerLoc = new Path(stringVal.getValue());
			} else {
				throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, GeoWriterComponentDescripter.DESTINATION_SHAPE_STATISTICS));
			}
		}

		// create helper instance for setup DataModel
		helper = new  GeoWriterHelper(context, fs, dataModelLoc, containerLoc);

		// The metadata struct is optional, but when it is given, both resourceId and key must be
		// present with non-null values.
		StructParamValue metaData = parameters.getValueOf(GeoWriterComponentDescripter.DESTINATION_METADATA, StructParamValue.class);
		if (metaData != null) {
			param = metaData.get(GeoWriterComponentDescripter.METADATA_RESOURCE_ID);
			if (param != null) {
				stringVal = (StringParamValue)param.getValue();
				if (stringVal != null) {
					// store metadata of resourceId
					this.metaData.put(GeoWriterComponentDescripter.METADATA_RESOURCE_ID, stringVal.getValue());
				} else {
					throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, GeoWriterComponentDescripter.METADATA_RESOURCE_ID));
				}
			} else {
				throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, GeoWriterComponentDescripter.METADATA_RESOURCE_ID));
			}

			param = metaData.get(GeoWriterComponentDescripter.METADATA_KEY);
			if (param != null) {
				stringVal = (StringParamValue)param.getValue();
				if (stringVal != null) {
					// store metadata of key
					this.metaData.put(GeoWriterComponentDescripter.METADATA_KEY, stringVal.getValue());
				} else {
					throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, GeoWriterComponentDescripter.METADATA_KEY));
				}
			} else {
				throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, GeoWriterComponentDescripter.METADATA_KEY));
			}
		}

		// Reduce, geoScale and pixelSpan are read only for the GeoJson format, compared
		// case-insensitively. Any other format leaves isReduce false and both scale values null.
		if ((jsonFormat != null) && jsonFormat.equalsIgnoreCase(GeoJsonWriter.JsonFormat.GeoJson.getValue())) {
			// check reduce parameter
			param = parameters.getParameter(GeoWriterComponentDescripter.REDUCE);
			// REDUCE is read before the scale values because their range checks apply only when
			// reduce is on. A missing parameter or null value leaves isReduce false.
			BoolParamValue reduceVal = null;
			if (param != null) {
				reduceVal = (BoolParamValue)param.getValue();
				if(reduceVal != null){
					isReduce = reduceVal.getValue();
				}
			}

			// check geoScale & pixelSpan parameter
			param = parameters.getParameter(GeoWriterComponentDescripter.GEOSCALE);
			RealParamValue geoScaleVal = null;
			if (param != null) {
				geoScaleVal = (RealParamValue)param.getValue();
				if (geoScaleVal != null) {
					// store geoScale parameter value
					geoScale = geoScaleVal.getValue();
					// A negative geoScale is rejected only when reduce is on; otherwise it is
					// stored as given.
					if(geoScale < 0  && isReduce){
						// error !
						throw new ComponentException(new LocMsg(Messages.PARAMETER_MUST_BE_POSITIVE_NUMBER, GeoWriterComponentDescripter.GEOSCALE));
					}
				}
			}
			// geoScale takes precedence: pixelSpan is read only when no geoScale value was given.
			// With reduce on and no PIXELSPAN parameter either, init fails with
			// PIXELSPAN_NOT_FOUND.
			if (geoScaleVal == null) {
				param = parameters.getParameter(GeoWriterComponentDescripter.PIXELSPAN);
				IntParamValue pixelSpanVal = null;
				if (param != null) {
					pixelSpanVal = (IntParamValue)param.getValue();
					if (pixelSpanVal != null) {
						// store pixelSpan parameter value
						pixelSpan = pixelSpanVal.getValue().intValue();
						// With reduce on, pixelSpan must be at least 1, so 0 or -3 fail and 1
						// passes.
						if(pixelSpan < 1 && isReduce){
							// error !
							throw new ComponentException(new LocMsg(Messages.PARAMETER_MUST_BE_POSITIVE_NUMBER, GeoWriterComponentDescripter.PIXELSPAN));
						}
					}
				} else if(isReduce && geoScaleVal == null) {
					throw new ComponentException(new LocMsg(Messages.PIXELSPAN_NOT_FOUND));
				}
			}
		}

		if (log.isEnabled(Level.INFO)) {
			log.info("Initialize the GeoWriter component complete.");
		}
	}

	/**
	 * {@code setInputContainers()} method to set input containers.
	 * This component do nothing here.
	 */
	public void setInputContainers(TraversableBuilder<ContainerChannel> inputContainers) {
		// do nothing.
		// this component doesn't use containers.
	}

	/**
	 * {@code setInputData()} method to extract a {@link RecordChannel} from TrversableBuilder.
	 */
	public void setInputData(TraversableBuilder<RecordChannel> inputData) {
		// Custom record channels are dropped. Only the first remaining channel is used and any
		// others are ignored.
		Traversable<RecordChannel> it = AFUtils.filterOutCustomRecordChannels(inputData);
		if (it.hasNext()) {
			// extract a RecordChannel
			recordChanel = it.next();

			// The data model is serialized only when not reducing. This relies on init having
			// already set isReduce and helper.
			if (!isReduce) {
				// serialize DataModel
				helper.serializeDataModel(recordChanel.getDataModel());
			}
		} else {
			// With no usable record channel there is no data model to write, so setup stops here.
			throw new ComponentException(new LocMsg(Messages.INVALID_INPUT_DATA_MODEL));
		}
	}

	/**
	 * {@code release()} method to release some resources.
	 */
	public void release() {
		if(geoJsonWriter != null){
			geoJsonWriter.release();
		}
		// After this, cancel is a no-op. getEmptyChannel would pass a null helper to a new writer.
		geoJsonWriter = null;
		helper = null;
	}

	/**
	 * {@code getEmptyChannel()} method to return {@link EmptyChannel}, this includes an instance of {@link GeoJsonWriter}.
	 */
	public EmptyChannel getEmptyChannel() {
		return new EmptyChannel() {

			{
				// The writer is built when this channel is created, so setInputData must already
				// have set recordChanel. Each call replaces geoJsonWriter, and cancel and release
				// then reach only the newest writer.
				geoJsonWriter = new GeoJsonWriter(context, helper, fs, fileLoc, jsonFormat, metaData, isReduce, geoScale, pixelSpan, recordChanel);
			}

			public void compute() {
				geoJsonWriter.compute();
			}

			public Progressable getProgressable() {
				// Progress is reported by the same writer that runs compute.
				return geoJsonWriter;
			}
		};
	}
}
