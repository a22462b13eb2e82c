/*
 * Reads an option price's id and price; missing keys give 0 and NaN.
 */
package com.solrovia.studiog.entity;

import org.json.JSONObject;

public class OptionPriceInfo {

	public long id;
	public double price;

	public OptionPriceInfo(JSONObject json) {
		id = json.optLong("id");
		price = json.optDouble("price");
	}
}
