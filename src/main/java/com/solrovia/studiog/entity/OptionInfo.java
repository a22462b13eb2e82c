/*
 * Reads an option's id and name; missing keys give 0 and "".
 */
package com.solrovia.studiog.entity;

import org.json.JSONObject;

public class OptionInfo {

	public long id;
	public String name;

	public OptionInfo(JSONObject json) {
		id = json.optLong("id");
		name = json.optString("name");
	}
}
