/*
 * Describes the outcome of an SDK operation as one of four categories, plus an optional underlying
 * exception, a free-text description and caller-supplied data. The static factories pick the
 * category, and the overloads that take a description go through errorWithDescription, which sets
 * the two public fields after construction. Success is a NONE instance rather than null, so
 * callers test isOccurred or isNone on each result.
 */
package com.syvitia.sdk.error;

public class IGGError {

	public static enum Type {
		NONE, SYSTEM, REMOTE, BUSINESS
	}

	/**
	 * Success value: type NONE with no exception, so getOriginal returns null.
	 */
	public static IGGError NoneError() {
		return new IGGError(Type.NONE, null);
	}

	public static IGGError systemError(Exception exception) {
		return new IGGError(Type.SYSTEM, exception);
	}

	public static IGGError systemError(Exception exception,
			String description) {
		return IGGError.errorWithDescription(Type.SYSTEM,
				exception, description, null);
	}

	public static IGGError systemError(Exception exception,
			String description, Object userData) {
		return IGGError.errorWithDescription(Type.SYSTEM,
				exception, description, userData);
	}

	public static IGGError remoteError(Exception exception) {
		return new IGGError(Type.REMOTE, exception);
	}

	public static IGGError remoteError(Exception exception,
			String description) {
		return IGGError.errorWithDescription(Type.REMOTE,
				exception, description, null);
	}

	public static IGGError remoteError(Exception exception,
			String description, Object userData) {
		return IGGError.errorWithDescription(Type.REMOTE,
				exception, description, userData);
	}

	public static IGGError businessError(Exception exception) {
		return new IGGError(Type.BUSINESS, exception);
	}

	public static IGGError businessError(Exception exception,
			String description) {
		return IGGError.errorWithDescription(Type.BUSINESS,
				exception, description, null);
	}

	public static IGGError businessError(Exception exception,
			String description, Object userData) {
		return IGGError.errorWithDescription(Type.BUSINESS,
				exception, description, userData);
	}

	/**
	 * Description-only variant, so the exception and userData stay null.
	 */
	public static IGGError errorWithDescription(
			Type type, String description) {
		return IGGError.errorWithDescription(type, null, description, null);
	}

	public static IGGError errorWithDescription(
			Type type, Exception exception,
			String description, Object userData) {
		// The constructor takes only the type and exception, so the description and user data are
		// assigned afterwards on the new instance.
		IGGError e = new IGGError(type, exception);
		e.additionalDescription = description;
		e.userData = userData;
		return e;
	}

	protected Type type;
	protected Exception original;

	public String additionalDescription;
	public Object userData;

	public IGGError(Type type, Exception exception) {
		this.type = type;
		this.original = exception;
	}

	public boolean isNone() {
		return type == Type.NONE;
	}

	/**
	 * Any type other than NONE counts as occurred, even when no exception was attached.
	 */
	public boolean isOccurred() {
		return type != Type.NONE;
	}

	public Type getType() {
		return type;
	}

	public Exception getOriginal() {
		return original;
	}

}
