/*
 * Mutable holder for one promotion: each field has a getter that returns it and a setter that
 * stores the given value without any check, so a field that is never set keeps its default, which
 * is null for the texts and the reward and 0 for the id.
 */
package com.syvitia.sdk.promotion.model;

/**
 * One promotion as loaded by IGGPromotionService.loadShowcase.
 */
public class IGGShowcase {
	private int id;
	private String title;
	private String content;
	private String bannerImageURL;
	/**
	 * Stored by reference exactly as passed to setReward, so later changes to that object show
	 * through getReward.
	 */
	private IGGPromotionReward reward;
	private String targetApp;
	private String targetURL;

	public int getId() {
		return id;
	}

	public void setId(int value) {
		this.id = value;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String value) {
		this.title = value;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String value) {
		this.content = value;
	}

	public String getBannerImageURL() {
		return bannerImageURL;
	}

	public void setBannerImageURL(String value) {
		this.bannerImageURL = value;
	}

	public IGGPromotionReward getReward() {
		return reward;
	}

	public void setReward(IGGPromotionReward value) {
		this.reward = value;
	}

	public String getTargetApp() {
		return targetApp;
	}

	public void setTargetApp(String value) {
		this.targetApp = value;
	}

	public String getTargetURL() {
		return targetURL;
	}

	public void setTargetURL(String value) {
		this.targetURL = value;
	}
}
