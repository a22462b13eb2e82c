/*
 * Holds display settings: a language code, the English texts the screens show and the title
 * colour. isEnglishVersion is true only for the code "en".
 */
package com.solrovia.studiog.entity;

import android.graphics.Color;

public class PhotographerInfo {

	public String language = "en";
	public String txtSelected = "Selected";
	public String txtAll = "All";
	public String txtAddToCart = "Add to cart";
	/**
	 * {min} and {max} are replaced by the bounds of the selection.
	 */
	public String txtselectUpFrom = "Select from {min} to {max} photos";
	public String txtShoppingCart = "Shopping cart";
	public int titleFontColor = Color.WHITE;

	public boolean isEnglishVersion() {
		return "en".equals(language);
	}
}
