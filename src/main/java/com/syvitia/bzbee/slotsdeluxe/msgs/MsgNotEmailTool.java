package com.syvitia.bzbee.slotsdeluxe.msgs;

import com.syvitia.bzbee.slotsdeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataOutputStream;

/**
 * Tells that no email client is installed; it has no body.
 */
public class MsgNotEmailTool extends IMsgBase
{
	/**
	 * Since pack writes nothing, toBytes gives only the 2-byte id.
	 */
	public MsgNotEmailTool()
	{
		super(MsgIds.MSG_LOC_NOT_EMAIL_TOOL);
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
