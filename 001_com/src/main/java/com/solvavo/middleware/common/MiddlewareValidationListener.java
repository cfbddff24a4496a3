package com.solvavo.middleware.common;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Deployment-wide switches read from system properties: whether the middleware runs on cloud
 * storage (CLOUD_MODE) and which parameter names are masked in logs (MASK_KEYS, comma separated).
 */
public final class MiddlewareValidationListener {

	private static final String DEFAULT_MASK_KEYS = "password,pwd,pass";

	private MiddlewareValidationListener() {
	}

	public static boolean isCloudSupport() {
		return Boolean.parseBoolean(System.getProperty("CLOUD_MODE"));
	}

	/** The names of parameters whose values must not be logged. */
	public static ArrayList<String> getKeyList() {
		return new ArrayList<String>(Arrays.asList(System.getProperty("MASK_KEYS", DEFAULT_MASK_KEYS).split("\\s*,\\s*")));
	}
}
