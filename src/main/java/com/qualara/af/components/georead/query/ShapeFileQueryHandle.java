/*
 * Reads shapefile records through a parser taken from the service registry. The constructor copies
 * the file paths, parse flag, record limit, context and data model from the GeoReadContext.
 * parser() must run first, because it builds and configures the parser that hasNext, next,
 * getProgress, getParserDataModel and close all call. When no data model was supplied,
 * getParserDataModel takes the parser's model and may first send a warning.
 */
package com.qualara.af.components.georead.query;

import com.qualara.ae.shapefile.parser.ShapeFileParser;
import com.qualara.ae.shapefile.parser.ShapeFileParserBuilder;
import com.qualara.af.components.georead.GeoReadContext;
import com.qualara.af.components.georead.i18n.Messages;
import com.qualara.analyticframework.api.Message;
import com.qualara.analyticframework.api.MsgType;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.IOException;
import java.util.Properties;

public class ShapeFileQueryHandle extends QueryHandle {
	
	private String shpPath;
	private String dbfPath;
	private String prjPath;
	private String cpgPath;
	
	private Boolean needParseRecord;
	private Long maxRecordsCount;
	
	private ShapeFileParser parser;
	
	public ShapeFileQueryHandle(GeoReadContext geoReadContext) {
		super();
		this.context = geoReadContext.getContext();
		this.dataModel = geoReadContext.getDataModel();
		// The flag is a Boolean that hasNext unboxes, so a null value would throw
		// NullPointerException there.
		this.needParseRecord = geoReadContext.getParseRecord();
		this.shpPath = geoReadContext.getShapefilePath();
		this.dbfPath = geoReadContext.getDbfPath();
		this.prjPath = geoReadContext.getPrjPath();
		this.cpgPath = geoReadContext.getCpgPath();
		// A null record count throws NullPointerException here, during construction.
		this.maxRecordsCount = geoReadContext.getMaxRecordCount().longValue();
	}

	private void init() {
		parser = ServiceRegistrar.get().getService(ShapeFileParserBuilder.class).build();
		
		Properties config = new Properties();
		// Properties rejects null values, so every path must be non-null or init throws
		// NullPointerException.
		config.setProperty("shpPath", this.shpPath);
		config.setProperty("dbfPath", this.dbfPath);
		config.setProperty("prjPath", this.prjPath);
		config.setProperty("cpgPath", this.cpgPath);
		// The limit is passed as a decimal string, for example 500 becomes "500".
		config.setProperty("maxRecordsCount", String.valueOf(maxRecordsCount.longValue()));
		parser.init(null, config);
	}

	@Override
	public void parser() {
		init();
	}

	@Override
	public boolean hasNext() {
		boolean hasNextRecord = false;
		
		// With parsing turned off, this returns false without touching the parser, so callers see
		// an empty sequence.
		if (this.needParseRecord) {
			hasNextRecord = parser.hasNext();
		}
		return hasNextRecord;
	}

	@Override
	public Record next() {
		return parser.next();
	}

	@Override
	public float getProgress() {
		return parser.getProgress();
	}
	
	@Override
	public DataModel getParserDataModel() {
		if (this.dataModel == null) {
			// The warning is sent only if the parser reports invalid WKT and a context with a
			// message service exists; otherwise the model is taken without a message.
			if (parser.isInvalidWKT() && context != null && context.getMessageService() != null) {
				context.getMessageService().sendMessage(new Message(){
					@Override public MsgType getMsgType() {
						return MsgType.WARN;
					}
					@Override public LocMsg getLocMsg() {
						return new LocMsg(Messages.DO_NOT_IDENTIFY_COORDINATE_SYSTEM);
					}
				});	
			}
			// The model is cached, so later calls skip the check and the warning unless the parser
			// returned null.
			this.dataModel = parser.getDataModel();
		}
		return this.dataModel;
	}

	@Override
	public void close() throws IOException {
		parser.close();
	}

}
