/*
 * Value object for a perspective rule, compared field by field with null-tolerant equality, so
 * rules can act as hash keys or set members. Only the value can change after construction.
 */
package com.dalritra.devicemgt.model;

import java.io.Serializable;

/**
 * One rule of a perspective: the rule type ("metadata" = a device tag), the tag key and the value
 * (null or "*" = every value, one sub-level per value).
 */
public class Rule implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ruleType;
	private String key;
	private String value;

	public Rule() {
	}

	public Rule(String ruleType, String key, String value) {
		this.ruleType = ruleType;
		this.key = key;
		this.value = value;
	}

	public String getRuleType() {
		return ruleType;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Changing the value of a rule already stored in a HashSet or HashMap changes its hash code,
	 * and the rule can then no longer be found there.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Equal when rule type, key and value are all equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Rule)) {
			return false;
		}
		Rule other = (Rule) obj;
		return same(ruleType, other.ruleType) && same(key, other.key) && same(value, other.value);
	}

	/**
	 * Null-safe match: two nulls are equal, and a null never equals a non-null string.
	 */
	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		// Combines the fields as ((type*31)+key)*31+value, with null counted as 0. It uses the
		// same three fields as equals, so equal rules get equal hashes.
		int h = ruleType == null ? 0 : ruleType.hashCode();
		h = h * 31 + (key == null ? 0 : key.hashCode());
		return h * 31 + (value == null ? 0 : value.hashCode());
	}

	@Override
	public String toString() {
		// Produces text such as metadata:site=*. A null field prints as null.
		return ruleType + ":" + key + "=" + value;
	}
}
