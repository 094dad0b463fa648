package com.syvitia.bzbee.slotsdeluxe.msgs;

import com.syvitia.bzbee.slotsdeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataOutputStream;

/**
 * A url to open: the update page, or (message 10036) any page to start.
 */
public class MsgUpdateRequest extends IMsgBase
{
	public String strUrl = null;
	
	/**
	 * toBytes writes the update request id, even for a body that came with message 10036.
	 */
	public MsgUpdateRequest(RawDataInputStream ris)
	{
		super(MsgIds.MSG_LOC_UPDATE_REQUEST);
		fromBytes(ris);
	}

	@Override
	public boolean unpack(RawDataInputStream ris)
	{
		strUrl = ris.readString();
		return true;
	}
	
	@Override
	public boolean pack(RawDataOutputStream ros)
	{
		ros.writeString(strUrl);
		return true;
	}
}
