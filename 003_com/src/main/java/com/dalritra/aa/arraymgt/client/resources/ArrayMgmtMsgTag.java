/*
 * Message tags for array-management errors; each constant's name is its key, with optional
 * argument tags.
 */
package com.dalritra.aa.arraymgt.client.resources;

import com.dalritra.devicemgt.exceptions.ArgumentTag;
import com.dalritra.devicemgt.exceptions.MsgTag;

import java.io.Serializable;

public enum ArrayMgmtMsgTag implements Serializable, MsgTag
{
	ArrayMgmtException_InvalidUser,
	ArrayMgmtException_AdminCheckFailure,
	
	/**
	 * Both constants pass no arguments, so each args array is empty, not null.
	 */
	;
	
	public final ArgumentTag[] args;

	private ArrayMgmtMsgTag(ArgumentTag ...args)
	{
		this.args = args;
	}
	
	@Override
	public String getKey()
	{
		return name();
	}

	@Override
	public ArgumentTag[] getArgs()
	{
		return args;
	}
	
	
}
