/*
 * Pairs an interface type with a media type. Only the constructor sets them, since there are no
 * setters, and equals, hashCode and compareTo all use the same two fields.
 */
package com.dalritra.devicemgt.model;

import java.io.Serializable;

/**
 * Interface type and media type of a drive; ordered by interface type, then media type.
 */
public class DriveType implements Comparable<DriveType>, Serializable {

	private static final long serialVersionUID = 1L;

	private HbaInterfaceType interfaceType;
	private DriveMediaType mediaType;

	public DriveType() {
	}

	public DriveType(HbaInterfaceType interfaceType, DriveMediaType mediaType) {
		this.interfaceType = interfaceType;
		this.mediaType = mediaType;
	}

	public HbaInterfaceType getInterfaceType() {
		return interfaceType;
	}

	public DriveMediaType getMediaType() {
		return mediaType;
	}

	@Override
	public int compareTo(DriveType other) {
		// Enum compareTo follows declaration order, so e.g. every Fibre type sorts before every
		// Sas type, whatever the media. Here both fields must be non-null, while equals and
		// hashCode accept nulls.
		int result = interfaceType.compareTo(other.interfaceType);
		return result != 0 ? result : mediaType.compareTo(other.mediaType);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DriveType)) {
			return false;
		}
		DriveType other = (DriveType) obj;
		// Enum constants are singletons, so == compares them correctly.
		return interfaceType == other.interfaceType && mediaType == other.mediaType;
	}

	@Override
	public int hashCode() {
		return (interfaceType == null ? 0 : interfaceType.hashCode()) * 31
				+ (mediaType == null ? 0 : mediaType.hashCode());
	}
}
