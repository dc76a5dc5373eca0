/*
 * Streams the records of one record channel into a UTF-8 JSON file in one of three layouts: a
 * GeoJSON FeatureCollection (optionally wrapped in a resource source object), an enclosed
 * "features" array of geometry/attributes objects, or the same objects written back to back. The
 * constructor resolves the format and optional coordinate reduction, which rounds coordinates to
 * multiples of 1/geoScale using either an explicit scale or a pixel span over the data model's
 * envelope, and then opens the output. compute() then runs at most one serializer and releases the
 * output in a finally block. Per-shape bounding boxes, collected only while writing reduced
 * coordinates, become the envelope of a rebuilt data model that the helper serializes when
 * reduction is on. In GeoJSON mode, point and shape counts gathered in a ShapeStatistics are also
 * written through the helper as a container.
 */
package com.qualara.af.components.geowriter;

import com.ibm.json.java.JSONObject;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.helpers.DateTimeHelper;
import com.qualara.af.components.geowriter.i18n.Messages;
import com.qualara.af.components.geowriter.utils.BoundingBox;
import com.qualara.af.components.geowriter.utils.BoundingBoxHelper;
import com.qualara.af.components.geowriter.utils.GeoWriterHelper;
import com.qualara.af.components.geowriter.utils.ShapeStatistics;
import com.qualara.analyticframework.api.exceptions.ComponentException;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.componentapi.ComponentContext;
import com.qualara.datamodel.BaseFieldContent;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Fields;
import com.qualara.datamodel.GeoElement;
import com.qualara.datamodel.GeoEnvelope;
import com.qualara.datamodel.GeometryType;
import com.qualara.datamodel.Storage;
import com.qualara.datamodel.Structure;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.IntVal;
import com.qualara.datarecord.ListVal;
import com.qualara.datarecord.RealVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.StringVal;
import com.qualara.json.JsonWriter;
import com.qualara.utilities.control.Cancelable;
import com.qualara.utilities.control.Progressable;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An instance serves one compute() call, because compute() closes the output and clears the
 * statistics in its finally block.
 */
public class GeoJsonWriter implements Progressable, Cancelable {
	private static final Logger log = LogManager.getLogger(GeoJsonWriter.class);

	/**
	 * The one iterator taken from the channel at construction; every serializer drains it, and
	 * getProgress() reads it when it is Progressable.
	 */
	private RecordIterator recordTraversable;
	private Progressable progress;
	/**
	 * JSON writer layered over output; all serializers write through it, and release() closes the
	 * underlying output.
	 */
	private JsonWriter fsOutput;
	private Writer output;
	private DataModel dataModel;
	private GeoJsonWriter.JsonFormat format;
	private GeoWriterHelper helper;
	/**
	 * Copy of the caller's metadata; GeoJSON output is wrapped in a source object only when it
	 * holds both "resourceId" and "key".
	 */
	private Map<String, String> metaData = new HashMap<>();
	/**
	 * Accumulates shape and point counts across all records; only the GeoJSON path writes it out,
	 * and release() clears it.
	 */
	private ShapeStatistics shapeStatistic = new ShapeStatistics();
	/**
	 * Volatile so that a cancel() from another thread is seen by the record loops, which stop
	 * before the next record but still close their open arrays and objects.
	 */
	private volatile boolean isCanceled = false;
	private final String GEOJSON_FORMAT = "GeoJSON";
	/**
	 * The constructor and getCoordinateRange can switch this off; refreshDataModel serializes the
	 * data model only while it stays on.
	 */
	private boolean isReduce;
	/**
	 * Reduced coordinates are rounded to multiples of 1/geoScale; for example, geoScale 2 gives
	 * steps of 0.5.
	 */
	private Double geoScale;
	/**
	 * Holds the integer n when geoScale is within a relative 1E-5 of 1/n, so writePrimitive can
	 * divide by n instead of multiplying by the fraction; otherwise null.
	 */
	private Double reciprocalGeoScale = null;

	/**
	 * Scratch list shared by the point writer and the validity checks; each user clears it before
	 * filling it and after checking.
	 */
	private ArrayList<Object> pV = new ArrayList<>(); // Point coordinates for validation

	/**
	 * Picks the scale of the form m times a power of ten, with m being 1, 2, 5 or 10, that lies
	 * closest on a log scale to pixelSpan divided by the coordinate range. Example: a span of 1000
	 * over a range of 360 gives S of about 2.78, log10 of 0.444, p 0 and f 0.444; that is at or
	 * under the 0.5 midpoint, so m is 2 and the scale is 2.
	 */
	private Double geoScaleFromPixelSpan(Integer pixelSpan) {
		Double m, p;
		Double geoScale = null;

		// A null, zero or negative span yields null, which the constructor treats as no reduction.
		if (pixelSpan == null || pixelSpan.intValue() <= 0) {
			return geoScale;
		}

		Double coordinateRange = getCoordinateRange();
		
		// IF coordinate range is available do data reduction.
		// otherwise don't.
		if (coordinateRange != null && coordinateRange > 0) {

			// Example: a span of 500 over a range of 36000 gives S of about 0.0139, p of -2 and f
			// of about 0.143, below log10(2)/2 (about 0.151), so m is 1 and the scale is 0.01.
			double S = pixelSpan.intValue() / coordinateRange;
			p = Math.floor(Math.log10(S));
			double f = Math.log10(S) - p;
			// The thresholds are midpoints between the log10 values of 1, 2, 5 and 10; an f above
			// the last midpoint (about 0.849) keeps m at 10, which rounds up to the next power of
			// ten.
			m = 10.0;  // rule default setting to m = 10;
			if (f < Math.log10(2 ) / 2.0) {
				m = 1.0;
			} else if ( f <= (Math.log10(2 ) + Math.log10(5)) / 2.0) {
				m = 2.0;
			} else if ( f <= (Math.log10(5) + 1) / 2.0) {
				m = 5.0;
			}

			if (p < 0) {
				geoScale = m / Math.pow(10, - p);
			} else {
				geoScale = Math.pow(10, p) * m;
			}

			if (log.isEnabled(Level.WARN)) {
				log.warn("Computed p, m, geoScale: " + Double.toString(p) + ", " + Double.toString(m) 
				+ ", " + geoScale);
			}
		} else {
			if (log.isEnabled(Level.WARN)) {
				log.warn("JsonWriter will not do reduction because coordinate range is"
						+ " not available.");
			}
		}
		return geoScale;
    }

