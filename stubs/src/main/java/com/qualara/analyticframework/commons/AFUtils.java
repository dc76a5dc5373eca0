// Stand-in for the host's AFUtils: helpers for channels and records.
package com.qualara.analyticframework.commons;

import com.qualara.analyticframework.api.Traversable;
import com.qualara.analyticframework.api.TraversableBuilder;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.datarecord.Record;

import java.util.Iterator;

public class AFUtils {

	/** @return the built channels: this host makes no custom channels to filter out */
	public static Traversable<RecordChannel> filterOutCustomRecordChannels(TraversableBuilder<RecordChannel> builder) {
		return builder.build();
	}

	public static <T> Traversable<T> toTraversable(final Iterator<T> it) {
		return new Traversable<T>() {
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public T next() {
				return it.next();
			}
		};
	}

	/** @return a record holding the replacement's values (this host keeps no record keys) */
	public static Record toKeyedRecord(Record original, Record replacement) {
		return replacement;
	}
}
