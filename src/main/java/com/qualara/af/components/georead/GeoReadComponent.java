/*
 * Produces a single record channel named "georead" whose records come from GeoRecordIterator
 * instances built from the context that init creates. An optional upstream channel passed to
 * setInputData supplies a data model, which the first iterator receives. The call order matters:
 * init must run before getRecordChannels, and setInputData must run before it too for the upstream
 * model to be picked up. Every iterator created is kept in toClose, and release closes them all.
 */
package com.qualara.af.components.georead;

import com.qualara.analyticframework.api.Traversable;
import com.qualara.analyticframework.api.TraversableBuilder;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.componentapi.AnalyticComponent;
import com.qualara.analyticframework.componentapi.ComponentContext;
import com.qualara.analyticframework.componentapi.ComponentDescriptor;
import com.qualara.analyticframework.componentapi.componenttype.NoPiggyback;
import com.qualara.analyticframework.componentapi.componenttype.RecordProducer;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.io.IOUtils;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

public class GeoReadComponent implements AnalyticComponent, RecordProducer,
		NoPiggyback {

	private static final GeoReadDescriptor DESCRIPTOR = new GeoReadDescriptor();
	private GeoReadContext geoReadContext;
	private RecordChannel recordsChannel;
	/**
	 * Holds every iterator the channel creates so release can close it; nothing ever removes
	 * entries.
	 */
	private List<Closeable> toClose = new ArrayList<Closeable>();

	@Override
	public void cancel() {

	}

	@Override
	public ComponentDescriptor getDescriptor() {
		return DESCRIPTOR;
	}

	@Override
	public void init(ComponentContext context, Parameters parameters) {
		geoReadContext = new GeoReadContext(context, parameters);
	}

	@Override
	public void setInputContainers(TraversableBuilder<ContainerChannel> inputContainers) {

	}

	@Override
	public Traversable<? extends RecordChannel> getRecordChannels() {
		return new Traversable<RecordChannel>() {
			
			// The traversable yields exactly one channel, because next clears this flag.
			boolean more = true;
			RecordChannel outChannel = new RecordChannel() {
				
				// This is read when the channel is built inside getRecordChannels, so a later
				// setInputData call has no effect here.
				DataModel dataModel = recordsChannel != null ? recordsChannel.getDataModel() : null;
				GeoRecordIterator iterator = new GeoRecordIterator(geoReadContext.withDataModel(dataModel));
				boolean needRewind;
				{
					// The first iterator is registered for closing and is returned as-is by the
					// first getRecordIterator call.
					toClose.add(iterator);
					needRewind = false;
				}
				
				@Override
				public RecordIterator getRecordIterator() {
					// From the second call on, a fresh iterator replaces the old one; it is built
					// from geoReadContext without the upstream data model.
					if (needRewind) {
						iterator = new GeoRecordIterator(geoReadContext);
						toClose.add(iterator);
					}
					needRewind = true;
					return iterator;
				}

				@Override
				public DataModel getDataModel() {
					DataModel dm = null;
					// The upstream model wins, then the iterator's canonical model, then the
					// parser's model.
					if (dataModel != null) {
						//passed in model
						dm = dataModel;
					} else if (iterator.getCanonicalDataModel() != null) {
						//see if given in options
						dm = iterator.getCanonicalDataModel();
					} else {
						//get from the iterator as it initializes
						dm = iterator.getParserDataModel();
					}
					return dm;
				}

				@Override
				public String getName() {
					return "georead";
				}
				
			};
			
			@Override
			public boolean hasNext() {
				return more;
			}

			@Override
			public RecordChannel next() {
				more = false;
				return outChannel;
			}	
		};
	}

	@Override
	public void setInputData(TraversableBuilder<RecordChannel> inputData) {
		Traversable<RecordChannel> it = inputData.build();
		// Only the first upstream channel is kept; with none, recordsChannel stays null.
		if (it.hasNext()) {
			recordsChannel = it.next();
		}		
	}

	@Override
	public void release() {
		// This also closes iterators that later rewinds have replaced.
		for (Closeable c : toClose) {
			IOUtils.close(c);
		}
	}
}
