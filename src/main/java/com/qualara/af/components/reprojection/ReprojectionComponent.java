/*
 * Reprojects the geospatial list fields of incoming records into the requested coordinate systems.
 * The calls must come in order: init builds the ReprojectionContext from the parameters and a
 * coordinate searcher, and setInputData then uses that context. setInputData validates the input
 * data model, fills the field contexts with coordinate systems and bounding boxes read from each
 * field's GeoElement, builds one ReprojectionPlan per field context, and derives the output data
 * model. getRecordChannels then wraps the input channel, the plans and that output model in a
 * single ReprojectionRecordChannel. The context, the plan map and the input bounding boxes are
 * shared state between these steps.
 */
package com.qualara.af.components.reprojection;

import com.qualara.ae.helpers.CoordinateSystemHelper;
import com.qualara.ae.sharedobjectmodel.services.CoordinateSystemSearchService;
import com.qualara.af.components.reprojection.i18n.Messages;
import com.qualara.af.components.reprojection.util.FieldContext;
import com.qualara.af.components.reprojection.util.ReprojectionPlan;
import com.qualara.analyticframework.api.Traversable;
import com.qualara.analyticframework.api.TraversableBuilder;
import com.qualara.analyticframework.api.exceptions.ComponentException;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.commons.AFUtils;
import com.qualara.analyticframework.componentapi.AnalyticComponent;
import com.qualara.analyticframework.componentapi.ComponentContext;
import com.qualara.analyticframework.componentapi.ComponentDescriptor;
import com.qualara.analyticframework.componentapi.componenttype.RecordProducer;
import com.qualara.datamodel.BaseFieldContent;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Fields;
import com.qualara.datamodel.GeoElement;
import com.qualara.datamodel.GeoEnvelope;
import com.qualara.datamodel.GeometryType;
import com.qualara.datamodel.Storage;
import com.qualara.datamodel.Structure;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Component which reprojects the geospatial fields of the input data into the requested coordinate system.
 * 
 *
 */
public class ReprojectionComponent implements AnalyticComponent, RecordProducer {

	private static final Logger log = Logger
			.getLogger(ReprojectionComponent.class);
	/**
	 * Static, so every instance of the component returns the same descriptor object.
	 */
	private static final ComponentDescriptor DESCRIPTOR = new ReprojectionDescriptor();

	private RecordChannel inputData = null;
	/**
	 * Plans keyed like the field contexts: by field name in "part" mode, or by the "_REPLACE_ALL_"
	 * key in "all" mode; the LinkedHashMap keeps the contexts' iteration order.
	 */
	private Map<String, ReprojectionPlan> planCtx = new LinkedHashMap<String, ReprojectionPlan>();
	/**
	 * Input envelope per field name, stored as ((leftUpperX, leftUpperY), (rightLowerX,
	 * rightLowerY)); the value is null when the field's GeoElement has no envelope.
	 */
	private Map<String, Tuple2<Tuple2<Double, Double>, Tuple2<Double, Double>>> inputBoundingBoxes = new LinkedHashMap<String, Tuple2<Tuple2<Double, Double>, Tuple2<Double, Double>>>();
	private ReprojectionContext context = null;
	/**
	 * Built once by buildOutDataModel during setInputData and handed to the record channel.
	 */
	private DataModel outDataModel = null;
	private CoordinateSystemSearchService.CoordinateSearcher searcher;

	@Override
	public Traversable<? extends RecordChannel> getRecordChannels() {
		// Needs init and setInputData to have run first, since context, planCtx and outDataModel
		// are filled there; the boolean argument is true only for reprojection type "all".
		ReprojectionRecordChannel rc = new ReprojectionRecordChannel(inputData,
				context.getReprojectionType().equals("all"), planCtx,
				outDataModel);
		List<RecordChannel> out = new ArrayList<RecordChannel>();
		out.add(rc);
		return AFUtils.toTraversable(out.iterator());
	}

	@Override
	public ComponentDescriptor getDescriptor() {
		return DESCRIPTOR;
	}

	@Override
	public void init(ComponentContext context, Parameters parameters) {
		// The same searcher is given to the context and reused later to resolve each field's wkid
		// or WKT into a coordinate system.
		this.searcher = ServiceRegistrar.get()
				.getService(CoordinateSystemSearchService.class)
				.getSearcher("coordinateSearch");
		this.context = new ReprojectionContext(context, parameters,
				this.searcher);

	}

