/*
 * Models an asynchronous mirror group as a JAXB root element built on ManagedObject, holding
 * identity, remote array details, roles, sync thresholds and a derived group state. The state
 * depends on other fields: the int form of setGroupState gives orphan whenever orphanGroup is set,
 * and both forms turn optimal into suspended when syncActivity is 3 or 4. Because those checks
 * read the current fields, setSyncActivity and setOrphanGroup must run before setGroupState, which
 * is the order update() follows when refreshing from a newer snapshot.
 */
package com.dalritra.devicemgt.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class AsyncMirrorGroup extends ManagedObject {

	byte[] wwn;

	@EventCompare
	String name;

	@EventCompare
	long lastRecoveryPointTime;


	String remoteArrayName;
	String remoteArrayWwn;

	byte[] amgRef;

	boolean isFibreConnection;
	
	@EventCompare
	ArvmAmgState groupState;

	/**
	 * Local and remote roles are raw ints stored as given, with no mapping applied.
	 */
	@EventCompare
	int localRole;

	@EventCompare
	int remoteRole;
	@EventCompare
	int roleChangeProgress;

	
	@EventCompare
	int syncIntervalMinutes;
	@EventCompare
	int syncCompletionTimeAlertThresholdMinutes;
	@EventCompare
	int recoveryPointAgeAlertThresholdMinutes;
	@EventCompare
	int repositoryUtilizationWarnThreshold;
	@EventCompare
	int syncActivity;
	@EventCompare
	boolean orphanGroup;

	public byte[] getWwn() {
		return wwn;
	}

	public void setWwn(byte[] wwn) {
		this.wwn = wwn;
	}

	

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	
	public long getLastRecoveryPointTime() {
		return lastRecoveryPointTime;
	}

	public void setLastRecoveryPointTime(long lastRecoveryPointTime) {
		this.lastRecoveryPointTime = lastRecoveryPointTime;
	}

	public String getRemoteArrayName() {
		return remoteArrayName;
	}

	public void setRemoteArrayName(String remoteArrayName) {
		this.remoteArrayName = remoteArrayName;
	}

	public String getRemoteArrayWwn() {
		return remoteArrayWwn;
	}

	public void setRemoteArrayWwn(String remoteArrayWwn) {
		this.remoteArrayWwn = remoteArrayWwn;
	}

	public byte[] getAmgRef() {
		return amgRef;
	}

	public void setAmgRef(byte[] amgRef) {
		this.amgRef = amgRef;
	}

	public ArvmAmgState getGroupState() {
		return groupState;
	}

	/**
	 * Reads the syncActivity already stored, so with syncActivity 4 an optimal argument is stored
	 * as suspended, while with 2 it stays optimal; unlike the int form, it does not check
	 * orphanGroup.
	 */
	public void setGroupState(ArvmAmgState groupState) {
		
		this.groupState = groupState;
		// an optimal group whose sync activity is 3 or 4 is reported as suspended
		if (groupState == ArvmAmgState.optimal){
			int syncActivity = getSyncActivity();
			if (syncActivity == 3 || syncActivity == 4){
				this.groupState = ArvmAmgState.suspended;;
			}
		}
	}

	/**
	 * Maps codes 0 to 5 onto ArvmAmgState; for example 3 gives degraded and 5 gives suspended, and
	 * anything else, such as 6, gives unknown.
	 */
	public void setGroupState(int groupState) {
		
		// The orphan flag overrides the code: with orphanGroup true even code 2 yields orphan, and
		// no code on its own yields orphan.
		if (this.orphanGroup){
			this.groupState = ArvmAmgState.orphan;
			return;
		}
		
		switch (groupState) {
		case 0:
			this.groupState = ArvmAmgState.unknown;
			break;
		case 1: 
			this.groupState = ArvmAmgState.initialsync; 
			break;
		case 2: 
			this.groupState = ArvmAmgState.optimal; 
			// Code 2 stays optimal unless syncActivity is 3 or 4, matching the rule in the enum
			// setter, so syncActivity must be set first.
			int syncActivity = getSyncActivity();
			if (syncActivity == 3 || syncActivity == 4){
				this.groupState = ArvmAmgState.suspended;;
			}
			break;
		case 3:
			this.groupState = ArvmAmgState.degraded; 
			break;
		case 4:
			this.groupState = ArvmAmgState.failed; 
			break;
		case 5:
			this.groupState = ArvmAmgState.suspended; 
			break;
		default:
			this.groupState = ArvmAmgState.unknown;  
			break;
		}
	}

	public int getLocalRole() {
		return localRole;
	}

	public void setLocalRole(int localRole) {
		this.localRole = localRole;
	}

	public int getRemoteRole() {
		return remoteRole;
	}

	public void setRemoteRole(int remoteRole) {
		this.remoteRole = remoteRole;
	}

	public int getRoleChangeProgress() {
		return roleChangeProgress;
	}

	public void setRoleChangeProgress(int roleChangeProgress) {
		this.roleChangeProgress = roleChangeProgress;
	}

	public int getSyncIntervalMinutes() {
		return syncIntervalMinutes;
	}

	public void setSyncIntervalMinutes(int syncIntervalMinutes) {
		this.syncIntervalMinutes = syncIntervalMinutes;
	}

	public int getSyncCompletionTimeAlertThresholdMinutes() {
		return syncCompletionTimeAlertThresholdMinutes;
	}

	public void setSyncCompletionTimeAlertThresholdMinutes(
			int syncCompletionTimeAlertThresholdMinutes) {
		this.syncCompletionTimeAlertThresholdMinutes = syncCompletionTimeAlertThresholdMinutes;
	}

	public int getRecoveryPointAgeAlertThresholdMinutes() {
		return recoveryPointAgeAlertThresholdMinutes;
	}

	public void setRecoveryPointAgeAlertThresholdMinutes(
			int recoveryPointAgeAlertThresholdMinutes) {
		this.recoveryPointAgeAlertThresholdMinutes = recoveryPointAgeAlertThresholdMinutes;
	}

	public int getRepositoryUtilizationWarnThreshold() {
		return repositoryUtilizationWarnThreshold;
	}

	public void setRepositoryUtilizationWarnThreshold(
			int repositoryUtilizationWarnThreshold) {
		this.repositoryUtilizationWarnThreshold = repositoryUtilizationWarnThreshold;
	}

	public int getSyncActivity() {
		return syncActivity;
	}

	public void setSyncActivity(int syncActivity) {
		this.syncActivity = syncActivity;
	}

	public boolean isOrphanGroup() {
		return orphanGroup;
	}

	public void setOrphanGroup(boolean orphanGroup) {
		this.orphanGroup = orphanGroup;
	}

	public boolean isFibreConnection() {
		return isFibreConnection;
	}

	public void setFibreConnection(boolean isFibreConnection) {
		this.isFibreConnection = isFibreConnection;
	}

	/**
	 * Copies the changeable fields from newAmg; the WWN, amgRef, remote array name and WWN, and
	 * fibre flag keep their current values.
	 */
	public void update(AsyncMirrorGroup newAmg) {
		// Sync activity and the orphan flag go in first because setGroupState reads them; for
		// example, newAmg optimal with syncActivity 3 ends up suspended here.
		this.setSyncActivity(newAmg.getSyncActivity());
		
		this.setOrphanGroup(newAmg.isOrphanGroup());
		if (newAmg.isOrphanGroup()){
			this.setGroupState(ArvmAmgState.orphan);
		}else {
			this.setGroupState(newAmg.getGroupState());
		}
		
		this.setName(newAmg.getName());
		this.setLocalRole(newAmg.getLocalRole());
		this.setLastRecoveryPointTime(newAmg.getLastRecoveryPointTime());
		this.setRemoteRole(newAmg.getRemoteRole());
		this.setRoleChangeProgress(newAmg.getRoleChangeProgress());
		this.setSyncIntervalMinutes(newAmg.getSyncIntervalMinutes());
		this.setSyncCompletionTimeAlertThresholdMinutes(newAmg.getSyncCompletionTimeAlertThresholdMinutes());
		this.setRecoveryPointAgeAlertThresholdMinutes(newAmg.getRecoveryPointAgeAlertThresholdMinutes());
		this.setRepositoryUtilizationWarnThreshold(newAmg.getRepositoryUtilizationWarnThreshold());
		
		
	}

	/**
	 * Produces name, state and local role separated by spaces, such as "grpA optimal 1";
	 * groupState must be set, because toString is called on it.
	 */
	@Override
	public String toString() {
		return getName() + " " + getGroupState().toString() + " " + getLocalRole();
	}

}
