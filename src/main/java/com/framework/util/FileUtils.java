/*
 * Two thin wrappers over File; createSDDir ignores the result of mkdirs, so an existing folder is
 * returned as well.
 */
package com.framework.util;

import java.io.File;

/**
 * File helpers for the folder where report files are kept.
 */
public class FileUtils {

	/** Makes the folder and its parents if missing; returns it. */
	public static File createSDDir(String dirName) {
		File dir = new File(dirName);
		dir.mkdirs();
		return dir;
	}

	public static boolean isFileExist(String fileName) {
		return new File(fileName).exists();
	}
}
