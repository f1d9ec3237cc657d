// Stand-in for the maker's framework class PzImageDownloader: a small working replacement written from the app's callers.
package com.ralrilix.framework.network;

/** Holds the image cache folder, relative to the external storage root. */
public class PzImageDownloader {

	public static String SAVE_FOLDER = "/";

	public static void initSaveFolder(String relativePath) {
		SAVE_FOLDER = relativePath;
	}
}
