/*
 * Produces a text script from one ObjectBundle snapshot. replicate writes a header naming the
 * array, its WWN, the current path's address and the configuration generation, then the sections
 * its four flags select, always in the order settings, volumes, LUN mappings, topology. Every line
 * goes through line(), which appends the platform line separator. Refs are resolved to labels by
 * linear search in the bundle, mostly falling back to hex when nothing matches. The writer is
 * flushed but never closed, so the caller owns it, and IO failures become one SanModelException.
 */
package com.dalritra.devicemgtimpl.platforms.legacy;

import com.dalritra.devicemgt.ByteUtils;
import com.dalritra.devicemgt.exceptions.EnumeratedMsgTag;
import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgt.model.StoragePool;
import com.dalritra.devicemgt.text.SanModelExceptionFactory;
import com.dalritra.devicemgtimpl.protocolhelpers.symbol.SymClientFactory;
import com.dalritra.devicemgtimpl.protocolhelpers.symbol.SymbolHelperFunctions;

import devmgr.versioned.symbol.AbstractRef;
import devmgr.versioned.symbol.Cluster;
import devmgr.versioned.symbol.Drive;
import devmgr.versioned.symbol.Host;
import devmgr.versioned.symbol.HostPort;
import devmgr.versioned.symbol.LunMapping;
import devmgr.versioned.symbol.ObjectBundle;
import devmgr.versioned.symbol.SAData;
import devmgr.versioned.symbol.Volume;
import devmgr.versioned.symbol.VolumeGroup;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Writes a script of commands that would recreate the configuration of an array, from one
 * object graph of it. Lines starting with // are comments.
 */
public class SaveConfig {

	private final SymClientFactory client;
	private final ObjectBundle bundle;
	private final Writer writer;
	private final Logger debugLog;

	public SaveConfig(SymClientFactory client, ObjectBundle bundle, Writer writer, Logger debugLog) {
		this.client = client;
		this.bundle = bundle;
		this.writer = writer;
		this.debugLog = debugLog;
	}

	/**
	 * Writes the parts asked for, each after its heading.
	 */
	public void replicate(boolean storageArraySettings, boolean volumeConfig, boolean lunMappings, boolean topology)
			throws SanModelException {
		try {
			SAData sa = bundle.getSa().getSaData();
			String name = SymbolHelperFunctions.getName(sa.getStorageArrayLabel());
			line("// Configuration of storage array \"" + name + "\" (WWN "
					+ ByteUtils.getHexString(sa.getSaId().getWorldWideName()) + "), read through "
					+ client.getCurrentPath().getIPAddress() + ", configuration generation " + bundle.getConfigGeneration());
			// A false flag writes neither the heading nor the section.
			if (storageArraySettings) {
				line("// Storage array settings");
				line("set storageArray userLabel=\"" + name + "\";");
			}
			if (volumeConfig) {
				line("// Volume configuration");
				writeVolumeConfig();
			}
			if (lunMappings) {
				line("// LUN mappings");
				writeLunMappings();
			}
			if (topology) {
				line("// Topology");
				writeTopology();
			}
			// Flushing only after all sections means nothing is forced out until every selected
			// section has been written.
			writer.flush();
			debugLog.fine("Saved configuration of " + name);
		} catch (IOException e) {
			// Any IOException from writing or flushing surfaces as ErrorSavingConfig with the
			// cause kept.
			throw SanModelExceptionFactory.create(EnumeratedMsgTag.ErrorSavingConfig, e);
		}
	}

	private void writeVolumeConfig() throws IOException {
		// With no volume groups, only the heading is written; volumes are written only under their
		// group, so a volume whose group is not in the bundle never appears.
		VolumeGroup[] groups = bundle.getVolumeGroup();
		if (groups == null)
			return;
		for (VolumeGroup vg : groups) {
			// The pool is built here only for its name, so the script uses the same label the
			// model shows.
			StoragePool pool = VolumeService.makeStoragePool(vg, bundle);
			StringBuilder drives = new StringBuilder();
			if (bundle.getDrive() != null) {
				for (Drive d : bundle.getDrive()) {
					// Drives with no current group are skipped; each member is written as hex tray
					// ref, a colon and its slot.
					if (d.getCurrentVolumeGroupRef() != null
							&& Arrays.equals(d.getCurrentVolumeGroupRef().getRefToken(), vg.getVolumeGroupRef().getRefToken())) {
						// The comma goes before every entry but the first, e.g. two drives give
						// "<tray>:3,<tray>:4", and a group with no matching drives writes
						// drives=().
						drives.append(drives.length() == 0 ? "" : ",")
								.append(ByteUtils.getHexString(d.getPhysicalLocation().getTrayRef().getRefToken()))
								.append(':').append(d.getPhysicalLocation().getSlot());
					}
				}
			}
			line("create volumeGroup userLabel=\"" + pool.getName() + "\" raidLevel=" + vg.getRaidLevel() + " drives=("
					+ drives + ");");
			if (bundle.getVolume() == null)
				continue;
			for (Volume v : bundle.getVolume()) {
				if (Arrays.equals(v.getVolumeGroupRef().getRefToken(), vg.getVolumeGroupRef().getRefToken())) {
					line("create volume volumeGroup=\"" + pool.getName() + "\" userLabel=\""
							+ SymbolHelperFunctions.getName(v.getLabel()) + "\" capacity=" + v.getCapacity() + " Bytes;");
				}
			}
		}
	}

