package com.qualara.af.components.georead.query;

import com.qualara.ae.shapefile.parser.ShapeFileParser;
import com.qualara.ae.shapefile.parser.ShapeFileParserBuilder;
import com.qualara.af.components.georead.GeoReadContext;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.IOException;
import java.util.Properties;

public class ShapeFileQueryHandle extends QueryHandle{
	private String shpPath;
	private String dbfPath;
	private String prjPath;
	private String cpgPath;
	private Boolean needParseRecord;
	private Long maxRecordsCount;
	private ShapeFileParser parser;
	
	public ShapeFileQueryHandle(GeoReadContext geoReadContext){
		this.dataModel = geoReadContext.getDataModel();
		this.needParseRecord = geoReadContext.getParseRecord();
		this.shpPath = geoReadContext.getShapefilePath();
		this.dbfPath = geoReadContext.getDbfPath();
		this.prjPath = geoReadContext.getPrjPath();
		this.cpgPath = geoReadContext.getCpgPath();
		this.maxRecordsCount = geoReadContext.getMaxRecordCount().longValue();
	}
	private void init(){
		this.parser = ((ShapeFileParserBuilder) ServiceRegistrar.get().getService(ShapeFileParserBuilder.class)).build();		
		Properties config = new Properties();
		config.setProperty("shpPath", this.shpPath);
		config.setProperty("dbfPath", this.dbfPath);
		config.setProperty("prjPath", this.prjPath);
		config.setProperty("cpgPath", this.cpgPath);
		config.setProperty("maxRecordsCount", String.valueOf(this.maxRecordsCount.longValue()));
		parser.init(null, config);		
	}
	
	@Override
	public void parser() {
		init();
	}

	@Override
	public boolean hasNext() {
		if(this.needParseRecord){
			return this.parser.hasNext();	
		}else{
			return false;
		}
		
	}

	@Override
	public Record next() {
		return this.parser.next();
	}

	@Override
	public float getProgress() {
		return this.parser.getProgress();
	}

	@Override
	public DataModel getParserDataModel() {
		if (this.dataModel == null) {
			this.dataModel = this.parser.getDataModel();
		}
		return this.dataModel;
	}

	@Override
	public void close() throws IOException {
		this.parser.close();	
	}

}
