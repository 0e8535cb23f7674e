package com.wellato.sdk.services.sync;

import com.wellato.sdk.common.KonyException;

/**
 * Represents a comparison filter for SyncObject fields. 
 * This filter can be used to detect instances whose property value fulfills the given comparison with given value.<br/>
 * The following logical operators are supported:<br/>
 * <li>Operator =,eq,EQ           Equals
 * <li>Operator >,GT              Greater than comparison
 * <li>Operator <,lt,LT           Less than comparison
 * <li>Operator >=,geq,GEQ        Greater than equal comparison
 * <li>Operator <=,leq,LEQ        Less than equal  comparison
 * <li>Operator ~,like,LIKE       String LIKE comparison using % and _ operators<br/> <br/>
 */
public class SyncFilter {
	
	private long syncFilterPtr;
	
	/*
	 * Constructor for filter objects with an empty comparison value.<br/>
	 * it can be used if you want to check the record property against null value
	 * 
	 */
	public SyncFilter(String objectName ,String propertyName, String operatorValue) 
			throws KonyException {
		this.syncFilterPtr = createFilterJNI(objectName, propertyName, operatorValue, "");
	}

	/*
	 * Constructor for filter objects with literal comparison value.<br/>
	 * 
	 */
	public SyncFilter(String objectName, String propertyName, String operatorValue, String value) 
			throws KonyException {
		this.syncFilterPtr = createFilterJNI(objectName, propertyName, operatorValue, value);
	}
	
	public long getFilterPtr()
	{
		return syncFilterPtr;
	}
	
	
	protected void finalize() throws Throwable {
		clearJNI(syncFilterPtr);
		super.finalize();
	}


	private native long createFilterJNI(String objectName ,String propertyName, String operatorValue, String value) throws KonyException;
	
	
	private native void clearJNI(long syncFilterPtr);
}
