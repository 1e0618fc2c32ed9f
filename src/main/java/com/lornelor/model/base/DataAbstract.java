/*
 * Binds the wrapper to Data records, taking the manager from ModelFactory.getDataMgr for the given
 * provider and transaction, and keeps the defaults of accepting every record in checkData and
 * doing nothing in createInit.
 */
package com.lornelor.model.base;

import com.lornelor.model.ModelFactory;
import com.lornelor.model.data.Data;
import com.lornelor.model.data.DataMgr;

import java.io.Serializable;

/**
 * 数据对象基类。
 */
public abstract class DataAbstract<TargetClass extends BaseAbstract<?,?,?>> extends BaseAbstract<TargetClass, Data, DataMgr> implements Serializable{
	public static final long serialVersionUID = 1L;
	
	public DataAbstract(String providerName, int tranID) {
		super(providerName, tranID);
	}
	
	@Override
	protected boolean checkData(Data data) {
		return true;
	}

	@Override
	protected void createInit(TargetClass data) {
		// 默认不做任何事
	}
	
	@Override
	protected DataMgr getMgr(String providerName, int tranID) {
		return ModelFactory.getDataMgr(providerName, tranID);
	}

	protected DataAbstract(Data data){
		super(data);
	}
	

}
