/*
 * Finds a param by exact name in a list, or puts a param in place of the one with the same name.
 */
package com.solvavo.middleware.dataobject;

import java.util.List;

/**
 * Name lookups shared by Result and Record.
 */
final class ParamLists {

	private ParamLists() {
	}

	static Param find(List<Param> params, String name) {
		for (Param param : params) {
			if (param.getName() != null && param.getName().equals(name)) {
				return param;
			}
		}
		return null;
	}

	static void put(List<Param> params, Param param) {
		Param old = find(params, param.getName());
		if (old != null) {
			// Replacing in place keeps the old param's position; a null name never matches in
			// find, so such params are always appended.
			params.set(params.indexOf(old), param);
		} else {
			params.add(param);
		}
	}
}
