/*
 * Keeps one shared ASUP enabled flag. initAsup seeds or overwrites the flag without persisting it,
 * while setAsup updates the flag and then asks StorageDeviceManager to save array data.
 */
package com.dalritra.devicemgt;

public class AsupService implements FeatureService {
	private boolean enabled = false;
	private static AsupService instance;
	
	private AsupService() {
		
	}
	
	private AsupService(boolean enabled) {
		this.enabled = enabled;
	}
	
	public static AsupService getInstance() {
		if (instance == null)
			instance = new AsupService();
		return instance;
	}
	
	public void setAsup(boolean enable) {
		enabled = enable;
		//update storage device
		StorageDeviceManager mgr = null;
		// A failure to get the manager is swallowed, so the flag still changes but nothing is
		// saved.
		try {
			mgr = StorageDeviceManager.getInstance();
		} catch (Exception ex) {
			//eat it
		}
		if (mgr != null)
			mgr.saveArrayData();
	}
	
	public static void initAsup(boolean enable) {
		if (instance == null)
			instance = new AsupService(enable);
		else
			instance.enabled = enable;
	}
	
	public boolean isAsupEnabled() {
		return enabled;
	}
}
