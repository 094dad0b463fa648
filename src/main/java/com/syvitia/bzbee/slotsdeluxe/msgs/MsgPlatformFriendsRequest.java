/*
 * Decoded on construction from a reader placed after the message id. The body is the platform id
 * as a little-endian int, then the account id as a length-prefixed string.
 */
package com.syvitia.bzbee.slotsdeluxe.msgs;

import com.syvitia.bzbee.slotsdeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataOutputStream;

/**
 * Request for the friends of the player on a platform.
 */
public class MsgPlatformFriendsRequest extends IMsgBase
{
	public int m_platformId = 0;
	public String m_iggId = null;
	
	public MsgPlatformFriendsRequest(RawDataInputStream ris)
	{
		super(MsgIds.MSG_LOC_PLATFORM_FRIENDS_REQUEST);
		fromBytes(ris);
	}

	@Override
	public boolean unpack(RawDataInputStream ris)
	{
		m_platformId = ris.readInt();
		m_iggId = ris.readString();
		return true;
	}
	
	@Override
	public boolean pack(RawDataOutputStream ros)
	{
		ros.writeInt(m_platformId);
		ros.writeString(m_iggId);
		return true;
	}
}
