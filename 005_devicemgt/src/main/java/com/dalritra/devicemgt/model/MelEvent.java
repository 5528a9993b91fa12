/*
 * Holds one event log entry as a mutable bean of strings, codes, a critical flag and a timestamp.
 * It also keeps a repeat counter that folding code raises through incrementRepeatCount. Ordering
 * uses only the sequence number, so sorting a list puts the highest number first, and entries with
 * equal numbers compare as equal.
 */
package com.dalritra.devicemgt.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One decoded entry of the array's Major Event Log. The natural order is newest first (highest
 * sequence number first).
 */
public class MelEvent implements Comparable<MelEvent>, Serializable {

	private static final long serialVersionUID = 1L;

	private String eventCategory;
	/**
	 * The numeric code is kept beside the componentType text. Neither is derived from the other
	 * here.
	 */
	private int componentTypeCode;
	private String componentType;
	private String eventType;
	private String priority;
	/**
	 * An independent flag: nothing here derives it from priority.
	 */
	private boolean critical;
	/**
	 * The only field compareTo reads. No other field plays a part in ordering.
	 */
	private long sequenceNumber;
	private Date timeStamp;
	private String location;
	private String description;
	private String asc;
	private String sourceController;
	// how many more entries with the same component, location and description were folded into this one
	private int repeatCount;

	public MelEvent() {
	}

	public String getEventCategory() {
		return eventCategory;
	}

	public void setEventCategory(String eventCategory) {
		this.eventCategory = eventCategory;
	}

	public int getComponentTypeCode() {
		return componentTypeCode;
	}

	public void setComponentTypeCode(int componentTypeCode) {
		this.componentTypeCode = componentTypeCode;
	}

	public String getComponentType() {
		return componentType;
	}

	public void setComponentType(String componentType) {
		this.componentType = componentType;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public boolean isCritical() {
		return critical;
	}

	public void setCritical(boolean critical) {
		this.critical = critical;
	}

	public long getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public Date getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAsc() {
		return asc;
	}

	public void setAsc(String asc) {
		this.asc = asc;
	}

	public String getSourceController() {
		return sourceController;
	}

	public void setSourceController(String sourceController) {
		this.sourceController = sourceController;
	}

	public int getRepeatCount() {
		return repeatCount;
	}

	/**
	 * There is no setter or reset. The count starts at 0 on a new instance, so after two calls it
	 * reads 2, meaning two other entries were merged into this one.
	 */
	public void incrementRepeatCount() {
		repeatCount++;
	}

	/**
	 * Newest first: a higher sequence number sorts before a lower one.
	 */
	@Override
	public int compareTo(MelEvent o) {
		// Explicit comparisons avoid the overflow a long subtraction could cause. Comparing 7 with
		// 5 returns -1, so 7 sorts first; 5 against 7 returns 1; equal numbers return 0.
		return sequenceNumber > o.sequenceNumber ? -1 : (sequenceNumber == o.sequenceNumber ? 0 : 1);
	}
}
