package com.dalritra.devicemgt;

import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgt.model.AmgIncompleteMember;
import com.dalritra.devicemgt.model.AmgMember;
import com.dalritra.devicemgt.model.ArrayMetaData;
import com.dalritra.devicemgt.model.AsyncCommunicationData;
import com.dalritra.devicemgt.model.AsyncMirrorGroup;
import com.dalritra.devicemgt.model.AsyncMirrorGroupSyncProgress;
import com.dalritra.devicemgt.model.JobProgress;
import com.dalritra.devicemgt.model.MappableObject;
import com.dalritra.devicemgt.model.Pit;
import com.dalritra.devicemgt.model.PitFullPolicy;
import com.dalritra.devicemgt.model.PitGroup;
import com.dalritra.devicemgt.model.PitView;
import com.dalritra.devicemgt.model.PitViewMode;
import com.dalritra.devicemgt.model.RemoteArrayData;
import com.dalritra.devicemgt.model.RemoteTarget;
import com.dalritra.devicemgt.model.ScsiRemoteConnection;
import com.dalritra.devicemgt.model.StoragePool;
import com.dalritra.devicemgt.model.Volume;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Interface that defines array Copy Services and ARVM.
 *
 */
public interface CopyServicesService2 extends CopyServicesService {
	
	/**
	 * Adds a Pit Group to the target storage device.
	 * @param target thing receiving the Pit Group.
	 * @param pitGroupName name of intended Pit Group.
	 * @param repositoryPercent used to derive new repository (for PiT data) size as a percentage of capacity of the repository's host.
	 * @param pitRollbackCount number of PiTs per Rollback Snapshot.
	 * @param pitMaxCount maximum number of PiTs allowed.
	 * @param pitFullPolicy takes an enum for what to do when Repository is full
	 * @param repositoryPool pool on which repository should be created.
	 * @return id of added Pit Group
	 * @throws SanModelException
	 */
	public String addPitGroup(MappableObject target, String pitGroupName, int repositoryPercent, int pitRollbackCount, int pitMaxCount, PitFullPolicy pitFullPolicy, StoragePool repositoryPool) throws SanModelException;
	
	/**
	 * Adds a PiT to the target storage device.
	 * @param pitGroup the PitGroup on which the new PiT is based.
	 * @return id of added Pit
	 * @throws SanModelException
	 */
	public String addPit(PitGroup pitGroup) throws SanModelException;
	
	/**
	 * Adds a PiT View to target storage device.
	 * @param pitViewName name of intended PiT View.
	 * @param pitViewAccessType access type for Pit View.
	 * @param pitGroupId id of PiT Group on which PiT View is based.
	 * @param pitViewMode view mode of PiT View.
	 * @param pitId the id of the PiT which will be used as the View's baseline.
	 * @param host the MappableObject receiving the PiT View.
	 * @param repositoryPool pool on which repository should be created.
	 * @return id of added PiT view
	 * @throws SanModelException
	 */
	public String addPitView(String pitViewName, int pitViewAccessType, String pitGroupId, PitViewMode pitViewMode, int pitId, MappableObject host, StoragePool repositoryPool) throws SanModelException;
	
	/**
	 * Deletes a Pit Group from the target storage device.
	 * @param pitGroup the pit group to be deleted.
	 * @throws SanModelException
	 */
	public void deletePitGroup(PitGroup pitGroup) throws SanModelException;
	
	/**
	 * Deletes a PiT from the target storage device.
	 * @param pit the pit to be deleted.
	 * @throws SanModelException
	 */
	public void deletePit(Pit pit) throws SanModelException;
	
	/**
	 * Deletes given PiTs from the target storage device.
	 * @param pits list of pits to be deleted.
	 * @throws SanModelException
	 */
	public void deletePits(List<Pit> pits) throws SanModelException;
	
	/**
	 * Deletes given PiT View from the target storage device.
	 * @param pitView view to be deleted.
	 * @throws SanModelException
	 */
	public void deletePitView(PitView pitView) throws SanModelException;
	
