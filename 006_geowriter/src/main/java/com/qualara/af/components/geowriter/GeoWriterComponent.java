package com.qualara.af.components.geowriter;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.af.components.geowriter.i18n.Messages;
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
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.control.Progressable;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Geo Writer component to generate the GeoJSON format json.
 */
public class GeoWriterComponent implements AnalyticComponent, EmptyProducer, NoPiggyback {
	private static final Logger log = Logger.getLogger(GeoWriterComponent.class);
	private final GeoWriterComponentDescripter descripter = new GeoWriterComponentDescripter();
	private Path fileLoc;
	private Path dataModelLoc;
	private String jsonFormat;
	private Map<String, String> metaData = new HashMap<String, String>();
	private ComponentContext context;
	private GeoJsonWriter geoJsonWriter;
	private RecordChannel recordChanel;
	private FileSystemProvider fs;
	private boolean isReduce = false;
	private Double geoScale;
	private Integer pixelSpan;

	public void cancel() {
		if(geoJsonWriter != null){
			geoJsonWriter.cancel();
		}
	}

	public ComponentDescriptor getDescriptor() {
		return this.descripter;
	}

	public void init(ComponentContext context, Parameters parameters) {
		this.context = context;
		Parameter p;
		StringParamValue stringVal;
		this.fs = (FileSystemProvider) this.context.getProperties().getAs(FileSystemProvider.class.getName(), FileSystemProvider.class);
		stringVal = null;
		p = parameters.getParameter(GeoWriterComponentDescripter.DESTINATION_FILE);
		if (p != null) {
			stringVal = (StringParamValue) p.getValue();
			if (stringVal != null) {
				this.fileLoc = new Path(stringVal.getValue());
			} else {
				throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, GeoWriterComponentDescripter.DESTINATION_FILE));
			}
		} else {
			throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, GeoWriterComponentDescripter.DESTINATION_FILE));
		}
		p = parameters.getParameter(GeoWriterComponentDescripter.DESTINATION_DM_FILE);
		if (p != null) {
			stringVal = (StringParamValue) p.getValue();
			if (stringVal != null) {
				this.dataModelLoc = new Path(stringVal.getValue());
			} else {
				throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, GeoWriterComponentDescripter.DESTINATION_DM_FILE));
			}
		} else {
			throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, GeoWriterComponentDescripter.DESTINATION_DM_FILE));
		}
		p = parameters.getParameter(GeoWriterComponentDescripter.DESTINATION_JSON_FORMAT);
		if (p != null) {
			stringVal = (StringParamValue) p.getValue();
			if (stringVal != null) {
				this.jsonFormat = stringVal.getValue();
			} else {
				throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, GeoWriterComponentDescripter.DESTINATION_JSON_FORMAT));
			}
		} else {
			throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, GeoWriterComponentDescripter.DESTINATION_JSON_FORMAT));
		}

		StructParamValue metaData = parameters.getValueOf(GeoWriterComponentDescripter.DESTINATION_METADATA, StructParamValue.class);

		if (metaData != null) {
			p = metaData.get(GeoWriterComponentDescripter.METADATA_RESOURCE_ID);
			if (p != null) {
				stringVal = (StringParamValue) p.getValue();
				if (stringVal != null) {
					this.metaData.put(GeoWriterComponentDescripter.METADATA_RESOURCE_ID, stringVal.getValue());
				} else {
					throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, GeoWriterComponentDescripter.METADATA_RESOURCE_ID));
				}
			} else {
				throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, GeoWriterComponentDescripter.METADATA_RESOURCE_ID));
			}
			p = metaData.get(GeoWriterComponentDescripter.METADATA_KEY);
			if (p != null) {
				stringVal = (StringParamValue) p.getValue();
				if (stringVal != null) {
					this.metaData.put(GeoWriterComponentDescripter.METADATA_KEY, stringVal.getValue());
				} else {
					throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, GeoWriterComponentDescripter.METADATA_KEY));
				}
			} else {
				throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, GeoWriterComponentDescripter.METADATA_KEY));
			}
		}

		if (this.jsonFormat != null && this.jsonFormat.equalsIgnoreCase(GeoJsonWriter.JsonFormat.GeoJson.getValue().toString())) {
			p = parameters.getParameter(GeoWriterComponentDescripter.REDUCE);
			BoolParamValue reduceVal = null;
			if (p != null) {
				reduceVal = (BoolParamValue) p.getValue();
				if (reduceVal != null) {
					this.isReduce = reduceVal.getValue();
				}
			}
			p = parameters.getParameter(GeoWriterComponentDescripter.GEOSCALE);
			RealParamValue geoScaleVal = null;
			if (p != null) {
				geoScaleVal = (RealParamValue) p.getValue();
				if (geoScaleVal != null) {
					this.geoScale = geoScaleVal.getValue();
					if (this.geoScale < 0 && isReduce) {
						throw new ComponentException(new LocMsg(Messages.PARAMETER_MUST_BE_POSITIVE_NUMBER, GeoWriterComponentDescripter.GEOSCALE));
					}
				}
			} else {
				p = parameters.getParameter(GeoWriterComponentDescripter.PIXELSPAN);
				IntParamValue pixelSpanVal = null;
				if (p != null) {
					pixelSpanVal = (IntParamValue) p.getValue();
					if (pixelSpanVal != null) {
						this.pixelSpan = pixelSpanVal.getValue().intValue();
						if (this.pixelSpan < 1 && isReduce) {
							throw new ComponentException(new LocMsg(Messages.PARAMETER_MUST_BE_POSITIVE_NUMBER, GeoWriterComponentDescripter.PIXELSPAN));
						}
					}
				} else {
					if (isReduce && geoScaleVal == null) {
						throw new ComponentException(new LocMsg(Messages.PIXELSPAN_NOT_FOUND));
					}
				}
			}
		}

	}

	public void setInputContainers(TraversableBuilder<ContainerChannel> inputContainers) {

	}

	public void setInputData(TraversableBuilder<RecordChannel> inputData) {
		Traversable<RecordChannel> it = AFUtils.filterOutCustomRecordChannels(inputData);
		if (it.hasNext()) {
			this.recordChanel = it.next();
			// write the given data model
			serializeDataModel(this.recordChanel.getDataModel());
		} else {
			throw new ComponentException(new LocMsg(Messages.INVALID_INPUT_DATA_MODEL));
		}
	}

	private void serializeDataModel(final DataModel dataModel) {

		OutputStream outputStream = null;
		XMLStreamWriter xmlWriter = null;
		try {
			if (dataModelLoc != null && dataModel != null) {
				if (fs != null) {
					fs.createFolder(dataModelLoc.dropLast(), true);
					outputStream = new BufferedOutputStream(fs.createFile(dataModelLoc, true));
				} else {
					outputStream = new BufferedOutputStream(new FileOutputStream(new File(dataModelLoc.asString())));
				}
				XMLOutputFactory xmlFactory = XMLOutputFactory.newInstance();
				xmlWriter = xmlFactory.createXMLStreamWriter(outputStream);
				dataModel.write(xmlWriter);
				xmlWriter.close();
			}
		} catch (Exception e) {
			if (log.isEnabledFor(Level.ERROR)) {
				log.error("Cannot write the data model", e);
			}
		} finally {
			IOUtils.close(new Closeable[] { outputStream });
			try {
				if (xmlWriter != null) {
					xmlWriter.close();
				}
			} catch (XMLStreamException e) {
				if (log.isEnabledFor(Level.ERROR)) {
					log.error("Cannot close Closeable: " + xmlWriter, e);
				}
			}
		}

	}

	public void release() {
		if(geoJsonWriter != null){
			geoJsonWriter.release();
		}
	}

	public EmptyChannel getEmptyChannel() {
		return new EmptyChannel() {
			{
				geoJsonWriter = new GeoJsonWriter(context,fs,fileLoc,jsonFormat,metaData,isReduce,geoScale,pixelSpan,recordChanel);
			}

			public Progressable getProgressable() {
				return geoJsonWriter;
			}

			public void compute() {
				geoJsonWriter.compute();
			}
		};
	}
}
