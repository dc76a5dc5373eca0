package com.qualara.af.components.dataread;

import com.qualara.analyticframework.api.Traversable;
import com.qualara.analyticframework.api.TraversableBuilder;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.componentapi.AnalyticComponent;
import com.qualara.analyticframework.componentapi.ComponentContext;
import com.qualara.analyticframework.componentapi.ComponentDescriptor;
import com.qualara.analyticframework.componentapi.componenttype.RecordProducer;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.io.IOUtils;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

/**
 * DataReadComponent creates {@link RecordChannel} with {@link RecordIterator} providing records from specified
 * {@link com.qualara.ae.iodatadef.parser.Parser}.
 *
 */
public class DataReadComponent implements AnalyticComponent, RecordProducer {

	private static final DataReadDescriptor DESCRIPTOR = new DataReadDescriptor();

	private List<Closeable> toClose = new ArrayList<Closeable>();

	// only the first input channel is used
	private RecordChannel recordsChannel;
	
	/**
	 * Context initialized from the component context and parameters. Unique to component.
	 */
	private DataReadContext dataReadContext = null;

	/**
	 * @see com.qualara.analyticframework.componentapi.AnalyticComponent#cancel()
	 */
	@Override
	public void cancel() {
		// no cancel support
		//TODO: how to cancel?
	}

	/**
	 * @see com.qualara.analyticframework.componentapi.componenttype.RecordProducer#getRecordChannels()
	 */
	@Override
	public Traversable<? extends RecordChannel> getRecordChannels() {
		return new Traversable<RecordChannel>() {

			boolean more = true;
			RecordChannel outChannel = new RecordChannel() {
				// We have one output channel: one dataReadContext could have multiple inputs
				DataModel dataModel = (recordsChannel != null) ? recordsChannel.getDataModel() : null;
				DataRecordIterator iterator = new DataRecordIterator(dataReadContext.withDataModel(dataModel));
				boolean needRewind;

				{
					toClose.add(iterator);
					needRewind = false;
				}

				@Override
				public DataModel getDataModel() {
					DataModel result = null;
					// prefer the input channel's data model to the one read by the iterator
					if (dataModel != null)
						result = dataModel;

					else if (iterator.getCanonicalDataModel() != null)
						result = iterator.getCanonicalDataModel();

					// otherwise parser data model, if not null; if null it is a valid indicator
					// that a data model file was not configured
					else
						result = iterator.getParserDataModel();

					return result;
				}

				@Override
				public String getName() {
					return dataReadContext.getChannelName();
				}

				@Override
				public RecordIterator getRecordIterator() {
					if(needRewind) {
						// every call after the first starts reading again with a new iterator
						iterator = new DataRecordIterator(dataReadContext);
						toClose.add(iterator);
					}
					needRewind = true;
					return iterator;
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

	/**
	 * @see com.qualara.analyticframework.api.util.Describable#getDescriptor()
	 */
	@Override
	public ComponentDescriptor getDescriptor() {
		return DESCRIPTOR;
	}

	/**
	 * @see com.qualara.analyticframework.componentapi.AnalyticComponent#init(com.qualara.analyticframework.componentapi.ComponentContext, com.qualara.analyticframework.api.parameters.Parameters)
	 */
	@Override
	public void init(ComponentContext ctx, Parameters params) {
		dataReadContext = new DataReadContext(ctx, params);
	}

	/**
	 * Closes the record iterators created by this component.
	 * 
	 * @see com.qualara.analyticframework.componentapi.AnalyticComponent#release()
	 */
	@Override
	public void release() {
		for (Closeable closeable : toClose) {
			IOUtils.close(closeable);
		}
	}

	/**
	 * @see com.qualara.analyticframework.componentapi.componenttype.ContainerProducerConsumer#setInputContainers(com.qualara.analyticframework.api.TraversableBuilder)
	 */
	@Override
	public void setInputContainers(TraversableBuilder<ContainerChannel> containers) {
	}

	/**
	 * @see com.qualara.analyticframework.componentapi.componenttype.RecordConsumerProducer#setInputData(com.qualara.analyticframework.api.TraversableBuilder)
	 */
	@Override
	public void setInputData(TraversableBuilder<RecordChannel> in) {
		Traversable<RecordChannel> channels = in.build();

		// only the first channel is taken
		if (channels.hasNext()) {
			recordsChannel = channels.next();
		}
	}

}
