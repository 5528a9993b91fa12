/*
 * Wraps one map from drive id to its statistics. getDiskIoStats returns that map itself, so
 * callers fill and read it directly.
 */
package com.dalritra.devicemgt.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The drive statistics of one array, keyed by drive id.
 */
public class DiskStatSet implements Serializable {

	private static final long serialVersionUID = 1L;

	private HashMap<String, DiskIOStats> diskIoStats = new HashMap<String, DiskIOStats>();

	public DiskStatSet() {
	}

	public Map<String, DiskIOStats> getDiskIoStats() {
		return diskIoStats;
	}
}
