package com.solvavo.middleware.registry.vo;

/**
 * The definition of an output field: its name, where its value comes from, and its type and
 * format.
 */
public class Param {

	private String name;
	private String source;
	private String dataType;
	private String format;
	private String formatvalue;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDataType() {
		return dataType;
	}

	public String getFormat() {
		return format;
	}

	public String getFormatvalue() {
		return formatvalue;
	}
}