	@Override
	public void setInputContainers(
			TraversableBuilder<ContainerChannel> inputContainers) {
		//no input containers
	}

	@Override
	public void setInputData(TraversableBuilder<RecordChannel> inputData) {
		// Only the first non-custom record channel is used; any further channels are never read.
		Traversable<RecordChannel> it = AFUtils.filterOutCustomRecordChannels(inputData);
		if (it.hasNext()) {
			this.inputData = it.next();
			if (this.inputData.getDataModel() == null)
				throw new ComponentException(new LocMsg(
						Messages.INVALID_INPUT_DATA_MODEL));

			// Order matters: validation checks the configured contexts, parsing then refreshes
			// them from the data model, and only after that are the resolved coordinate systems
			// checked, planned and used for the output model.
			validationOfFieldSettingAndDM(this.inputData.getDataModel());

			parseSpatialReferenceFormDM(this.inputData.getDataModel());

			validationOfCoordinateSystem();

			plan();

			buildOutDataModel(this.inputData.getDataModel());
		} else {
			throw new ComponentException(new LocMsg(
					Messages.INVALID_INPUT_DATA));
		}
	}

	/**
	 * Check fields and setting in data model
	 * @param dataModel
	 */
	private void validationOfFieldSettingAndDM(DataModel dataModel) {
		// In "part" mode each configured field must be a field carrying a GeoElement; a configured
		// name that exists without geo metadata gives INSUFFICIENT_FIELD_METADATA, and a name not
		// in the model at all gives INVALID_FIELD_SETTING.
		if (context.getReprojectionType().equals("part")) {// check if input
															// field is
															// supported
			List<String> allGeoFieldsList = new ArrayList<>();
			List<String> missingMetadataFieldList = new ArrayList<>();
			for (Field field : dataModel.getFields()) {
				if (field.getBaseFieldContent() != null) {
					GeoElement geoElement = field.getBaseFieldContent()
							.getGeoElement();
					if (geoElement != null) {
						allGeoFieldsList.add(field.getName());
					} else {
						missingMetadataFieldList.add(field.getName());
					}
				} else {
					missingMetadataFieldList.add(field.getName());
				}
			}
			List<String> fieldSettingList = getAllFieldsFromFieldContext();
			for (String fieldName : fieldSettingList) {
				if (!allGeoFieldsList.contains(fieldName)) {
					if (missingMetadataFieldList.contains(fieldName)) {
						throw new ComponentException(new LocMsg(
								Messages.INSUFFICIENT_FIELD_METADATA,
								fieldName));
					} else {
						throw new ComponentException(new LocMsg(
								Messages.INVALID_FIELD_SETTING,
								fieldName));
					}
				}
			}
		} else if (context.getReprojectionType().equals("all")) {
			// In "all" mode every geo field with a wkid must share one coordinate system; e.g.
			// wkids 4326, 4326, 3857 give false on the third contains check and the component
			// throws, while geo fields with no wkid are skipped.
			boolean isAllEmpty = true;
			boolean isIncluded = true;
			List<Integer> wkidList = new ArrayList<>();
			for (Field field : dataModel.getFields()) {
				if (field.getBaseFieldContent() != null) {
					GeoElement geoElement = field.getBaseFieldContent()
							.getGeoElement();
					if (geoElement != null) {
						// get coordinate system from geoelement of field
						isAllEmpty = isAllEmpty && geoElement.getWkid() == null;
						if (geoElement.getWkid() != null) {
							if (wkidList.size() > 0) {
								isIncluded = isIncluded && wkidList.contains(geoElement
										.getWkid());
							}
							wkidList.add(geoElement.getWkid());
						}
					}
				}
			}
			if (!isAllEmpty && !isIncluded) {
				throw new ComponentException(new LocMsg(
						Messages.NOT_SAME_COORDINATE_SYSTEM));
			}
		}
	}

	/**
	 * Get all fields from the reprojectionContext
	 */
	private List<String> getAllFieldsFromFieldContext() {
		// Returns the configured context keys, or null when the context holds no field contexts.
		Map<String, FieldContext> fieldsContext = context.getFieldContexts();
		if (fieldsContext != null) {
			return new ArrayList<String>(fieldsContext.keySet());
		}
		return null;
	}