	// If geoScale = 1/n and n is within 1E-5 of an integer, return that integer n.
	// Otherwise, return null
	private Double reciprocalOfGeoScale(Double geoScale) {
		// Example: a scale of 0.01 gives a reciprocal of 100 with zero relative error, so 100 is
		// returned; a scale of 0.3 rounds to 3, whose inverse 0.333 is 11 percent off, so the
		// result is null. Any scale of 1 or more yields null.
		double roundedReciprocal;
		if (geoScale != null && 0 < geoScale && geoScale < 1) {
			roundedReciprocal = Math.round (1.0 / geoScale);
			if ( roundedReciprocal == 0) {
				return null;
			}
			// 1/roundedReciprocal is floating-point division, because roundedReciprocal is a
			// double.
			if (Math.abs((geoScale - 1/roundedReciprocal)/geoScale) < 1E-5) {
				return roundedReciprocal;
			}
		}
		return null;
	}

	

	// get the range of geospatial coordinates
	private Double getCoordinateRange() {
		// Reached from the constructor during pixel-span scaling; a missing data model is reported
		// as invalid input.
		if (dataModel == null) {
			throw new ComponentException(new LocMsg(Messages.INVALID_INPUT_DATA_MODEL));
		}
		
		int fieldsNumber = dataModel.getFields().getNumberOfFields();
        for (int index = 0; index < fieldsNumber; ++index) {
            Field field = dataModel.getFields().getField(index);
			// Only LIST fields count. The first one with a geo element and an envelope supplies
			// the range, while each earlier list field lacking them switches reduction off and is
			// skipped.
			if (field.getStructure() == Structure.LIST) {
				BaseFieldContent baseFieldConent = field.getBaseFieldContent();
                if (baseFieldConent != null && baseFieldConent.getGeoElement() != null) {
					GeoElement geoElement = baseFieldConent.getGeoElement();
					GeoEnvelope geoEnvelope = geoElement.getEnvelope();
					if (geoEnvelope != null) {
						// The envelope holds left-upper and right-lower corners, so y runs from
						// the right-lower y to the left-upper y. Example: x from -180 to 180 and y
						// from -90 to 90 give max(360, 180) = 360.
						Double xMin = geoEnvelope.getLeftUpperX();
						Double xMax = geoEnvelope.getRightLowerX(); 
						Double yMin = geoEnvelope.getRightLowerY(); 
						Double yMax = geoEnvelope.getLeftUpperY(); 

						Double coordinateRange = Math.max(xMax - xMin, yMax - yMin);
						return coordinateRange;
					} else {
						this.isReduce = false;
						if (log.isEnabled(Level.WARN)) {
								log.warn(
							"There is no GeoEnvelope info in the Data Model, so can not do Geo Json data reduction!");
						}
					}
				} else {
					this.isReduce = false;
					if (log.isEnabled(Level.WARN)) {
						log.warn(
					"There is no GeoEnvelope info in the Data Model, so can not do Geo Json data reduction!");
					}
				}
			}
		}
		// With no list field carrying an envelope the result is null, which makes
		// geoScaleFromPixelSpan return null.
		return null;
	}

	
	/**
	 * dataModel must be assigned before geoScaleFromPixelSpan runs, because that method reads the
	 * envelope from it.
	 */
	public GeoJsonWriter(ComponentContext context, GeoWriterHelper helper, FileSystemProvider fs,
			Path fileLocation, String format, Map<String, String> metadata, boolean isReduce, Double geoScale, Integer pixelSpan,
			RecordChannel recordChanel) {
		// An unrecognised format string gives null; compute() then writes nothing and only closes
		// the file.
		this.format = JsonFormat.fromString(format);
		this.metaData.putAll(metadata);
		this.helper = helper;
		this.recordTraversable = recordChanel.getRecordIterator();
		
		if (this.recordTraversable instanceof Progressable) {
			this.progress = (Progressable) this.recordTraversable;
		}

		this.dataModel = recordChanel.getDataModel();
		this.isReduce = isReduce;

		// Scale precedence: an explicit geoScale wins, then a pixel span; with neither, or when no
		// scale can be derived, reduction is switched off. When reduction was never requested,
		// this class never serializes the data model.
		if (this.isReduce) {
			if (geoScale != null) {
				this.geoScale = geoScale;
			} else if (pixelSpan != null) {
				this.geoScale = geoScaleFromPixelSpan(pixelSpan);
				if (this.geoScale == null) {
					this.isReduce = false;
				}
			}else {
				this.isReduce = false;
			}

			// Checked again because geoScaleFromPixelSpan can turn reduction off through
			// getCoordinateRange.
			if (this.isReduce) {
				this.reciprocalGeoScale = reciprocalOfGeoScale(this.geoScale);
			}

			// When reduction stays on, refreshDataModel writes the data model after the records
			// instead.
			if (!this.isReduce) {
				// Reduction was requested but there is not enough information to do it,
				// so serialize the data model without scaling.
				this.helper.serializeDataModel(this.dataModel);
			}
		}

		try {
			if (fs != null) {
				// With a file system provider the file is created through it; otherwise
				// fileLocation is opened as a local file. Both paths are buffered and encoded as
				// UTF-8.
				output = new OutputStreamWriter(new BufferedOutputStream(fs.createFile(fileLocation, true)), "UTF-8");
			} else {
				output = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(new File(fileLocation.asString()))), "UTF-8");
			}

