/*
 * Adapts a geometry query source to the framework's pull-based record iterator. The constructor
 * picks a query handle from the context's source type and has it parse immediately. After that,
 * every iteration, progress and close call is forwarded to that handle, so it is ready before the
 * first hasNext.
 */
package com.qualara.af.components.georead;

import com.qualara.ae.esri.parser.EsriSourceType;
import com.qualara.af.components.georead.query.ErsiDataQueryHandle;
import com.qualara.af.components.georead.query.QueryHandle;
import com.qualara.af.components.georead.query.ShapeFileQueryHandle;
import com.qualara.analyticframework.api.exceptions.ComponentException;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.componentapi.ComponentContext;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;

import java.io.Closeable;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The RecordIterator for the GeoReadComponent
 */
public class GeoRecordIterator implements RecordIterator, Closeable{

	private static final Logger log = LogManager.getLogger(GeoRecordIterator.class);
	private ComponentContext context;
	private GeoReadContext geoReadContext;
	private DataModel canonicalDataModel;
	private QueryHandle handle;

	public GeoRecordIterator(GeoReadContext geoReadContext){
		this.context = geoReadContext.getContext();
		this.geoReadContext = geoReadContext;
		canonicalDataModel = geoReadContext.getDataModel();
		init();
	}
	
	private void init()
	{
		try{
			// Any source type other than shapefile gets the Esri data handle. A ComponentException
			// from here propagates out of the constructor, so no iterator is returned.
			EsriSourceType type =  EsriSourceType.fromString(geoReadContext.getSourceType());
			
			if(type == EsriSourceType.SHAPEFILE)
		    	handle =  new ShapeFileQueryHandle(geoReadContext);
		    else
		    	handle =  new ErsiDataQueryHandle(geoReadContext);
			
			handle.parser();
		}catch(ComponentException e) {
			throw e;
		}
	}
	
	/**
	 * The canonical model is taken from the context when the iterator is built, while the parser
	 * model is read from the handle on each call.
	 */
	DataModel getCanonicalDataModel() {
		return canonicalDataModel;
	}
	
	DataModel getParserDataModel() {
		return handle.getParserDataModel();
	}

	
	@Override
	public boolean hasNext() {
	 return handle.hasNext();	
	}

	@Override
	public Record next() {
		return handle.next();
	}

	@Override
	public float getProgress() {
		return handle.getProgress();
	}

	
	@Override
	public void close() throws IOException {
		// Closing is delegated to the handle; nothing else held here is released.
		if(handle != null)
			handle.close();
	}
}
