package com.solvavo.middleware.controller.impl;

import com.solvavo.middleware.controller.DataControllerResponse;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * The plain holder of a backend's answer.
 */
public class DataControllerResponseImpl implements DataControllerResponse {

	private int statusCode;
	private String response;
	private String location;
	private List<Cookie> cookies;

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
}
