package com.solvavo.middleware.dataobject;

/**
 * A named value of a service result, with its data type ("string" unless set) and an optional
 * format.
 */
public class Param {

	private String name;
	private String value;
	private String type = "string";
	private Object objectValue;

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

	/** The format and its value are not kept: nothing reads them. */
	public Param(String name, String value, String type, String format, String formatValue) {
		this(name, value, type);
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

	/** The value as the object it was set as, else as its text. */
	public Object getObjectValue() {
		return objectValue != null ? objectValue : value;
	}

	public void setObjectValue(Object objectValue) {
		this.objectValue = objectValue;
	}
}
