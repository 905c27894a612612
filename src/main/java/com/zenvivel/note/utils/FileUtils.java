/*
 * Copies a folder tree and deletes one. copyDirectory makes sure the target folder exists, lists
 * the source's direct children, recurses into sub-folders and streams each file through an 8 KB
 * buffer. delete empties a folder depth-first before removing the folder itself, because
 * File.delete fails on a folder that still holds anything.
 */
package com.zenvivel.note.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Copies every file and sub-folder of source into target, creating target as needed; files
     * already in target are overwritten.
     */
    public static void copyDirectory(String source, String target) throws IOException {
        File from = new File(source);
        File to = new File(target);
        // An existing folder is kept as it is. mkdirs also creates missing parents, and a plain
        // file already sitting at target makes this throw.
        if (!to.isDirectory() && !to.mkdirs()) {
            throw new IOException("cannot create " + to);
        }
        // listFiles returns null when source is not a folder that can be listed.
        File[] children = from.listFiles();
        if (children == null) {
            throw new IOException("cannot list " + from);
        }
        for (File child : children) {
            File dest = new File(to, child.getName());
            if (child.isDirectory()) {
                copyDirectory(child.getPath(), dest.getPath());
            } else {
                try (InputStream in = new FileInputStream(child); OutputStream out = new FileOutputStream(dest)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
