/*
 * Reads records from an Esri data source by wrapping a parser obtained from the IODataService. The
 * constructor copies source, layer, header, parsing and record-limit settings from a
 * GeoReadContext and hands them to the parser as string properties. parser() must be called before
 * hasNext() or next(), because it creates the iterator they delegate to.
 */
package com.qualara.af.components.georead.query;

import com.qualara.ae.esri.parser.EsriDataParser;
import com.qualara.ae.iodata.IODataService;
import com.qualara.ae.iodatadef.parser.DataModelProvider;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.af.components.georead.GeoReadContext;
import com.qualara.af.components.georead.i18n.Messages;
import com.qualara.analyticframework.api.exceptions.ComponentException;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;

public class ErsiDataQueryHandle extends QueryHandle{
	private String sourcePath;
	private String sourceType;
	private String queryLayer;
	private Boolean hasEsriHeader;
	private Boolean parseRecord;
	private Long maxRecordsCount;
	private Iterator<Record> recordIterator;
	private Parser parser;
	
	public ErsiDataQueryHandle(GeoReadContext geoReadContext){
		this.sourcePath = geoReadContext.getSourceOrigin();
		this.queryLayer = geoReadContext.getQueryLayer();
		this.sourceType = geoReadContext.getSourceType(); 
		this.hasEsriHeader = geoReadContext.getHasHeader();
		this.parseRecord = geoReadContext.getParseRecord();
		this.dataModel = geoReadContext.getDataModel();
		this.context = geoReadContext.getContext();
		this.maxRecordsCount = geoReadContext.getMaxRecordCount();
		// initParser must run last, after every field it reads has been set.
		this.parser = ServiceRegistrar.get().getService(IODataService.class).createParser("esridata_parser");
		this.initParser();		
	}
	
	private void initParser(){
		Properties config = new Properties();
		config.put("sourceType", sourceType);
		config.put("sourceOrigin", sourcePath);
		config.put("layer", queryLayer);
		// Properties rejects null values, so the context must supply non-null source type, origin,
		// layer and both flags; a null record limit becomes the text "null" instead.
		config.put("hasMetaHeader", hasEsriHeader.toString());
		config.put("parseRecord", parseRecord.toString());
		config.put("maxRecordsCount", String.valueOf(this.maxRecordsCount));
		this.parser.init(null, config); 
	}
	
	

	@Override
	public void parser() {
		// Any parser that is not an EsriDataParser raises a localized ComponentException.
		if(parser instanceof EsriDataParser){
			recordIterator = parser.iterator();
		}else{
			throw new ComponentException(new LocMsg(Messages.INVALID_DATA_PARSER));
		}
	}



	@Override
	public boolean hasNext() {
		return this.recordIterator.hasNext();
	}



	@Override
	public Record next() {
		return this.recordIterator.next();
	}



	@Override
	public DataModel getParserDataModel() {
		// Otherwise the model taken from the GeoReadContext is returned unchanged.
		if (parser instanceof DataModelProvider) {
			this.dataModel = ((DataModelProvider) parser).getDataModel();
		}
		return this.dataModel;
	}



	@Override
	public float getProgress() {
		return this.parser.getProgress();
	}



	@Override
	public void close() throws IOException {
		// Nothing is released here, and the parser is left open.
		return;
	}

}
