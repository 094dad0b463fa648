/*
 * Decoded on construction from a reader placed after the message id. The body is a single
 * length-prefixed UTF-8 string holding the user id, and pack writes it in the same form.
 */
package com.syvitia.bzbee.slotsdeluxe.msgs;

import com.syvitia.bzbee.slotsdeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataOutputStream;

/**
 * The user id to hand to the offer service.
 */
public class MsgConnectTapjoy extends IMsgBase
{
	public String strUserId = null;
	
	public MsgConnectTapjoy(RawDataInputStream ris)
	{
		super(MsgIds.MSG_LOC_CONNECT_TAPJOY);
		fromBytes(ris);
	}

	@Override
	public boolean unpack(RawDataInputStream ris)
	{
		strUserId = ris.readString();
		return true;
	}
	
	@Override
	public boolean pack(RawDataOutputStream ros)
	{
		ros.writeString(strUserId);
		return true;
	}
}
