package com.syvitia.bzbee.slotsdeluxe.msgs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.reflect.InvocationTargetException;

/**
 * Base of the message handlers. Messages queued by MsgMgr.recvMessage arrive here on the main
 * thread, and the method registered for the message id is invoked with the id and its reader.
 */
public class IMsgHandler extends Handler
{
	public IMsgHandler()
	{
		// The handlers are created when their classes load, so they are bound to the main looper
		// rather than to the looper of whichever thread loads them.
		super(Looper.getMainLooper());
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		// obj must be a MsgMgr.MsgParam; any other message makes this cast throw.
		MsgMgr.MsgParam param = (MsgMgr.MsgParam)msg.obj;
		try
		{
			// The registered method must take the id and then the reader.
			param.info.method.invoke(this, param.msgId, param.dataReader);
		}
		catch (IllegalAccessException e)
		{
			// An access failure is only printed, and the message is dropped.
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			// A failure inside a handler method is thrown on, so it is not hidden and reaches the
			// uncaught exception handler.
			throw new RuntimeException(e.getCause());
		}
	}
}
