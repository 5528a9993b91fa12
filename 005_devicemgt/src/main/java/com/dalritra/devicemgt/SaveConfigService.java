/*
 * Per-device service that writes the configuration script to a given Writer or to a new saved
 * file, and reports on and toggles automatic saving.
 */
package com.dalritra.devicemgt;

import java.io.Writer;

import com.dalritra.devicemgt.exceptions.SanModelException;

/**
 * Saves the configuration of a device as a script.
 */
public interface SaveConfigService extends FeatureService {

	/**
	 * Each flag adds one part of the configuration to the script.
	 */
	void saveConfig(Writer writer, boolean saveStorageArraySettings, boolean saveVolConfig, boolean saveLunMapping,
			boolean saveTopology) throws SanModelException;

	/**
	 * Saves the whole configuration to a new file (SaveConfigUtils.getSaveCfgFileName).
	 */
	void saveConfig() throws SanModelException;

	String getSaveConfigInfo();

	void setAutoSaveConfig(boolean enable);

	boolean isAutoSaveCfgEnabled();
}