			fsOutput = new JsonWriter(output, true);

		} catch (FileNotFoundException e) {
			// Any other failure, including an unsupported encoding, is reported as
			// UNEXPECTED_EXCEPTION.
			throw new ComponentException(new LocMsg(Messages.FILE_NOT_FOUND, e));
		} catch (Exception e) {
			throw new ComponentException(new LocMsg(Messages.UNEXPECTED_EXCEPTION, e));
		}

	}

	/**
	 * The finally block closes the output even when writing throws, which can leave a partial
	 * file.
	 */
	public void compute() {
		try {
			if (dataModel == null) {
				throw new ComponentException(new LocMsg(Messages.INVALID_INPUT_DATA_MODEL));
			}

			// begin to write to file
			if (this.format == GeoJsonWriter.JsonFormat.Enclosed) {
				serializeEnclosedJson();
			} else if (this.format == GeoJsonWriter.JsonFormat.Unenclosed) {
				serializeUnenclosedJson();
			} else if (this.format == GeoJsonWriter.JsonFormat.GeoJson) {
				serializedGeoJson();
			}
		} finally {
			release();
		}

	}

	/**
	 * Layout: {"features":[{"geometry":{...},"attributes":{...}}, ...]}. Coordinates are never
	 * reduced here, so no per-shape boxes are collected and refreshDataModel receives null.
	 */
	private void serializeEnclosedJson() {
		if (fsOutput != null) {
			fsOutput.openObject();
			fsOutput.field("features").openArray();
			List<BoundingBox> boundingBoxPerShape = new ArrayList<>();
			while (recordTraversable.hasNext() && !isCanceled) {
				Record record = recordTraversable.next();

				// Values are matched to model fields by index, so each record must have exactly as
				// many fields as the data model.
				if (dataModel.getFields().getNumberOfFields() != record.getNumFields()) {
					throw new ComponentException(new LocMsg(Messages.INVALID_INPUT_RECORD));
				}
				generateJsonObject(record, boundingBoxPerShape);
			}
			// Closed even after a cancel, so the file stays well-formed JSON holding the records
			// written so far.
			fsOutput.closeArray();
			fsOutput.closeObject();

			BoundingBox box = findFinalBoundingBox(boundingBoxPerShape);

			// generate the same data model with input, but just update the GeoEnvelope
			// value.
			refreshDataModel(box);
		} else {
			throw new ComponentException(new LocMsg(Messages.COULD_NOT_SERIALIZATION));
		}

	}

	/**
	 * Writes one geometry/attributes object per record with no enclosing array; an empty input
	 * writes nothing and never reaches the fsOutput check.
	 */
	private void serializeUnenclosedJson() {
		List<BoundingBox> boundingBoxPerShape = new ArrayList<>();
		while (recordTraversable.hasNext() && !isCanceled) {
			Record record = recordTraversable.next();
			if (dataModel.getFields().getNumberOfFields() != record.getNumFields()) {
				throw new ComponentException(new LocMsg(Messages.INVALID_INPUT_RECORD));
			}

			if (fsOutput != null) {
				generateJsonObject(record, boundingBoxPerShape);
			} else {
				throw new ComponentException(new LocMsg(Messages.COULD_NOT_SERIALIZATION));
			}
		}
		BoundingBox box = this.findFinalBoundingBox(boundingBoxPerShape);
		refreshDataModel(box);
	}
	
	/**
	 * With metadata the file becomes
	 * {"id":resourceId,"source":{"type":"GeoJSON","key":key,"value":FeatureCollection}}; otherwise
	 * it is the bare FeatureCollection.
	 */
	private void serializedGeoJson() {
		if (fsOutput != null) {
			// if there is resource metadata, wrap the GeoJSON in a source object
			if (!this.metaData.isEmpty() && this.metaData.containsKey("resourceId") && this.metaData.containsKey("key")) {
				fsOutput.openObject();
				fsOutput.field("id", metaData.get("resourceId"));
				fsOutput.field("source").openObject();
				fsOutput.field("type", GEOJSON_FORMAT);
				fsOutput.field("key", metaData.get("key"));
				
				fsOutput.field("value");
				generateOriginalGeoJson();
				fsOutput.closeObject();
				fsOutput.closeObject();
			}else {
				generateOriginalGeoJson();
			}
			
		} else {
			throw new ComponentException(new LocMsg(Messages.COULD_NOT_SERIALIZATION));
		}
	}

	/**
	 * Field counts are checked inside generateGeoJsonOjbect, so this loop does not repeat that
	 * check.
	 */
	private void generateOriginalGeoJson() {
		fsOutput.openObject();
		fsOutput.field("type", "FeatureCollection");
		fsOutput.field("features").openArray();
		
		List<BoundingBox> boundingBoxPerShape = new ArrayList<>();
		while (recordTraversable.hasNext() && !isCanceled) {
			Record record = recordTraversable.next();
			generateGeoJsonOjbect(record, boundingBoxPerShape);
		}
		fsOutput.closeArray();
		fsOutput.closeObject();

		// Boxes exist only for shapes written with reduced coordinates, so without reduction this
		// is null and the data model is left unchanged.
		BoundingBox box = findFinalBoundingBox(boundingBoxPerShape);

		// generate the same data model with input, but just update the GeoEnvelope
		// value.
		refreshDataModel(box);
		
		// write the ShapeStatistics container.
		try {
			// The statistics are serialized here, before release() clears them.
			this.helper.writeContainer(this.shapeStatistic.toBytes());
		} catch (Exception e) {
			if (log.isEnabled(Level.ERROR)) {
				log.error("Occur the Exception during the serialize the shape statistics container.", e);
			}
			throw new ComponentException(new LocMsg(Messages.UNEXPECTED_EXCEPTION), e);
		}
		
	}
	
	/**
	 * Rebuilds the data model with each geo field's envelope replaced by the given box; all other
	 * field and content properties are copied over.
	 */
	private void refreshDataModel(BoundingBox boundingBox) {
		DataModel refreshDM = null;
		// if the bounding box is not null, means the data model need to be updated.
		// otherwise, the input data model is used as is.
		if (boundingBox != null) {
			double[][] box = boundingBox.toDouble();
			Fields.Builder fieldsBuilder = new Fields.Builder();
			Fields originFields = this.dataModel.getFields();
			for (Field field : originFields) {
				// Primitive fields, and list fields without a geo element, are reused unchanged.
				if (field.getStructure() == Structure.PRIMITIVE) {
					fieldsBuilder.addField(field);
				} else {
					BaseFieldContent originBaseFieldContent = field.getBaseFieldContent();
					if (originBaseFieldContent != null && originBaseFieldContent.getGeoElement() != null) {
						GeoElement geoElement = originBaseFieldContent.getGeoElement();
	
						BaseFieldContent.Builder baseFieldContentBuilder = new BaseFieldContent.Builder()
								.setContinuousStatistics(originBaseFieldContent.getContinuousStatistics())
								.setDiscreteStatistics(originBaseFieldContent.getDiscreteStatistics())
								.setDisplayLabels(originBaseFieldContent.getDisplayLabels())
								.setFieldFormat(originBaseFieldContent.getFieldFormat())
								.setGeoElement(
										new GeoElement.Builder().setType(geoElement.getType())
												.setCoordinates(geoElement.getCoordinates()).setWkid(geoElement.getWkid())
												.setCsname(geoElement.getCsname()).setIsProjected(geoElement.getIsProjected())
												.setWkt(geoElement.getWkt())
												.setEnvelope(new GeoEnvelope.Builder().setLeftUpperX(box[0][0])
														.setLeftUpperY(box[0][1]).setRightLowerX(box[1][0])
														.setRightLowerY(box[1][1]).build())
		
												.build())
								.setMissingValues(originBaseFieldContent.getMissingValues())
								.setModelField(originBaseFieldContent.getModelField())
								.setRange(originBaseFieldContent.getRange())
								.setValueLabels(originBaseFieldContent.getValueLabels())
								.setValues(originBaseFieldContent.getValues());
	
						Field.Builder fieldBuilder = new Field.Builder().setName(field.getName())
								.setBaseField(field.getBaseField()).setDepth(field.getDepth())
								.setDisplayLabel(field.getDisplayLabel()).setElementCount(field.getElementCount())
								.setMaxStringLength(field.getMaxStringLength()).setMeasure(field.getMeasure())
								.setRole(field.getRole()).setStorage(field.getStorage()).setStructure(field.getStructure())
								.setSubRole(field.getSubRole()).setBaseFieldContent(baseFieldContentBuilder.build());
	
						fieldsBuilder.addField(fieldBuilder.build());
					} else {
						fieldsBuilder.addField(field);		
					}
				}
			}

			// A builder seeded from the input model keeps everything except the fields.
			refreshDM = new DataModel.Builder(dataModel).setFields(fieldsBuilder.build()).build();
		}

		if (isReduce) {
			// Write the DM, which might be refreshDM if refreshDM is not null.
			this.helper.serializeDataModel(refreshDM != null ? refreshDM : this.dataModel);
		}
	}
	
	/**
	 * Merges the per-shape boxes by passing both corners of each to a single BoundingBoxHelper
	 * call. Example: boxes (0,0)-(1,1) and (2,-1)-(3,0) contribute four corner points, whose
	 * enclosing box spans x from 0 to 3 and y from -1 to 1. An empty list gives null.
	 */
	private BoundingBox findFinalBoundingBox(List<BoundingBox> boundingBoxPerShape) {
		List<double[]> coordes = new ArrayList<>();
		for (BoundingBox item : boundingBoxPerShape) {
			double[][] box = item.toDouble();
			coordes.add(box[0]);
			coordes.add(box[1]);
		}
		
		BoundingBox box = null;
		if (!coordes.isEmpty()) {
			box = BoundingBoxHelper.findBoundingBox(coordes.toArray(new double[0][0]));
		}
		return box;
	}
	
	/**
	 * Writes one GeoJSON Feature per record. serializeFeatureItemPrefix opens the feature and its
	 * geometry, serializeGeometrySuffix closes only the geometry, and the feature stays open until
	 * properties are added at the end. A record whose geometry is null or invalid writes nothing,
	 * because its feature was never opened.
	 */
	private void generateGeoJsonOjbect(Record record, List<BoundingBox> boundingBoxPerShape) {
		// make sure the input data model is matched with the record.
		if (this.dataModel.getFields().getNumberOfFields() != record.getNumFields()) {
			throw new ComponentException(new LocMsg(Messages.INVALID_INPUT_RECORD));
		}
		
		// the properties are written, and the feature closed, only when the
		// record's geometry was written.
		JSONObject properties = new JSONObject();
		// Primitive fields can come before or after the geometry field, so they are collected here
		// and written once after the loop.
		boolean isSerializeProps = true;
		boolean hasGeometryField = false;

		// count the points number for each shape.
		int ptsPerShape = 0;
		
		// enumerate over each field
		for (int idx = 0; idx < record.getNumFields(); ++idx) {
			DataVal value = record.getField(idx);
			Field dmField = this.dataModel.getFields().getField(idx);
			if (dmField.getStructure() == Structure.PRIMITIVE) {
				properties.put(dmField.getName(), writePrimitive(dmField.getStorage(), value, false));
			} else {
				if (dmField.getBaseFieldContent() != null && dmField.getBaseFieldContent().getGeoElement() != null) {
					hasGeometryField = true;
					GeoElement geoElement = dmField.getBaseFieldContent().getGeoElement();
					// Compared as a boxed value; any coordinate count other than 3 is treated as
					// 2D.
					boolean isCoordinate3D = geoElement.getCoordinates().equals(3);

					switch (geoElement.getType()) {
						// Points are written with their raw coordinates, never reduced, and add no
						// bounding box.
						case POINT:
							// example of point record: [1.0,0.0,1.0]
							if (value != null && !value.isNull()) {
								ListVal point = (ListVal) value;
								pV.clear();

								pV.add(writePrimitive(dmField.getStorage(), point.getElement(0), false));

								pV.add(writePrimitive(dmField.getStorage(), point.getElement(1), false));
								if (isCoordinate3D) {
									pV.add(writePrimitive(dmField.getStorage(), point.getElement(2), false));
								}
								
								// Every coordinate must be a Long or a finite Double; a NaN or
								// missing coordinate drops the whole feature.
								if (isValidPoint()) {
									serializeFeatureItemPrefix();
									
									fsOutput.field("type", "Point");
									fsOutput.field("coordinates").openArray();
									
									for (Object p : pV) {
										fsOutput.value(p);
									}
									fsOutput.closeArray();

									serializeGeometrySuffix();
									
									shapeStatistic.addShapeCount();
									shapeStatistic.addPtCount();
									// A point shape always has exactly one point, so the maximum
									// and minimum points per shape are both 1.
									shapeStatistic.setMaxPtsPerShape(1).setMinPtsPerShape(1);
								} else {
									isSerializeProps = false;
								}
								pV.clear();
							} else {
								isSerializeProps = false;
							}
							break;
						case MULTIPOINT:
							// example of multipoint record:
							// [[0.9995492696762085,0.00345220766589046],[0.45788223296403885,0.5195629167556763]]
							if ((value != null && !value.isNull()) && isValidGeometryListVal(dmField.getStorage(), value)) {
								// Reduction is applied only when requested and only when the
								// reduced shape still passes isReduceGeometryValid; otherwise the
								// raw coordinates are written. parseGeometryListVal opens the
								// coordinates array itself.
								ListVal multipoint = (ListVal) value;
								serializeFeatureItemPrefix();
								
								fsOutput.field("type", "MultiPoint");
								fsOutput.field("coordinates");
								// Counts every input point, including duplicates dropped by
								// reduction.
								ptsPerShape = parseGeometryListVal(dmField.getStorage(), multipoint, 
								this.isReduce && isReduceGeometryValid(dmField.getStorage(), multipoint, geoElement.getType()), boundingBoxPerShape);

								serializeGeometrySuffix();
								
								shapeStatistic.addShapeCount();
								shapeStatistic.refreshMaxMinPtPerShape(ptsPerShape);
							} else {
								isSerializeProps = false;
							}
							break;
						case POLYGON:
						case MULTIPOLYGON:
							// example of polygon record:
							// [[[1.0,0.0],[1.0,1.0],[2.0,2.0]],[[2.0,4.0],[0.0,4.0]]]
							// example of multiPolygon record:
							// [[[[1.0,1.0],[1.0,0.0],[0.0,0.0],[0.0,1.0]]],[[[0.0,0.0],[1.0,0.0],[1.0,1.0]],[[0.0,1.0],[1.0,0.0]]]]
							if ((value != null && !value.isNull()) && isValidGeometryListVal(dmField.getStorage(), value)) {
								ListVal polygon = (ListVal) value;
								serializeFeatureItemPrefix();
								
								if (geoElement.getType() == GeometryType.MULTIPOLYGON) {
									fsOutput.field("type", "MultiPolygon");
								} else {
									fsOutput.field("type", "Polygon");
								}

								// Polygon types get one extra enclosing array around the nested
								// arrays that parseGeometryListVal writes.
								fsOutput.field("coordinates").openArray();
								ptsPerShape = parseGeometryListVal(dmField.getStorage(), polygon, 
								this.isReduce && isReduceGeometryValid(dmField.getStorage(), polygon, geoElement.getType()), boundingBoxPerShape);

								fsOutput.closeArray();

								serializeGeometrySuffix();
								
								shapeStatistic.addShapeCount();
								shapeStatistic.refreshMaxMinPtPerShape(ptsPerShape);
							} else {
								isSerializeProps = false;
							}
							break;
						case LINESTRING:
							// example of lineString record: [[0.0,0.0],[2.0,1.0]]
							if ((value != null && !value.isNull()) && isValidGeometryListVal(dmField.getStorage(), value)) {
								ListVal line = (ListVal) value;
								serializeFeatureItemPrefix();
								
								fsOutput.field("type", "LineString");
								fsOutput.field("coordinates");
								ptsPerShape = parseGeometryListVal(dmField.getStorage(), line, 
								this.isReduce && isReduceGeometryValid(dmField.getStorage(), line, geoElement.getType()), boundingBoxPerShape);

								serializeGeometrySuffix();
								
								shapeStatistic.addShapeCount();
								shapeStatistic.refreshMaxMinPtPerShape(ptsPerShape);
							} else {
								isSerializeProps = false;
							}
							break;
						case MULTILINESTRING:
							// example of multilineString record:
							// [[[0.0,0.0],[2.0,1.0]],[[0.0,1.0],[0.0,3.0]]]
							if ((value != null && !value.isNull()) && isValidGeometryListVal(dmField.getStorage(), value)) {
								ListVal polyline = (ListVal) value;
								serializeFeatureItemPrefix();
								
								fsOutput.field("type", "MultiLineString");
								fsOutput.field("coordinates");
								ptsPerShape = parseGeometryListVal(dmField.getStorage(), polyline, 
								this.isReduce && isReduceGeometryValid(dmField.getStorage(), polyline, geoElement.getType()), boundingBoxPerShape);

								serializeGeometrySuffix();
								
								shapeStatistic.addShapeCount();
								shapeStatistic.refreshMaxMinPtPerShape(ptsPerShape);
							} else {
								isSerializeProps = false;
							}
							break;
					}

				} else {
					// Any non-primitive field without a geo element aborts the whole write.
					throw new ComponentException(new LocMsg(Messages.COULD_SUPPORT_TO_GENERATE_JSON));
				}
			}
		}
		
		// write the properties and close the feature only if its geometry was written.
		if (isSerializeProps && hasGeometryField) {
			// Closes the feature object opened by serializeFeatureItemPrefix.
			fsOutput.field("properties", properties);

			fsOutput.closeObject();
		}
		
	}
	
	/**
	 * Writes {"geometry":{...},"attributes":{...}}, with points as x, y and optional z fields and
	 * other shapes under "points", "rings" or "paths". Coordinates are never reduced, so
	 * boundingBoxPerShape stays empty. The geometry object is written even when it is empty, for
	 * example when the geometry value is null.
	 */
	private void generateJsonObject(Record record, List<BoundingBox> boundingBoxPerShape) {
		fsOutput.openObject();

		JSONObject attributes = new JSONObject();
		fsOutput.field("geometry").openObject();
		// enumerate over each field
		for (int idx = 0; idx < record.getNumFields(); ++idx) {
			DataVal value = record.getField(idx);
			Field dmField = this.dataModel.getFields().getField(idx);
			if (dmField.getStructure() == Structure.PRIMITIVE) {
				attributes.put(dmField.getName(), writePrimitive(dmField.getStorage(), value, false));

			} else {
				if (dmField.getBaseFieldContent() != null && dmField.getBaseFieldContent().getGeoElement() != null) {
					GeoElement geoElement = dmField.getBaseFieldContent().getGeoElement();
					boolean isCoordinate3D = geoElement.getCoordinates().equals(3);
					switch (geoElement.getType()) {
						case POINT:
							if (value != null && !value.isNull()) {
								ListVal point = (ListVal) value;

								Object pX = writePrimitive(dmField.getStorage(), point.getElement(0), false);

								Object pY = writePrimitive(dmField.getStorage(), point.getElement(1), false);

								// Written only when x and y, and z for 3D, are all non-null;
								// otherwise the geometry object stays empty.
								if (pX != null && pY != null) {
									if (isCoordinate3D) {

										Object pZ = writePrimitive(dmField.getStorage(), point.getElement(2), false);
										if (pZ != null) {
											fsOutput.field("x", pX);
											fsOutput.field("y", pY);
											fsOutput.field("z", pZ);

										}
									} else {
										fsOutput.field("x", pX);
										
										fsOutput.field("y", pY);
									}
								}
							}
							break;
						case MULTIPOINT:
							if (value != null && !value.isNull()) {
								// open the point array
								fsOutput.field("points");
								ListVal multipoint = (ListVal) value;
								parseGeometryListVal(dmField.getStorage(), multipoint, false, boundingBoxPerShape);

							}
							break;
						case POLYGON:
						case MULTIPOLYGON:
							if (value != null && !value.isNull()) {
								// open the point array
								fsOutput.field("rings");
								ListVal polygon = (ListVal) value;
								parseGeometryListVal(dmField.getStorage(), polygon, false, boundingBoxPerShape);

							}
							break;
						case LINESTRING:
						case MULTILINESTRING:
							if (value != null && !value.isNull()) {
								// open the point array
								fsOutput.field("paths");
								ListVal polyline = (ListVal) value;
								parseGeometryListVal(dmField.getStorage(), polyline, false, boundingBoxPerShape);
							}
							break;
						default:
							break;
					}
				} else {
					throw new ComponentException(new LocMsg(Messages.COULD_SUPPORT_TO_GENERATE_JSON));
				}
			}
		}
		// Geometry fields are written directly while attributes are only collected, so the
		// attributes follow the closed geometry object.
		fsOutput.closeObject();
		fsOutput.field("attributes", attributes);

		// close
		fsOutput.closeObject();

	}

	// Checks whether the coordinates held in pV (2 or 3 elements) form a valid point.
	private boolean isValidPoint() {
		// An empty pV counts as valid. Only Long and Double values pass, so a String, an Integer
		// or null fails.
		boolean isValid = true;
		for (Object p : pV) {
			if ( p == null || (!(p instanceof Long) && (!(p instanceof Double) || ((Double)p).isNaN() || ((Double)p).isInfinite()))) {
				isValid = false;
				break;
			}
		}
		return isValid;
	}


	// Returns true when every point of the geometry value is valid.
	private boolean isValidGeometryListVal(Storage storage, DataVal geometryVal) {
		boolean result = true;

		Iterator<DataVal> it = ((ListVal) geometryVal).iterator();
		while (it.hasNext()) {
			DataVal item = it.next();

			if (!(item.getDataType() == DataVal.DataType.LIST)) continue;

			ListVal listVal = (ListVal) item;
			if (listVal.getSubDataType() == DataVal.DataType.LIST) {
				result = isValidGeometryListVal(storage, listVal);
			} else { // each primitive array of one point

				Iterator<DataVal> primIt = listVal.iterator();

				// Reuses the shared pV, so pV holds nothing after this call.
				pV.clear();
				while (primIt.hasNext()) {
					DataVal primItem = primIt.next();
					pV.add(writePrimitive(storage, primItem, false)); // at this point, we do not care about re-rounding
				}

				if (isValidPoint()) {
					result = true;
				} else {
					result = false;
				}
				pV.clear();
			}
			if (!result)
				break;
		}
		return result;
	}

	// Check if reducing geo coordinates gives a valid geometry
	private boolean isReduceGeometryValid(Storage storage, ListVal geometryVal, GeometryType geometryType) {
		boolean isValid = true;
		// Stays true only when this level holds points directly; nested levels are judged by the
		// recursive call, so the count check below applies to innermost lists.
		boolean isSubPath = true;
		boolean isFirst = true;
		int pC = 0; // Count the total number of distinct points in the shape. If pC < 2, the shape is NOT valid after reduction.
		Iterator<DataVal> it = geometryVal.iterator();
		// The last distinct reduced x and y; it starts as null, so the first point never matches
		// and is always counted.
		Object[] objectCache = new Object[2];

		Object[] startPoint = new Object[2];
		Object[] endPoint = new Object[2];

		while (it.hasNext()) {
			DataVal item = it.next();

			if (!(item.getDataType() == DataVal.DataType.LIST))
				continue;

			ListVal listVal = (ListVal) item;
			if (listVal.getSubDataType() == DataVal.DataType.LIST) {
				isSubPath = false;
				isValid = isReduceGeometryValid(storage, listVal, geometryType);
			} else { // each primitive array of one point

				Iterator<DataVal> primIt = listVal.iterator();

				int index = 0;

				Object reductionValue[] = new Object[3];
				while (primIt.hasNext()) {
					DataVal primItem = primIt.next();
					reductionValue[index++] = writePrimitive(storage, primItem, true);
				}

				boolean isConsecutiveValueSame = true;
				for (int i = 0; i < objectCache.length; i++) {
					isConsecutiveValueSame = isConsecutiveValueSame && isEqualFloatValue(objectCache[i], reductionValue[i]);
				}

				if (!isConsecutiveValueSame) {

					switch (geometryType) {
						case POINT:
						case MULTIPOINT:
						case LINESTRING:
						case MULTILINESTRING:
							pC++;
							break;
						case POLYGON:
						case MULTIPOLYGON:
							pC++;
							// For polygons the first and last distinct points are kept, to check
							// that the ring is still closed after rounding.
							if (isFirst) {
								startPoint[0] = reductionValue[0];
								startPoint[1] = reductionValue[1];
								isFirst = false;
							} else {
								endPoint[0] = reductionValue[0];
								endPoint[1] = reductionValue[1];		
							}
							break;
				
					}
					objectCache[0] = reductionValue[0];
					objectCache[1] = reductionValue[1];
				}

			}
			if (!isValid)
				break;
		}

		// for points, line, do the general check
		if (isValid && isSubPath) {
			switch (geometryType) {
				case POINT:
				case MULTIPOINT:
				case LINESTRING:
				case MULTILINESTRING:
					// must have at least 2 distinct points after reduction.
					isValid = (pC > 1);
					break;
				case POLYGON:
				case MULTIPOLYGON:
					// must have at least 2 distinct points after reduction and stay closed.
					isValid = (pC > 1);
					if (isValid) {
						// check to see if first point and last point are the same
						isValid = isEqualFloatValue(startPoint[0], endPoint[0]) && isEqualFloatValue(startPoint[1], endPoint[1]);
					}
					break;
			}
		}
		return isValid;
	}

	/**
	 * Writes geometryVal as a nested JSON array, recursing into sub-lists and writing each point
	 * as an inner array. With reduction, a point whose rounded coordinates equal those of the
	 * previously written point in the same list is dropped. Example: with geoScale 10, points
	 * [0.12,0],[0.14,0],[0.31,0] are written as [0.1,0.0],[0.3,0.0] and 3 is returned.
	 */
	private int parseGeometryListVal(Storage storage, ListVal geometryVal, boolean needReduce, List<BoundingBox> boundingBox) {
		fsOutput.openArray();

		// Local to each call, so duplicates are detected only within one innermost list, never
		// across rings or paths.
		Object[] objectCache = new Object[3];

		// use the primitive type inside the ListVal as its DataType.
		DataVal.DataType type = geometryVal.getPrimitiveType();
		// The x and y of kept points, used for this list's bounding box; it is filled only under
		// reduction, so only reduced lists yield boxes.
		List<double[]> coordsIn = new ArrayList<>();
		Iterator<DataVal> it = geometryVal.iterator();
		int count = 0;
		while (it.hasNext()) {
			
			DataVal item = it.next();

			if (!(item.getDataType() == DataVal.DataType.LIST))
				continue;

			ListVal listVal = (ListVal) item;
			if (listVal.getSubDataType() == DataVal.DataType.LIST) {
				count += parseGeometryListVal(storage, listVal, needReduce, boundingBox);
			} else {

				Iterator<DataVal> primIt = listVal.iterator();

				int index = 0;

				Object reductionValue[] = new Object[3];
				while (primIt.hasNext()) {
					DataVal primItem = primIt.next();
					reductionValue[index++] = writePrimitive(storage, primItem, needReduce);
				}

				if (needReduce) {
					boolean isConsecutiveValueSame = true;
					for (int i = 0; i < index; i++) {
						isConsecutiveValueSame = isConsecutiveValueSame && isEqualFloatValue(objectCache[i], reductionValue[i]);
					}

					if (!isConsecutiveValueSame) {
						// collect the each point's coords, then will calculate the bounding box
						double[] p = new double[2];
						// REAL values arrive as Double and are unboxed; any other primitive type
						// is expected as an Integer.
						p[0] = type == DataVal.DataType.REAL ? (double) reductionValue[0]
								: ((Integer) reductionValue[0]).doubleValue();

						p[1] = type == DataVal.DataType.REAL ? (double) reductionValue[1]
								: ((Integer) reductionValue[1]).doubleValue();
						coordsIn.add(p);

						fsOutput.openArray();
						for (int i = 0; i < index; i++) {
							fsOutput.value(reductionValue[i]);
							objectCache[i] = reductionValue[i];
						}
						fsOutput.closeArray();
					}
				} else {
					fsOutput.openArray();
					for (int i = 0; i < index; i++) {
						fsOutput.value(reductionValue[i]);
					}
					fsOutput.closeArray();
				}

				// Counted whether or not the point was dropped as a duplicate.
				shapeStatistic.addPtCount();
				count++;
			}
		}
		
		fsOutput.closeArray();
		
		// One box per innermost list that kept at least one point, appended to the caller's list.
		if (!coordsIn.isEmpty()) {
			BoundingBox boxPerShape = BoundingBoxHelper.findBoundingBox(coordsIn.toArray(new double[0][0]));

			boundingBox.add(boxPerShape);
		}
		
		return count;

	}


	/**
	 * Null on either side means not equal, which makes the first point of each list distinct.
	 * Double.compareTo treats NaN as equal to NaN and 0.0 as different from -0.0. Both values must
	 * be Doubles.
	 */
	private boolean isEqualFloatValue(Object value1, Object value2) {
		// check the NPE
		if (value1 == null || value2 == null){
			return false;
		}

		// compare the values as Double objects
		return ((Double) value1).compareTo((Double) value2) == 0;
	}


	/**
	 * The caller closes the geometry with serializeGeometrySuffix and the feature after writing
	 * its properties.
	 */
	private void serializeFeatureItemPrefix() {
		fsOutput.openObject();
		fsOutput.field("type", "Feature");
		fsOutput.field("geometry").openObject();

	}


	private void serializeGeometrySuffix() {
		fsOutput.closeObject();
	}

	/**
	 * Converts a record value into a JSON-ready Java object according to the field's storage; a
	 * null value of any listed storage becomes null. Reduction applies only to REAL storage, and
	 * dates, times and timestamps are converted by DateTimeHelper.
	 */
	private Object writePrimitive(Storage storage, DataVal value, boolean needReduce) {
		Object convertVal = null;

		switch (storage) {
			case REAL:
				RealVal realVal = (RealVal) value;
				if (realVal.isNull()) {
					convertVal = null;
				} else {
					if (needReduce) {
						// Rounds to the nearest multiple of 1/geoScale. Example: with a reciprocal
						// of 100, 123.456 becomes round(1.23456) * 100 = 100.0; without one and
						// with geoScale 2, 1.37 becomes round(2.74) / 2 = 1.5.
						if (this.reciprocalGeoScale != null) {
							convertVal =  Math.round(realVal.getVal() / this.reciprocalGeoScale.doubleValue()) * this.reciprocalGeoScale;
						} else {
							convertVal =  Math.round(realVal.getVal() * this.geoScale.doubleValue()) / this.geoScale;
						}
						
					} else {
						convertVal = realVal.getVal();
					}	
				}
				break;
			case DATE:
				RealVal dateVal = (RealVal) value;
				if (dateVal.isNull()) {
					convertVal = null;
				} else {
					convertVal = DateTimeHelper.getInstance().cfToDate(dateVal.getVal());
				}
				break;
			case INT:
				IntVal intVal = (IntVal) value;

				if (intVal.isNull()) {
					convertVal = null;
				} else {
					convertVal = intVal.getVal();
				}
				break;
			case STRING:

				StringVal strVal = (StringVal) value;

				if (strVal.isNull()) {
					convertVal = null;
				} else {
					convertVal = strVal.getVal();
				}
				break;
			case TIME:
				RealVal timeVal = (RealVal) value;
				if (timeVal.isNull()) {
					convertVal = null;
				} else {
					convertVal = DateTimeHelper.getInstance().cfToTime(timeVal.getVal());
				}
				break;
			case TIMESTAMP:
				RealVal timestampVal = (RealVal) value;
				if (timestampVal.isNull()) {
					convertVal = null;
				} else {
					convertVal = DateTimeHelper.getInstance().cfToTimestamp(timestampVal.getVal());
				}
				break;
			// UNKNOWN storage is written as null; any storage not listed raises
			// OPERATION_NOT_SUPPORTED.
			case UNKNOWN:
				convertVal = null;
				break;
			default:
				throw new ComponentException(new LocMsg(Messages.OPERATION_NOT_SUPPORTED));
		}

		return convertVal;
	}

	@Override
	public void cancel() {
		// Only sets the flag; the record loops check it before reading each record.
		isCanceled = true;
	}

	/**
	 * Returns 0 when the record iterator is not Progressable.
	 */
	public float getProgress() {
		return this.progress == null ? 0 : this.progress.getProgress();
	}

	/**
	 * compute() calls this in its finally block; it closes the output and clears the statistics.
	 */
	public void release() {
		if (this.output != null) {
			IOUtils.close(this.output);
		}

		this.shapeStatistic.clear();
	}

	public static enum JsonFormat {
		Unenclosed("unenclosed"), Enclosed("enclosed"), GeoJson("geoJson");
		
		private String value;
	
		JsonFormat(String value) {
			this.value = value;
		}
	
		public String getValue() {
			return this.value;
		}
	
		/**
		 * Matches the value string case-insensitively, so "GEOJSON" selects GeoJson; null or an
		 * unknown string returns null.
		 */
		public static GeoJsonWriter.JsonFormat fromString(String value) {
			for (GeoJsonWriter.JsonFormat p : values()) {
				if (p.getValue().equalsIgnoreCase(value)) {
					return p;
				}
			}
	
			return null;
		}
	
		public String toString() {
			return this.value;
		}
	}

}
