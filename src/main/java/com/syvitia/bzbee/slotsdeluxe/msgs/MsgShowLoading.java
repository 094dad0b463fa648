/*
 * Decoded on construction from a reader placed after the message id. The body is one little-endian
 * int, the show/hide flag, which pack writes back the same way.
 */
package com.syvitia.bzbee.slotsdeluxe.msgs;

import com.syvitia.bzbee.slotsdeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataOutputStream;

/**
 * Shows (1) or hides (2) the loading indicator.
 */
public class MsgShowLoading extends IMsgBase
{
	public int m_nShowingFlag = 0;
	
	public MsgShowLoading(RawDataInputStream ris)
	{
		super(MsgIds.MSG_LOC_SHOW_LOADING);
		fromBytes(ris);
	}

	@Override
	public boolean unpack(RawDataInputStream ris)
	{
		m_nShowingFlag = ris.readInt();
		return true;
	}
	
	@Override
	public boolean pack(RawDataOutputStream ros)
	{
		ros.writeInt(m_nShowingFlag);
		return true;
	}
}
