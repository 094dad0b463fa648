/*
 * Bind request decoded on construction from a reader placed after the message id. The body is the
 * platform id int, then the account id and its access token, each a length-prefixed UTF-8 string.
 */
package com.syvitia.bzbee.slotsdeluxe.msgs;

import com.syvitia.bzbee.slotsdeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataOutputStream;

/**
 * Request to bind the IGG account to a platform account.
 */
public class MsgPlatformBindRequest extends IMsgBase
{
	public int m_platformId = 0;
	public String m_iggId = null;
	public String m_iggAccessToken = null;
	
	public MsgPlatformBindRequest(RawDataInputStream ris)
	{
		super(MsgIds.MSG_LOC_PLATFORM_BIND_REQUEST);
		fromBytes(ris);
	}

	@Override
	public boolean unpack(RawDataInputStream ris)
	{
		// The order of these reads must match the native writer: one int, then the two strings.
		m_platformId = ris.readInt();
		m_iggId = ris.readString();
		m_iggAccessToken = ris.readString();
		return true;
	}
	
	@Override
	public boolean pack(RawDataOutputStream ros)
	{
		ros.writeInt(m_platformId);
		ros.writeString(m_iggId);
		ros.writeString(m_iggAccessToken);
		return true;
	}
}
