// Stand-in for the server's CoordinateSystemHelper: bounding-box conversion and building coordinate systems.
package com.qualara.ae.helpers;

import com.qualara.ae.sharedobjectmodel.services.CoordinateSystemSearchService.CoordinateSystem;
import com.qualara.utilities.functional.Tuple2;

import java.util.List;
import java.util.Properties;

public class CoordinateSystemHelper {

	public static CoordinateSystemHelper get() {
		throw new UnsupportedOperationException("not yet provided by this host");
	}

	public Double[][] convertBoundingBoxToArray(Tuple2<Tuple2<Double, Double>, Tuple2<Double, Double>> box) {
		throw new UnsupportedOperationException("not yet provided by this host");
	}

	/** Builds a coordinate system from its parts. */
	public static class Builder {

		public Builder setCoordinateName(String name) {
			throw new UnsupportedOperationException("not yet provided by this host");
		}

		public Builder setDependingTransMehtods(List<Integer> methods) {
			throw new UnsupportedOperationException("not yet provided by this host");
		}

		public Builder setEnvelope(Double[][] envelope) {
			throw new UnsupportedOperationException("not yet provided by this host");
		}

		public Builder setIsProjectionSystem(boolean projected) {
			throw new UnsupportedOperationException("not yet provided by this host");
		}

		public Builder setWkid(int wkid) {
			throw new UnsupportedOperationException("not yet provided by this host");
		}

		public Builder setWkt(String wkt) {
			throw new UnsupportedOperationException("not yet provided by this host");
		}

		public Builder setRelationShip(int projectedWkid) {
			throw new UnsupportedOperationException("not yet provided by this host");
		}

		public Builder setMetaData(Properties metaData) {
			throw new UnsupportedOperationException("not yet provided by this host");
		}

		public CoordinateSystem build() {
			throw new UnsupportedOperationException("not yet provided by this host");
		}
	}
}
