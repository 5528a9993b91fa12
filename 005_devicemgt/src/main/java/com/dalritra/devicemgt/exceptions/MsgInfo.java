/*
 * Bundles a message tag, its arguments turned into strings and an optional code whose kind says
 * how to read it. The constructors chain downward: the code-taking ones first store the tag and
 * arguments through the tag-and-arguments constructor, then set the kind and code, so every path
 * converts arguments the same way. toString gives one line made of the tag key, the code when a
 * kind is set, and the arguments.
 */
package com.dalritra.devicemgt.exceptions;

import java.io.Serializable;

/**
 * Describes one message: a tag (key into a message bundle), its positional arguments and an
 * optional numeric code with its kind. Travels to the browser inside SanModelException, so the
 * arguments are kept as strings.
 */
public class MsgInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private MsgTag tag;
	private String[] args;
	private int code;
	/**
	 * Starts as None, so a MsgInfo built without a code leaves the code at 0 and toString prints
	 * no code.
	 */
	private CodeType codeType = CodeType.None;

	public MsgInfo() {
	}

	public MsgInfo(MsgTag tag, Object... args) {
		this.tag = tag;
		this.args = toStrings(args);
	}

	/**
	 * A code without a kind is a return code of the array protocol (the only caller passes a
	 * ReturnCode value).
	 */
	public MsgInfo(int code, MsgTag tag, Object... args) {
		this(CodeType.SymbolRetCode, code, tag, args);
	}

	public MsgInfo(CodeType codeType, int code, MsgTag tag, Object... args) {
		this(tag, args);
		this.codeType = codeType;
		this.code = code;
	}

	private static String[] toStrings(Object[] args) {
		if (args == null) {
			// A caller that passes an explicit null array gets an empty array rather than null.
			return new String[0];
		}
		String[] ret = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			// Null arguments stay null instead of becoming the four-letter text, e.g. arguments
			// (5, null) become {"5", null}.
			ret[i] = args[i] == null ? null : String.valueOf(args[i]);
		}
		return ret;
	}

	public MsgTag getTag() {
		return tag;
	}

	public String[] getArgs() {
		return args;
	}

	public int getCode() {
		return code;
	}

	public CodeType getCodeType() {
		return codeType;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append(tag == null ? "null" : tag.getKey());
		if (codeType != CodeType.None) {
			buf.append(" code=").append(code);
		}
		if (args != null) {
			for (String arg : args) {
				buf.append(" ").append(arg);
			}
		}
		return buf.toString();
	}
}
