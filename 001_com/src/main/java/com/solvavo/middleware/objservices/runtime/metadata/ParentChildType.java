/*
 * Holds one parent-child relationship between two named objects: a relationship name, the parent
 * and child object names, and two lists of field names kept in step. Each addFields call appends
 * one parent name and one child name, so index i of the two lists forms a pair. The constructor
 * starts both lists empty, and the getters hand out the live lists.
 */
package com.solvavo.middleware.objservices.runtime.metadata;

import java.util.ArrayList;
import java.util.List;

public class ParentChildType {

	private String relationshipName;
	private List<String> parentFieldTypes;
	private List<String> childFieldTypes;
	private String parentObjectName;
	private String childObjectName;

	public ParentChildType(String relationshipName, String parentObjectName, String childObjectName) {
		this.relationshipName = relationshipName;
		this.parentObjectName = parentObjectName;
		this.childObjectName = childObjectName;
		this.parentFieldTypes = new ArrayList<>();
		this.childFieldTypes = new ArrayList<>();
	}

	/**
	 * Appending to both lists in one call keeps them aligned. After adding (id, parentId) and then
	 * (code, parentCode), index 1 of each list holds the second pair. Null or duplicate names are
	 * stored as given.
	 */
	public void addFields(String parentFieldName, String childfieldName) {
		parentFieldTypes.add(parentFieldName);
		childFieldTypes.add(childfieldName);
	}

	public String getParentObjectName() {
		return parentObjectName;
	}


	public void setParentObjectName(String parentObjectName) {
		this.parentObjectName = parentObjectName;
	}


	public String getChildObjectName() {
		return childObjectName;
	}

	public void setChildObjectName(String childObjectName) {
		this.childObjectName = childObjectName;
	}


	public List<String> getParentFieldTypes() {
		return parentFieldTypes;
	}


	/**
	 * Replacing one list does not touch the other, so a caller that swaps lists must keep their
	 * lengths and order matched.
	 */
	public void setParentFieldTypes(List<String> parentFieldTypes) {
		this.parentFieldTypes = parentFieldTypes;
	}



	public List<String> getChildFieldTypes() {
		return childFieldTypes;
	}


	public void setChildFieldTypes(List<String> childFieldTypes) {
		this.childFieldTypes = childFieldTypes;
	}

	public String getRelationshipName() {
		return relationshipName;
	}

	public void setRelationshipName(String relationshipName) {
		this.relationshipName = relationshipName;
	}

}
