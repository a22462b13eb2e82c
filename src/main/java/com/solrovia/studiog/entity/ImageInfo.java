/*
 * Lists the file addresses of one folder of the user's photos.
 */
package com.solrovia.studiog.entity;

import java.util.ArrayList;

public class ImageInfo {

	public ArrayList<String> files = new ArrayList<>();
}
