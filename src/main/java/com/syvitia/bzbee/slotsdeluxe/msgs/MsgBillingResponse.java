package com.syvitia.bzbee.slotsdeluxe.msgs;

import com.syvitia.bzbee.slotsdeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataOutputStream;

/**
 * Reply to a purchase. Result 0 succeeded, 1 failed, 3 previous succeeded, 4 previous failed,
 * 5 resubmit succeeded, 6 resubmit failed, 7 user canceled; the error text starts with the error
 * code ("0" none, "1" not available, "2" failed).
 */
public class MsgBillingResponse extends IMsgBase
{
	public int m_result = 0;
	public String m_error = null;
	
	/**
	 * Built on the Java side and sent with toBytes; a null error goes out as an empty string.
	 */
	public MsgBillingResponse(int result, String error)
	{
		super(MsgIds.MSG_LOC_BILLING_RESPONSE);
		m_result = result;
		m_error = error;
	}

	@Override
	public boolean unpack(RawDataInputStream ris)
	{
		// The order must match pack: the result int, then the error string.
		m_result = ris.readInt();
		m_error = ris.readString();
		return true;
	}
	
	@Override
	public boolean pack(RawDataOutputStream ros)
	{
		ros.writeInt(m_result);
		ros.writeString(m_error);
		return true;
	}
}
