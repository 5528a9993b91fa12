/*
 * Bean for a view onto a snapshot image. As a MappableObject it can be presented to hosts. It
 * refers to its image and its group only by id strings, and only name, mode and access type carry
 * the EventCompare mark.
 */
package com.dalritra.devicemgt.model;

/**
 * A view of a point-in-time image (pitId) of a point-in-time group.
 */
public class PitView extends MappableObject {

	private static final long serialVersionUID = 1L;
	@EventCompare
	private String name;
	private String pitId;
	private String pitGroupId;
	@EventCompare
	private PitViewMode mode;
	@EventCompare
	private int accessType;

	public PitView() {
	}

	public PitView(String id) {
		super(id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPitId() {
		return pitId;
	}

	public void setPitId(String pitId) {
		this.pitId = pitId;
	}

	public String getPitGroupId() {
		return pitGroupId;
	}

	public void setPitGroupId(String pitGroupId) {
		this.pitGroupId = pitGroupId;
	}

	public PitViewMode getMode() {
		return mode;
	}

	public void setMode(PitViewMode mode) {
		this.mode = mode;
	}

	public int getAccessType() {
		return accessType;
	}

	public void setAccessType(int accessType) {
		this.accessType = accessType;
	}
}
