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

/*
 * Analytic component that writes its input records through a GeoJsonWriter,
 * optionally serializing the input data model first.
 */

public class GeoWriterComponent implements AnalyticComponent, EmptyProducer, NoPiggyback { 

	private static final Logger log = LogManager.getLogger(GeoWriterComponent.class);

	private final GeoWriterComponentDescripter descripter = new GeoWriterComponentDescripter();
	private Path fileLoc;
	private Path dataModelLoc;
	private String jsonFormat;
	private Map<String, String> metaData = new HashMap<>();
	private ComponentContext context;
	private GeoJsonWriter geoJsonWriter;
	private RecordChannel recordChanel;
	private GeoWriterHelper helper;
	private FileSystemProvider fs;
	private boolean isReduce = false;
	private Double geoScale;
	private Integer pixelSpan;
	@Override
	public void cancel() {
		if (geoJsonWriter != null) {
			geoJsonWriter.cancel();
		}
	}

	@Override
	public ComponentDescriptor getDescriptor() {
		return descripter;
	}

	@Override
	public void init(ComponentContext context, Parameters parameters){
		this.context = context;
		
		fs = (FileSystemProvider) context.getProperties().getAs(FileSystemProvider.class.getName(),
				FileSystemProvider.class);

		Parameter param = parameters.getParameter("dataDestination");
		StringParamValue stringVal = null;
		if (param != null) {
			stringVal =  (StringParamValue) param.getValue();
			if (stringVal != null) {
				this.fileLoc = new Path((String) stringVal.getValue());
			} else {
				throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, "dataDestination"));
			}
		} else {
			throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, "dataDestination"));
		}
		
		param = parameters.getParameter("dataModelDestination");
		if (param != null) {
			stringVal =  (StringParamValue) param.getValue();
			if (stringVal != null) {
				this.dataModelLoc = new Path((String) stringVal.getValue());
			} else {
				throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, "dataModelDestination"));
			}
		} else {
			throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, "dataModelDestination"));
		}
		
		param = parameters.getParameter("jsonFormat");
		if (param != null) {
			stringVal =  (StringParamValue) param.getValue();
			if (stringVal != null) {
				this.jsonFormat = (String) stringVal.getValue();
			} else {
				throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, "jsonFormat"));
			}
		} else {
			throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, "jsonFormat"));
		}
		
		param = parameters.getParameter("shapeStatistics");
		Path containerLoc = null;
		if (param != null) {
			stringVal =  (StringParamValue) param.getValue();
			if (stringVal != null) {
				containerLoc = new Path((String) stringVal.getValue());

			} else {
				throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, "shapeStatistics"));
			}
		}
		this.helper = new GeoWriterHelper(this.context, fs, dataModelLoc, containerLoc);
		
		StructParamValue metaData = (StructParamValue) parameters.getValueOf("metadata", StructParamValue.class);
		if (metaData != null) {
			param = metaData.get("resourceId");
			if (param == null) {
				throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, "resourceId"));
			} else {
				stringVal = (StringParamValue) param.getValue();
				if (stringVal == null) {
					throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, "resourceId"));
				}
				this.metaData.put("resourceId", (String) stringVal.getValue());
			}
			param = metaData.get("key");
			if (param == null) {
				throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, "key"));
			} else {
				stringVal = (StringParamValue) param.getValue();
				if (stringVal == null) {
					throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, "key"));
				}
				this.metaData.put("key", (String) stringVal.getValue());
			}
		}
		
		if ((jsonFormat != null) && (jsonFormat.equalsIgnoreCase(GeoJsonWriter.JsonFormat.GeoJson.getValue().toString()))) {
			param = parameters.getParameter("reduce");
			if (param != null) {
				BoolParamValue reduceVal =  (BoolParamValue) param.getValue();
				if (reduceVal != null) {
					this.isReduce = reduceVal.getValue();
				}
			}
			param = parameters.getParameter("geoScale");
			if (param != null) {
				RealParamValue geoScaleVal =  (RealParamValue) param.getValue();
				if (geoScaleVal != null) {
					this.geoScale = geoScaleVal.getValue();		
					if ((this.geoScale < 0) && (this.isReduce)) {
						throw new ComponentException(new LocMsg(Messages.PARAMETER_MUST_BE_POSITIVE_NUMBER, "geoScale"));
					}
				}
			} else {
				param = parameters.getParameter("pixelSpan");
				if (param != null) {
					IntParamValue pixelSpanVal =  (IntParamValue) param.getValue();
					if (pixelSpanVal != null) {
						this.pixelSpan = pixelSpanVal.getValue().intValue();	
						if ((this.pixelSpan.intValue() < 1) && (this.isReduce)) {
							throw new ComponentException(new LocMsg(Messages.PARAMETER_MUST_BE_POSITIVE_NUMBER, "pixelSpan"));
						}
					}				
				} else if (this.isReduce) {
					throw new ComponentException(new LocMsg(Messages.PIXELSPAN_NOT_FOUND));
				}
			}
		}				
		
		if (log.isEnabled(Level.INFO)) {
			log.info("Initialize the GeoWriter component complete.");
		}
	}
	
	@Override
	public void setInputContainers(TraversableBuilder<ContainerChannel> inputContainers) {
		// this component doesn't use containers.
	}

	@Override
	public void setInputData(TraversableBuilder<RecordChannel> inputData) {
		Traversable<RecordChannel> it = AFUtils.filterOutCustomRecordChannels(inputData);
		if (it.hasNext()) {
			this.recordChanel = (RecordChannel)it.next();
			if ((boolean) !this.isReduce) {
				this.helper.serializeDataModel(this.recordChanel.getDataModel());
			}
		} else {
			throw new ComponentException(new LocMsg(Messages.INVALID_INPUT_DATA_MODEL));
		}
	}

	@Override
	public void release() {
		if (geoJsonWriter != null) {
			geoJsonWriter.release();
		}
		geoJsonWriter = null;
		helper = null;
		
	}

	@Override
	public EmptyChannel getEmptyChannel() {
		
		return new EmptyChannel(){

			{
				geoJsonWriter = new GeoJsonWriter(context, helper, fs, fileLoc, jsonFormat, metaData, isReduce, geoScale, pixelSpan, recordChanel);
			}
			
			@Override
			public void compute() {
				geoJsonWriter.compute();			}
			@Override
			public Progressable getProgressable() {
				return geoJsonWriter;
			}

					
		};
	}

}