	/**
	 * Gets Pits on a device.
	 * @param mapped MappableObject to fetch, or null to fetch all Pits on array.
	 * @param cached whether to use cached data, or whether to fetch the data again from running array. 
	 * @return list of Pits on the device, or on the given Volume
	 * @throws SanModelException
	 */
	public List<Pit> getPits(MappableObject mapped, boolean cached) throws SanModelException;
	
	/**
	 * Gets views on a device.
	 * @param mapped MappableObject to fetch, or null to fetch all Pit Views on array.
	 * @param cached whether to use cached data, or whether to fetch the data again from running array.  
	 * @return list of views on the device
	 * @throws SanModelException
	 */
	public List<PitView> getPitViews(MappableObject mapped, boolean cached) throws SanModelException;
	
	/**
	 * Gets Pit Groups on a device.
	 * @param mapped MappableObject to fetch, or null to fetch all Pit Groups on array.
	 * @param cached whether to use cached data, or whether to fetch the data again from running array.  
	 * @return list of Pit Groups on the device
	 * @throws SanModelException
	 */
	public List<PitGroup> getPitGroups(MappableObject mapped, boolean cached) throws SanModelException;
	
	/**
	 * Gets Pits on a device.
	 * @return list of Pits on the device
	 * @throws SanModelException
	 */
	public List<Pit> getPits() throws SanModelException;
	
	/**
	 * Gets views on a device.
	 * @return list of views on the device
	 * @throws SanModelException
	 */
	public List<PitView> getPitViews() throws SanModelException;
	
	/**
	 * Gets Pit Groups on a device.
	 * @return list of Pit Groups on the device
	 * @throws SanModelException
	 */
	public List<PitGroup> getPitGroups() throws SanModelException;
	
	/**
	 * Changes parameters of a Pit Group. This method does not rename the group, but changes its params only.
	 * @param pitGroup Pit Group to be modified
	 * @throws SanModelException
	 */
	public void changePitGroupParams(PitGroup pitGroup) throws SanModelException;
	
	/**
	 * Changes parameters of a PiT View.
	 * @param pitView PiT View to be modified
	 * @throws SanModelException
	 */
	public void changePitViewParams(PitView pitView) throws SanModelException;

	/**
	 * Renames a given Pit Group.
	 * @param pitGroup the Pit Group to be renamed.
	 * @param newName new name of the group.
	 * @throws SanModelException
	 */
	public void renamePitGroup(PitGroup pitGroup, String newName) throws SanModelException;
	
	/**
	 * Changes name of an existing PiT View.
	 * @param pitView the Pit View to be modified.
	 * @param newName new name to be assigned to view.
	 * @throws SanModelException
	 */
	public void renamePitView(PitView pitView, String newName) throws SanModelException;
	
	/**
	 * Gets array data of all arrays that can be remote targets.
	 * @param devices collection of devices to be searched.
	 * @return list of remote array data
	 * @throws SanModelException
	 */
	public List<RemoteArrayData> getAllRemoteArrayData(Collection<StorageDevice> devices) throws SanModelException;
	
	/**
	 * Gets remote targets for the given devices.
	 * @param devices collection of devices to get remotes for.
	 * @return remote targets for the given devices
	 * @throws SanModelException
	 */
	public List<RemoteTarget> getRemoteTargets(Collection<StorageDevice> devices) throws SanModelException;
	
	/**
	 * Gets available Port Types for Async Mirror Group Ports
	 * @return list of PortType Strings
	 * @throws SanModelException
	 */
	public List<String> getArvmPortTypes() throws SanModelException;
	
	/**
	 * Gets a list of storage arrays that can be considered as secondary arrays for an Async Mirror Group.
	 * @throws SanModelException
	 */
	public List<ArrayMetaData> getArvmArrayCandidates(Collection<StorageDevice> existingDevices) throws SanModelException;
	
	/**
	 * Gets AsyncMirrorGroups on the device.
	 * @param detailed whether or not a detailed list is needed.
	 * @return <code>List</code> of AsyncMirrorGroup objects.
	 * @throws SanModelException
	 */
	public List<AsyncMirrorGroup> getAmgsLite(boolean detailed) throws SanModelException;
	
