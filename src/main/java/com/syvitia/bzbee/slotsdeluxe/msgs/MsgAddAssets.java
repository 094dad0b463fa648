package com.syvitia.bzbee.slotsdeluxe.msgs;

import com.syvitia.bzbee.slotsdeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataOutputStream;

/**
 * Adds a zip file to the paths the engine loads assets from.
 */
public class MsgAddAssets extends IMsgBase
{
	public String strPath = null;
	
	/**
	 * The body is read here, after the field initialiser has run, so the value read is not reset
	 * to null.
	 */
	public MsgAddAssets(RawDataInputStream ris)
	{
		super(MsgIds.MSG_LOC_ADD_ASSETS);
		fromBytes(ris);
	}

	@Override
	public boolean unpack(RawDataInputStream ris)
	{
		strPath = ris.readString();
		return true;
	}
	
	@Override
	public boolean pack(RawDataOutputStream ros)
	{
		ros.writeString(strPath);
		return true;
	}
}
