/*
 * Holds one array's state for the device manager: the persisted metadata, a volatile worker and
 * platform set by attachWorker, the online and password flags, and a capped event buffer. Services
 * and the live name come through the worker only while online. Password and URL calls use the
 * worker whatever the online flag, and most throw MissingDeviceWorkerException when there is none.
 * Online, password and URL changes post a numbered event, which clients poll with getModelEvents
 * by passing the last number they saw.
 */
package com.dalritra.devicemgt;

import com.dalritra.devicemgt.events.HeartbeatStatusChangeEvent;
import com.dalritra.devicemgt.events.ModelEvent;
import com.dalritra.devicemgt.events.PasswordChangeEvent;
import com.dalritra.devicemgt.events.UrlChangeEvent;
import com.dalritra.devicemgt.exceptions.MissingDeviceWorkerException;
import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgt.model.ArrayMetaData;
import com.dalritra.devicemgt.model.PasswordStatus;
import com.dalritra.devicemgt.model.StorageSystemStatus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * One managed array: its persisted ArrayMetaData, the platform worker that talks to it (none while
 * it cannot be reached), its online state and a bounded buffer of its model events.
 * <p>
 * Events get strictly increasing sequence numbers starting at 1; getModelEvents(last) answers the
 * buffered events numbered above last.
 */
public class StorageDevice {

	/** The most events kept; older ones are dropped. */
	static final int MAX_EVENTS = 500;

	private final ArrayMetaData info;

	/**
	 * Read once into a local in each method, so a concurrent attachWorker cannot change it between
	 * the null check and the use.
	 */
	private volatile StorageDeviceWorker worker;

	/** The platform that made the worker. */
	private volatile StoragePlatform platform;

	private volatile boolean online;

	private volatile boolean knownButNotSupported;

	private volatile PasswordStatus passwordStatus = PasswordStatus.unknown;

	/**
	 * Guarded by its own lock, which also guards lastSequenceNumber.
	 */
	private final LinkedList<ModelEvent> events = new LinkedList<ModelEvent>();

	private long lastSequenceNumber = 0;

	/**
	 * A device without a worker (offline), as read from the array data file.
	 */
	public StorageDevice(ArrayMetaData info) {
		this.info = info;
	}

	public String getId() {
		return info.getId();
	}

	/**
	 * The array's label: the name the array reports while it is connected, else the stored name
	 * (null when none is known).
	 */
	public String getName() {
		// getService returns null while offline, so the stored name is used then.
		HardwareManagementService service = getService(HardwareManagementService.class);
		if (service != null) {
			try {
				String name = service.getName();
				if (name != null) {
					return name;
				}
			} catch (Exception ex) {
				// fall back to the stored name
			}
		}
		return info.getArrayName();
	}

	public String getArrayName() {
		return info.getArrayName();
	}

	/**
	 * The live data of this device; callers change it and then save through the manager.
	 */
	public ArrayMetaData getInfo() {
		return info;
	}

	/**
	 * @return the worker's service, or null while the device is offline (or has no worker) and when
	 *         the worker does not offer the service
	 */
	public <T extends FeatureService> T getService(Class<T> serviceInterface) {
		StorageDeviceWorker w = worker;
		if (w == null || !online) {
			return null;
		}
		return w.getService(serviceInterface);
	}

	public boolean isOnline() {
		return online;
	}

	/**
	 * Records reachability. A change posts a HeartbeatStatusChangeEvent from the array status to
	 * offline, or from offline to the array status.
	 */
	public void setOnline(boolean online) {
		boolean changed;
		// Read before the lock and from the worker directly, since getService answers null once
		// offline; going offline thus records the last status the array reported.
		StorageSystemStatus status = currentStatus();
		synchronized (this) {
			// The compare and the write are one locked step, so two callers passing the same value
			// post only one event.
			changed = (this.online != online);
			this.online = online;
		}
		if (changed) {
			if (online) {
				postEvent(new HeartbeatStatusChangeEvent(StorageSystemStatus.offline, status));
			} else {
				postEvent(new HeartbeatStatusChangeEvent(status, StorageSystemStatus.offline));
			}
		}
	}

	/**
	 * The status the array reported last, whether or not it is online now.
	 */
	private StorageSystemStatus currentStatus() {
		StorageDeviceWorker w = worker;
		// Goes to the worker directly, without getService's online check, so a status is readable
		// while offline.
		HardwareManagementService service = (w == null) ? null : w.getService(HardwareManagementService.class);
		if (service != null) {
			try {
				return service.getStatus();
			} catch (Exception ex) {
				// status not readable
			}
		}
		return StorageSystemStatus.unknown;
	}

	/**
	 * True when the array answers on its management port but no platform manages it.
	 */
	public boolean isKnownButNotSupported() {
		return knownButNotSupported;
	}

