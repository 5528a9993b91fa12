/*
 * Declares the connection to one array that a StorageDevice forwards its calls to: feature lookup
 * by interface class, array metadata, password handling and address changes. setStorageDevice
 * links the worker back to its device so that the worker's model events reach that device. The
 * generic getService lets a caller ask by a FeatureService subinterface such as
 * VolumeManagmentService and get that type back without a cast. A null result is the normal answer
 * for a feature the device lacks, so callers must check for it.
 */
package com.dalritra.devicemgt;

import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgt.model.ArrayMetaData;

import java.util.List;

/**
 * The platform side of one managed array: the connection to it and its services. A StorageDevice
 * delegates to its worker; a device without a worker is offline.
 */
public interface StorageDeviceWorker {

	/**
	 * @return the service of the given interface, or null when the device does not offer it
	 */
	<T extends FeatureService> T getService(Class<T> serviceInterface);

	ArrayMetaData getInfo();

	/**
	 * Hands the worker the StorageDevice that it posts its model events to.
	 */
	void setStorageDevice(StorageDevice device);

	/**
	 * Uses newPasswd for every further call to the array.
	 */
	void updatePassword(String oldPasswd, String newPasswd);

	/**
	 * @return false when the array rejects the stored password
	 * @throws SanModelException when the check itself fails
	 */
	boolean verifyPassword(boolean currentPwdState) throws SanModelException;

	/**
	 * Checks a password against the array without changing the stored one.
	 */
	boolean verifyNewPassword(String newPassword) throws SanModelException;

	/**
	 * Reconnects to the array through the new URLs.
	 */
	void changeUrls(List<String> newUrls);
}
