/*
 * Reply built on the Java side and packed for the native side as the platform id and result ints,
 * followed by the account id and access token strings.
 */
package com.syvitia.bzbee.slotsdeluxe.msgs;

import com.syvitia.bzbee.slotsdeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataOutputStream;

/**
 * Reply to a bind request. Result 0 success, 1 cancelled, 2 failed.
 */
public class MsgPlatformBindResponse extends IMsgBase
{
	public int m_platformId = 0;
	public int m_result = 0;
	public String m_iggId = null;
	public String m_iggAccessToken = null;
	
	public MsgPlatformBindResponse(int platformId, int result, String iggId, String iggAccessToken)
	{
		super(MsgIds.MSG_LOC_PLATFORM_BIND_RESPONSE);
		m_platformId = platformId;
		m_result = result;
		m_iggId = iggId;
		m_iggAccessToken = iggAccessToken;
	}

	@Override
	public boolean unpack(RawDataInputStream ris)
	{
		m_platformId = ris.readInt();
		m_result = ris.readInt();
		m_iggId = ris.readString();
		m_iggAccessToken = ris.readString();
		return true;
	}
	
	@Override
	public boolean pack(RawDataOutputStream ros)
	{
		ros.writeInt(m_platformId);
		ros.writeInt(m_result);
		// A null id or token is written as a zero-length string, so the reader on the other side
		// still finds both fields in place.
		ros.writeString(m_iggId);
		ros.writeString(m_iggAccessToken);
		return true;
	}
}
