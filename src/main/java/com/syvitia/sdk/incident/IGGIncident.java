package com.syvitia.sdk.incident;

import java.util.HashMap;

/**
 * An incident for IGGIncidentCollector.saveIncident: title, description and type are required;
 * the encoded data (sent as b_info) and the extra fields are sent when set.
 */
public class IGGIncident {
	private String title;
	private String description;
	private String type;
	/**
	 * Null means no b_info is sent with the incident.
	 */
	private String encodedData;
	/**
	 * Null until set. The getter returns the stored map itself, so later changes by the caller
	 * show through.
	 */
	private HashMap<String, String> extraFields;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getEncodedData() {
		return encodedData;
	}

	public void setEncodedData(String encodedData) {
		this.encodedData = encodedData;
	}

	public HashMap<String, String> getExtraFields() {
		return extraFields;
	}

	public void setExtraFields(HashMap<String, String> extraFields) {
		this.extraFields = extraFields;
	}
}
