/*
 * Built from a reader placed after the message id. With no body, unpack and pack read and write
 * nothing, so the reader's position is left unchanged.
 */
package com.syvitia.bzbee.slotsdeluxe.msgs;

import com.syvitia.bzbee.slotsdeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataOutputStream;

/**
 * Tells of the player's first login; it has no body.
 */
public class MsgPlatformNotifyFirstLogin extends IMsgBase
{
	public MsgPlatformNotifyFirstLogin(RawDataInputStream ris)
	{
		super(MsgIds.MSG_LOC_NOTIFY_FIRST_LOGIN);
		fromBytes(ris);
	}

	@Override
	public boolean unpack(RawDataInputStream ris)
	{
		return true;
	}
	
	@Override
	public boolean pack(RawDataOutputStream ros)
	{
		return true;
	}
}
