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
 * {@link Parser}.
 *
 */
public class DataReadComponent implements AnalyticComponent, RecordProducer {
    private final static DataReadDescriptor DESCRIPTOR = new DataReadDescriptor();
    private List<Closeable> toClose = new ArrayList<Closeable>();

    private RecordChannel recordsChannel;

    /**
     * Context initialized from the component context and parameters. Unique to component.
     */
    private DataReadContext dataReadContext = null;


    public DataReadComponent() {
        super();
    }

    @Override
    public void cancel() {
        //TODO: how to cancel?
    }

    @Override
    public Traversable<? extends RecordChannel> getRecordChannels() {
        return new Traversable<RecordChannel>() {
            boolean more = true;
            RecordChannel outChannel = new RecordChannel() {
                DataModel dataModel = DataReadComponent.this.recordsChannel!=null?DataReadComponent.this.recordsChannel.getDataModel():null;
                DataRecordIterator iterator = new DataRecordIterator(dataReadContext.withDataModel(dataModel));
                boolean needRewind;

                {
                    toClose.add(iterator);
                    needRewind=false;
                }

                @Override
                public DataModel getDataModel() {
                    DataModel result = null;
                    if (dataModel != null) {
                        result = dataModel;
                    } else if (iterator.getCanonicalDataModel() != null) {
                        result = iterator.getCanonicalDataModel();
                    } else {
                        result = iterator.getParserDataModel();
                    }
                    return result;
                }

                @Override
                public String getName() {
                    return dataReadContext.getChannelName();
                }

                @Override
                public RecordIterator getRecordIterator() {
                    if(needRewind) {
                        //rewind - parser needs to be initialized again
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

    @Override
    public ComponentDescriptor getDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    public void init(ComponentContext ctx, Parameters params) {
        dataReadContext = new DataReadContext(ctx, params);
    }

    @Override
    public void release() {
        for (Closeable c:toClose) {
        	IOUtils.close(c);
        }
    }

    @Override
    public void setInputContainers(TraversableBuilder<ContainerChannel> containers) {
    }

    @Override
    public void setInputData(TraversableBuilder<RecordChannel> in) {
        Traversable<RecordChannel> it = in.build();
        if(it.hasNext()) {
            recordsChannel = it.next();
        }
    }

}
