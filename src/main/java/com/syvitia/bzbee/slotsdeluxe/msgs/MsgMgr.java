/*
 * Routes framed byte messages between Java and native code through one shared instance. Outgoing
 * messages are serialized, prefixed with a two-byte length and passed to DataLayer. Incoming
 * frames arrive through the static sendDataToJava, which reads the id and hands the reader to
 * recvMessage. recvMessage posts a Message to the handler registered for that id, so registration
 * must come first, or the frame gets a false result.
 */
package com.syvitia.bzbee.slotsdeluxe.msgs;

import android.os.Message;

import com.syvitia.bzbee.slotsdeluxe.DataLayer;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataOutputStream;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class MsgMgr
{
	private static MsgMgr s_instance = new MsgMgr();
	private Map<Integer, MethodInfo> m_MsgMap;
		
	public class MethodInfo
	{	
		public MethodInfo(IMsgHandler handler, Method method)
		{
			this.handler = handler;
			this.method = method;
		}
		
		public IMsgHandler handler = null;
		public Method method = null;
	}
	
	public class MsgParam
	{
		public MsgParam(int msgId, RawDataInputStream dataReader, MethodInfo info)
		{
			this.msgId = msgId;
			this.dataReader = dataReader;
			this.info = info;
		}
		
		public int msgId = 0;
		public RawDataInputStream dataReader = null;
		public MethodInfo info = null;
	}
	
	public MsgMgr()
	{
		m_MsgMap = new HashMap<Integer, MethodInfo>();
	}
	
	public static MsgMgr getInstance()
	{		
		return s_instance;
	}
	
	public boolean initialize()
	{
		return true;
	}
	
	public void sendMessage(IMsgBase msg)
	{
		RawDataOutputStream dataWriter = new RawDataOutputStream();
		byte[] bytes = msg.toBytes(); 
		// The length counts the two prefix bytes too: a 10-byte body gives a prefix of 12 and 12
		// bytes in total. The short cast holds bodies up to 32765 bytes.
		dataWriter.writeShort((short)(bytes.length + 2));
		dataWriter.writeBytes(bytes);
		byte[] bytesToSend = dataWriter.getBytes();

		DataLayer.sendDataToCpp(bytesToSend);
	}
	
	public void invokeMsg(IMsgBase msg){
		RawDataOutputStream dataWriter = new RawDataOutputStream();
		byte[] bytes = msg.toBytes(); 
		// Same framing as sendMessage; only the DataLayer entry point differs.
		dataWriter.writeShort((short)(bytes.length + 2));
		dataWriter.writeBytes(bytes);
		byte[] bytesToSend = dataWriter.getBytes();
		
		DataLayer.invokeMsg(bytesToSend);
	}
	
	public boolean recvMessage(int msgId, RawDataInputStream dataReader)
	{	
		boolean ret = true;
		MethodInfo info = m_MsgMap.get(msgId);
		if(info == null)
		{
			ret = false;
		}
		else
		{
			MsgParam param = new MsgParam(msgId, dataReader, info);
			Message message = new Message();
			message.obj = param;
			// The MsgParam in message.obj carries the id, the reader and the registered MethodInfo
			// for the handler to use.
			ret = info.handler.sendMessage(message);
		}
		
		return ret;
	}
	
	public boolean registerMessage(int msgId, IMsgHandler handler, String methodName) 
	{
		boolean ret = true;
		
		try
		{
			Class<? extends IMsgHandler> type = handler.getClass();
			// getMethod finds only public methods taking (int, RawDataInputStream); registering an
			// id again replaces its earlier entry.
			Method method = type.getMethod(methodName, int.class, RawDataInputStream.class);
			MethodInfo info = new MethodInfo(handler, method);
			m_MsgMap.put(msgId, info);
		}
		catch(SecurityException e)
		{
			e.printStackTrace();
			ret = false;
		} 
		catch (NoSuchMethodException e) 
		{
			e.printStackTrace();
			ret = false;
		}
		
		return ret;
	}

	public void clear() 
	{
		m_MsgMap.clear();
	}
	
	public static void sendDataToJava(byte[] bytes)
	{
		// skip length, then read msgid
		RawDataInputStream dataReader = new RawDataInputStream(bytes);
		dataReader.readShort();
		// The id is read as a short and widened to int for the map lookup; the result of
		// recvMessage is not used here.
		short msgId = dataReader.readShort();
		// deliver msg
		MsgMgr.getInstance().recvMessage(msgId, dataReader);
	}
}
