/*
 * Abstract base for record readers. A subclass prepares its source in parser(), then callers pull
 * records with hasNext() and next(), may poll getProgress(), and finally close() the handle. The
 * protected fields hold the counts, context and data model that subclasses fill in.
 */
package com.qualara.af.components.georead.query;

import com.qualara.analyticframework.componentapi.ComponentContext;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;

import java.io.Closeable;

/**
 * Hold an iterator over a query response.
 * 
 */
public abstract class QueryHandle implements Closeable {

	protected long maxFeatureCount = 0;
	protected long featureCount = 0;
	protected boolean hasNext;
	protected DataModel dataModel;
	protected ComponentContext context;

	public abstract void parser();
	public abstract boolean hasNext();
	public abstract Record next();
	public abstract float getProgress();

	/**
	 * The long count is widened to float, so very large values lose precision.
	 */
	public float getMaxFeatureCount() {
		return maxFeatureCount;
	}

	/**
	 * Obtain the DataModel interface (useful for esri)
	 */
	public DataModel getParserDataModel() {
		return this.dataModel;
	}
}
