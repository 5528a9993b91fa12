/*
 * Lists the four fan states, with unknown last in declaration order.
 */
package com.dalritra.devicemgt.model;

/**
 * Status of a fan.
 */
public enum FanStatus {
	optimal, removed, failed, unknown
}
