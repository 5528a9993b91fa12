/*
 * Declares a serializable type with no fields, so it holds no result values.
 */
package com.dalritra.devicemgt.model;

import java.io.Serializable;

/**
 * Result of a latency test of an asynchronous-mirror link.
 */
public class LatencyTestResult implements Serializable {

	private static final long serialVersionUID = 1L;

	public LatencyTestResult() {
	}
}
