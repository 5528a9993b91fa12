package com.dalritra.devicemgtimpl.protocolhelpers.symbol;

import java.util.List;

/**
 * Compares two states of one protocol object, as ModelEventUpdateGenerator needs it.
 * 
 * @param <T> protocol object type
 */
public interface SymbolCompare<T> {

	/**
	 * @return the names of the fields (of the model object made from T) that differ; empty when
	 *         nothing changed
	 */
	List<String> compare(T oldOb, T newOb);
}