	/**
	 * Parse spatial reference from data model and refresh field context
	 * @param dataModel
	 */
	private void parseSpatialReferenceFormDM(DataModel dataModel) {
		for (Field field : dataModel.getFields()) {
			if (field.getBaseFieldContent() != null) {
				GeoElement geoElement = field.getBaseFieldContent()
						.getGeoElement();
				if (geoElement != null) {
					// A geo field must be an INT or REAL LIST whose depth matches its geometry:
					// POINT 0; LINESTRING, MULTIPOINT or POLYGON 1; MULTILINESTRING or
					// MULTIPOLYGON 2. Any other shape rejects the whole data model.
					if (!(field.getStorage() == Storage.REAL || field
							.getStorage() == Storage.INT)
							|| !(field.getStructure() == Structure.LIST)
							|| !((geoElement.getType() == GeometryType.POINT && field
									.getDepth() == 0)
									|| (geoElement.getType() == GeometryType.LINESTRING && field
											.getDepth() == 1)
									|| (geoElement.getType() == GeometryType.MULTIPOINT && field
											.getDepth() == 1)
									|| (geoElement.getType() == GeometryType.POLYGON && field
											.getDepth() == 1)
									|| (geoElement.getType() == GeometryType.MULTILINESTRING && field
											.getDepth() == 2) || (geoElement
									.getType() == GeometryType.MULTIPOLYGON && field
									.getDepth() == 2))) {
						throw new ComponentException(new LocMsg(
								Messages.INVALID_INPUT_DATA_MODEL));
					}

					// Every geo field is processed in "all" mode; in "part" mode geo fields
					// without a configured context are left untouched.
					if (context.getReprojectionType().equals("all")) {
						// no op
					} else if (!context.getFieldContexts().containsKey(
							field.getName())) {
						continue;
					}

					// initialize boundingBox
					Tuple2<Tuple2<Double, Double>, Tuple2<Double, Double>> inputBoundingBox = null;
					// Without an envelope the box stays null and the configured input bounding box
					// is kept below.
					if (geoElement.getEnvelope() != null) {

						GeoEnvelope envelope = geoElement.getEnvelope();
						// get bounding box
						Tuple2<Double, Double> lup = new Tuple2<>(
								envelope.getLeftUpperX(),
								envelope.getLeftUpperY());
						Tuple2<Double, Double> rlp = new Tuple2<>(
								envelope.getRightLowerX(),
								envelope.getRightLowerY());
						inputBoundingBox = new Tuple2<>(lup, rlp);
					}

					// get the configured field context
					FieldContext orig = context.getFieldContexts().get(
							context.getReprojectionType().equals("all") ? "_REPLACE_ALL_"
									: field.getName());

					// The input system comes from the GeoElement when it has a wkid, searched by
					// WKT if that is non-empty and otherwise by wkid; the name falls back to the
					// wkid digits, e.g. "4326" when the searcher knows no such wkid. Without a
					// wkid, the configured values are kept.
					FieldContext dest = new FieldContext.Builder()
							.setFieldName(orig.getFieldName())
							.setInputCoordinateSystem(
									geoElement.getWkid() != null ? (geoElement
											.getWkt() != null && !geoElement
											.getWkt().equals("") ? searcher
											.query(geoElement.getWkt())
											: searcher.query(geoElement
													.getWkid().intValue()))
											: orig.getInputCoordinateSystem())
							.setInCsName(
									geoElement.getWkid() != null ? (searcher
											.query(geoElement.getWkid().intValue()) != null ? searcher
											.query(geoElement.getWkid().intValue())
											.getCoordinateName() : String.valueOf(geoElement.getWkid())) : orig
											.getInCsName())
							.setOutCsName(orig.getOutCsName())
							.setOutputCoordinateSystem(
									orig.getOutputCoordinateSystem())
							.setDependTransMethods(orig.getDependTransMethods())
							.setInputBoundingBox(
									inputBoundingBox == null ? orig
											.getInputBoundingBox()
											: inputBoundingBox)
							.setExecutionPlan(orig.getExecutionPlan()).build();

					// In "all" mode each geo field overwrites the one "_REPLACE_ALL_" context,
					// which the next field then reads as orig, so the last geo field's values win
					// where it supplies them.
					context.refreshFieldContext(context.getReprojectionType()
							.equals("all") ? "_REPLACE_ALL_" : field.getName(),
							dest);
					// Stored per field name even when null, so convertOutputBoundingBox can tell
					// whether a box exists.
					inputBoundingBoxes.put(field.getName(), inputBoundingBox);
				}
			}
		}
		if (log.isEnabledFor(Level.INFO)) {
			log.info("Refresh by data model. reprojection parameter : "
					+ context.toString());
		}
	}

