// Stand-in for the server's catalogue of datum transformations: the operations to WGS 84 that proj4j-epsg's gcs.csv names.
package com.qualara.ae.sharedobjectmodel.services;

import com.qualara.ae.sharedobjectmodel.services.CoordinateSystemSearchService.CoordinateSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class TransMethodSearchService {
	private static final int WGS84 = 4326;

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

	private final TransMethodSearcher searcher = new ViaWgs84();

	/** @return the catalogue's searcher (this catalogue has one, whatever the name) */
	public TransMethodSearcher getSearcher(String name) {
		return searcher;
	}

	private record Method(int code, Integer direction) implements TransMethod {
		@Override
		public int getWellKnowId() {
			return code;
		}

		@Override
		public Integer getDirection() {
			return direction;
		}
	}

	/**
	 * Goes between two geographic systems through WGS 84: the first system's operation to WGS 84 forward, then the second's
	 * reversed (either left out when its system is WGS 84). Each system has at most one operation to WGS 84 here, so the bounding
	 * boxes the finders take do not change the choice and are not used.
	 */
	private static final class ViaWgs84 implements TransMethodSearcher {

		/** @return the codes from, 4326 (unless one of them is WGS 84) and to; empty when a step has no operation */
		@Override
		public Integer[] findPath(CoordinateSystem from, CoordinateSystem to) {
			List<Integer> path = new ArrayList<Integer>();
			path.add(from.getWellKnowId());
			if (from.getWellKnowId() != WGS84 && to.getWellKnowId() != WGS84) {
				path.add(WGS84);
			}
			if (to.getWellKnowId() != from.getWellKnowId()) {
				path.add(to.getWellKnowId());
			}
			Integer[] codes = path.toArray(new Integer[0]);
			return methods(codes) == null ? new Integer[0] : codes;
		}

		/** @return the operations between the two systems, empty when one has no operation to WGS 84 */
		@Override
		public Collection<TransMethod> find(CoordinateSystem from, CoordinateSystem to, Double[][] bbox) {
			return find(findPath(from, to), bbox);
		}

		/** @return the operations of the path's steps, empty when a step has none */
		@Override
		public Collection<TransMethod> find(Integer[] path, Double[][] bbox) {
			List<TransMethod> methods = methods(path);
			return methods == null ? Collections.<TransMethod>emptyList() : methods;
		}

		/** @return the operation of code {@code name}, or of name "&lt;system name&gt; to WGS 84", forward; null if unknown */
		@Override
		public TransMethod queryByName(String name) {
			for (String[] row : EpsgData.gcsRows()) {
				if (name != null && !row[11].isEmpty()
						&& (row[11].equals(name.trim()) || (row[1] + " to WGS 84").equalsIgnoreCase(name.trim()))) {
					return new Method(Integer.parseInt(row[11]), 0);
				}
			}
			return null;
		}

		/** @return the operation of each step (one end WGS 84: the other's operation, reversed when going from WGS 84), or null */
		private static List<TransMethod> methods(Integer[] path) {
			List<TransMethod> methods = new ArrayList<TransMethod>();
			for (int i = 0; i + 1 < path.length; i++) {
				int a = path[i];
				int b = path[i + 1];
				String[] row = EpsgData.gcsRow(a == WGS84 ? b : a);
				if (a != WGS84 && b != WGS84 || row == null || !row[11].matches("\\d+")) {
					return null;
				}
				methods.add(new Method(Integer.parseInt(row[11]), a == WGS84 ? 1 : 0));
			}
			return methods;
		}
	}
}
