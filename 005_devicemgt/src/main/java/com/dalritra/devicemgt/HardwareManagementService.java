package com.dalritra.devicemgt;

import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgt.model.ArrayCapability;
import com.dalritra.devicemgt.model.ArrayParameters;
import com.dalritra.devicemgt.model.Battery;
import com.dalritra.devicemgt.model.Controller;
import com.dalritra.devicemgt.model.DiskDrive;
import com.dalritra.devicemgt.model.Fan;
import com.dalritra.devicemgt.model.HbaPort;
import com.dalritra.devicemgt.model.HostBoard;
import com.dalritra.devicemgt.model.MelEvent;
import com.dalritra.devicemgt.model.MelEventCount;
import com.dalritra.devicemgt.model.PowerSupply;
import com.dalritra.devicemgt.model.PremiumFeatureType;
import com.dalritra.devicemgt.model.StorageDeviceIdBundle;
import com.dalritra.devicemgt.model.StorageSystemStatus;
import com.dalritra.devicemgt.model.TargetPortal;
import com.dalritra.devicemgt.model.Tray;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Hardware, identity and major event log queries for one storage system. MEL reads take a starting
 * sequence number and a count, and the overloads add a locale, a type filter, a search direction
 * or a priority.
 */
public interface HardwareManagementService extends FeatureService {

	/**
	 * Retrieve the storage system's WWN.
	 * 
	 * @return World-wide name.
	 * @throws SanModelException
	 */
	String getWwn() throws SanModelException;

	/**
	 * Retrieve the storage system's name.
	 * 
	 * @return Storage system name.
	 * @throws SanModelException
	 */
	String getName() throws SanModelException;

	/**
	 * Retrieve the list of drives attached to the storage system.
	 * 
	 * @return List of attached drives.
	 * @throws SanModelException
	 */
	List<DiskDrive> getDrives() throws SanModelException;

	/**
	 * Retrieve the list of trays attached to the storage system.
	 * 
	 * @return List of attached trays.
	 * @throws SanModelException
	 */
	List<Tray> getTrays() throws SanModelException;

	/**
	 * Returns a tray with the designated refernce.
	 * 
	 * @param trayId Tray reference.
	 * @return Tray for the designated reference.
	 * @throws SanModelException
	 */
	Tray getTrayById(String trayId) throws SanModelException;

	/**
	 * Retrieve the storage system's operational status.
	 * 
	 * @return Storage system status
	 * @throws SanModelException
	 */
	StorageSystemStatus getStatus() throws SanModelException;

	/**
	 * Retrieve the list of controllers attached to the storage system.
	 * 
	 * @return List of controllers
	 * @throws SanModelException
	 */
	List<Controller> getControllers() throws SanModelException;

	/**
	 * Retrieve the list of storage ports associated with the storage system.
	 * 
	 * @return List of storage ports.
	 * @throws SanModelException
	 */
	List<HbaPort> getStoragePorts() throws SanModelException;

	/**
	 * Retrieve the list of target portals defined for a controller.
	 * 
	 * @param controllerId ID of the controller.
	 * @return List of target portals.
	 * @throws SanModelException
	 */
	List<TargetPortal> getTargetPortals(String controllerId) throws SanModelException;

	/**
	 * Retrieve the list of premium features available to the storage system.
	 * 
	 * @return List of supported premium features.
	 * @throws SanModelException
	 */
	List<PremiumFeatureType> getSupportedFeatures() throws SanModelException;

	/**
	 * Retrieve the list of capabilities available to the storage system.
	 * 
	 * @return List of supported capabilities.
	 * @throws SanModelException
	 */
	List<ArrayCapability> getSupportedCapabilities() throws SanModelException;
	/**
	 * Retrieve the model of the storage system.
	 * 
	 * @return Storage system model.
	 * @throws SanModelException
	 */
	String getModel() throws SanModelException;

	/**
	 * Retrieve the version of nvsram installed on the storage system.
	 * 
	 * @return Nvsram version.
	 * @throws SanModelException
	 */
	String getNvsramVersion() throws SanModelException;

	/**
	 * Retrieve a set of MEL (major event log) messages.
	 * 
	 * @param sequenceNumber First sequence number in a range of messages.
	 * @param eventCount Number of messages requested.
	 * @return Set of requested MEL events.
	 * @throws SanModelException
	 */
	List<MelEvent> getMelEvents(long sequenceNumber, int eventCount) throws SanModelException;

	/**
	 * Retrieve a set of MEL (major event log) messages in the language
	 * designated by {@code locale}.
	 * 
	 * @param sequenceNumber First sequence number in a range of messages.
	 * @param eventCount Number of messages requested.
	 * @param locale Language locale.
	 * @return Set of requested MEL events.
	 * @throws SanModelException
	 */
	List<MelEvent> getMelEvents(long sequenceNumber, int eventCount, Locale locale) throws SanModelException;

