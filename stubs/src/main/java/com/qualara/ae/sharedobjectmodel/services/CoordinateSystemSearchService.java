// Stand-in for the server's coordinate-system catalogue.
package com.qualara.ae.sharedobjectmodel.services;

import java.util.List;
import java.util.Properties;

public class CoordinateSystemSearchService {

	/** A coordinate system of the catalogue. */
	public interface CoordinateSystem {
		int getWellKnowId();

		String getWellKnowText();

		String getCoordinateName();

		boolean isProjectionSystem();

		/** @return the codes of the datum transformations this system depends on */
		List<Integer> dependingTransMethods();

		/** @return the system's area of use as {{minX, maxY}, {maxX, minY}}, or null */
		Double[][] getEnvelope();

		Properties getMetaData();
	}

	/** Looks coordinate systems up. */
	public interface CoordinateSearcher {
		CoordinateSystem query(int wkid);

		CoordinateSystem query(String wkt);

		CoordinateSystem queryByCsName(String csName);
	}

	public CoordinateSearcher getSearcher(String name) {
		throw new UnsupportedOperationException("not yet provided by this host");
	}
}
