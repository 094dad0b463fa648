/*
 * Tests of StringUtil and NetTool: rewriting image URLs, copying strings into fixed byte buffers
 * and back, XOR over Base64 text, plain HTTP gets and file uploads answered by StandInServer.
 * setUp prepares DeviceHost and clears the server before every test, so files one test puts are
 * not seen by another.
 */
package com.syvitia.bzbee.slotsdeluxe.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syvitia.bzbee.slotsdeluxe.Config;
import com.syvitia.host.DeviceHost;
import com.syvitia.host.StandInServer;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private static final String FILES = "http://files.example/files/";

	@Before
	public void setUp() throws Exception {
		DeviceHost.prepare();
		StandInServer.clear();
	}

	@Test
	public void formatImageUrlGivesPlainHttp() {
		assertEquals("http://cdn.example/a.png", StringUtil.formatImageUrl("https://cdn.example/a.png"));
		assertEquals("http://cdn.example/a.png", StringUtil.formatImageUrl("//cdn.example/a.png"));
		// A .gif URL or null gives an empty string, while https and protocol-relative URLs become
		// http.
		assertEquals("", StringUtil.formatImageUrl("http://cdn.example/a.gif"));
		assertEquals("", StringUtil.formatImageUrl(null));
	}

	@Test
	public void bytesAndStrings() {
		byte[] buffer = new byte[16];
		Arrays.fill(buffer, (byte) 'x');
		assertEquals(5, StringUtil.convertStringToBytes(buffer, "spins"));
		// Five bytes are copied into the 16-byte buffer, and reading back returns only "spins"
		// though the rest still holds 'x'.
		assertEquals("spins", StringUtil.convertBytesToString(buffer));
		byte[] small = new byte[3];
		// A 3-byte buffer truncates: the count is 3 and it holds "spi".
		assertEquals(3, StringUtil.convertStringToBytes(small, "spins"));
		assertEquals("spi", StringUtil.convertBytesToString(small));
		// UTF-8 decoding stops at the zero byte and the trailing space is dropped.
		assertEquals("Glück", StringUtil.convertUtf8BytesToString("Glück \0rest".getBytes(StandardCharsets.UTF_8)));
		byte[] wide = new byte[10];
		// Five chars at two bytes each fill 10 bytes exactly; a 4-byte buffer returns 0 rather
		// than copying part.
		assertEquals(10, StringUtil.convertStringToWideCharBytes(wide, "Reel€"));
		assertEquals("Reel€", StringUtil.convertWideCharBytesToString(wide));
		assertEquals(0, StringUtil.convertStringToWideCharBytes(new byte[4], "Reel€"));
		// An odd 3-byte buffer decodes to an empty string.
		assertEquals("", StringUtil.convertWideCharBytesToString(new byte[3]));
	}

	@Test
	public void xorBase64RoundTrip() {
		byte[] plain = "bonus:500".getBytes(StandardCharsets.UTF_8);
		String masked = StringUtil.xorBase64String(Base64.getEncoder().encodeToString(plain), "k3y");
		byte[] bytes = Base64.getDecoder().decode(masked);
		for (int i = 0; i < plain.length; i++) {
			// Byte i is XORed with key char i % 3, so byte 3 uses 'k' again.
			assertEquals(plain[i] ^ "k3y".charAt(i % 3), bytes[i]);
		}
		// The same key applied twice restores the plain bytes; input that isn't Base64 gives null.
		assertArrayEquals(plain, Base64.getDecoder().decode(StringUtil.xorBase64String(masked, "k3y")));
		assertNull(StringUtil.xorBase64String("not base64!", "k3y"));
	}

	@Test
	public void netToolGetsPagesAndImages() throws Exception {
		StandInServer.putFile("news.txt", "Big win weekend".getBytes(StandardCharsets.UTF_8));
		StandInServer.putFile("icon.png", new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		assertEquals("Big win weekend", NetTool.getHtml(FILES + "news.txt", "UTF-8"));
		assertEquals("Big win weekend", NetTool.submitAdxChannel(FILES + "news.txt"));
		// executeHttpGet appends a line separator per line read; for a missing file it gives ""
		// while getHtml, getImage and getBitmap give null.
		assertEquals("Big win weekend" + System.getProperty("line.separator"), NetTool.executeHttpGet(FILES + "news.txt"));
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, NetTool.getImage(FILES + "icon.png"));
		assertNull(NetTool.getHtml(FILES + "none.txt", "UTF-8"));
		// An unresolvable host gives null.
		assertNull(NetTool.submitAdxChannel("http://no-such-host.invalid/"));
		assertEquals("", NetTool.executeHttpGet(FILES + "none.txt"));
		assertNull(NetTool.getImage(FILES + "none.png"));
		assertNull(NetTool.getBitmap(FILES + "none.png"));
	}

	@Test
	public void uploadFileReadsTheReply() {
		StandInServer.putFile("upload-ok.json", "{\"errCode\":0,\"result\":{\"0\":{\"return\":\"1\"}}}".getBytes(StandardCharsets.UTF_8));
		// The reply JSON decides the outcome: errCode 0 calls onComplete, errCode 7 calls
		// onError(7).
		StandInServer.putFile("upload-refused.json", "{\"errCode\":7,\"result\":{\"0\":{\"return\":\"0\"}}}".getBytes(StandardCharsets.UTF_8));
		assertEquals("complete", upload(FILES + "upload-ok.json"));
		assertEquals("error 7", upload(FILES + "upload-refused.json"));
		// The crash report URL yields error 999.
		assertEquals("error 999", upload(Config.CRASH_REPORT_URL));
	}

	/**
	 * Reads the listener's outcome right after uploadFile returns, so the listener must have run
	 * by then.
	 */
	private static String upload(String url) {
		StringBuilder outcome = new StringBuilder();
		NetTool.uploadFile(url, null, new NetTool.UploadFileListener() {
			public void onComplete() {
				outcome.append("complete");
			}

			public void onError(int errCode) {
				outcome.append("error ").append(errCode);
			}
		});
		return outcome.toString();
	}
}
