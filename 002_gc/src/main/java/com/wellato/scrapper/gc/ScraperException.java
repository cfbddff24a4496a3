package com.wellato.scrapper.gc;

/**
 * A scrape failure with the error code and message that go back to the caller as opstatus and
 * errmsg.
 */
public class ScraperException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String errorCode;
	private final String errorMessage;

	public ScraperException(String errorCode, String errorMessage) {
		super(errorCode + " " + errorMessage);
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
