package com.solvavo.middleware.registry.vo;

import java.util.ArrayList;

/**
 * The definition of an output record: a single object of the answer, where it comes from and its
 * params.
 */
public class Record {

	private String id;
	private String source;
	private ArrayList<Param> params = new ArrayList<Param>();

	public String getId() {
		return id;
	}

	public String getSource() {
		return source;
	}

	public ArrayList<Param> getParams() {
		return params;
	}
}