	public PasswordStatus getPasswordStatus() {
		return passwordStatus;
	}

	/**
	 * Checks the stored password with the array and records the result; a changed result posts a
	 * PasswordChangeEvent.
	 *
	 * @return false when the array rejects the password
	 */
	public boolean verifyPassword() throws SanModelException {
		StorageDeviceWorker w = requireWorker();
		// Passes whether the password is currently recorded as set.
		boolean valid = w.verifyPassword(passwordStatus == PasswordStatus.set);
		PasswordStatus newStatus = valid ? PasswordStatus.set : PasswordStatus.fail;
		PasswordStatus old = passwordStatus;
		passwordStatus = newStatus;
		// Only a change of status posts, so repeated checks with the same outcome add no events.
		if (old != newStatus) {
			postEvent(new PasswordChangeEvent(info.getPasswd(), newStatus, valid));
		}
		return valid;
	}

	/**
	 * Checks a password with the array without changing anything.
	 */
	public boolean verifyNewPassword(String password) throws SanModelException {
		return requireWorker().verifyNewPassword(password);
	}

	/**
	 * Makes the password of newData the one used for this array, checks it when the array is
	 * connected, and posts a PasswordChangeEvent.
	 */
	public void changePassword(ArrayMetaData newData) throws SanModelException {
		String oldPasswd = info.getPasswd();
		String newPasswd = newData.getPasswd();
		// Stored before the worker is called, so it is kept even when there is no worker or
		// updatePassword throws; if updatePassword throws, no status change and no event follow.
		info.setPasswd(newPasswd);
		StorageDeviceWorker w = worker;
		boolean valid = false;
		if (w != null) {
			w.updatePassword(oldPasswd, newPasswd);
			try {
				valid = w.verifyPassword(false);
				passwordStatus = valid ? PasswordStatus.set : PasswordStatus.fail;
			} catch (SanModelException ex) {
				// the password is stored; the deferred checks of the worker will report on it
				passwordStatus = PasswordStatus.unknown;
			}
		} else {
			passwordStatus = PasswordStatus.unknown;
		}
		// Always posted; valid stays false unless the check ran and passed.
		postEvent(new PasswordChangeEvent(newPasswd, passwordStatus, valid));
	}

	/**
	 * Stores the new URLs and reconnects the worker through them.
	 *
	 * @throws MissingDeviceWorkerException when the device has no worker (the URLs are stored)
	 */
	public void changeUrls(List<String> urls) throws SanModelException {
		// Copied so later changes to the caller's list do not reach the stored URLs, and stored
		// before the worker check.
		info.setUrls(new ArrayList<String>(urls));
		StorageDeviceWorker w = worker;
		if (w == null) {
			throw new MissingDeviceWorkerException("No connection to array " + info.getUrls());
		}
		w.changeUrls(info.getUrls());
		postEvent(new UrlChangeEvent(new ArrayList<String>(urls)));
	}

	/**
	 * @return the buffered events with a sequence number above lastSequenceNumber, oldest first
	 */
	public List<ModelEvent> getModelEvents(long lastSequenceNumber) {
		List<ModelEvent> ret = new ArrayList<ModelEvent>();
		synchronized (events) {
			for (ModelEvent e : events) {
				// After 502 posts the buffer holds events 3 to 502, so last 0 gets 500 events
				// starting at 3, and last 502 gets an empty list.
				if (e.getSequenceNumber() > lastSequenceNumber) {
					ret.add(e);
				}
			}
		}
		return ret;
	}

	/**
	 * Numbers the event and adds it to the buffer.
	 */
	public void postEvent(ModelEvent event) {
		synchronized (events) {
			// Numbering and adding share the lock, so buffer order matches number order.
			event.setSequenceNumber(++lastSequenceNumber);
			events.add(event);
			// Events are dropped oldest first; a poller more than MAX_EVENTS behind loses the gap
			// without notice.
			while (events.size() > MAX_EVENTS) {
				events.removeFirst();
			}
		}
	}

	private StorageDeviceWorker requireWorker() throws MissingDeviceWorkerException {
		StorageDeviceWorker w = worker;
		if (w == null) {
			throw new MissingDeviceWorkerException("No connection to array " + info.getUrls());
		}
		return w;
	}

	StorageDeviceWorker getWorker() {
		return worker;
	}

	StoragePlatform getPlatform() {
		return platform;
	}

	/**
	 * Connects the device to its worker and marks it online.
	 */
	void attachWorker(StorageDeviceWorker worker, StoragePlatform platform) {
		this.worker = worker;
		// Worker and platform are set before setOnline, so the online event carries the new
		// worker's status and getService works as soon as online is seen.
		this.platform = platform;
		this.knownButNotSupported = false;
		setOnline(true);
	}

	void setKnownButNotSupported(boolean knownButNotSupported) {
		this.knownButNotSupported = knownButNotSupported;
	}
}
