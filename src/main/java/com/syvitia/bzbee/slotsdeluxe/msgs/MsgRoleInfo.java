package com.syvitia.bzbee.slotsdeluxe.msgs;

import com.syvitia.bzbee.slotsdeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataOutputStream;

/**
 * The player's role info. Every field is always on the wire; the mask tells which are set:
 * 1 the IGG id, 2 the notification switch, 4 the user id with the payment key.
 */
public class MsgRoleInfo extends IMsgBase
{
	public int fieldMask = 0;
	public String strIggId = null;
	public boolean notifyEnabled = false;
	public String strUserId = null;
	public String strAndroidPaymentKey = null;
	
	public MsgRoleInfo(RawDataInputStream ris)
	{
		super(MsgIds.MSG_LOC_ROLE_INFO);
		fromBytes(ris);
	}

	@Override
	public boolean unpack(RawDataInputStream ris)
	{
		// Every field is read whatever the mask says; for example, mask 5 (1 and 4) means the IGG
		// id, user id and payment key hold values, and notifyEnabled is not set.
		fieldMask = ris.readInt();
		strIggId = ris.readString();
		notifyEnabled = ris.readBoolean();
		strUserId = ris.readString();
		strAndroidPaymentKey = ris.readString();
		return true;
	}
	
	@Override
	public boolean pack(RawDataOutputStream ros)
	{
		ros.writeInt(fieldMask);
		ros.writeString(strIggId);
		ros.writeBoolean(notifyEnabled);
		ros.writeString(strUserId);
		ros.writeString(strAndroidPaymentKey);
		return true;
	}
}
