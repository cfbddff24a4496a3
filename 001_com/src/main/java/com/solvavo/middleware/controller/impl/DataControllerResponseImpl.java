/*
 * Holds a backend's answer as plain fields. Nothing is checked or copied, and the three maps are
 * handed out live so that callers fill them directly.
 */
package com.solvavo.middleware.controller.impl;

import com.solvavo.middleware.controller.DataControllerResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;

/**
 * The plain holder of a backend's answer.
 */
public class DataControllerResponseImpl implements DataControllerResponse {

	/**
	 * Stays 0 until set. getResponse, getLocation, getCookies and getCharsetEncoding return null
	 * until their setters run.
	 */
	private int statusCode;
	private String response;
	private String location;
	private List<Cookie> cookies;
	/**
	 * Kept apart from the headers map below. Both are HashMaps, so the order of entries is not
	 * kept.
	 */
	private final Map<String, String> deviceHeaders = new HashMap<>();
	private final Map<String, Object> attributes = new HashMap<>();
	private final Map<String, String> headers = new HashMap<>();
	private String charsetEncoding;

	@Override
	public Map<String, String> getDeviceHeaders() {
		return deviceHeaders;
	}

	@Override
	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	@Override
	public String getResponse() {
		return response;
	}

	@Override
	public void setResponse(String response) {
		this.response = response;
	}

	@Override
	public String getLocation() {
		return location;
	}

	@Override
	public void setLocation(String location) {
		this.location = location;
	}

	@Override
	public List<Cookie> getCookies() {
		return cookies;
	}

	@Override
	public void setCookies(List<Cookie> cookies) {
		this.cookies = cookies;
	}

	@Override
	public void setAttribute(String name, Object value) {
		// Replaces any earlier value of the name. A null value is stored, so getAttribute cannot
		// tell it apart from an absent one.
		attributes.put(name, value);
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	public String getCharsetEncoding() {
		return charsetEncoding;
	}

	@Override
	public void setCharsetEncoding(String charsetEncoding) {
		this.charsetEncoding = charsetEncoding;
	}
}
