package com.solvavo.middleware.dataobject;

/**
 * A named value of a service result, with its data type ("string" unless set) and an optional
 * format.
 */
public class Param {

	private String name;
	private String value;
	private String type = "string";
	private String format;
	private String formatValue;

	public Param() {
	}

	public Param(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public Param(String name, String value, String type) {
		this(name, value);
		this.type = type;
	}

	public Param(String name, String value, String type, String format, String formatValue) {
		this(name, value, type);
		this.format = format;
		this.formatValue = formatValue;
	}

	/** @return the value as an object: its text */
	public Object getObjectValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFormat() {
		return format;
	}

	public String getFormatValue() {
		return formatValue;
	}
}
