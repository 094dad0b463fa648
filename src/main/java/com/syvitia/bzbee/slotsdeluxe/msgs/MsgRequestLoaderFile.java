/*
 * Download request decoded on construction from three length-prefixed UTF-8 strings, in order:
 * remote url, file id and local path.
 */
package com.syvitia.bzbee.slotsdeluxe.msgs;

import com.syvitia.bzbee.slotsdeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataOutputStream;

/**
 * Request to download a file to a local path; the file id is "<folder>/<file name>".
 */
public class MsgRequestLoaderFile extends IMsgBase
{
	public String strFileRemoteUrl = null;
	public String strFileId = null;
	public String fileLocalPath = null;
	
	public MsgRequestLoaderFile(RawDataInputStream ris)
	{
		super(MsgIds.MSG_LOC_REQUEST_LOAD_FILE);
		fromBytes(ris);
	}

	@Override
	public boolean unpack(RawDataInputStream ris)
	{
		// The order of these reads must match the native writer. All three fields are strings, so
		// swapping two would silently swap their values rather than fail.
		strFileRemoteUrl = ris.readString();
		strFileId = ris.readString();
		fileLocalPath = ris.readString();
		return true;
	}
	
	@Override
	public boolean pack(RawDataOutputStream ros)
	{
		ros.writeString(strFileRemoteUrl);
		ros.writeString(strFileId);
		ros.writeString(fileLocalPath);
		return true;
	}
}
