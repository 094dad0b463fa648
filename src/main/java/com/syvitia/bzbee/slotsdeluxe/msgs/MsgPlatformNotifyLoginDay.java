package com.syvitia.bzbee.slotsdeluxe.msgs;

import com.syvitia.bzbee.slotsdeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataOutputStream;

/**
 * Tells on which day since the first login the player logged in.
 */
public class MsgPlatformNotifyLoginDay extends IMsgBase
{
	public int unDay = 0;
	
	public MsgPlatformNotifyLoginDay(RawDataInputStream ris)
	{
		super(MsgIds.MSG_LOC_LOGIN_DAY);
		fromBytes(ris);
	}

	@Override
	public boolean unpack(RawDataInputStream ris)
	{
		// One little-endian int; for example, bytes 03 00 00 00 give day 3.
		unDay = ris.readInt();
		return true;
	}
	
	@Override
	public boolean pack(RawDataOutputStream ros)
	{
		ros.writeInt(unDay);
		return true;
	}
}
