/*
 * Static helpers that measure files on disk: free space on the volume under a path, whether a
 * folder has entries, and a size summed with a depth limit.
 */
package com.gs.base.utils;

import java.io.File;

public class FileUtils {

  /**
   * Usable bytes on the volume that holds the path, read from its nearest folder that exists.
   */
  public static long availableSpace(String path) {
    // Making the path absolute gives relative paths a chain of parents to walk up.
    File file = new File(path).getAbsoluteFile();
    // Example: for "saves/new/a.dat" where only "saves" exists, the loop stops at "saves" and
    // reads that volume.
    while (!file.exists()) {
      file = file.getParentFile();
    }
    return file.getUsableSpace();
  }

  public static boolean isDirEmpty(String path) {
    String[] names = new File(path).list();
    // File.list returns null for a path that is not a folder or cannot be read, so such a path
    // counts as empty too.
    return names == null || names.length == 0;
  }

  /**
   * Bytes of a file, or of a folder's files down to the given depth (1: its own files only).
   */
  public static long dirSizeInDepth(File file, int depth) {
    // A file counts even when depth has reached 0, which is why this check comes before the depth
    // check.
    if (file.isFile()) {
      return file.length();
    }
    File[] children = file.listFiles();
    // Example with depth 1: the folder's children are visited with depth 0, so its files add their
    // length and its subfolders add 0.
    if (children == null || depth <= 0) {
      return 0;
    }
    long size = 0;
    for (File child : children) {
      size += dirSizeInDepth(child, depth - 1);
    }
    return size;
  }
}
