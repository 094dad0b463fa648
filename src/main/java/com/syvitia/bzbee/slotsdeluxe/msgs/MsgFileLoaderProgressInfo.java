/*
 * Built on the Java side from a download's state and packed for the native side. After the file id
 * string come four little-endian ints in field order: loaded size, total size, finished flag and
 * result state.
 */
package com.syvitia.bzbee.slotsdeluxe.msgs;

import com.syvitia.bzbee.slotsdeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataOutputStream;

/**
 * Progress of a download.
 */
public class MsgFileLoaderProgressInfo extends IMsgBase
{
	public String strFileId = null;
	public int nLoadedSize = 0;
	public int nTotalSize = 0;
	/**
	 * 1 once the download has ended.
	 */
	public int nFinished = 0;
	/**
	 * 1 loaded, 2 failed.
	 */
	public int nResultState = 0;
	
	public MsgFileLoaderProgressInfo(String fileId, int loadedSize, int totalSize, int finished, int resultState)
	{
		super(MsgIds.MSG_LOC_LOADER_PROGRESS_INFO);
		strFileId = fileId;
		nLoadedSize = loadedSize;
		nTotalSize = totalSize;
		nFinished = finished;
		nResultState = resultState;
	}

	/**
	 * unpack must read in the exact order pack writes, or every later field shifts by the wrong
	 * number of bytes.
	 */
	@Override
	public boolean unpack(RawDataInputStream ris)
	{
		strFileId = ris.readString();
		nLoadedSize = ris.readInt();
		nTotalSize = ris.readInt();
		nFinished = ris.readInt();
		nResultState = ris.readInt();
		return true;
	}
	
	@Override
	public boolean pack(RawDataOutputStream ros)
	{
		// A null file id goes out as a zero-length string.
		ros.writeString(strFileId);
		ros.writeInt(nLoadedSize);
		ros.writeInt(nTotalSize);
		ros.writeInt(nFinished);
		ros.writeInt(nResultState);
		return true;
	}
}