	/**
	 * Gets AsyncMirrorGroups on the device.
	 * @param existingDevices All existing storage array objects.
	 * @param localArray the local array to inquire on
	 * @param detailed whether or not a detailed list is needed.
	 * @return <code>List</code> of AsyncMirrorGroup objects.
	 * @throws SanModelException
	 */
	public List<AsyncMirrorGroup> getAmgs(Collection<StorageDevice> existingDevices,
			                               RemoteArrayData localArray, boolean detailed) throws SanModelException;

	/**
	 * Gets the members of the given group. Does not get incomplete members.
	 * @param group The specific amg for which we need members.
	 * @return list of AmgMember objects.
	 * @throws SanModelException
	 */
	public List<AmgMember> getAmgMembersLite(AsyncMirrorGroup group, boolean detailed) throws SanModelException;
	
	/**
	 * Gets AsyncMirrorGroup members on the device.
	 * @param existingDevices All existing storage array objects.
	 * @param localArray the local array to inquire on
	 * @param group The specific amg for which we need members.
	 * @return list of AmgMember objects.
	 * @throws SanModelException
	 */
	public List<AmgMember> getAmgMembers(Collection<StorageDevice> existingDevices,
                                          RemoteArrayData localArray,
                                          AsyncMirrorGroup group,
                                          boolean detailed) throws SanModelException;
	
	/**
	 * Gets the incomplete members of the given group.
	 * @param group The specific amg for which we need members.
	 * @return list of AmgIncompleteMember objects.
	 * @throws SanModelException
	 */
	public List<AmgIncompleteMember> getAmgIncompleteMembersLite(AsyncMirrorGroup group, boolean detailed) throws SanModelException;
	
	/**
	 * Gets Async Mirror Group incomplete members on the device.
	 * @param existingDevices All existing storage array objects.
	 * @param localArray the local array to inquire on
	 * @param group The specific amg for which we need members.
	 * @return list of AmgIncompleteMember objects.
	 * @throws SanModelException
	 */
	public List<AmgIncompleteMember> getAmgIncompleteMembers(Collection<StorageDevice> existingDevices,
            RemoteArrayData localArray,
			  AsyncMirrorGroup group, boolean detailed) throws SanModelException;
	
	/**
	 * Gets map of <wwn, name> of all arrays with an ARVM license
	 * @param arrayCandidateDevices storage devices to be searched
	 * @throws SanModelException
	 */
	public Map<String, String> getArvmArrays(Collection<StorageDevice> arrayCandidateDevices) throws SanModelException;
	
	/**
	 * Retrieves AMGs and their members.
	 * @param arrayIds The IDs retrieved via getArvmArrays
	 * @throws SanModelException
	 */
	public Map<AsyncMirrorGroup, List<AmgMember>> getAmgsAndMembers(Collection<String> arrayIds, RemoteArrayData local) throws SanModelException;
	
	/**
	 * Whether array is currently running as an ARVM.
	 * @throws SanModelException
	 */
	public boolean isArvmActive() throws SanModelException;
	
	/**
	 * Activates ARVM
	 * @throws SanModelException
	 */
	public void activateFibreChannelCheckPointBasedAsyncMirroring() throws SanModelException;
	
	/**
	 * Deactivates ARVM
	 * @throws SanModelException
	 */
	public void deactivateFibreChannelCheckPointBasedAsyncMirroring() throws SanModelException;
	
	/**
	 * Creates an Async Mirror Group.
	 * @throws SanModelException
	 */
	public void createAsyncMirrorGroup(RemoteArrayData remote, String primaryConnectionId, String secondaryConnectionId,
			                           int syncInterval, int recoveryPointAlertSeconds, int reserveLun, int warnReserveLun, boolean autoUseReserve, String name) throws SanModelException;
	
	/**
	 * Deletes an Async Mirror Group.
	 * @throws SanModelException
	 */
	public void deleteAsyncMirrorGroup(AsyncMirrorGroup group, boolean automaticallyRemoveGroupMembers) throws SanModelException;
	
	/**
	 * Adds a member to an Async Mirror Group.
	 * @throws SanModelException
	 */
	public void addAsyncMirrorGroupMember(AsyncMirrorGroup group, StoragePool primaryPool, Volume primaryVolume, StoragePool secondaryPool, Volume secondaryVolume, 
			                              RemoteArrayData remote, long secondarytAllocatedVolumeByteCount, boolean createSecondarySoFirstSyncIsFaster) throws SanModelException;
	
