/*
 * Holds the user's GUID and photo folders; a null GUID means not signed in.
 */
package com.solrovia.studiog.entity;

import java.util.ArrayList;

public class UserInfo {

	public String GUID;
	public ArrayList<ImageInfo> images = new ArrayList<>();

	public boolean isLogined() {
		return GUID != null;
	}
}
