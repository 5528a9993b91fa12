/*
 * Records that a volume is exposed under a LUN number to the target named by mappedId. All three
 * fields are marked for event comparison, so a change to any of them between two reads is
 * reported, while equality still comes only from class and id.
 */
package com.dalritra.devicemgt.model;

/**
 * A volume mapped as a LUN to a host or host group (mappedId).
 */
public class LunMapping extends ManagedObject {

	private static final long serialVersionUID = 1L;
	@EventCompare
	private int lun;
	@EventCompare
	private String volumeId;
	@EventCompare
	private String mappedId;

	public LunMapping() {
	}

	public LunMapping(String id) {
		super(id);
	}

	public int getLun() {
		return lun;
	}

	public void setLun(int lun) {
		this.lun = lun;
	}

	public String getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

	public String getMappedId() {
		return mappedId;
	}

	public void setMappedId(String mappedId) {
		this.mappedId = mappedId;
	}
}
