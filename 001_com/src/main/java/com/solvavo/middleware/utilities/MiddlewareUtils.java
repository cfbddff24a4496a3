package com.solvavo.middleware.utilities;

/**
 * Small helpers shared by the middleware.
 */
public final class MiddlewareUtils {

	private MiddlewareUtils() {
	}

	/** The content type of the server's JSON responses, without a charset. */
	public static String getContentType() {
		return "application/json";
	}

	/** Hides a sensitive value for logging; null stays null. */
	public static String maskString(String value) {
		return value == null ? null : "****";
	}
}
