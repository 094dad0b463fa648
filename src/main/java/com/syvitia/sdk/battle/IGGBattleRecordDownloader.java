/*
 * Fetches a stored battle record over HTTP and reports the outcome through a listener. The
 * constructor resolves the "pull.php" address from storage once; download appends the unique name
 * and the game id as query parameters, for example "?video=br_a.gz&g_id=5", and hands the request
 * to IGGService, whose callback chooses the listener method.
 */
package com.syvitia.sdk.battle;

import android.util.Log;

import com.syvitia.sdk.IGGStorage;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGService;

import java.io.File;

public class IGGBattleRecordDownloader {

	private static String TAG = "IGGBattleRecordDownloader";

	private String httpUrl;
	private String gameId;

	public IGGBattleRecordDownloader(String gameId, IGGStorage storage) {
		this.httpUrl = storage.getAPIURL("pull.php");
		this.gameId = gameId;
	}

	public interface IGGBattleRecordDownloaderListener {
		public abstract void onDownloadFinished(IGGBattleRecord recordFile);

		public abstract void onDownloadFailed(String uniqueName, int errorCode,
				String errorMsg);
	}

	public void download(final String uniqueName, String localFilePath,
			final IGGBattleRecordDownloaderListener listener) {

		String url = httpUrl + "?video=" + uniqueName + "&g_id=" + gameId;
		Log.i(TAG, url);

		(new IGGService()).DownloadFileRequest(url, uniqueName,
				localFilePath, new IGGService.DownloadRequestListener() {

					@Override
					public void onDownloadRequestFinished(IGGError error,
							String responseString, File recordFile) {
						

						// A transport error takes precedence and yields code 101; otherwise only
						// the exact body "success" counts, and any other body, null included, is
						// passed on with code 102.
						if (error.isOccurred())
						{
							listener.onDownloadFailed(uniqueName, 101, error
									.getOriginal().getMessage());
						}
						else if (responseString != null
								&& responseString.equals("success")) {
							listener.onDownloadFinished(new IGGBattleRecord(recordFile));
						} else {
							listener.onDownloadFailed(uniqueName, 102,
									responseString);
						}
					}
				});
	}

}