	/**
	 * Retrieve a set of MEL (major event log) messages of one of the types
	 * specified in {@code types}.
	 * 
	 * @param sequenceNumber First sequence number in a range of messages.
	 * @param eventCount Number of messages requested.
	 * @param types Set of message types.
	 * @return Set of requested MEL events.
	 * @throws SanModelException
	 */
	List<MelEvent> getMelEvents(long sequenceNumber, int eventCount, Set<Integer> types) throws SanModelException;

	/**
	 * Retrieve a set of critical MEL (major event log) messages.
	 * 
	 * @param sequenceNumber First sequence number in a range of messages.
	 * @param eventCount Number of messages requested.
	 * @param backward Search backwards from sequence number.
	 * @return Set of requested MEL events.
	 * @throws SanModelException
	 */
	List<MelEvent> getCriticalMelEvents(long sequenceNumber, int eventCount, boolean backward) throws SanModelException;

	/**
	 * Retrieve a set of critical MEL (major event log) messages. The search direction is specified by the {@code backward} parameter.
	 * 
	 * @param sequenceNumber First sequence number in a range of messages.
	 * @param eventCount Number of messages requested.
	 * @param backward Search backwards from sequence number.
	 * @param locale Language locale.
	 * @return Set of requested MEL events.
	 * @throws SanModelException
	 */
	List<MelEvent> getCriticalMelEvents(long sequenceNumber, int eventCount, boolean backward, Locale locale) throws SanModelException;

	/**
	 * Retrieve a set of unique MEL (major event log) messages.
	 * 
	 * @param sequenceNumber First sequence number in a range of messages.
	 * @param eventCount Number of messages requested.
	 * @return Set of requested MEL events.
	 * @throws SanModelException
	 */
	List<MelEvent> getUniqueMelEvents(long sequenceNumber, int eventCount) throws SanModelException;

	/**
	 * Retrieve a set of unique MEL (major event log) messages. The
	 * message text will be returned in {@code locale}.
	 * 
	 * @param sequenceNumber First sequence number in a range of messages.
	 * @param eventCount Number of messages requested.
	 * @param locale Language locale.
	 * @return Set of requested MEL events.
	 * @throws SanModelException
	 */
	List<MelEvent> getUniqueMelEvents(long sequenceNumber, int eventCount, Locale locale) throws SanModelException;

	/**
	 * Retrieve the number of available MEL messages.
	 * 
	 * @return Count of MEL messages.
	 * @throws SanModelException
	 */
	int getAvailableEventCount() throws SanModelException;

	/**
	 * Retrieves the event counts of the MEL logs.
	 * 
	 * @return MelEventCount object
	 * @throws SanModelException
	 */
	MelEventCount getAllEventCounts() throws SanModelException;

	/**
	 * Retrieve a collection of IDs and names associated with the storage system.
	 * 
	 * @return ID name bundle.
	 */
	StorageDeviceIdBundle getIdBundle();

	/**
	 * Retrieve the maximum number of a specific premium feature allowed
	 * for the storage system.
	 * 
	 * @param featureType Feature key for which the ceiling is requested.
	 * @return maximum allowed count of the feature.
	 * @throws SanModelException
	 */
	int getPremiumFeatureMax(PremiumFeatureType featureType) throws SanModelException;

	/**
	 * Retrieves ArrayParameters for the storage device.
	 * 
	 * @return array parameters specified for the storage array
	 */
	ArrayParameters getArrayParameters();

	/**
	 * Retrieves a list of Battery objects that represent batteries in the device.
	 * 
	 * @return list of batteries in the storage array
	 * @throws SanModelException
	 */
	List<Battery> getBatteries() throws SanModelException;

	/**
	 * Retrieves a list of Fan objects that represent fans in the device.
	 * 
	 * @return list of Fan objects
	 */
	List<Fan> getFans();

	/**
	 * Retrieves a list of HostBoard objects that represent interface boards in the device.
	 * 
	 * @return list of Host Board objects
	 */
	List<HostBoard> getHostBoards();

	/**
	 * Retrieves a list of PowerSupply objects that represent power supplies in the device.
	 * 
	 * @return list of PowerSupply objects
	 */
	List<PowerSupply> getPowerSupplies();

	/**
	 * Returns the current time of any controller.
	 * @throws SanModelException
	 */
	Long getAnyControllerTime() throws SanModelException;

	/**
	 * Get events by priority.
	 * 
	 * @throws SanModelException
	 */
	List<MelEvent> getMelEventsWithPriority(long sequenceNumber, int countRequested, Locale locale, int messagePriority)
			throws SanModelException;

	/**
	 * Like getIdBundle, getArrayParameters, getFans, getHostBoards and getPowerSupplies, this
	 * method declares no SanModelException.
	 */
	String getChassisId();

}
