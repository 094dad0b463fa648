/*
 * Wraps a local record file, and uniqueName prefixes its file name with "br_", so "a.gz" becomes
 * "br_a.gz", the name the uploader sends.
 */
package com.syvitia.sdk.battle;

import java.io.File;

public class IGGBattleRecord {
	private String baseName;
	private File localFile;

	public IGGBattleRecord(File localFile) {
		this.baseName = localFile.getName();
		this.localFile = localFile;
	}

	public String uniqueName() {
		return "br_" + baseName;
	}

	public String getBaseName() {
		return baseName;
	}

	public File getLocalFile() {
		return localFile;
	}
}
