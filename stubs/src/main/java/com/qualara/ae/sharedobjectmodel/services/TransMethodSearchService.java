// Stand-in for the server's catalogue of datum transformations.
package com.qualara.ae.sharedobjectmodel.services;

import com.qualara.ae.sharedobjectmodel.services.CoordinateSystemSearchService.CoordinateSystem;

import java.util.Collection;

public class TransMethodSearchService {

	/** A datum transformation and the direction to apply it in. */
	public interface TransMethod {
		int getWellKnowId();

		/** @return 0 forward, 1 reverse */
		Integer getDirection();
	}

	/** Looks datum transformations up. */
	public interface TransMethodSearcher {
		/** @return the codes of the geographic systems passed between the two */
		Integer[] findPath(CoordinateSystem from, CoordinateSystem to);

		Collection<TransMethod> find(CoordinateSystem from, CoordinateSystem to, Double[][] bbox);

		Collection<TransMethod> find(Integer[] path, Double[][] bbox);

		TransMethod queryByName(String name);
	}

	public TransMethodSearcher getSearcher(String name) {
		throw new UnsupportedOperationException("not yet provided by this host");
	}
}
