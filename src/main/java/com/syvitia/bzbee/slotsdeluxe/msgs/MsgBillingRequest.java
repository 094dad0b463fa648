/*
 * Built straight from a reader placed after the message id. The body is one length-prefixed UTF-8
 * string, the item id, and pack writes it back in the same form.
 */
package com.syvitia.bzbee.slotsdeluxe.msgs;

import com.syvitia.bzbee.slotsdeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataOutputStream;

/**
 * Request to buy an item.
 */
public class MsgBillingRequest extends IMsgBase
{
	public String itemId = null;
	
	public MsgBillingRequest(RawDataInputStream ris)
	{
		super(MsgIds.MSG_LOC_BILLING_REQUEST);
		fromBytes(ris);
	}

	@Override
	public boolean unpack(RawDataInputStream ris)
	{
		itemId = ris.readString();
		return true;
	}
	
	@Override
	public boolean pack(RawDataOutputStream ros)
	{
		ros.writeString(itemId);
		return true;
	}
}
