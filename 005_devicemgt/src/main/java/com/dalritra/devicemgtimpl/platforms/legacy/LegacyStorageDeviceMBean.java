/*
 * Read-only JMX attributes for watching the refresh queue and timing of one device's object graph
 * cache, plus one operation that forces a blocking refresh.
 */
package com.dalritra.devicemgtimpl.platforms.legacy;

/**
 * JMX view of the object graph cache of one LegacyStorageDevice.
 */
public interface LegacyStorageDeviceMBean {

	/** @return refresh requests waiting for the next refresh */
	int getCurrentTokenCount();

	/** @return threads blocked waiting for a refresh */
	int getCurrentWaitThreadCount();

	/** @return end time of the last refresh */
	String getLastRefreshTime();

	/** @return duration of the last refresh in milliseconds */
	long getLastRefreshDuration();

	boolean isCacheRefreshRunning();

	/** Refreshes the cache now and waits for it */
	void forceRefresh();
}
