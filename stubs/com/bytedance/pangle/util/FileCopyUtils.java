// Stand-in for the plugin host's file helper: copies one file to another path (making its folder).
package com.bytedance.pangle.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCopyUtils {
    public static void copyFile(String srcPath, String dstPath) throws IOException {
        File parent = new File(dstPath).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        StreamUtils.copy(new FileInputStream(srcPath), new FileOutputStream(dstPath));
    }
}
