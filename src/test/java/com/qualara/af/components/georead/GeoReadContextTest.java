/*
 * Builds GeoReadContext directly from Parameter lists, with null as its first argument. It checks
 * which parameters are mandatory and how maxRecordsCount maps onto the record limit and the
 * parseRecord flag.
 */
package com.qualara.af.components.georead;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.af.components.georead.i18n.Messages;
import com.qualara.analyticframework.api.exceptions.ComponentException;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.IntParamValue;
import com.qualara.analyticframework.api.parameters.values.StringParamValue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class GeoReadContextTest {

	/**
	 * Adds the four required parameters, with sourceType set to shapefile and the others to
	 * places, skipping any named in without; maxRecordsCount is added only when non-null.
	 */
	private static Parameters params(Long maxRecordsCount, String... without) {
		List<Parameter> list = new ArrayList<Parameter>();
		for (String name : new String[] { "sourceType", "sourceOrigin", "layer", "shpPath" }) {
			if (!List.of(without).contains(name)) {
				list.add(new Parameter(name, new StringParamValue(name.equals("sourceType") ? "shapefile" : "places")));
			}
		}
		if (maxRecordsCount != null) {
			list.add(new Parameter("maxRecordsCount", new IntParamValue(maxRecordsCount)));
		}
		return new Parameters(list);
	}

	@Test
	void requiredParametersAndRecordLimit() {
		for (String missing : new String[] { "sourceType", "sourceOrigin", "layer", "shpPath" }) {
			// Each required name is left out in turn, and each must fail with PARAMETER_NOT_FOUND
			// and name the missing parameter in the message.
			ComponentException e = assertThrows(ComponentException.class, () -> new GeoReadContext(null, params(null, missing)));
			assertEquals(Messages.PARAMETER_NOT_FOUND, e.getLocMsg().getId());
			assertTrue(e.getMessage().contains(missing), e.getMessage());
		}

		GeoReadContext all = new GeoReadContext(null, params(null));
		assertTrue(all.getParseRecord());
		// With no maxRecordsCount, the limit is -1 and records are parsed.
		assertEquals(-1L, all.getMaxRecordCount());

		// A limit of 0 turns parsing off, while a positive limit such as 3 leaves it on.
		assertFalse(new GeoReadContext(null, params(0L)).getParseRecord());
		assertTrue(new GeoReadContext(null, params(3L)).getParseRecord());

		// A limit of -2 is refused as an invalid input parameter.
		ComponentException negative = assertThrows(ComponentException.class, () -> new GeoReadContext(null, params(-2L)));
		assertEquals(Messages.INVALID_INPUT_PARAMETER, negative.getLocMsg().getId());
	}
}
