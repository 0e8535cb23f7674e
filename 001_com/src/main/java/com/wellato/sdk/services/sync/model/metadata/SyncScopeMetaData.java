/*
 * Holds a sync scope's name and strategy string through plain getters and setters.
 */
package com.wellato.sdk.services.sync.model.metadata;

import java.util.ArrayList;
import java.util.List;

public class SyncScopeMetaData {

	private String name;

	private String syncStrategy;

	/**
	 * Package-private and starts as an empty list, so code in this package can add entries without
	 * a null check.
	 */
	List<SyncObjectMetaData> syncObjects = new ArrayList<SyncObjectMetaData>();

	public SyncScopeMetaData() {

	}

	public String getSyncStrategy() {
		return syncStrategy;
	}

	public void setSyncStrategy(String syncStrategy) {
		this.syncStrategy = syncStrategy;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
