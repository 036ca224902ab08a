/*
 * Deletes a path and everything below it. Directories are walked depth first, so each one is
 * emptied before its own delete, and the results of delete are not checked.
 */
package com.prilavia.littlebee.util;

import java.io.File;

public class FileUtil {
	public static void deleteByPath(String path) {
		deleteRecursively(new File(path));
	}

	/**
	 * Deletes a file or directory and all contents recursively.
	 */
	public static void deleteRecursively(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			String[] files = fileOrDirectory.list();
			for (int i = 0; i < files.length; i++) {
				deleteRecursively(new File(fileOrDirectory, files[i]));
			}
		}
		fileOrDirectory.delete();
	}
}
