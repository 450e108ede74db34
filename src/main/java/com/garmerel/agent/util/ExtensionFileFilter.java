/*
 * Serves both Swing file choosers and java.io directory listing through one accept method, and
 * builds the chooser label from the same extension list.
 */
package com.garmerel.agent.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * This filter accepts directories and files that have one of the given extensions.
 */
public class ExtensionFileFilter extends FileFilter implements java.io.FileFilter {
    private String[] extensions;
    private String description;

    public ExtensionFileFilter(String[] extensions, String description) {
        super();
        this.extensions = extensions;
        this.description = description;
    }

    @Override
    public boolean accept(File selected) {
        if (selected.isDirectory()) {
            return true;
        }

        for (int i = 0; i < extensions.length; i++) {
            String extension = extensions[i];
            // Only the file name is lower-cased, so extensions must be given in lower case;
            // Report.TXT matches "txt" but not "TXT".
            if ( selected.getName().toLowerCase().endsWith("." + extension)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String getDescription() {
        StringBuffer buffer = new StringBuffer();

        // {"jpg","png"} with description "Images" gives "Images (*.jpg;*.png)"; with a null
        // description it gives just "*.jpg;*.png".
        for (int i = 0; i < extensions.length; i++) {
            if (i > 0) {
                buffer.append(";");
            }
            String extension = extensions[i];
            buffer.append("*.");
            buffer.append(extension);
        }

        if (description != null) {
            return description + " (" + buffer.toString() + ")";
        } else {
            return buffer.toString();
        }
    }
}
