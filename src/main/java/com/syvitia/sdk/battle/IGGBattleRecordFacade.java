/*
 * Entry point for battle record transfers that builds a new uploader or downloader on every call
 * from the stored game id and storage, so retry counters are never shared between uploads.
 */
package com.syvitia.sdk.battle;

import android.util.Log;

import com.syvitia.sdk.IGGStorage;

public class IGGBattleRecordFacade {
	private static String TAG = "IGGBattleRecordFacade";
	private String gameId;

	private IGGStorage storage;

	public IGGBattleRecordFacade(String gameId, IGGStorage storage) {
		this.gameId = gameId;
		this.storage = storage;
	}

	public void upload(IGGBattleRecord recordFile, int retryTimes,
			IGGBattleRecordUploader.IGGBattleRecordUploaderListener listener) {

		IGGBattleRecordUploader battleRecordUpload = new IGGBattleRecordUploader(
				gameId, storage);

		// Validation failures thrown by the uploader reach the listener as code 103 with the
		// exception message, so they arrive through the same callback as network and server
		// failures.
		try {
			battleRecordUpload.setRetryTimes(retryTimes);
			battleRecordUpload.upload(recordFile, listener);
		} catch (Exception e) {
			listener.onUploadFailed(recordFile, 103, e.getMessage());
			Log.i(TAG, e.getMessage());
		}
	}

	public void download(String uniqueName, String localFilePath,
			IGGBattleRecordDownloader.IGGBattleRecordDownloaderListener listener) {

		IGGBattleRecordDownloader battleRecordDownload = new IGGBattleRecordDownloader(
				gameId, storage);

		battleRecordDownload.download(uniqueName, localFilePath, listener);
	}
}
