/*
 * Checks a battle record against upload limits and posts it to the "push.php" address with the
 * game id as a form field, retrying on failure. upload validates synchronously and throws;
 * uploadFileRequest sends the file and, from the service callback, either calls itself again or
 * ends at the listener. The times field counts retries of the current upload and is reset to 0
 * whenever the listener is called, so one instance can be reused for a later upload once the
 * previous one has finished.
 */
package com.syvitia.sdk.battle;

import android.util.Log;

import com.syvitia.sdk.IGGStorage;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGService;

import java.util.HashMap;

public class IGGBattleRecordUploader {

	private static final String TAG = "IGGBattleRecordUploader";

	private String httpUrl;
	private String gameId;
	/**
	 * Extra attempts allowed after the first request; 0 means a single try.
	 */
	private int retryTimes = 0;
	/**
	 * Retries made so far for the upload in progress, read and updated by every callback of this
	 * instance.
	 */
	private int times = 0;

	public IGGBattleRecordUploader(String gameId, IGGStorage storage) {
		this.httpUrl = storage.getAPIURL("push.php");
		this.gameId = gameId;
	}

	public interface IGGBattleRecordUploaderListener {
		public abstract void onUploadFinished(IGGBattleRecord recordFile,
				int times);

		public abstract void onUploadFailed(IGGBattleRecord recordFile,
				int errorCode, String errorMsg);
	}

	public void upload(final IGGBattleRecord recordFile,
			final IGGBattleRecordUploaderListener listener) throws Exception {

		if (gameId == null || gameId.equals("")) {
			Log.e(TAG, "gameId is not null");
			throw new Exception("gameId is not null");
		}

		if (recordFile == null) {
			Log.e(TAG, "recordFile is not null");
			throw new Exception("recordFile is not null");
		}

		if (recordFile.getLocalFile().exists() == false) {
			Log.e(TAG, "recordFile is not exists");
			throw new Exception("recordFile is not exists");
		}

		// 27 leaves room for the "br_" prefix added by uniqueName, keeping the sent name within 30
		// characters.
		if (recordFile.getBaseName().length() > 27) {
			Log.e(TAG, "recordFile name length is greater than 30");
			throw new Exception("recordFile name length is greater than 30");

		}

		// a name without any dot has no suffix
		int dotIndex = recordFile.getBaseName().lastIndexOf(".");
		String suffix = dotIndex < 0 ? "" : recordFile.getBaseName().substring(
				dotIndex,
				recordFile.getBaseName().length());
		Log.e(TAG, "Filename suffix required" + suffix);
		if (suffix.equals(".gz") == false) {
			Log.e(TAG, "Filename suffix required .gz");
			throw new Exception("Filename suffix required .gz");

		}

		// 1048576 bytes is 1024 * 1024, so a file of exactly 1 MiB still passes.
		if (recordFile.getLocalFile().length() > 1048576) {
			Log.e(TAG, "recordFile File size is greater than 1M");
			throw new Exception("recordFile File size is greater than 1M");
		}

		uploadFileRequest(recordFile, listener);

	}

	private void uploadFileRequest(final IGGBattleRecord recordFile,
			final IGGBattleRecordUploaderListener listener) {

		HashMap<String, String> params = new HashMap<String, String>();

		params.put("g_id", gameId);

		IGGService service = new IGGService();
		service.postFileRequest(httpUrl, recordFile.getLocalFile().getPath(),
				recordFile.uniqueName(), "video", params,
				new IGGService.GeneralRequestListener() {

					@Override
					public void onGeneralRequestFinished(IGGError error,
							Integer statusCode, String responseString) {

						// With retryTimes 2, a failing upload makes three requests (times 0, 1, 2)
						// before code 101 is reported.
						if (error.isOccurred()) {
							if (times < retryTimes) {
								Log.i(TAG, "try times:" + times
										+ " network error");
								times = times + 1;
								uploadFileRequest(recordFile, listener);
							} else {
								Log.i(TAG, "try times:" + times
										+ " network error");
								times = 0;
								listener.onUploadFailed(recordFile, 101, error
										.getOriginal().getMessage());
							}

						} else if (responseString != null
								&& responseString.equals(gameId
										+ ":startupload success")) {
							// Success needs the body to equal the game id followed by
							// ":startupload success", e.g. "5:startupload success" for game id 5.
							Log.i(TAG, "try times:" + times
							+ " startupload success");
							// Reports the total number of attempts, e.g. 1 when the first request
							// succeeded, and starts the count again for the next upload.
							int attempts = times + 1;
							times = 0;
							listener.onUploadFinished(recordFile, attempts);
						} else {
							// Any other body, null included, is retried the same way and finally
							// reported as code 102.
							if (times < retryTimes) {
								Log.i(TAG, "try times:" + times
										+ " server error");
								times = times + 1;
								uploadFileRequest(recordFile, listener);
							} else {
								Log.i(TAG, "try times:" + times
										+ " server error");
								times = 0;
								listener.onUploadFailed(recordFile, 102,
										responseString);
							}

						}

					}

				});

	}

	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}

	public String getHttpUrl() {
		return httpUrl;
	}

	public String getGameId() {
		return gameId;
	}

}