	/**
	 * Adds a volume of the local array as a primary member.
	 * @throws SanModelException
	 */
	public void addAsyncMirrorGroupPrimaryMember(AsyncMirrorGroup group, StoragePool primaryPool, Volume primaryVolume, 
                                            	RemoteArrayData remote, long syncPriorityMilis, boolean createSecondarySoFirstSyncIsFaster) throws SanModelException;

	/**
	 * Adds the secondary volume for the given incomplete member.
	 * @throws SanModelException
	 */
	public void addAsyncMirrorGroupSecondaryMember(AmgIncompleteMember incompleteMember, StoragePool secondaryStoragePool, Volume secondaryVolume, 
            boolean checkEachLun, boolean removePrimaryOnSecondaryFail) throws SanModelException;
	
    /**
    * Removes an incomplete AMG member.
    * @param incompleteMember the member to remove.
    * @throws SanModelException
    */
	public void removeAsyncMirrorGroupIncompleteMember(AmgIncompleteMember incompleteMember) throws SanModelException;
	
	/**
	 * Removes an AMG member.
	 * @throws SanModelException
	 */
	public void removeAsyncMirrorGroupMember(AmgMember member, boolean automaticallyRemoveVolume) throws SanModelException;
	
	
	/**
	 * Removes an AMG member using the forced form.
	 * @throws SanModelException
	 */
	public void removeAsyncMirrorGroupMemberForce(AmgMember member, boolean isAutoResume, boolean automaticallyRemoveVolume) throws SanModelException;
	
	/**
	 * Changes a Async Mirror GRoup from primary to secondary, or vice versa.
	 * @throws SanModelException
	 */
	public void changeAsyncMirrorGroupRole(AsyncMirrorGroup group, boolean isReversed, boolean isAutoResume) throws SanModelException;
	
	/**
	 * Returns all secondary info needed to create candidate lists for arvm members.
	 */
	public Map<StoragePool, List<Volume>> getArvmSecondaryInfo(Collection<StorageDevice> sidecarAvailableRemotes, long requestedSizeBytes, String warnIfNoVolumeOnSideCar,
			                                                   RemoteArrayData local, int progressToSkip) throws SanModelException;
	
	/**
	 * Gets candidate volumes for ARVM members, by pool.
	 */
	public Map<StoragePool,List<Volume>> getArvmVolumeCandidates(boolean addVolumeToExistingAmg, int progressToSKip) throws SanModelException;
	
	/**
	 * Returns sync progress of the given Async Mirror Groups.
	 * @throws SanModelException
	 */
	public List<JobProgress> getAsyncMirrorSyncProgress(List<AsyncMirrorGroup> amgs) throws SanModelException;
	
	/**
	 * Returns the sync progress of each given Async Mirror Group.
	 * @param amgs the amgs whose synchronicity to determine.
	 * @throws SanModelException
	 */
	public List<AsyncMirrorGroupSyncProgress> getAsyncMirrorGroupSyncProgress(List<AsyncMirrorGroup> amgs) throws SanModelException ;
	
	/**
	 * Suspends the Async Mirror Group
	 * @throws SanModelException
	 */
	public void suspendAsyncMirrorGroup(AsyncMirrorGroup group) throws SanModelException;
	
	/**
	 * Resumes the Async Mirror Group
	 * @throws SanModelException
	 */
	public void resumeAsyncMirrorGroup(AsyncMirrorGroup group) throws SanModelException;
	
	/**
	 * Synchronizes the Async Mirror Group
	 * @throws SanModelException
	 */
	public void synchronizeAsyncMirrorGroup(AsyncMirrorGroup group) throws SanModelException;
	
	/**
	 * Returns one AsyncCommunicationData list for the given group. The attempt count is supplied
	 * by the caller.
	 */
	public List<AsyncCommunicationData> testAsyncMirrorGroupComm(AsyncMirrorGroup group, int numberOfAttempts) throws SanModelException;
	
	/**
	 * Returns the remote connections of the given Async Mirror Group.
	 */
	public List<ScsiRemoteConnection> getAmgRemoteConnections(AsyncMirrorGroup group) throws SanModelException;
}
