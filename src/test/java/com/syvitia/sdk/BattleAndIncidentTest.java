/*
 * Checks battle-record upload and download through the facade and uploader, and incident saving
 * through the collector, all against the StandInServer. Each helper starts an asynchronous call
 * and stores the listener outcome as a string or array in an AtomicReference. It then blocks in
 * await until the value is set, so each test compares outcomes as plain values. The IDC chosen per
 * call picks the storage host that gets the request. The tests then read what that host received
 * with one or received to check fields and request counts, and that rejected input sent nothing.
 */
package com.syvitia.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.syvitia.host.StandInServer;
import com.syvitia.sdk.IGGSDKConstant.IGGIDC;
import com.syvitia.sdk.battle.IGGBattleRecord;
import com.syvitia.sdk.battle.IGGBattleRecordDownloader;
import com.syvitia.sdk.battle.IGGBattleRecordFacade;
import com.syvitia.sdk.battle.IGGBattleRecordUploader;
import com.syvitia.sdk.incident.IGGIncident;
import com.syvitia.sdk.incident.IGGIncidentCollector;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BattleAndIncidentTest extends SdkTestBase {
	private static final String PUSH = "/push.php";

	/**
	 * Seeds Random with size, so two records of the same size get the same pseudo-random content;
	 * the bytes land in the app cache dir under the given name.
	 */
	private IGGBattleRecord record(String name, int size) throws Exception {
		byte[] bytes = new byte[size];
		new Random(size).nextBytes(bytes);
		File file = new File(app.getCacheDir(), name);
		Files.write(file.toPath(), bytes);
		return new IGGBattleRecord(file);
	}

	/** "done <attempts>" or "failed <code> <message>". */
	private String upload(IGGIDC idc, IGGBattleRecord record, int retries) {
		// A new facade and IGGStorage are built on each call, so the idc argument alone picks the
		// storage host that receives the push, and retries goes straight to the facade.
		AtomicReference<String> answer = new AtomicReference<String>();
		new IGGBattleRecordFacade(game, new IGGStorage(idc)).upload(record, retries, listener(answer));
		return await(answer);
	}

	/**
	 * Turns both callbacks into one comparable string: success carries the attempt count, so a
	 * first-try success reads "done 1", and failure carries code and message.
	 */
	private static IGGBattleRecordUploader.IGGBattleRecordUploaderListener listener(AtomicReference<String> answer) {
		return new IGGBattleRecordUploader.IGGBattleRecordUploaderListener() {
			@Override
			public void onUploadFinished(IGGBattleRecord recordFile, int times) {
				answer.set("done " + times);
			}

			@Override
			public void onUploadFailed(IGGBattleRecord recordFile, int errorCode, String errorMsg) {
				answer.set("failed " + errorCode + " " + errorMsg);
			}
		};
	}

	/**
	 * Downloads always use the SG storage; success reports the local path of the returned record,
	 * while failure keeps only the error code, so messages are never compared.
	 */
	private String download(String uniqueName, File target) {
		AtomicReference<String> answer = new AtomicReference<String>();
		new IGGBattleRecordFacade(game, new IGGStorage(IGGIDC.SG)).download(uniqueName, target.getPath(), new IGGBattleRecordDownloader.IGGBattleRecordDownloaderListener() {
			@Override
			public void onDownloadFinished(IGGBattleRecord recordFile) {
				answer.set("done " + recordFile.getLocalFile().getPath());
			}

			@Override
			public void onDownloadFailed(String name, int errorCode, String errorMsg) {
				answer.set("failed " + errorCode);
			}
		});
		return await(answer);
	}

	/**
	 * Saves through a new collector with version "2.3.1" and the TW IDC; the flag and code come
	 * back as strings, e.g. {"true", "0"}.
	 */
	private String[] save(IGGIncident incident) {
		AtomicReference<String[]> answer = new AtomicReference<String[]>();
		new IGGIncidentCollector().saveIncident(incident, "2.3.1", IGGIDC.TW, (ok, code, msg) -> answer.set(new String[] { String.valueOf(ok), code }));
		return await(answer);
	}

	private static IGGIncident incident(String title, String description, String type) {
		IGGIncident incident = new IGGIncident();
		incident.setTitle(title);
		incident.setDescription(description);
		incident.setType(type);
		return incident;
	}

	@Test
	public void recordIsUploadedThenDownloaded() throws Exception {
		IGGBattleRecord record = record("duel-7.gz", 4000);
		// With 0 retries a first-try success counts one attempt; the single push to the SG host
		// carries the name prefixed with "br_", the "video" file field and g_id set to the game.
		assertEquals("done 1", upload(IGGIDC.SG, record, 0));
		StandInServer.Received sent = one("sg-storage.publisher.example", PUSH);
		assertEquals("br_duel-7.gz", sent.fileName);
		assertEquals("video", sent.fileField);
		assertEquals(game, sent.fields.get("g_id"));

		File target = new File(app.getCacheDir(), "copy.gz");
		// The download must ask for the prefixed name the server stored, not the local name; an
		// unknown name fails with code 102.
		assertEquals("done " + target.getPath(), download("br_duel-7.gz", target));
		assertArrayEquals(Files.readAllBytes(record.getLocalFile().toPath()), Files.readAllBytes(target.toPath()));
		assertEquals("failed 102", download("br_missing.gz", new File(app.getCacheDir(), "none.gz")));
	}

	@Test
	public void recordChecksComeBeforeAnyUpload() throws Exception {
		// Rows are file name, byte size and expected answer, all with code 103 on rejection. The
		// length limit counts the "br_" prefix: the 28-character name becomes 31 and fails, while
		// the 27-character name becomes exactly 30 and passes. Size 1048577 is one byte over the
		// limit, while 1048576 is exactly at it and passes. A ".zip" name and a name with no
		// suffix both fail the ".gz" check.
		String[][] cases = {
				{ "record-of-28-characters12.gz", "10", "failed 103 recordFile name length is greater than 30" },
				{ "duel.zip", "10", "failed 103 Filename suffix required .gz" },
				{ "duel", "10", "failed 103 Filename suffix required .gz" },
				{ "big.gz", "1048577", "failed 103 recordFile File size is greater than 1M" },
				{ "record-of-27-characters1.gz", "1048576", "done 1" } };
		for (String[] c : cases) {
			assertEquals(c[0], c[2], upload(IGGIDC.SND, record(c[0], Integer.parseInt(c[1])), 0));
		}
		// A record whose file was never written fails the existence check with the same code 103.
		assertEquals("failed 103 recordFile is not exists", upload(IGGIDC.SND, new IGGBattleRecord(new File(app.getCacheDir(), "gone.gz")), 0));
		// The SND host's one push is the valid 27-character row, showing the rejected rows were
		// stopped before any request.
		assertEquals("br_" + cases[4][0], one("snd-storage.publisher.example", PUSH).fileName);
	}

	@Test
	public void uploadIsRetriedOnServerFailures() throws Exception {
		IGGBattleRecord record = record("retry.gz", 100);
		// Two forced failures with 2 retries: attempts one and two fail, attempt three succeeds,
		// giving "done 3" and three requests.
		StandInServer.failNext("nl-storage.publisher.example", PUSH, 2);
		assertEquals("done 3", upload(IGGIDC.NL, record, 2));
		assertEquals(3, received("nl-storage.publisher.example", PUSH).size());

		// Three forced failures against 1 retry exhaust both attempts, so the call fails with 101
		// and the HTTP status as message, and only two requests arrive.
		StandInServer.failNext("tw-storage.publisher.example", PUSH, 3);
		assertEquals("failed 101 HTTP 500", upload(IGGIDC.TW, record, 1));
		assertEquals(2, received("tw-storage.publisher.example", PUSH).size());

		// A retry count set once on a reused uploader applies to each upload: the first call fails
		// once and reports "done 2", the next succeeds at once with "done 1".
		IGGBattleRecordUploader uploader = new IGGBattleRecordUploader(game, new IGGStorage(IGGIDC.SG));
		uploader.setRetryTimes(2);
		StandInServer.failNext("sg-storage.publisher.example", PUSH, 1);
		for (String attempts : new String[] { "done 2", "done 1" }) {
			AtomicReference<String> answer = new AtomicReference<String>();
			uploader.upload(record, listener(answer));
			assertEquals(attempts, await(answer));
		}
	}

	@Test
	public void incidentIsSavedWithItsData() {
		IGGIncident incident = incident("Crash in lobby", "NPE after spin", "fatal");
		// The encoded data is expected back unchanged in the b_info field.
		incident.setEncodedData("c3RhY2s=");
		HashMap<String, String> extra = new HashMap<String, String>();
		extra.put("room", "42");
		incident.setExtraFields(extra);
		assertArrayEquals(new String[] { "true", "0" }, save(incident));

		// Title, description and type map to b_title, b_note and b_type, the device model and
		// version name are added, and each extra-field entry becomes its own form field, such as
		// room=42.
		StandInServer.Received sent = one("stats-b.example", "/bugcollect.php");
		assertEquals(game, sent.fields.get("g_id"));
		assertEquals("Crash in lobby", sent.fields.get("b_title"));
		assertEquals("NPE after spin", sent.fields.get("b_note"));
		assertEquals("fatal", sent.fields.get("b_type"));
		assertEquals(Build.MODEL, sent.fields.get("b_device_mode"));
		assertEquals("c3RhY2s=", sent.fields.get("b_info"));
		assertEquals("2.3.1", sent.fields.get("b_version_name"));
		assertEquals("42", sent.fields.get("room"));
	}

	@Test
	public void incidentNeedsTitleDescriptionAndType() {
		// Empty or null values are rejected in order, with 101 for the title, 102 for the
		// description and 103 for the type, and none of these saves sends a request.
		assertArrayEquals(new String[] { "false", "101" }, save(incident("", "note", "fatal")));
		assertArrayEquals(new String[] { "false", "102" }, save(incident("title", null, "fatal")));
		assertArrayEquals(new String[] { "false", "103" }, save(incident("title", "note", "")));
		assertEquals(0, received("stats-b.example", "/bugcollect.php").size());
	}
}
