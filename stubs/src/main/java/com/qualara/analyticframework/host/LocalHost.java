// Stand-in for the analytic server: runs a flow file's steps through the components, on the local machine.
package com.qualara.analyticframework.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.qualara.ae.iodata.IODataService;
import com.qualara.ae.shapefile.parser.ShapeFileParserBuilder;
import com.qualara.ae.sharedobjectmodel.services.CoordinateSystemSearchService;
import com.qualara.ae.sharedobjectmodel.services.TransMethodSearchService;
import com.qualara.analyticframework.api.Traversable;
import com.qualara.analyticframework.api.TraversableBuilder;
import com.qualara.analyticframework.api.exceptions.ComponentException;
import com.qualara.analyticframework.api.loader.osgi.ComponentActivator;
import com.qualara.analyticframework.api.parameters.ParamValue;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.BoolParamValue;
import com.qualara.analyticframework.api.parameters.values.IntParamValue;
import com.qualara.analyticframework.api.parameters.values.ListParamValue;
import com.qualara.analyticframework.api.parameters.values.RealParamValue;
import com.qualara.analyticframework.api.parameters.values.StringParamValue;
import com.qualara.analyticframework.api.parameters.values.StructParamValue;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.commons.AFUtils;
import com.qualara.analyticframework.componentapi.AnalyticComponent;
import com.qualara.analyticframework.componentapi.componenttype.EmptyProducer;
import com.qualara.analyticframework.componentapi.componenttype.RecordProducer;
import com.qualara.analyticframework.componentapi.expectedparams.ExpectListParam;
import com.qualara.analyticframework.componentapi.expectedparams.ExpectParam;
import com.qualara.analyticframework.componentapi.expectedparams.ExpectStructParam;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.GeoElement;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.IntVal;
import com.qualara.datarecord.ListVal;
import com.qualara.datarecord.RealVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.StringVal;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.StringJoiner;

public class LocalHost {

	public static void main(String[] args) {
		if (args.length != 1) {
			System.err.println("usage: java -jar target/af-components.jar FLOW.json");
			System.exit(2);
		}
		System.exit(run(args[0], System.out, System.err));
	}

	/**
	 * Runs the steps of a flow file, {@code {"steps":[{"component":id,"parameters":{...}},...]}}, in order. When the last step
	 * produces records, prints each channel's data model line and then each record as a line of JSON.
	 *
	 * @return the exit code: 0 done; 1 a component failed or a required parameter is missing; 2 the flow cannot be read
	 */
	public static int run(String flowFile, PrintStream out, PrintStream err) {
		JsonNode flow;
		try {
			flow = new ObjectMapper().readTree(new File(flowFile));
		} catch (IOException e) {
			err.println("cannot read the flow " + flowFile + ": " + e.getMessage());
			return 2;
		}
		registerServices();
		for (ComponentActivator activator : ServiceLoader.load(ComponentActivator.class)) {
			activator.start();
		}

		LocalFileSystem fileSystem = new LocalFileSystem();
		List<AnalyticComponent> components = new ArrayList<AnalyticComponent>();
		List<RecordChannel> channels = Collections.emptyList();
		boolean producedRecords = false;
		try {
			for (JsonNode step : flow.path("steps")) {
				String id = step.path("component").asText();
				AnalyticComponent component = ComponentActivator.newComponent(id);
				if (component == null) {
					err.println("unknown component: " + id);
					return 2;
				}
				components.add(component);
				Parameters params = new Parameters(toParameters(step.path("parameters")));
				String missing = missingParameter(component.getDescriptor().getSupportedParameters(), params, "");
				if (missing != null) {
					err.println(id + ": missing required parameter " + missing);
					return 1;
				}
				component.init(new LocalContext(id, fileSystem, err), params);
				component.setInputContainers(builder(Collections.<ContainerChannel>emptyList()));
				component.setInputData(builder(channels));
				producedRecords = component instanceof RecordProducer;
				if (producedRecords) {
					List<RecordChannel> produced = new ArrayList<RecordChannel>();
					Traversable<? extends RecordChannel> it = ((RecordProducer) component).getRecordChannels();
					while (it.hasNext()) {
						produced.add(it.next());
					}
					channels = produced;
				} else {
					if (component instanceof EmptyProducer) {
						((EmptyProducer) component).getEmptyChannel().compute();
					}
					channels = Collections.emptyList();
				}
			}
			if (producedRecords) {
				for (RecordChannel channel : channels) {
					print(channel, out);
				}
			}
			return 0;
		} catch (ComponentException e) {
			err.println(e.getMessage());
			return 1;
		} finally {
			for (AnalyticComponent component : components) {
				component.release();
			}
		}
	}

	/** Publishes the host services the components look up. */
	private static void registerServices() {
		ServiceRegistrar registrar = ServiceRegistrar.get();
		registrar.register(ShapeFileParserBuilder.class, new ShapeFileParserBuilder());
		registrar.register(IODataService.class, new IODataService());
		registrar.register(CoordinateSystemSearchService.class, new CoordinateSystemSearchService());
		registrar.register(TransMethodSearchService.class, new TransMethodSearchService());
	}

