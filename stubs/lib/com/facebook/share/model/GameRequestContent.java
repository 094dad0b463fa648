// Stand-in for the Facebook SDK (sign-in service): what a game request says and to whom.
package com.facebook.share.model;

public final class GameRequestContent {

	public static class Builder {
		private String to;
		private String title;
		private String message;
		private String data;

		/** The recipients' user ids, separated by commas. */
		public Builder setTo(String to) {
			this.to = to;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setData(String data) {
			this.data = data;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(this);
		}
	}

	private final String to;
	private final String title;
	private final String message;
	private final String data;

	private GameRequestContent(Builder builder) {
		to = builder.to;
		title = builder.title;
		message = builder.message;
		data = builder.data;
	}

	public String getTo() {
		return to;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getData() {
		return data;
	}
}