	/**
	 * Validate the coordinate system
	 */
	private void validationOfCoordinateSystem() {
		// Each context must name both an original and a destination system, and both must have
		// resolved to a coordinate system; the "_REPLACE_ALL_" key is reported as "all fields".
		Map<String, FieldContext> fieldCtxs = context.getFieldContexts();
		for (Map.Entry<String, FieldContext> f : fieldCtxs.entrySet()) {
			FieldContext fc = f.getValue();
			if (!fc.isEmptyOriginal()) {
				if (fc.getInputCoordinateSystem() == null) {
					throw new ComponentException(
							new LocMsg(
									Messages.INVALID_COORDINATE_SYSTEM,
									"Input Spatial Reference : " //$NON-NLS-1$
											+ fc.getInCsName()
											+ " for " //$NON-NLS-1$
											+ (fc.getFieldName().equals(
													"_REPLACE_ALL_") ? "all fields"
													: fc.getFieldName())));
				}
				if (!fc.isEmptyDestination()) {
					if (fc.getOutputCoordinateSystem() == null) {
						throw new ComponentException(
								new LocMsg(
										Messages.INVALID_COORDINATE_SYSTEM,
										"Output Spatial Reference : " //$NON-NLS-1$
												+ fc.getOutCsName()
												+ " for " //$NON-NLS-1$
												+ (fc.getFieldName().equals(
														"_REPLACE_ALL_") ? "all fields"
														: fc.getFieldName())));
					}
				} else {
					throw new ComponentException(new LocMsg(
							Messages.MISSING_DESTINATION_COORDINATE_SYSTEM,
							fc.getFieldName()));
				}
			} else {
				throw new ComponentException(new LocMsg(
						Messages.MISSING_ORIGINAL_COORDINATE_SYSTEM,
						fc.getFieldName()));
			}
		}
	}

	/**
	 * Build the executing plan according to the specified parameters.
	 */
	private void plan() {
		Map<String, FieldContext> fieldCtxs = context.getFieldContexts();
		for (Map.Entry<String, FieldContext> f : fieldCtxs.entrySet()) {
			// Each plan is built from its refreshed field context and keyed like it, so
			// buildOutDataModel and the record channel can find it.
			ReprojectionPlan executionPlan = new ReprojectionPlan(f.getValue());
			executionPlan.plan();
			planCtx.put(f.getKey(), executionPlan);
		}
	}

