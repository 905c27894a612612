// Stand-in for the plugin host's stream helper: copies all bytes and closes both streams.
package com.bytedance.pangle.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try (InputStream input = in; OutputStream output = out) {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                output.write(buffer, 0, n);
            }
        }
    }
}
