/*
 * Request message tagged MSG_LOC_GET_TARGET_APP_INFO that carries one package-name string; unpack
 * and pack read and write that single string in the same order.
 */
package com.syvitia.bzbee.slotsdeluxe.msgs;

import com.syvitia.bzbee.slotsdeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataOutputStream;

public class MsgGetTargetAppInfo extends IMsgBase
{
	public String appPackageName;
	
	public MsgGetTargetAppInfo(RawDataInputStream ris)
	{
		super(MsgIds.MSG_LOC_GET_TARGET_APP_INFO);
		fromBytes(ris);
	}

	@Override
	public boolean unpack(RawDataInputStream ris)
	{
		appPackageName = ris.readString();
		return true;
	}
	
	@Override
	public boolean pack(RawDataOutputStream ros)
	{
		ros.writeString(appPackageName);
		return true;
	}
}
