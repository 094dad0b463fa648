/*
 * Decoded on construction from a reader placed after the message id. The body is three
 * length-prefixed UTF-8 strings, url, title and content, read and written in that order.
 */
package com.syvitia.bzbee.slotsdeluxe.msgs;

import com.syvitia.bzbee.slotsdeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataOutputStream;

/**
 * An email to hand to the email client.
 */
public class MsgSendEmail extends IMsgBase
{
	public String strUrl = null;
	public String strTitle = null;
	public String strContent = null;
	
	public MsgSendEmail(RawDataInputStream ris)
	{
		super(MsgIds.MSG_LOC_SEND_EMAIL);
		fromBytes(ris);
	}

	@Override
	public boolean unpack(RawDataInputStream ris)
	{
		// Each string's length prefix is two bytes, so it carries at most 65535 UTF-8 bytes.
		strUrl = ris.readString();
		strTitle = ris.readString();
		strContent = ris.readString();
		return true;
	}
	
	@Override
	public boolean pack(RawDataOutputStream ros)
	{
		ros.writeString(strUrl);
		ros.writeString(strTitle);
		ros.writeString(strContent);
		return true;
	}
}
