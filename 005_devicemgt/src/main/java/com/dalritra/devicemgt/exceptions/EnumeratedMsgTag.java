/*
 * Each constant is a MsgTag whose key is its own name and whose argument kinds are the varargs
 * given at declaration, listed in {0}, {1} order.
 */
package com.dalritra.devicemgt.exceptions;

/**
 * The device library's own message tags. The key is the constant name; the English texts are in
 * com/dalritra/devicemgt/text/DeviceMgmtExceptions.properties.
 */
public enum EnumeratedMsgTag implements MsgTag {
	ApiError,
	CacheUpdateTimeout,
	/** {0} = host address, {1} = array WWN */
	DeviceNotManagedInBand(ArgumentTag.IP_ADDRESS, ArgumentTag.WWN),
	/** {0}, {1} = controller addresses */
	DeviceNotManagedOutOfBand(ArgumentTag.IP_ADDRESS, ArgumentTag.IP_ADDRESS),
	ErrorFetchingObjectGraph,
	ErrorRetreivingMelEventCount,
	ErrorRetreivingMelEvents,
	ErrorSavingConfig,
	ErrorWaitingForUpdate,
	FailedToValidatePassword,
	InterruptedWhileUpdatingCache,
	/** {0} = address */
	UnableToConnect(ArgumentTag.IP_ADDRESS),
	;

	private ArgumentTag[] args;

	/**
	 * A constant declared without arguments gets an empty array, never null, so getArgs().length
	 * is 0 for it.
	 */
	private EnumeratedMsgTag(ArgumentTag... args) {
		this.args = args;
	}

	@Override
	public String getKey() {
		// Renaming a constant changes its bundle key, so the properties entry must be renamed with
		// it.
		return name();
	}

	@Override
	public ArgumentTag[] getArgs() {
		// Returns the internal array itself, not a copy.
		return args;
	}
}