	/** Each mapping: its volume, LUN and the host or host group it is mapped to. */
	private void writeLunMappings() throws IOException {
		if (bundle.getLunMapping() == null)
			return;
		for (LunMapping m : bundle.getLunMapping()) {
			// A map ref that matches no host is taken as a host-group mapping; hostGroupName then
			// falls back to the hex ref when no group matches either.
			String target = hostName(m.getMapRef());
			line("set volume [\"" + volumeName(m.getVolumeRef()) + "\"] logicalUnitNumber=" + m.getLun()
					+ (target != null ? " host=\"" + target + "\";" : " hostGroup=\"" + hostGroupName(m.getMapRef()) + "\";"));
		}
	}

	/** The host groups, then each host with its host type, host group and ports. */
	private void writeTopology() throws IOException {
		// Host groups come before hosts, so a later create host line can name its group.
		if (bundle.getCluster() != null) {
			for (Cluster c : bundle.getCluster())
				line("create hostGroup userLabel=\"" + SymbolHelperFunctions.getName(c.getLabel()) + "\";");
		}
		if (bundle.getHost() == null)
			return;
		for (Host h : bundle.getHost()) {
			StringBuilder ports = new StringBuilder();
			// The null check sits in the loop condition, so a host without initiators gets
			// hostPorts=(); each port is written as type:address.
			for (int i = 0; h.getInitiators() != null && i < h.getInitiators().length; i++) {
				HostPort p = h.getInitiators()[i];
				ports.append(i == 0 ? "" : ",").append(p.getType()).append(':').append(p.getAddress());
			}
			// The hostGroup clause is left out for a host with no cluster ref.
			line("create host userLabel=\"" + SymbolHelperFunctions.getName(h.getLabel()) + "\" hostType=\"" + h.getHostType() + "\""
					+ (h.getClusterRef() != null ? " hostGroup=\"" + hostGroupName(h.getClusterRef()) + "\"" : "") + " hostPorts=(" + ports
					+ ");");
		}
	}

	/**
	 * Unlike hostName, an unknown volume falls back to its hex ref instead of null.
	 */
	private String volumeName(AbstractRef ref) {
		for (int i = 0; bundle.getVolume() != null && i < bundle.getVolume().length; i++) {
			if (Arrays.equals(bundle.getVolume()[i].getVolumeRef().getRefToken(), ref.getRefToken()))
				return SymbolHelperFunctions.getName(bundle.getVolume()[i].getLabel());
		}
		return ByteUtils.getHexString(ref.getRefToken());
	}

	/** @return the label of the host with the ref, null when no host has it */
	private String hostName(AbstractRef ref) {
		// Null here is the signal writeLunMappings uses to switch to a host group, not a missing
		// label.
		for (int i = 0; bundle.getHost() != null && i < bundle.getHost().length; i++) {
			if (Arrays.equals(bundle.getHost()[i].getHostRef().getRefToken(), ref.getRefToken()))
				return SymbolHelperFunctions.getName(bundle.getHost()[i].getLabel());
		}
		return null;
	}

	private String hostGroupName(AbstractRef ref) {
		for (int i = 0; bundle.getCluster() != null && i < bundle.getCluster().length; i++) {
			if (Arrays.equals(bundle.getCluster()[i].getClusterRef().getRefToken(), ref.getRefToken()))
				return SymbolHelperFunctions.getName(bundle.getCluster()[i].getLabel());
		}
		return ByteUtils.getHexString(ref.getRefToken());
	}

	private void line(String s) throws IOException {
		writer.write(s);
		// The separator comes from the system property, so the script's line endings follow the
		// JVM's platform.
		writer.write(System.getProperty("line.separator"));
	}
}
