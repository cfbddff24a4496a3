package com.solvavo.middleware.controller;

import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;

/**
 * What a backend call answered: status, body, redirect location and cookies.
 */
public interface DataControllerResponse {

	int getStatusCode();

	void setStatusCode(int statusCode);

	String getResponse();

	void setResponse(String response);

	String getLocation();

	void setLocation(String location);

	List<Cookie> getCookies();

	void setCookies(List<Cookie> cookies);

	/** Headers to send to the device. */
	Map<String, String> getDeviceHeaders();

	/** A value kept on the response, or null. */
	Object getAttribute(String name);

	/** Keeps a value on the response (a pass-through answer's stream under chunkedresults_json). */
	void setAttribute(String name, Object value);

	/** Headers of a pass-through answer, sent with it to the device. */
	Map<String, String> getHeaders();

	/** The character encoding of a pass-through answer, or null. */
	String getCharsetEncoding();

	void setCharsetEncoding(String charsetEncoding);
}
