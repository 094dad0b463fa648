/*
 * Reply tagged MSG_LOC_GET_TARGET_APP_INFO_RESPONSE holding one int install state,
 * INSTALLED_STATE_NO (0) or INSTALLED_STATE_YES (1), serialized as that single int.
 */
package com.syvitia.bzbee.slotsdeluxe.msgs;

import com.syvitia.bzbee.slotsdeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataOutputStream;

public class MsgGetTargetAppInfoResponse extends IMsgBase {
	public static int INSTALLED_STATE_NO = 0;
	public static int INSTALLED_STATE_YES = 1;
	public int m_InstallState = 0;

	public MsgGetTargetAppInfoResponse(int installState) {
		super(MsgIds.MSG_LOC_GET_TARGET_APP_INFO_RESPONSE);
		m_InstallState = installState;
	}

	@Override
	public boolean unpack(RawDataInputStream ris) {
		// Overwrites the constructor's value with the int read from the stream.
		m_InstallState = ris.readInt();
		return true;
	}

	@Override
	public boolean pack(RawDataOutputStream ros) {
		ros.writeInt(m_InstallState);
		return true;
	}
}
