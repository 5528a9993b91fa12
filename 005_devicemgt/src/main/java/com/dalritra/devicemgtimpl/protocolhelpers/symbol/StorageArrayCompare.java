/*
 * The SymbolCompare for the array object itself, looking only at its SAData: the decoded label,
 * the needs-attention flag and the WWN bytes. Any other SAData change goes unreported.
 */
package com.dalritra.devicemgtimpl.protocolhelpers.symbol;

import devmgr.versioned.symbol.SAData;
import devmgr.versioned.symbol.StorageArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Compares two states of the protocol StorageArray. The names returned are those of the fields
 * of the model StorageArray they show up in: "name" (label), "status" (needs attention), "wwn".
 */
public class StorageArrayCompare implements SymbolCompare<StorageArray> {

	public StorageArrayCompare() {
	}

	@Override
	public List<String> compare(StorageArray oldOb, StorageArray newOb) {
		List<String> ret = new ArrayList<String>();
		SAData o = oldOb.getSaData();
		SAData n = newOb.getSaData();
		if (!SymbolHelperFunctions.getName(o.getStorageArrayLabel()).equals(
				SymbolHelperFunctions.getName(n.getStorageArrayLabel())))
			ret.add("name");
		if (o.getNeedsAttention() != n.getNeedsAttention())
			ret.add("status");
		// Arrays.equals compares the WWN bytes by content, and two null arrays count as equal.
		if (!Arrays.equals(o.getSaId().getWorldWideName(), n.getSaId().getWorldWideName()))
			ret.add("wwn");
		return ret;
	}
}
