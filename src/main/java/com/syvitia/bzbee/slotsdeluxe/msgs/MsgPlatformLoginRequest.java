package com.syvitia.bzbee.slotsdeluxe.msgs;

import com.syvitia.bzbee.slotsdeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataOutputStream;

/**
 * Request to log in on a platform (1 facebook, 2 google, 4 msn, 5 twitter, 6 yahoo).
 */
public class MsgPlatformLoginRequest extends IMsgBase
{
	public int m_platformId = 0;
	/**
	 * Whether the login page must be shown afresh, with the cached login cleared.
	 */
	public boolean m_showDialog = false;
	
	/**
	 * Reads the platform id and the dialog flag at once, in that order.
	 */
	public MsgPlatformLoginRequest(RawDataInputStream ris)
	{
		super(MsgIds.MSG_LOC_PLATFORM_LOGIN_REQUEST);
		fromBytes(ris);
	}
	
	public boolean needShowDialog()
	{
		return m_showDialog;
	}

	@Override
	public boolean unpack(RawDataInputStream ris)
	{
		m_platformId = ris.readInt();
		// Any non-zero byte counts as true.
		m_showDialog = ris.readBoolean();
		return true;
	}
	
	@Override
	public boolean pack(RawDataOutputStream ros)
	{
		ros.writeInt(m_platformId);
		ros.writeBoolean(m_showDialog);
		return true;
	}
}
