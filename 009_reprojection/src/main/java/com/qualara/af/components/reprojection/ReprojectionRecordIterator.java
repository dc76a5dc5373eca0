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
    private Boolean isReprojectionAll;


    public ReprojectionRecordIterator(RecordIterator recordIterator, Boolean isReprojectionAll, Map<String, ReprojectionPlan> context, DataModel dataModel) {
        this.inputRecordIt = recordIterator;
        this.dataModel = dataModel;
        this.numOfFields = dataModel.getFields().getNumberOfFields();
        this.context = context;
        this.isReprojectionAll = isReprojectionAll;
    }

    @Override
    public boolean hasNext() {
        return inputRecordIt.hasNext();
    }

    @Override
    public Record next() {
        Record currentRecord = inputRecordIt.next();
        Record newRecord = new Record(){

            @Override
            public int getNumFields() {
                return numOfFields;
            }

            @Override
            public DataVal getField(int pos) {
                final Field field = dataModel.getFields().getField(pos);
                //in order to reduce performance loss, only support data value for geometry type
                if (field.getStructure() == Structure.PRIMITIVE){
                    return currentRecord.getField(pos);
                }else if (field.getBaseFieldContent() == null || field.getBaseFieldContent().getGeoElement() == null ||
                        (isReprojectionAll == true && (context.get("_REPLACE_ALL_") == null || context.get("_REPLACE_ALL_").isInitialization() == false)) ||
                        (isReprojectionAll == false && (context.get(field.getName()) == null || context.get(field.getName()).isInitialization() == false))) {
                    return currentRecord.getField(pos);
                }

                DataVal dataVal = null;
                GeoElement geoElement = field.getBaseFieldContent().getGeoElement();
                DataVal originVal = currentRecord.getField(pos);
                switch (geoElement.getType()){
                    case POINT:
                        dataVal = convertPointType(originVal, isReprojectionAll ? "_REPLACE_ALL_" : field.getName());
                        break;
                    case MULTIPOINT:
                    case LINESTRING:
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
        };
        return AFUtils.toKeyedRecord(currentRecord, newRecord);
    }

    /**
     * Reprojects a multipath geometry
     * <p/>
     * The multipath geometry format is:
     * [ [[startX1, startY1], [endX1, endY1]], [[startX2, startY2], [endX2, endY2]], ... ]
     *
     * @param originVal Datavalue of corresponding field
     * @param fieldName The key of the reprojection plan in the context
     * @return the reprojected value
     */
    private DataVal convertMultiPathType(DataVal originVal, String fieldName) {
        DataVal result = null;
        ListVal value = (ListVal) originVal;
        DataVal.DataType type = value.getPrimitiveType();
        if (type == DataVal.DataType.REAL) {
            List<DataVal> polyList = new ArrayList<>();
            for (Iterator<DataVal> it = value.iterator(); it.hasNext();) {
                DataVal item = it.next();
                if (item.getDataType() == DataVal.DataType.LIST) {
                    List<double[]> coordsIn = new ArrayList<>();
                    ListVal ring = (ListVal) item;
                    for (Iterator<DataVal> pointList = ring.iterator(); pointList.hasNext();) {
                        DataVal tmp = pointList.next();
                        if (tmp.getDataType() == DataVal.DataType.LIST) {
                            ListVal point = (ListVal) tmp;
                            if (((RealVal) point.getElement(0)).isNull() || ((RealVal) point.getElement(1)).isNull()) {
                                // Skip this path if it involves null coordinates
                                coordsIn.clear();
                                break;
                            } else {
                                double[] p = new double[2];
                                p[0] = ((RealVal) point.getElement(0)).getVal();
                                p[1] = ((RealVal) point.getElement(1)).getVal();
                                coordsIn.add(p);
                            }
                        } else {
                            throw new ComponentException(new LocMsg(Messages.INVALID_INPUT_DATA));
                        }
                    }

                    if (coordsIn.size() == 0) {
                        // Skip this polygon if it contains any invalid ring
                        polyList.clear();
                        break;
                    }

                    double[][] coords = context.get(fieldName).execute(coordsIn.toArray(new double[0][0]));
                    List<DataVal> pathList = new ArrayList<>();
                    for (int idx = 0; idx < coords.length; idx++) {
                        List<DataVal> pList = new ArrayList<>();
                        double[] p = coords[idx];

                        if (Double.isInfinite(p[0]) || Double.isNaN(p[0]) || Double.isInfinite(p[1]) || Double.isNaN(p[1])) {
                            throw new ComponentException(new LocMsg(Messages.GENERATE_INVALID_COORDINATE));
                        }
                        pList.add(new RealVal(p[0]));
                        pList.add(new RealVal(p[1]));
                        pathList.add(new ListVal(DataVal.DataType.REAL, DataVal.DataType.REAL, pList));
                    }
                    if (pathList.size() != 0){
                        polyList.add(new ListVal(DataVal.DataType.LIST, DataVal.DataType.REAL, pathList));
                    }
                } else {
                    throw new ComponentException(new LocMsg(Messages.INVALID_INPUT_DATA));
                }
            }

            if (polyList.size() == 0){
                return ListVal.makeNull();
            }
            result = new ListVal(DataVal.DataType.LIST, DataVal.DataType.REAL, polyList);
        } else {
            result = originVal;
        }
        return result;
    }

    /**
     * Reprojects a multipoint geometry
     *
     * The multipoint geometry format is:
     * [ [startX1, startY1], [startX2, startY2], ... ]
     *
     * @param originVal Datavalue of corresponding field
     * @param fieldName The key of the reprojection plan in the context
     * @return the reprojected value
     */
    private DataVal convertMultiPointType(DataVal originVal, String fieldName) {
        DataVal result = null;
        ListVal value = (ListVal) originVal;
        DataVal.DataType type = value.getPrimitiveType();
        if (type == DataVal.DataType.REAL) {
            List<double[]> coordsIn = new ArrayList<>();
            for (Iterator<DataVal> it = value.iterator(); it.hasNext();) {
                DataVal item = it.next();
                if (item.getDataType() == DataVal.DataType.LIST) {
                    ListVal pointList = (ListVal) item;
                    if (((RealVal) pointList.getElement(0)).isNull() || ((RealVal) pointList.getElement(1)).isNull()) {
                        // Skip this method if it involves null coordinates
                        coordsIn.clear();
                        break;
                    } else {
                        double[] p = new double[2];
                        p[0] = ((RealVal) pointList.getElement(0)).getVal();
                        p[1] = ((RealVal) pointList.getElement(1)).getVal();
                        coordsIn.add(p);
                    }
                } else {
                    throw new ComponentException(new LocMsg(Messages.INVALID_INPUT_DATA));
                }
            }

            if (coordsIn.size() == 0) {
                // Return null if there are no points or any point has null coordinates
                return ListVal.makeNull();
            }

            double[][] coords = context.get(fieldName).execute(coordsIn.toArray(new double[0][0]));
            if (coords.length == 0) {
                return ListVal.makeNull();
            }
            List<DataVal> pointsList = new ArrayList<>();
            for (int idx = 0; idx < coords.length; idx++) {
                List<DataVal> pList = new ArrayList<>();
                double[] p = coords[idx];
                if (Double.isInfinite(p[0]) || Double.isNaN(p[0]) || Double.isInfinite(p[1]) || Double.isNaN(p[1])) {
                    throw new ComponentException(new LocMsg(Messages.GENERATE_INVALID_COORDINATE));
                }
                pList.add(new RealVal(p[0]));
                pList.add(new RealVal(p[1]));
                pointsList.add(new ListVal(DataVal.DataType.REAL, DataVal.DataType.REAL, pList));
            }

            if (pointsList.size() == 0) {
                return ListVal.makeNull();
            }
            result = new ListVal(DataVal.DataType.LIST, DataVal.DataType.REAL, pointsList);
        } else {
            result = originVal;
        }
        return result;
    }

    /**
     * Reprojects a point geometry
     *
     * The point geometry format is:
     * [X, Y]
     *
     * @param originVal Datavalue of corresponding field
     * @param fieldName The key of the reprojection plan in the context
     * @return the reprojected value
     */
    private DataVal convertPointType(DataVal originVal, String fieldName) {
        DataVal result = null;
        ListVal value = (ListVal) originVal;
        DataVal.DataType type = value.getPrimitiveType();
        if (type == DataVal.DataType.REAL) {
            if (((RealVal) value.getElement(0)).isNull() || ((RealVal) value.getElement(1)).isNull()) {
                // Skip this method if it involves null coordinates
                result = ListVal.makeNull();
            } else {
                double[][] coords = new double[1][2];
                coords[0][0] = ((RealVal) value.getElement(0)).getVal();
                coords[0][1] = ((RealVal) value.getElement(1)).getVal();
                coords = context.get(fieldName).execute(coords);
                List<DataVal> point = new ArrayList<>();
                for(double[] item : coords) {
                    if (Double.isInfinite(item[0]) || Double.isNaN(item[0]) || Double.isInfinite(item[1]) || Double.isNaN(item[1])) {
                        throw new ComponentException(new LocMsg(Messages.GENERATE_INVALID_COORDINATE));
                    }
                    point.add(new RealVal(item[0]));
                    point.add(new RealVal(item[1]));
                }
                result = point.size() == 0 ? ListVal.makeNull() : new ListVal(DataVal.DataType.REAL, DataVal.DataType.REAL, point);
            }
        } else {
            result = originVal;
        }
        return result;
    }

    @Override
    public float getProgress() {
        return inputRecordIt.getProgress();
    }
}
