/*
 * Names, places and prunes saved configuration files. A name is built from a sanitised array label
 * and a millisecond time stamp. Pruning finds a label's files by matching that exact shape, then
 * sorts them by name, which with a fixed-width stamp puts the oldest first.
 */
package com.dalritra.devicemgt;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Files of saved array configurations: &lt;dir&gt;/savedconfig/&lt;array label&gt;_&lt;time stamp&gt;.cfg, where dir is
 * the device manager's init property devicemgt.arraydata.dir, else the user's home directory.
 */
public class SaveConfigUtils {

	/** saved files kept per array when old ones are pruned */
	static final int FILES_TO_KEEP = 5;

	private static final String SUFFIX = ".cfg";
	private static final String TIME_PATTERN = "\\d{8}-\\d{6}-\\d{3}";

	private SaveConfigUtils() {
	}

	static File getSaveCfgDir() {
		String dir = StorageDeviceManager.getInstance().props.getProperty("devicemgt.arraydata.dir", System.getProperty("user.home"));
		return new File(dir, "savedconfig");
	}

	/**
	 * Characters other than letters, digits, '.', '-' and '_' become '_'.
	 */
	private static String toFilePart(String arrayName) {
		// For example "Lab A/1" becomes "Lab_A_1".
		return arrayName.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	/**
	 * Absolute path of a new file for a saved configuration of the array with this label
	 * (the directory is created).
	 */
	public static String getSaveCfgFileName(String arrayName) {
		File dir = getSaveCfgDir();
		dir.mkdirs();
		// Fixed-width stamp down to milliseconds, so the names of one label sort by time and two
		// saves in the same second still differ.
		String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date());
		return new File(dir, toFilePart(arrayName) + "_" + stamp + SUFFIX).getAbsolutePath();
	}

	/**
	 * Deletes saved configuration files of the managed array with this WWN: all of them when
	 * deleteAll, else all but the newest FILES_TO_KEEP. The files are found by the array's label.
	 */
	public static void deleteCfgFiles(String arrayWwn, boolean deleteAll, Logger debugLog) {
		List<String> labels = new ArrayList<String>();
		for (StorageDevice dev : StorageDeviceManager.getInstance().listDevice()) {
			// A null arrayWwn throws here; devices whose WWN is null never match.
			if (arrayWwn.equalsIgnoreCase(dev.getInfo().getArrayWwn())) {
				labels.add(dev.getName() != null ? dev.getName() : dev.getArrayName());
			}
		}
		for (String label : labels) {
			// keep 0 deletes every file of the label.
			deleteCfgFilesOfLabel(label, deleteAll ? 0 : FILES_TO_KEEP, debugLog);
		}
	}

	static void deleteCfgFilesOfLabel(String label, int keep, Logger debugLog) {
		// The quoted label followed by exactly the stamp shape, so label a does not match the
		// files of label a_b.
		final Pattern pattern = Pattern.compile(Pattern.quote(toFilePart(label)) + "_" + TIME_PATTERN + Pattern.quote(SUFFIX));
		List<File> files = new ArrayList<File>();
		File[] all = getSaveCfgDir().listFiles();
		// listFiles gives null when the directory does not exist yet, which means nothing has been
		// saved.
		if (all == null) {
			return;
		}
		for (File f : all) {
			if (pattern.matcher(f.getName()).matches()) {
				files.add(f);
			}
		}
		// the time stamp sorts oldest first
		File[] sorted = files.toArray(new File[files.size()]);
		Arrays.sort(sorted);
		// With 7 files and keep 5, indices 0 and 1, the two oldest, are deleted; with keep above
		// the count the loop runs zero times.
		for (int i = 0; i < sorted.length - keep; i++) {
			if (!sorted[i].delete()) {
				debugLog.log(Level.WARNING, "Unable to delete saved configuration " + sorted[i]);
			}
		}
	}
}
