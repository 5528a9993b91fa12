/*
 * Declares the single accessor a type implements to expose its name.
 */
package com.dalritra.devicemgt.model;

/**
 * An object with a user-visible name.
 */
public interface HasName {

	String getName();
}
