package com.qualara.af.components.reprojection;

import com.qualara.af.components.reprojection.util.ReprojectionPlan;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.datamodel.DataModel;

import java.util.Map;

/**
 * Implementation of RecordChannel which provides reprojected data and 
 * manages a ReprojectionRecordIterator
 * 
 * 
 */
public class ReprojectionRecordChannel implements RecordChannel {
	
	protected RecordChannel inputData;
	private Map<String, ReprojectionPlan> context;
	private DataModel outDataModel;
	private Boolean isReprojectionAll;

	/**
	 * Constructor of reprojectionRecordChannel
	 * @param inputData
	 * @param isReprojectionAll
	 * @param context
	 * @param dataModel
	 */
	public ReprojectionRecordChannel(RecordChannel inputData, Boolean isReprojectionAll, Map<String, ReprojectionPlan> context, DataModel dataModel) {
		this.inputData = inputData;
		this.context = context;
		this.outDataModel = dataModel;
		this.isReprojectionAll = isReprojectionAll;
	}

	@Override
	public String getName() {
		String name = this.inputData.getName();
		return name != null ? name : "reprojectionImmutableRecordChannel";
	}
	
	/**
	 * This method returns the record iterator to be utilized.
	 */
	@Override
	public RecordIterator getRecordIterator() {
		return new ReprojectionRecordIterator(this.inputData.getRecordIterator(), this.isReprojectionAll, this.context, this.outDataModel);
	}

	@Override
	public DataModel getDataModel() {
		return this.outDataModel;
	}
}
