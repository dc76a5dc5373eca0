// Part of the shapefile and map-service reader stand-ins: their records, geometry values and geo field, by the host's conventions.
package com.qualara.ae.shapefile.parser;

import com.qualara.ae.sharedobjectmodel.services.CoordinateSystemSearchService;
import com.qualara.ae.sharedobjectmodel.services.CoordinateSystemSearchService.CoordinateSearcher;
import com.qualara.ae.sharedobjectmodel.services.CoordinateSystemSearchService.CoordinateSystem;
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
import com.qualara.datarecord.DataVal.DataType;
import com.qualara.datarecord.ListVal;
import com.qualara.datarecord.RealVal;
import com.qualara.datarecord.Record;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.ArrayList;
import java.util.List;

public final class Features {
	/** the name of the geo field that follows the attribute fields */
	public static final String GEOMETRY = "geometry";

	private Features() {
	}

	/** @return the registered catalogue's searcher */
	public static CoordinateSearcher searcher() {
		return ServiceRegistrar.get().getService(CoordinateSystemSearchService.class).getSearcher("coordinateSearch");
	}

	/** @return a record of {@code values} */
	public static Record record(final List<DataVal> values) {
		return new Record() {
			@Override
			public int getNumFields() {
				return values.size();
			}

			@Override
			public DataVal getField(int pos) {
				return values.get(pos);
			}
		};
	}

	/** @return the point {@code [x,y]} or {@code [x,y,z]} */
	public static ListVal point(double... xyz) {
		List<DataVal> c = new ArrayList<DataVal>();
		for (double v : xyz) {
			c.add(new RealVal(v));
		}
		return new ListVal(DataType.REAL, DataType.REAL, c);
	}

	/** @return a list of points, or of lists of points */
	public static ListVal list(List<DataVal> elements) {
		return new ListVal(DataType.LIST, DataType.REAL, elements);
	}

	/** @return a primitive field */
	public static Field field(String name, Storage storage) {
		return new Field.Builder().setName(name).setStorage(storage).setStructure(Structure.PRIMITIVE).build();
	}

	/**
	 * @param cs the coordinate system found, or null: then wkid, csname and isProjected stay null and {@code wkt} is kept
	 * @param box {xmin, ymin, xmax, ymax}, or null for no envelope
	 * @return the data model of {@code attributes} followed by the geo field {@value #GEOMETRY}
	 */
	public static DataModel dataModel(List<Field> attributes, GeometryType type, int coordinates, CoordinateSystem cs, String wkt,
			double[] box) {
		GeoElement.Builder geo = new GeoElement.Builder().setType(type).setCoordinates(coordinates)
				.setWkt(cs != null ? cs.getWellKnowText() : wkt);
		if (cs != null) {
			geo.setWkid(cs.getWellKnowId()).setCsname(cs.getCoordinateName()).setIsProjected(cs.isProjectionSystem());
		}
		if (box != null) {
			geo.setEnvelope(new GeoEnvelope.Builder().setLeftUpperX(box[0]).setLeftUpperY(box[3]).setRightLowerX(box[2])
					.setRightLowerY(box[1]).build());
		}
		int depth = type == GeometryType.POINT ? 0 : type == GeometryType.MULTILINESTRING || type == GeometryType.MULTIPOLYGON ? 2 : 1;
		Fields.Builder fields = new Fields.Builder();
		attributes.forEach(fields::addField);
		fields.addField(new Field.Builder().setName(GEOMETRY).setStorage(Storage.REAL).setStructure(Structure.LIST).setDepth(depth)
				.setBaseFieldContent(new BaseFieldContent.Builder().setGeoElement(geo.build()).build()).build());
		return new DataModel.Builder(new DataModel()).setFields(fields.build()).build();
	}
}
