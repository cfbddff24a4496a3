package com.solvavo.middleware.utilities;

/**
 * Small helpers shared by the middleware.
 */
public final class MiddlewareUtils {

	private MiddlewareUtils() {
	}

	/** Hides a sensitive value for logging; null stays null. */
	public static String maskString(String value) {
		return value == null ? null : "****";
	}
}
