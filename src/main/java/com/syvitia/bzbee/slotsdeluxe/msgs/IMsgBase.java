package com.syvitia.bzbee.slotsdeluxe.msgs;

import com.syvitia.bzbee.slotsdeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataOutputStream;

/**
 * Base of every message exchanged with the native side. On the wire a message is its id as a
 * short followed by the body that pack writes and unpack reads.
 */
public abstract class IMsgBase
{
	/**
	 * toBytes writes this as a short, so an id must fit in 16 bits or it is cut.
	 */
	private int m_MsgId = 0;
	
	public IMsgBase(int msgId)
	{
		m_MsgId = msgId;
	}
	
	/**
	 * Reads the body from a reader already placed after the frame length and message id.
	 */
	public boolean fromBytes(RawDataInputStream ris)
	{
		return unpack(ris);
	}
	
	/**
	 * Gives the message id (short) followed by the body.
	 */
	public byte[] toBytes()
	{
		RawDataOutputStream ros = new RawDataOutputStream();
		ros.writeShort((short)m_MsgId);
		pack(ros);
		return ros.getBytes();
	}
	
	/**
	 * pack and unpack must handle the same fields in the same order, or every later field of the
	 * body is misread.
	 */
	public abstract boolean pack(RawDataOutputStream ros);
	
	public abstract boolean unpack(RawDataInputStream ris);
}
