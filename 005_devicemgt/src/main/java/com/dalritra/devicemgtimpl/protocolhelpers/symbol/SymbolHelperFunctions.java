/*
 * Reads the array's major event log (MEL) and converts protocol objects into model values for the
 * legacy services. The instance methods share one SymClientFactory: setPasswordToUse changes the
 * password of every later call made through it, and each MEL read wraps the client in an
 * FTSymbolCall. The MEL readers return entries sorted newest first; getMelCriticalEntries builds
 * on getMelEntries, and getMelEventCount reads the whole log and counts it. The static helpers
 * need no client and work only on objects already read.
 */
package com.dalritra.devicemgtimpl.protocolhelpers.symbol;

import com.dalritra.devicemgt.ByteUtils;
import com.dalritra.devicemgt.exceptions.MsgInfo;
import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgt.exceptions.SecurityException;
import com.dalritra.devicemgt.text.SanModelExceptionFactory;

import devmgr.versioned.symbol.FeatureState;
import devmgr.versioned.symbol.MelEntry;
import devmgr.versioned.symbol.MelEntryList;
import devmgr.versioned.symbol.ObjectBundle;
import devmgr.versioned.symbol.StorageArray;
import devmgr.versioned.symbol.UnicodeTranslator;
import devmgr.versioned.symbol.UserAssignedLabel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Calls and conversions shared by the legacy platform's services: MEL reads through the array's
 * client, and static helpers over protocol objects.
 */
public class SymbolHelperFunctions {

	/** Return code of the array for a rejected password */
	public static final int RETCODE_BAD_PASSWORD = 30;
	/** MEL priority of a critical entry */
	public static final int MEL_PRIORITY_CRITICAL = 0;

	/**
	 * Shared by every call of this instance, so a password set through setPasswordToUse applies to
	 * all later reads.
	 */
	private final SymClientFactory client;
	private final Logger debugLog;

	public SymbolHelperFunctions(SymClientFactory client, Logger debugLog) {
		this.client = client;
		this.debugLog = debugLog;
	}

	public void setPasswordToUse(String password) {
		client.setPasswordToUse(password);
	}

	/**
	 * @return the number of entries in the array's MEL
	 */
	public int getMelEventCount() throws SanModelException {
		// There is no separate count call: the whole MEL is read (newest entries, no limit) and
		// its size taken, so the cost grows with the size of the log.
		return getMelEntries(-1, -1).size();
	}

	/**
	 * Reads MEL entries, newest first.
	 * 
	 * @param startSeq first sequence number wanted, -1 for the newest entries
	 * @param count number of entries, -1 for all
	 */
	public List<MelEntry> getMelEntries(final long startSeq, final int count) throws SanModelException {
		// The parameters are final because the anonymous call reads them inside doWork.
		FTSymbolCall<MelEntryList> call = new FTSymbolCall<MelEntryList>(client) {
			@Override
			public MelEntryList doWork() throws Exception {
				return ftclient.getMelEntries(startSeq, count);
			}
		};
		MelEntryList list = call.doReadCall();
		List<MelEntry> ret = new ArrayList<MelEntry>();
		// When the array returns no entry array, the result is an empty list, never null.
		if (list.getMelEntry() != null)
			ret.addAll(Arrays.asList(list.getMelEntry()));
		// Sorted here, so callers get newest first whatever order the array sent.
		sortNewestFirst(ret);
		debugLog.finest("Read " + ret.size() + " MEL entries from " + startSeq);
		return ret;
	}

	/**
	 * Reads critical MEL entries, newest first.
	 * 
	 * @param startSeq first sequence number wanted, -1 for the newest critical entries
	 * @param count number of critical entries, -1 for all
	 */
	public List<MelEntry> getMelCriticalEntries(long startSeq, int count) throws SanModelException {
		List<MelEntry> ret = new ArrayList<MelEntry>();
		// Reads every entry from startSeq on, with no limit, because count applies to critical
		// entries only: a limit on the raw read could leave out critical entries further down.
		for (MelEntry e : getMelEntries(startSeq, -1)) {
			if (e.getPriority().getValue() == MEL_PRIORITY_CRITICAL)
				ret.add(e);
		}
		// Example: 5 critical entries, newest first, and count 2. With startSeq -1 the result is
		// indices 0 and 1, the two newest; with a startSeq it is indices 3 and 4, the two oldest.
		// The sublist is copied, so the result is not a view of the filtered list.
		if (count != -1 && ret.size() > count) {
			if (startSeq == -1)
				ret = new ArrayList<MelEntry>(ret.subList(0, count));
			else
				// the oldest ones from startSeq on
				ret = new ArrayList<MelEntry>(ret.subList(ret.size() - count, ret.size()));
		}
		return ret;
	}

	private static void sortNewestFirst(List<MelEntry> entries) {
		Collections.sort(entries, new Comparator<MelEntry>() {
			@Override
			public int compare(MelEntry a, MelEntry b) {
				long x = a.getSequenceNumber();
				long y = b.getSequenceNumber();
				// Compares instead of subtracting, because the difference of two long sequence
				// numbers cast to an int can overflow and flip the order.
				return x > y ? -1 : (x < y ? 1 : 0);
			}
		});
	}

	/**
	 * @return the text of a user label
	 */
	public static String getName(UserAssignedLabel label) {
		return UnicodeTranslator.getString(label.getValue());
	}

	/**
	 * @return true when the array of the bundle has the premium feature with the code enabled
	 */
	public static boolean isFeatureEnabled(int featureCode, ObjectBundle bundle) {
		FeatureState[] features = bundle.getFeatureState();
		if (features != null) {
			for (FeatureState f : features) {
				// The first entry with the code decides; a missing feature array or an absent code
				// gives false.
				if (f.getFeatureCode() == featureCode)
					return f.getEnabled();
			}
		}
		return false;
	}

	/**
	 * The model view of the array: id and WWN are the array's WWN in hex, the name is its label.
	 */
	public static com.dalritra.devicemgt.model.StorageArray makeModelSAFromSymSA(StorageArray sa) {
		// The hex text of the WWN serves as both the model id and its WWN.
		String wwn = ByteUtils.getHexString(sa.getSaData().getSaId().getWorldWideName());
		com.dalritra.devicemgt.model.StorageArray ret = new com.dalritra.devicemgt.model.StorageArray(wwn);
		ret.setName(getName(sa.getSaData().getStorageArrayLabel()));
		ret.setWwn(wwn);
		ret.setStatus(sa.getSaData().getNeedsAttention()
				? com.dalritra.devicemgt.model.StorageSystemStatus.needsAttn
				: com.dalritra.devicemgt.model.StorageSystemStatus.optimal);
		return ret;
	}

	/**
	 * Always throws: the exception for an error return code of the array. A rejected password
	 * (code 30) is a SecurityException, every other code a SanModelException; both carry info.
	 */
	public static void throwTranslatedException(MsgInfo info) throws SanModelException {
		// The password code is tested first, so code 30 never reaches the generic create call.
		if (info.getCode() == RETCODE_BAD_PASSWORD)
			throw SanModelExceptionFactory.create(SecurityException.class, info);
		throw SanModelExceptionFactory.create(info);
	}
}