	/**
	 * Build new data model which reflects reprojection adjustments
	 * @param inputDataModel
	 */
	private void buildOutDataModel(DataModel inputDataModel) {
		// Guarded so that the output model is derived only once per component instance.
		if (outDataModel == null) {
			Fields.Builder fieldsBuilder = new Fields.Builder();
			Fields originFields = inputDataModel.getFields();
			for (Field field : originFields) {
				// Primitive fields carry no coordinates and are copied unchanged.
				if (field.getStructure() == Structure.PRIMITIVE) {
					fieldsBuilder.addField(field);
					continue;
				} else {
					BaseFieldContent originBaseFieldContent = field
							.getBaseFieldContent();
					if (originBaseFieldContent != null
							&& originBaseFieldContent.getGeoElement() != null) {
						// In "part" mode geo fields without a configured context are passed
						// through unchanged.
						if (context.getReprojectionType().equals("all")) {
							// no op
						} else if (!context.getFieldContexts().containsKey(
								field.getName())) {
							fieldsBuilder.addField(field);
							continue;
						}

						FieldContext fc = context.getFieldContexts().get(
								context.getReprojectionType().equals("all") ? "_REPLACE_ALL_"
										: field.getName());
						// When the context reports isEqual, the field is copied as is and no new
						// GeoElement is built.
						if (fc.isEqual()) {
							fieldsBuilder.addField(field);
							continue;
						}

						GeoElement geoElement = originBaseFieldContent
								.getGeoElement();
						// The output envelope is the input envelope run through the same plan as
						// the data; it is null when the field had no input box.
						Double[][] bBox = convertOutputBoundingBox(fc, field.getName());
						CoordinateSystemSearchService.CoordinateSystem destination = fc
								.getOutputCoordinateSystem();

						// All base content is copied except the GeoElement, whose type and
						// coordinates are kept while its wkid, name, projection flag and WKT come
						// from the destination system.
						BaseFieldContent.Builder baseFieldContentBuilder = new BaseFieldContent.Builder()
								.setContinuousStatistics(
										originBaseFieldContent
												.getContinuousStatistics())
								.setDiscreteStatistics(
										originBaseFieldContent
												.getDiscreteStatistics())
								.setDisplayLabels(
										originBaseFieldContent
												.getDisplayLabels())
								.setFieldFormat(
										originBaseFieldContent.getFieldFormat())
								.setGeoElement(
										new GeoElement.Builder()
												.setType(geoElement.getType())
												.setCoordinates(
														geoElement
																.getCoordinates())
												.setWkid(
														destination
																.getWellKnowId())
												.setCsname(
														destination
																.getCoordinateName())
												.setIsProjected(
														destination
																.isProjectionSystem())
												.setWkt(destination
														.getWellKnowText())
												.setEnvelope(
														bBox == null ? null
																: new GeoEnvelope.Builder()
																		.setLeftUpperX(
																				bBox[0][0])
																		.setLeftUpperY(
																				bBox[0][1])
																		.setRightLowerX(
																				bBox[1][0])
																		.setRightLowerY(
																				bBox[1][1])
																		.build())
												.build())
								.setMissingValues(
										originBaseFieldContent
												.getMissingValues())
								.setModelField(
										originBaseFieldContent.getModelField())
								.setRange(originBaseFieldContent.getRange())
								.setValueLabels(
										originBaseFieldContent.getValueLabels())
								.setValues(originBaseFieldContent.getValues());
						// The field is rebuilt attribute by attribute, differing from the input
						// only in its base field content.
						Field.Builder fieldBuilder = new Field.Builder()
								.setName(field.getName())
								.setBaseField(field.getBaseField())
								.setDepth(field.getDepth())
								.setDisplayLabel(field.getDisplayLabel())
								.setElementCount(field.getElementCount())
								.setMaxStringLength(field.getMaxStringLength())
								.setMeasure(field.getMeasure())
								.setRole(field.getRole())
								.setStorage(field.getStorage())
								.setStructure(field.getStructure())
								.setSubRole(field.getSubRole())
								.setBaseFieldContent(
										baseFieldContentBuilder.build());
						fieldsBuilder.addField(fieldBuilder.build());
					} else {
						// List fields with no geo metadata are copied unchanged.
						fieldsBuilder.addField(field);
					}
				}
			}

			// The rest of the input data model is copied through its builder; only the field list
			// is replaced.
			outDataModel = (new DataModel.Builder(inputDataModel))
					.setFields(fieldsBuilder.build()).build();
		}
	}

	/**
	 * Construct bounding box of output based on the field's input bounding box and execution plan
	 * @param fc
	 * @param fieldName
	 */
	private Double[][] convertOutputBoundingBox(FieldContext fc, String fieldName) {
		// Returns null when the field has no input box, so the output envelope is dropped too.
		Double[][] boundingBox = null;
		if (inputBoundingBoxes.get(fieldName) != null) {
			// construct
			boundingBox = CoordinateSystemHelper.get()
					.convertBoundingBoxToArray(inputBoundingBoxes.get(fieldName));
			// Sized from the first row, so every row is taken to have that row's length.
			double[][] original = new double[boundingBox.length][boundingBox[0].length];
			for (int count = 0; count < boundingBox.length; count++) {
				Double[] p = boundingBox[count];
				for (int idx = 0; idx < p.length; idx++) {
					original[count][idx] = p[idx];
				}
			}
			// execute the bounding box
			original = planCtx.get(fc.getFieldName()).execute(original);
			for (int count = 0; count < original.length; count++) {
				double[] p = original[count];
				for (int idx = 0; idx < p.length; idx++) {
					boundingBox[count][idx] = p[idx];
				}
			}
		}
		return boundingBox;
	}

	/**
	 * The component opens nothing of its own to free, so release does nothing.
	 */
	@Override
	public void release() {
	}

	/**
	 * Work runs in the record channel and nothing is running here, so cancel does nothing.
	 */
	@Override
	public void cancel() {
	}

}