	private static <T> TraversableBuilder<T> builder(final List<T> items) {
		return () -> AFUtils.toTraversable(items.iterator());
	}

	/** Maps JSON to parameter values: text, boolean, integer (Long), other number (Double), array (list), object (struct). */
	private static List<Parameter> toParameters(JsonNode object) {
		List<Parameter> params = new ArrayList<Parameter>();
		for (Iterator<Map.Entry<String, JsonNode>> it = object.fields(); it.hasNext();) {
			Map.Entry<String, JsonNode> e = it.next();
			params.add(new Parameter(e.getKey(), toValue(e.getValue())));
		}
		return params;
	}

	private static ParamValue toValue(JsonNode node) {
		if (node.isTextual()) {
			return new StringParamValue(node.asText());
		} else if (node.isBoolean()) {
			return new BoolParamValue(node.asBoolean());
		} else if (node.isIntegralNumber()) {
			return new IntParamValue(node.asLong());
		} else if (node.isNumber()) {
			return new RealParamValue(node.asDouble());
		} else if (node.isArray()) {
			List<ParamValue> values = new ArrayList<ParamValue>();
			node.forEach(element -> values.add(toValue(element)));
			return new ListParamValue(values);
		} else if (node.isObject()) {
			return new StructParamValue(toParameters(node));
		}
		return null;
	}

	/** @return the path of the first required parameter of {@code expected} that {@code given} lacks, or null */
	private static String missingParameter(Iterable<Parameter> expected, Parameters given, String prefix) {
		for (Parameter p : expected) {
			ExpectParam e = (ExpectParam) p;
			Parameter value = given.getParameter(e.getName());
			if (value == null || value.getValue() == null) {
				if (!e.isOptional()) {
					return prefix + e.getName();
				}
				continue;
			}
			String missing = null;
			if (e.getValue() instanceof ExpectStructParam && value.getValue() instanceof StructParamValue) {
				missing = missingInStruct((ExpectStructParam) e.getValue(), (StructParamValue) value.getValue(), prefix + e.getName() + ".");
			} else if (e.getValue() instanceof ExpectListParam && value.getValue() instanceof ListParamValue) {
				int index = 0;
				for (ParamValue element : (ListParamValue) value.getValue()) {
					for (ParamValue elementType : ((ExpectListParam) e.getValue()).getElementTypes()) {
						if (missing == null && elementType instanceof ExpectStructParam && element instanceof StructParamValue) {
							missing = missingInStruct((ExpectStructParam) elementType, (StructParamValue) element,
									prefix + e.getName() + "[" + index + "].");
						}
					}
					index++;
				}
			}
			if (missing != null) {
				return missing;
			}
		}
		return null;
	}

	private static String missingInStruct(ExpectStructParam expected, StructParamValue struct, String prefix) {
		List<Parameter> entries = new ArrayList<Parameter>();
		for (Parameter p : expected.getFields()) {
			if (struct.get(p.getName()) != null) {
				entries.add(struct.get(p.getName()));
			}
		}
		return missingParameter(expected.getFields(), new Parameters(entries), prefix);
	}

	/** Prints the channel's data model as one line, then each record as a line of JSON. */
	private static void print(RecordChannel channel, PrintStream out) {
		RecordIterator records = channel.getRecordIterator();
		DataModel dm = channel.getDataModel();
		StringJoiner line = new StringJoiner(", ", "data model: ", "");
		if (dm != null) {
			for (Field f : dm.getFields()) {
				GeoElement geo = f.getBaseFieldContent() == null ? null : f.getBaseFieldContent().getGeoElement();
				line.add(f.getName() + " " + f.getStorage() + (geo == null ? "" : " " + geo.getType() + " " + geo.getWkid()));
			}
		}
		out.println(line);
		ObjectMapper mapper = new ObjectMapper();
		while (records.hasNext()) {
			Record r = records.next();
			ArrayNode values = mapper.createArrayNode();
			for (int i = 0; r != null && i < r.getNumFields(); i++) {
				add(values, r.getField(i));
			}
			out.println(r == null ? "null" : values.toString());
		}
	}

	private static void add(ArrayNode array, DataVal v) {
		if (v == null || v.isNull()) {
			array.addNull();
		} else if (v instanceof IntVal) {
			array.add(((IntVal) v).getVal());
		} else if (v instanceof RealVal) {
			double d = ((RealVal) v).getVal();
			if (Double.isFinite(d)) {
				array.add(d);
			} else {
				array.addNull();
			}
		} else if (v instanceof StringVal) {
			array.add(((StringVal) v).getVal());
		} else if (v instanceof ListVal) {
			ArrayNode inner = array.addArray();
			for (DataVal element : (ListVal) v) {
				add(inner, element);
			}
		}
	}
}
