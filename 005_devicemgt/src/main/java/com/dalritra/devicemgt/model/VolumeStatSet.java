/*
 * Wraps one HashMap from volume id to that volume's I/O counters.
 */
package com.dalritra.devicemgt.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The volume statistics of one array, keyed by volume id.
 */
public class VolumeStatSet implements Serializable {

	private static final long serialVersionUID = 1L;

	private HashMap<String, VolumeIOStats> volumeIOStats = new HashMap<String, VolumeIOStats>();

	public VolumeStatSet() {
	}

	/**
	 * Returns the live map, so callers fill it in place. HashMap gives no iteration order and
	 * allows one null key.
	 */
	public Map<String, VolumeIOStats> getVolumeIOStats() {
		return volumeIOStats;
	}
}
