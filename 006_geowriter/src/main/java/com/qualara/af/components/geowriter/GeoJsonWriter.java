package com.qualara.af.components.geowriter;

import com.ibm.json.java.JSONObject;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.helpers.DateTimeHelper;
import com.qualara.af.components.geowriter.i18n.Messages;
import com.qualara.analyticframework.api.exceptions.ComponentException;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.componentapi.ComponentContext;
import com.qualara.datamodel.BaseFieldContent;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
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
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class GeoJsonWriter implements Progressable, Cancelable{
	
	private static final Logger log = Logger.getLogger(GeoJsonWriter.class);
	private RecordIterator recordTraversable;
	private Progressable progress;
	private JsonWriter fsOutput;
	private Writer output;
	private DataModel dataModel;
	private JsonFormat format;
	private Map<String, String> metaData = new HashMap<String, String>();
	private boolean isCanceled = false;
	private final String GEOJSON_FORMAT="GeoJSON";
	private boolean isReduce;
	private Double geoScale;
	private Double reciprocalGeoScale = null;
	private ArrayList<Object> pV = new ArrayList<Object>();
	
	
	public enum JsonFormat{
		Unenclosed("unenclosed"), Enclosed("enclosed"), GeoJson("geoJson");
		
		private String value;
		JsonFormat(String value){
			this.value=value;
		}
		
		public String getValue(){
			return value;
		}
		
		public static JsonFormat fromString(String value){
			for(JsonFormat p:JsonFormat.values()){
				if(p.getValue().equalsIgnoreCase(value)){
					return p;
				}
			}
			return null;
		}
		
		public String toString(){
			return value;
		}
	}

	public GeoJsonWriter(ComponentContext context, FileSystemProvider fs, Path fileLocation, String format, Map<String, String> metadata, boolean isReduce, Double geoScale,Integer pixelSpan, RecordChannel recordChanel){
		this.format = JsonFormat.fromString(format);
		metaData.putAll(metadata);
		recordTraversable = recordChanel.getRecordIterator();
		if(recordTraversable instanceof Progressable){
			progress = (Progressable)recordTraversable;
		}
		dataModel = recordChanel.getDataModel();
		
		this.isReduce = isReduce;
		if (this.isReduce) {
			if (geoScale != null) {
				this.geoScale = geoScale;
			} else if (pixelSpan != null) {
				this.geoScale = geoScaleFromPixelSpan(pixelSpan);
				if (this.geoScale == null) {
					this.isReduce = false;
				}
			} else {
				this.isReduce = false;
			}
			
			if (this.isReduce) {
				reciprocalGeoScale = reciprocalOfGeoScale(this.geoScale);
			}
		} 
		try {
			if(fs != null){
				output = new OutputStreamWriter(new BufferedOutputStream(fs.createFile(fileLocation, true)), "UTF-8");
			} else {
				output = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(new File(fileLocation.asString()))), "UTF-8");
			}
			fsOutput = new JsonWriter(output, true);
		} catch (FileNotFoundException e) {
			throw new ComponentException(new LocMsg(Messages.FILE_NOT_FOUND, e));
		} catch (Exception e1) {
			throw new ComponentException(new LocMsg(Messages.UNEXPECTED_EXCEPTION, e1));
		}
	}

	private Double geoScaleFromPixelSpan(Integer pixelSpan) {
		Double geoScale = null;
		if ( ( pixelSpan != null) && (pixelSpan.intValue() > 0)) {
			Double coordinateRange = getCoordinateRange();
			if (coordinateRange != null && coordinateRange > 0.0) {
				final double logS = Math.log10(pixelSpan/coordinateRange);
				final double p  = Math.floor(logS);
				final double f = logS - p;
				double m = 10.0;
				if ( f < (Math.log10(2.0)/2.0)) {
					m = 1.0;
				} else if (f <= ((Math.log10(2.0) + Math.log10(5.0))/2.0)) {
					m = 2.0;
				} else {
					if (f <= ((Math.log10(5.0) + 1.0)/2.0)) {
						m = 5.0;
					} else {
						m = 10.0;
					}
				}
				
				if (p < 0.0) {
					final double d = -p;
					geoScale = m/Math.pow(10.0, d);
				} else {
					geoScale = Math.pow(10.0, p) * m;
				}
				
				if (log.isEnabledFor(Level.WARN)) {
					log.warn("Computed p, m, geoScale: " + Double.toString(p) + ", " + Double.toString(m) + ", " + geoScale);
				}
			} else {
				if(log.isEnabledFor(Level.WARN)){
					log.warn("JsonWriter will not do reduction because coordinate range is not available.");
				}
			}
		}
		return geoScale;
	}
	
	private Double reciprocalOfGeoScale(Double geoScale) {
		if (geoScale != null && 0.<geoScale && geoScale<1.) {
			final double inv = 1.0/geoScale.doubleValue();
			final double roundedInv = Math.round(inv);
			if ( roundedInv != 0.0 && Math.abs(( geoScale - 1.0/roundedInv)/geoScale) < 1.0E-5) {
				return roundedInv;
			}
		}
		return null;
	}

	private Double getCoordinateRange(){
		if(dataModel == null){
			throw new ComponentException(new LocMsg(Messages.INVALID_INPUT_DATA_MODEL));
		}
		int fieldsNumber = dataModel.getFields().getNumberOfFields();
		for(int index = 0; index < fieldsNumber; index++){
			Field field = dataModel.getFields().getField(index);
			if(field.getStructure() == Structure.LIST){
				BaseFieldContent baseFieldConent = field.getBaseFieldContent();
				if(baseFieldConent != null && baseFieldConent.getGeoElement() != null){
					GeoElement geoElement = baseFieldConent.getGeoElement();
					GeoEnvelope geoEnvelope = geoElement.getEnvelope();
					if (geoEnvelope != null) {
						Double xMin = geoEnvelope.getLeftUpperX();
						Double xMax = geoEnvelope.getRightLowerX();
						Double yMin = geoEnvelope.getLeftUpperY();
						Double yMax = geoEnvelope.getRightLowerY();
						Double coordinateRange = Math.max(xMax.doubleValue() - xMin.doubleValue(), yMax.doubleValue() - yMin.doubleValue());
						return coordinateRange;
					} else {
						isReduce = false;
						if (log.isEnabledFor(Level.WARN)) {
							log.warn("There is no GeoEnvelope info in the Data Model, so can not do Geo Json data reduction!");
						}						
					}

				} else {
					isReduce = false;
					if (log.isEnabledFor(Level.WARN)) {
						log.warn("There is no GeoEnvelope info in the Data Model, so can not do Geo Json data reduction!");
					}
				}
			}
		}
		return null;
	}
	
	public void compute(){
		try {
			if(dataModel == null){
				throw new ComponentException(new LocMsg(Messages.INVALID_INPUT_DATA_MODEL));
			}
			// begin to write to file
			if(format == JsonFormat.Enclosed){
				serializeEnclosedJson();
			} else if(format == JsonFormat.Unenclosed){
				serializeUnenclosedJson();
			}
			else if(format == JsonFormat.GeoJson){
				serializedGeoJson();
			}
		} finally{
			release();
		}
	}
	

	private void serializeEnclosedJson() {
		if(fsOutput != null){
			fsOutput.openObject();
			fsOutput.field("features").openArray();
			while(recordTraversable.hasNext() && !isCanceled){
				Record record = recordTraversable.next();
				if(dataModel.getFields().getNumberOfFields() != record.getNumFields()){
					throw new ComponentException(new LocMsg(Messages.INVALID_INPUT_RECORD));
				}
				generateJsonObject(record);
			}
			
			fsOutput.closeArray();
			fsOutput.closeObject();
		}else {
			throw new ComponentException(new LocMsg(Messages.COULD_NOT_SERIALIZATION));
		}
	}
	
	private void serializeUnenclosedJson() {		
		while(recordTraversable.hasNext() && !isCanceled){
			Record record = recordTraversable.next();
			if(dataModel.getFields().getNumberOfFields() != record.getNumFields()){
				throw new ComponentException(new LocMsg(Messages.INVALID_INPUT_RECORD));
			}
			
			if(fsOutput != null){
				generateJsonObject(record);
			} else{
				throw new ComponentException(new LocMsg(Messages.COULD_NOT_SERIALIZATION));
			}
		}	
	}
	
	private void serializedGeoJson(){
		if(fsOutput != null){
			if (!metaData.isEmpty() && metaData.containsKey("resourceId") && metaData.containsKey("key") ){
				fsOutput.openObject();
				fsOutput.field("id", metaData.get("resourceId"));
				fsOutput.field("source").openObject();
				fsOutput.field("type", GEOJSON_FORMAT);
				fsOutput.field("key", metaData.get("key"));
				fsOutput.field("value");
				generateOriginalGeoJson();
				fsOutput.closeObject();
				fsOutput.closeObject();
			} else {
				generateOriginalGeoJson();
			}
		} else {
			throw new ComponentException(new LocMsg(Messages.COULD_NOT_SERIALIZATION));
		}
	}
	
	private void generateOriginalGeoJson(){
		fsOutput.openObject();
		fsOutput.field("type","FeatureCollection");
		fsOutput.field("features").openArray();
		while(recordTraversable.hasNext() && !isCanceled){
			Record record = recordTraversable.next();
			generateGeoJsonOjbect(record);
		}
		fsOutput.closeArray();
		fsOutput.closeObject();
	}

	private void generateGeoJsonOjbect(Record record)  {
		if(dataModel.getFields().getNumberOfFields() != record.getNumFields()){
			throw new ComponentException(new LocMsg(Messages.INVALID_INPUT_RECORD));
		}
		JSONObject properties = new JSONObject();
		boolean isSerializeProps = true;
		boolean hasGeometryData = false;
		// enumerate over each field
		for(int idx = 0; idx<record.getNumFields();idx++){
			DataVal value = record.getField(idx);
			Field dmField = dataModel.getFields().getField(idx);
			if(dmField.getStructure() == Structure.PRIMITIVE){
				properties.put(dmField.getName(), writePrimitive(dmField.getStorage(), value, false));
			} else{
				if(dmField.getBaseFieldContent() == null || dmField.getBaseFieldContent().getGeoElement() == null){
					throw new  ComponentException(new LocMsg(Messages.COULD_SUPPORT_TO_GENERATE_JSON));
				}else{
					hasGeometryData = true;
					GeoElement geoElement = dmField.getBaseFieldContent().getGeoElement();
					boolean isCoordinate3D = geoElement.getCoordinates().equals(3);
					switch (geoElement.getType()){
					case POINT:
						if(value != null && !value.isNull()){
							ListVal point = (ListVal)value;
							pV.clear();
							pV.add(writePrimitive(dmField.getStorage(), point.getElement(0), false));
							pV.add(writePrimitive(dmField.getStorage(), point.getElement(1), false));
							if(isCoordinate3D){
								pV.add(writePrimitive(dmField.getStorage(), point.getElement(2), false));
							}
							if (isValidPoint()) {
								serializeFeatureItemPrefix();
								fsOutput.field("type", "Point");
								fsOutput.field("coordinates").openArray();
								for (Object p : pV) {
									fsOutput.value(p);
								}
								fsOutput.closeArray();
								serializeGeometrySuffix();
							} else {
								isSerializeProps = false;
							}
							pV.clear();	
						} else{
							isSerializeProps = false;
						}
						break;
					
					case MULTIPOINT:
						if(value != null && !value.isNull()){
							if (isInvalidGeometryListVal(dmField.getStorage(), value)) {
								ListVal multipoint = (ListVal)value;
								serializeFeatureItemPrefix();
								fsOutput.field("type", "MultiPoint");
								fsOutput.field("coordinates");
								parseGeometryListVal(dmField.getStorage(), multipoint, isReduce && isReduceGeometryValid(dmField.getStorage(), multipoint, geoElement.getType()));
								serializeGeometrySuffix();
							} else{
								isSerializeProps = false;
							}
						} else{
							isSerializeProps = false;
						}
						break;
					case POLYGON:
					case MULTIPOLYGON:
						if(value != null && !value.isNull()){
							if (isInvalidGeometryListVal(dmField.getStorage(), value)) {
								ListVal polygon = (ListVal)value;
								serializeFeatureItemPrefix();
								if(geoElement.getType() == GeometryType.MULTIPOLYGON) {
									fsOutput.field("type", "MultiPolygon");
								} else {
									fsOutput.field("type", "Polygon");
								}
								fsOutput.field("coordinates").openArray();
								parseGeometryListVal(dmField.getStorage(), polygon, isReduce && isReduceGeometryValid(dmField.getStorage(), polygon, geoElement.getType()));
								fsOutput.closeArray();
								serializeGeometrySuffix();
							} else{
								isSerializeProps = false;
							}
						} else{
							isSerializeProps = false;
						}
						break;

					case LINESTRING:
						if(value != null && !value.isNull()){
							if (isInvalidGeometryListVal(dmField.getStorage(), value)) {
								ListVal line = (ListVal)value;
								serializeFeatureItemPrefix();
								fsOutput.field("type", "LineString");
								fsOutput.field("coordinates");
								parseGeometryListVal(dmField.getStorage(), line, isReduce && isReduceGeometryValid(dmField.getStorage(), line, geoElement.getType()));
								serializeGeometrySuffix();
							} else{
								isSerializeProps = false;
							}
						} else{
							isSerializeProps = false;
						}
						break;
					case MULTILINESTRING:
						if(value != null && !value.isNull()){
							if (isInvalidGeometryListVal(dmField.getStorage(), value)) {
								ListVal polyline = (ListVal)value;
								serializeFeatureItemPrefix();
								fsOutput.field("type", "MultiLineString");
								fsOutput.field("coordinates");
								parseGeometryListVal(dmField.getStorage(), polyline, isReduce && isReduceGeometryValid(dmField.getStorage(), polyline, geoElement.getType()));
								serializeGeometrySuffix();
							} else{
								isSerializeProps = false;
							}
						} else{
							isSerializeProps = false;
						}
						break;	
					default:
						break;
					}	
				}
			}
		}
		
		if(isSerializeProps && hasGeometryData){
			fsOutput.field("properties",properties);
			fsOutput.closeObject();
		}
	}
	
	private void generateJsonObject(Record record) {
		fsOutput.openObject();
		JSONObject attributes = new JSONObject();
		fsOutput.field("geometry").openObject();
		// enumerate over each field
		for(int idx = 0; idx<record.getNumFields();idx++){
			DataVal value = record.getField(idx);
			Field dmField = dataModel.getFields().getField(idx);
			if(dmField.getStructure() == Structure.PRIMITIVE){
				attributes.put(dmField.getName(), writePrimitive(dmField.getStorage(), value, false));
			} else{
				if(dmField.getBaseFieldContent() == null || dmField.getBaseFieldContent().getGeoElement() == null ){
					throw new  ComponentException(new LocMsg(Messages.COULD_SUPPORT_TO_GENERATE_JSON));
				}else{
					GeoElement geoElement = dmField.getBaseFieldContent().getGeoElement();
					boolean isCoordinate3D = geoElement.getCoordinates().equals(3);
					switch (geoElement.getType()){
					case POINT:
						if(value != null && !value.isNull()){
							ListVal point = (ListVal)value;
							Object pX = writePrimitive(dmField.getStorage(), point.getElement(0), false);
							Object pY = writePrimitive(dmField.getStorage(), point.getElement(1), false);
							if (pX != null && pY != null) {
								if(isCoordinate3D){
									Object pZ = writePrimitive(dmField.getStorage(), point.getElement(2), false);
									if (pZ != null) {
										fsOutput.field("x", pX);
										fsOutput.field("y", pY);
										fsOutput.field("z", pZ);
									}
								} else{
									fsOutput.field("x", pX);
									fsOutput.field("y", pY);
								}
							}
						}
						break;
					
					case MULTIPOINT:
						if(value != null && !value.isNull()){
							// open the point array
							fsOutput.field("points");
							ListVal multipoint = (ListVal)value;
							parseGeometryListVal(dmField.getStorage(), multipoint, false);
						}
						break;
					case POLYGON:
					case MULTIPOLYGON:
						if(value != null && !value.isNull()){
							// open the point array
							fsOutput.field("rings");
							ListVal polygon = (ListVal)value;
							parseGeometryListVal(dmField.getStorage(), polygon, false);
						}
						break;
					case LINESTRING:
					case MULTILINESTRING:
						if(value != null && !value.isNull()){
							// open the point array
							fsOutput.field("paths");
							ListVal polyline = (ListVal)value;
							parseGeometryListVal(dmField.getStorage(), polyline, false);
						}
						break;
					default:
						break;
					}	
				}
			}
		}
		
		fsOutput.closeObject();
		fsOutput.field("attributes", attributes.toString());
		// close
		fsOutput.closeObject();
	}
	
	private boolean isValidPoint() {
		boolean isValid = true;
		for (Object p:pV) {
			if (!((p != null) && ((p instanceof Long) || ((p instanceof Double) && !((Double)p).isNaN() && !((Double)p).isInfinite())))) {
				isValid = false;
				break;
			}
		}
		return isValid;
	}
		
	private boolean isInvalidGeometryListVal(Storage storage, DataVal geometryVal) {
		boolean result = true;
		Iterator<DataVal> it = ((ListVal)geometryVal).iterator();
		while(it.hasNext()){
			DataVal item = it.next();
			if(item.getDataType() == DataVal.DataType.LIST){
				ListVal listVal = (ListVal)item;
				if(listVal.getSubDataType() == DataVal.DataType.LIST){
					result = isInvalidGeometryListVal(storage, listVal);
				}  else {
					Iterator<DataVal> primIt = listVal.iterator();
					pV.clear();
					while(primIt.hasNext()){
						DataVal primItem = primIt.next();
						pV.add(writePrimitive(storage, primItem, false));
					}					
					if (!isValidPoint()) {
						result = false;
					}
					pV.clear();					
				}
			}
			
			if (!result) {
				break;
			}
		}				
		
		return result;
	}
	
	private boolean isReduceGeometryValid(Storage storage, ListVal geometryVal, GeometryType geometryType) {
		boolean isValid = true;
		boolean isSubPath = true;
		
		boolean isFirst = true;
		int pC = 0;
		
		Iterator<DataVal> it = geometryVal.iterator();
		Object[] objectCache = new Object[2];
		Object[] startPoint = new Object[2];
		Object[] endPoint = new Object[2];
		while(it.hasNext()){
			DataVal item = it.next();
			if(item.getDataType() == DataVal.DataType.LIST){
				ListVal listVal = (ListVal)item;
				if(listVal.getSubDataType() == DataVal.DataType.LIST){
					isSubPath = false;
					isValid = isReduceGeometryValid(storage, listVal, geometryType);
				}  else {
					Iterator<DataVal> primIt = listVal.iterator();
					int index = 0;
					Object[] reductionValue = new Object[2];
					while(primIt.hasNext()){
						DataVal primItem = primIt.next();
						reductionValue[index++] = writePrimitive(storage,primItem, true);
					}
					
					boolean isConsecutiveValueSame = true;
					for(int i = 0 ; i < objectCache.length ; i++){
						isConsecutiveValueSame = isConsecutiveValueSame && isEqualFloatValue(objectCache[i],reductionValue[i]);
					}
					
					if(!isConsecutiveValueSame){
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
								if (isFirst) {
									startPoint[0] = reductionValue[0];
									startPoint[1] = reductionValue[1];
									isFirst = false;
								} else {
									endPoint[0] = reductionValue[0];
									endPoint[1] = reductionValue[1];
								}
								break;
							default:
								break;
						}
						objectCache[0] = reductionValue[0];
						objectCache[1] = reductionValue[1];			
					} 
				}
			}
			
			if (!isValid) {
				break;
			}
		}
		// for points, line, do the general check
		if (isValid && isSubPath) {
			switch (geometryType) {
				case POINT:
				case MULTIPOINT:
				case LINESTRING:
				case MULTILINESTRING:
					isValid = (pC > 1);
					break;
				case POLYGON:
				case MULTIPOLYGON:
					isValid = (pC > 1);
					if (isValid) {
						isValid = isEqualFloatValue(startPoint[0], endPoint[0]) && isEqualFloatValue(startPoint[1], endPoint[1]);
					} 
					break;
				default:
					break;
			}
		}
		return isValid;
	}
	
	private void parseGeometryListVal(Storage storage, ListVal geometryVal, boolean needReduce){
		fsOutput.openArray();
		Object[] objectCache = new Object[2];
		Iterator<DataVal> it = geometryVal.iterator();
		while(it.hasNext()){
			DataVal item = it.next();
			if(item.getDataType() == DataVal.DataType.LIST){
				ListVal listVal = (ListVal)item;
				if(listVal.getSubDataType() == DataVal.DataType.LIST){
					parseGeometryListVal(storage, listVal, needReduce);
				}  else {
					Iterator<DataVal> primIt = listVal.iterator();
					int index = 0;
					Object[] reductionValue = new Object[2];
					while(primIt.hasNext()){
						DataVal primItem = primIt.next();
						reductionValue[index++] = writePrimitive(storage,primItem, needReduce); 
					}
					if(needReduce){
						boolean isConsecutiveValueSame = true;
						for(int i = 0 ; i < objectCache.length ; i++){
							isConsecutiveValueSame = isConsecutiveValueSame && isEqualFloatValue(objectCache[i],reductionValue[i]);
						}
						
						if(!isConsecutiveValueSame){
							fsOutput.openArray();
							for(int i = 0 ;i <objectCache.length;i++){
								fsOutput.value(reductionValue[i]);
								objectCache[i] = reductionValue[i];
							}
							fsOutput.closeArray();	
						} 
					} else {
						fsOutput.openArray();
						for(int i = 0 ;i <objectCache.length;i++){
							fsOutput.value(reductionValue[i]);
						}	
						fsOutput.closeArray();	
					}
				}
			}
		}
		
		fsOutput.closeArray();
	}
	
	private boolean isEqualFloatValue(Object value1, Object value2){
		if(value1 != null && value2!= null){
			return ((Double)value1).compareTo((Double)value2) == 0;
		}else{
			return false;
		}
	}
	
	private void serializeFeatureItemPrefix(){
		fsOutput.openObject();
		fsOutput.field("type", "Feature");
		fsOutput.field("geometry").openObject();	
	}
	
	private void serializeGeometrySuffix(){
		fsOutput.closeObject();
	}
	
	private Object writePrimitive(Storage storage, DataVal value, boolean needReduce){
		Object convertVal = null;
		switch (storage) {
		case REAL:
			RealVal realVal = (RealVal) value;
			if (!realVal.isNull()) {
				if (needReduce) {
					if (reciprocalGeoScale != null) {
						convertVal = (Math.round(Double.valueOf(realVal.getVal()).doubleValue() / reciprocalGeoScale.doubleValue())*reciprocalGeoScale);
					} else {
						convertVal = (Math.round(Double.valueOf(realVal.getVal()).doubleValue() * geoScale.doubleValue())/geoScale.doubleValue());
					}						
				} else {
					convertVal = realVal.getVal();
				}

			} else {
				convertVal = null;
			}

			break;
		case DATE:
			RealVal dateVal = (RealVal) value;
			if (!dateVal.isNull()) {
				convertVal = DateTimeHelper.getInstance().cfToDate(dateVal.getVal());
			} else {
				convertVal = null;
			}
			break;
		case INT:
			IntVal intVal = (IntVal) value;
			if (!intVal.isNull()) {
				convertVal = intVal.getVal();
			} else {
				convertVal = null;
			}
			break;
		case STRING:
			StringVal strVal = (StringVal)value;
			if (!strVal.isNull()) {
				convertVal = strVal.getVal();
			} else {
				convertVal = null;
			}

			break;
		case TIME:
			RealVal timeVal = (RealVal) value;
			if (!timeVal.isNull()) {
				convertVal = DateTimeHelper.getInstance().cfToTime(timeVal.getVal());
			} else {
				convertVal = null;
			}
			break;
		case TIMESTAMP:
			RealVal timestampVal = (RealVal) value;
			if (!timestampVal.isNull()) {
				convertVal = DateTimeHelper.getInstance().cfToTimestamp(timestampVal.getVal());
			} else {
				convertVal = null;
			}
			break;
		case UNKNOWN:
			convertVal = null;
			break;
		default:
			throw new ComponentException(new LocMsg(Messages.OPERATION_NOT_SUPPORTED));
		}
		return convertVal;
	}
	
	public void cancel() {
		isCanceled = true;
	}

	public void release() {
		if(output != null) {
			IOUtils.close(new Closeable[]{output});
		}
	} 

	public float getProgress() {
		return progress == null ? 0 : progress.getProgress();
	}


}
