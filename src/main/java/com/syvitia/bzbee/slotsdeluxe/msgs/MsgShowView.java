package com.syvitia.bzbee.slotsdeluxe.msgs;

import com.syvitia.bzbee.slotsdeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataOutputStream;

/**
 * A url to show: a market link, a mailto link or a web page.
 */
public class MsgShowView extends IMsgBase
{
	public String strUrl = null;
	
	/**
	 * The url is read at once; a zero-length string gives "", not null.
	 */
	public MsgShowView(RawDataInputStream ris)
	{
		super(MsgIds.MSG_LOC_SHOW_VIEW);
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
