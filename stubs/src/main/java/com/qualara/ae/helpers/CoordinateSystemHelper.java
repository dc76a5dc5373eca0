// Stand-in for the server's CoordinateSystemHelper: bounding-box conversion and building coordinate systems.
package com.qualara.ae.helpers;

import com.qualara.ae.sharedobjectmodel.services.CoordinateSystemSearchService.CoordinateSystem;
import com.qualara.utilities.functional.Tuple2;

import java.util.List;
import java.util.Properties;

public class CoordinateSystemHelper {
	private static final CoordinateSystemHelper INSTANCE = new CoordinateSystemHelper();

	public static CoordinateSystemHelper get() {
		return INSTANCE;
	}

	/** @return the box ((x1, y1), (x2, y2)) as {{x1, y1}, {x2, y2}} */
	public Double[][] convertBoundingBoxToArray(Tuple2<Tuple2<Double, Double>, Tuple2<Double, Double>> box) {
		return new Double[][] { { box._1()._1(), box._1()._2() }, { box._2()._1(), box._2()._2() } };
	}

	/** Builds a coordinate system from its parts. */
	public static class Builder {
		private String name;
		private List<Integer> methods;
		private Double[][] envelope;
		private boolean projected;
		private int wkid;
		private String wkt;
		private int relationShip;
		private Properties metaData;

		public Builder setCoordinateName(String name) {
			this.name = name;
			return this;
		}

		public Builder setDependingTransMehtods(List<Integer> methods) {
			this.methods = methods;
			return this;
		}

		public Builder setEnvelope(Double[][] envelope) {
			this.envelope = envelope;
			return this;
		}

		public Builder setIsProjectionSystem(boolean projected) {
			this.projected = projected;
			return this;
		}

		public Builder setWkid(int wkid) {
			this.wkid = wkid;
			return this;
		}

		public Builder setWkt(String wkt) {
			this.wkt = wkt;
			return this;
		}

		/** @param projectedWkid the wkid of the projected system the built (geographic) system underlies */
		public Builder setRelationShip(int projectedWkid) {
			this.relationShip = projectedWkid;
			return this;
		}

		public Builder setMetaData(Properties metaData) {
			this.metaData = metaData;
			return this;
		}

		public CoordinateSystem build() {
			return new Built(this);
		}
	}

	private static final class Built implements CoordinateSystem {
		private final String name;
		private final List<Integer> methods;
		private final Double[][] envelope;
		private final boolean projected;
		private final int wkid;
		private final String wkt;
		/** The wkid of the projected system this system underlies (0: none). */
		private final int relationShip;
		private final Properties metaData;

		Built(Builder b) {
			name = b.name;
			methods = b.methods;
			envelope = b.envelope;
			projected = b.projected;
			wkid = b.wkid;
			wkt = b.wkt;
			relationShip = b.relationShip;
			metaData = b.metaData;
		}

		@Override
		public int getWellKnowId() {
			return wkid;
		}

		@Override
		public String getWellKnowText() {
			return wkt;
		}

		@Override
		public String getCoordinateName() {
			return name;
		}

		@Override
		public boolean isProjectionSystem() {
			return projected;
		}

		@Override
		public List<Integer> dependingTransMethods() {
			return methods;
		}

		@Override
		public Double[][] getEnvelope() {
			return envelope;
		}

		@Override
		public Properties getMetaData() {
			return metaData;
		}

		@Override
		public String toString() {
			return name + " (" + wkid + (relationShip == 0 ? "" : ", under " + relationShip) + ")";
		}
	}
}
