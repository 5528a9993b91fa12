/*
 * Writes an array's configuration through a SaveConfig helper fed by the cached object bundle,
 * either to a caller's Writer or to a file named from the array label. It also tracks an auto-save
 * flag. Turning auto-save on triggers an immediate file save and then a cleanup of older saved
 * files for the array's WWN.
 */
package com.dalritra.devicemgtimpl.platforms.legacy;

import com.dalritra.devicemgt.ByteUtils;
import com.dalritra.devicemgt.SaveConfigService;
import com.dalritra.devicemgt.SaveConfigUtils;
import com.dalritra.devicemgt.exceptions.EnumeratedMsgTag;
import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgt.text.SanModelExceptionFactory;
import com.dalritra.devicemgtimpl.protocolhelpers.symbol.SymClientFactory;

import devmgr.versioned.symbol.UnicodeTranslator;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LegacySaveConfigService implements SaveConfigService {
	SymClientFactory client;
	LegacyStorageDevice device;
	Logger debugLog;
	/**
	 * Read on each call, so every save and WWN lookup uses the bundle the cache holds at that
	 * moment.
	 */
	ObjectBundleCache2 obCache;
	  
	public LegacySaveConfigService(LegacyStorageDevice device, ObjectBundleCache2 obCache, Logger debug) {
		client = device.client;
		this.device = device;
		this.debugLog = debug;
		this.obCache = obCache;
	}
	
	public void saveConfig(Writer writer, boolean saveStorageArraySettings, boolean saveVolConfig, boolean saveLunMapping,
			boolean saveTopology) throws SanModelException {
		
		// All selected sections are written from the bundle fetched here.
		SaveConfig saveHelper = new SaveConfig(client,obCache.getObjectBundle(),writer,debugLog);
		
		try {
			saveHelper.replicate( saveStorageArraySettings, saveVolConfig, saveLunMapping, saveTopology );
		}
		catch(SanModelException e) {
			// Logged and rethrown unchanged; the Writer is not closed here, so closing it stays
			// with the caller.
			debugLog.log(Level.SEVERE,"Caught exception creating configuration file " + e.getLocalizedMessage());
			throw e;
		}
	}
	
	public String getSaveConfigInfo() {
		// Hex string of the array's world wide name from the cached bundle, used to match saved
		// files for cleanup.
		String arrayWwn = ByteUtils.getHexString( obCache.getObjectBundle().getSa().getSaData().getSaId().getWorldWideName() );
		return(arrayWwn);
	}

	/**
	 * Starts false, so the first setAutoSaveConfig(true) performs a save.
	 */
	private boolean saveEnabled;
	public void setAutoSaveConfig(boolean enable) {
		/*
		 * A save is done only when auto save goes from off to on
		 */
		String arrayWwn = getSaveConfigInfo();
		// Example: saveEnabled false and enable true give doSave true and a save; true then true
		// gives false, so only the assignment runs.
		boolean doSave = saveEnabled != enable;
		if (doSave && enable){
			saveEnabled = enable;
			try {
				//perform a first save right after enabling
				saveConfig();
			} catch (SanModelException e) {
				// A failed first save is only logged; the flag stays on and old files are still
				// cleaned up.
				debugLog.log(Level.SEVERE,"Caught exception creating baseline file " + e.getLocalizedMessage());
			}
			//clean up old saved config files
			SaveConfigUtils.deleteCfgFiles(arrayWwn, false, debugLog);
		}
		else
			saveEnabled = enable;
	}
	
	public void saveConfig() throws SanModelException {
		String arrayname = UnicodeTranslator.getString( obCache.getObjectBundle().getSa().getSaData().getStorageArrayLabel().getValue() );
		// File path derived by SaveConfigUtils from the decoded array label.
		String filename = SaveConfigUtils.getSaveCfgFileName(arrayname);
		boolean success = false;
		FileWriter writer = null;
		try {
			writer = new FileWriter(filename);
			// Requests all four sections: array settings, volume configuration, LUN mapping and
			// topology.
			saveConfig(writer,true,true,true,true);
			success = true;
		} catch (Exception e) {
			success = false;
			// Any failure, including one from opening the file, is wrapped as ErrorSavingConfig,
			// logged and thrown.
			SanModelException sme = SanModelExceptionFactory.create(EnumeratedMsgTag.ErrorSavingConfig, e);
			debugLog.log(Level.SEVERE,sme.getMessage());
			throw sme;

		}
		finally {
			// The writer is closed before the delete. On failure the half-written file is removed.
			// An exception during close or delete is only logged, so it never replaces the
			// exception already thrown.
			if (writer != null) {
				try {
					writer.close();
					if (!success) {
						File f = new File(filename);
						if (f.exists())
							f.delete();
					}
				} catch (Exception e) {
					debugLog.log(Level.SEVERE,"Caught exception " + e.getLocalizedMessage());
				}
			}
		}
	}
	
	public boolean isAutoSaveCfgEnabled() {
		return(saveEnabled);
	}
}
