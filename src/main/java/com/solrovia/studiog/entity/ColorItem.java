/*
 * Reads a colour's name from JSON; a missing key gives "".
 */
package com.solrovia.studiog.entity;

import org.json.JSONObject;

public class ColorItem {

	public String name;

	public ColorItem(JSONObject json) {
		name = json.optString("name");
	}
}
