/*
 * JMX standard management interface. Each getter appears as a read-only attribute, such as
 * LongestTotal or NumberInActivePoll.
 */
package com.dalritra.devicemgt.model;

/**
 * JMX view of StatsManager: the longest statistics collection seen and the polls in progress.
 */
public interface StatsManagerMBean {

	long getLongestTotal();

	long getLongestVolumeTime();

	long getLongestDiskTime();

	String getLongestArrayLabel();

	int getNumberInActivePoll();
}
