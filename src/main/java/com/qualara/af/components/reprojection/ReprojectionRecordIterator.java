package com.qualara.af.components.reprojection;

import com.qualara.af.components.reprojection.i18n.Messages;
import com.qualara.af.components.reprojection.util.ReprojectionPlan;
import com.qualara.analyticframework.api.exceptions.ComponentException;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.commons.AFUtils;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.GeoElement;
import com.qualara.datamodel.Structure;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.DataVal.DataType;
import com.qualara.datarecord.IntVal;
import com.qualara.datarecord.ListVal;
import com.qualara.datarecord.RealVal;
import com.qualara.datarecord.Record;
import com.qualara.utilities.i18n.LocMsg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ReprojectionRecordIterator implements RecordIterator {
	
	
	private static final Logger logger = Logger.getLogger(ReprojectionRecordIterator.class);
	
	/**
	 * The input record iterator
	 */
	protected RecordIterator inputRecordIt;
	/**
	 * Count of fields
	 */
	private final int numOfFields;
	/**
	 * The dataModel
	 */
	private final DataModel dataModel;
	/**
	 * The context that includes the tranformations for each geometry field
	 */
	private Map<String, ReprojectionPlan> context;
	/**
	 * Replace all the geometry columns
	 */
	private Boolean isReprojectionAll = null;
	
	public ReprojectionRecordIterator(RecordIterator recordIterator, Boolean isReprojectionAll, Map<String, ReprojectionPlan> context, DataModel dataModel){
		this.inputRecordIt = recordIterator;
		this.dataModel = dataModel;
		this.numOfFields = this.dataModel.getFields().getNumberOfFields();
		this.context = context;
		this.isReprojectionAll = isReprojectionAll;
	}
		
	public boolean hasNext() {
		return inputRecordIt.hasNext();
	}

	public Record next() {
		final Record currentRecord = inputRecordIt.next();
		final Record newRecord = new Record() {
			
			public int getNumFields() {
				return numOfFields;
			}
			
			public DataVal getField(int pos){
				
				Field field = dataModel.getFields().getField(pos);
				//in order to reduce performance loss, only support data value for geometry type
				if(field.getStructure() == Structure.PRIMITIVE) {
					//primitive data is no need to process
					return currentRecord.getField(pos);
				}else if(field.getBaseFieldContent() == null || field.getBaseFieldContent().getGeoElement() == null ||
						 (isReprojectionAll && (context.get("_REPLACE_ALL_") == null || !context.get("_REPLACE_ALL_").isInitialization())) ||
						 (!isReprojectionAll && (context.get(field.getName()) == null || !context.get(field.getName()).isInitialization()))) {
					//data element is null, or data doesn't have geometry information, or data doesn't generate reprojection plan
					return currentRecord.getField(pos);
				} else {
					DataVal dataVal = null;
					GeoElement geoElement = field.getBaseFieldContent().getGeoElement();
					DataVal originVal = currentRecord.getField(pos);
					switch (geoElement.getType()) {
						case POINT:
							dataVal = convertPointType(originVal, isReprojectionAll ? "_REPLACE_ALL_" : field.getName());
							break;
						case LINESTRING:
						case MULTIPOINT:
						case POLYGON:
							dataVal = convertMultiPointType(originVal, isReprojectionAll ? "_REPLACE_ALL_" : field.getName());
							break;
						case MULTILINESTRING:
						case MULTIPOLYGON:
							dataVal = convertMultiPathType(originVal, isReprojectionAll ? "_REPLACE_ALL_" : field.getName());
							break;
						default:
							throw new ComponentException(new LocMsg(Messages.DO_NOT_SUPPORT_GEOMETRY_TYPE, geoElement.getType()));
					}
					return dataVal;
				}
			}
		};
		return AFUtils.toKeyedRecord(currentRecord, newRecord);
	}
	
	/**
	 * Convert point type of geometry(include x, y)
	 *
	 * The point geometry format is:
	 * [X, Y]
	 *
	 * @param originVal Datavalue of corresponding field
	 * @param fieldName The key of the reprojection plan in the context
	 * @return the reprojected value
	 */
	private DataVal convertPointType(final DataVal originVal, final String fieldName) {
		DataVal result = null;
		ListVal value = (ListVal) originVal;
		DataType type = value.getPrimitiveType();
		if (type == DataType.REAL || type == DataType.INT) {
			if (value.getElement(0).isNull() || value.getElement(1).isNull()) {
				// Skip this method if it involves null coordinates
				result = ListVal.makeNull();
			} else {
				double[][] coords = new double[1][2];
				coords[0][0] = type == DataType.REAL? ((RealVal) value.getElement(0)).getVal() : ((IntVal) value.getElement(0)).getVal();
				coords[0][1] = type == DataType.REAL? ((RealVal) value.getElement(1)).getVal() : ((IntVal) value.getElement(1)).getVal();
				coords = context.get(fieldName).execute(coords);
				List<DataVal> point = new ArrayList<DataVal>();
				for (double[] item : coords) {
					if (Double.isInfinite(item[0]) || Double.isNaN(item[0]) || Double.isInfinite(item[1]) || Double.isNaN(item[1])) {
						throw new ComponentException(new LocMsg(Messages.GENERATE_INVALID_COORDINATE));
					}
					point.add(new RealVal(item[0]));
					point.add(new RealVal(item[1]));
				}
				result = point.size() == 0? ListVal.makeNull() : new ListVal(DataType.REAL, DataType.REAL, point);
			}
		} else {
			result = originVal;
		}
		return result;
	}
	
	/**
	 * Convert points list geometry(include x, y)
	 *
	 * The multipoint geometry format is:
	 * [ [startX1, startY1], [startX2, startY2], ... ]
	 *
	 * @param originVal Datavalue of corresponding field
	 * @param fieldName The key of the reprojection plan in the context
	 * @return the reprojected value
	 */
	private DataVal convertMultiPointType(final DataVal originVal, final String fieldName) {
		DataVal result = null;
		ListVal value = (ListVal) originVal;
		DataType type = value.getPrimitiveType();
		if (type == DataType.REAL || type == DataType.INT) {
			List<double[]> coordsIn = new ArrayList<double[]>();
			Iterator<DataVal> it = value.iterator();
			while (it.hasNext()) {
				DataVal item = it.next();
				if (item.getDataType() != DataType.LIST) {
					throw new ComponentException(new LocMsg(Messages.INVALID_INPUT_DATA));
				}
				
				ListVal point = (ListVal) item;
				if (point.getElement(0).isNull() || point.getElement(1).isNull()) {
					// Skip this method if it involves null coordinates
					coordsIn.clear();
					break;
				}
				double[] p = new double[2];
				p[0] = type == DataType.REAL? ((RealVal) point.getElement(0)).getVal() : ((IntVal) point.getElement(0)).getVal();
				p[1] = type == DataType.REAL? ((RealVal) point.getElement(1)).getVal() : ((IntVal) point.getElement(1)).getVal();
				coordsIn.add(p);
			}
			
			if (coordsIn.size() == 0) {
				// Return null if there are no points or any point has null coordinates
				result = ListVal.makeNull();
			} else {
				double[][] coords = context.get(fieldName).execute(coordsIn.toArray(new double[0][0]));
				if (coords.length == 0) {
					result = ListVal.makeNull();
				} else {
					List<DataVal> pointsList = new ArrayList<DataVal>();
					for (int idx = 0; idx < coords.length; idx++) {
						List<DataVal> pList = new ArrayList<DataVal>();
						double[] p = coords[idx];
						if (Double.isInfinite(p[0]) || Double.isNaN(p[0]) || Double.isInfinite(p[1]) || Double.isNaN(p[1])) {
							throw new ComponentException(new LocMsg(Messages.GENERATE_INVALID_COORDINATE));
						}
						pList.add(new RealVal(p[0]));
						pList.add(new RealVal(p[1]));
						pointsList.add(new ListVal(DataType.REAL, DataType.REAL, pList));
					}
					result = pointsList.size() == 0? ListVal.makeNull() : new ListVal(DataType.LIST, DataType.REAL, pointsList);
				}
			}
		} else {
			result = originVal;
		}
		return result;
	}
	
	/**
	 * Convert paths list geometry(include x, y)
	 * 
	 * For example,
	 * <p>{ {x1, y1}, {x2, y2}...{xn, yn} }</p>
	 * <p>{ {x1, y1}, {x2, y2}...{xn, yn} }</p>
	 * <p>{ {x1, y1}, {x2, y2}...{xn, yn} }</p>
	 * <p>...</p>
	 *
	 * The multipath geometry format is:
	 * [ [[startX1, startY1], [endX1, endY1]], [[startX2, startY2], [endX2, endY2]], ... ]
	 *
	 * @param originVal Datavalue of corresponding field
	 * @param fieldName The key of the reprojection plan in the context
	 * @return the reprojected value
	 */
	private DataVal convertMultiPathType(final DataVal originVal, final String fieldName) {
		DataVal result = null;	
		ListVal value = (ListVal) originVal;
		DataType type = value.getPrimitiveType();
		if (type == DataType.REAL || type == DataType.INT) {
			List<DataVal> polyList = new ArrayList<DataVal>();
			Iterator<DataVal> it = value.iterator();
			
			while (it.hasNext()) {
				DataVal item = it.next();
				if (item.getDataType() != DataType.LIST) {
					throw new ComponentException(new LocMsg(Messages.INVALID_INPUT_DATA));
				}
				
				List<double[]> coordsIn = new ArrayList<double[]>();
				ListVal ring = (ListVal) item;
				Iterator<DataVal> pointList = ring.iterator();
				while (pointList.hasNext()) {
					DataVal tmp = pointList.next();
					if (tmp.getDataType() != DataType.LIST) {
						throw new ComponentException(new LocMsg(Messages.INVALID_INPUT_DATA));
					}
					
					ListVal point = (ListVal) tmp;
					if (point.getElement(0).isNull() || point.getElement(1).isNull()) {
						// Skip this path if it involves null coordinates
						coordsIn.clear();
						break;
					}
					double[] p = new double[2];
					p[0] = type == DataType.REAL? ((RealVal) point.getElement(0)).getVal() : ((IntVal) point.getElement(0)).getVal();
					p[1] = type == DataType.REAL? ((RealVal) point.getElement(1)).getVal() : ((IntVal) point.getElement(1)).getVal();
					coordsIn.add(p);
				}
				
				if (coordsIn.size() == 0) {
					// Skip this polygon if it contains any invalid ring
					polyList.clear();
					break;
				}
				
				double[][] coords = context.get(fieldName).execute(coordsIn.toArray(new double[0][0]));
				List<DataVal> pathList = new ArrayList<DataVal>();
				for (int idx = 0; idx < coords.length; idx++) {
					List<DataVal> pList = new ArrayList<DataVal>();
					double[] p = coords[idx];
					if (Double.isInfinite(p[0]) || Double.isNaN(p[0]) || Double.isInfinite(p[1]) || Double.isNaN(p[1])) {
						throw new ComponentException(new LocMsg(Messages.GENERATE_INVALID_COORDINATE));
					}
					pList.add(new RealVal(p[0]));
					pList.add(new RealVal(p[1]));
					pathList.add(new ListVal(DataType.REAL, DataType.REAL, pList));
				}
				if (pathList.size() != 0) {
					polyList.add(new ListVal(DataType.LIST, DataType.REAL, pathList));
				}
			}
			
			if (polyList.size() == 0) {
				result = ListVal.makeNull();
			} else {
				result = new ListVal(DataType.LIST, DataType.REAL, polyList);
			}
		} else {
			result = originVal;
		}
		return result;
	}

	@Override
	public float getProgress() {
		// Return the progress of the input
		return inputRecordIt.getProgress();
	}
	
}
