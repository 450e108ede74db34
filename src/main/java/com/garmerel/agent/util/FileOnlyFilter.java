package com.garmerel.agent.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Instantiate this FileFilter to only accept files (no directories)
 */

public final class FileOnlyFilter implements FileFilter {
  private static FileOnlyFilter instance;

  static {
    new FileOnlyFilter();
  }


  public final boolean accept(File file) {
    return file.isFile();
  }
}
