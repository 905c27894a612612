/*
 * Packs a file or folder tree into a zip archive and unpacks an archive into a folder. zip opens
 * the output and calls addToZip recursively. The parent folder stays a fixed base while the
 * growing relative path becomes each entry name. If zip fails, it deletes the partial archive and
 * rethrows. unzip walks the entries in order, makes folders for directory entries and copies file
 * entries, passing every path through resolveEntry, which rejects any path outside destDir.
 */
package com.zenvivel.note.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 压缩工具类
 */

public class ZipUtils {

    /**
     * A one-character table that decodeString turns into the separator addToZip uses between path
     * parts.
     */
    private static short[] encodedChars = new short[]{525};

    /**
     * 解压
     *
     * @param zipPath         待解压文件
     * @param destDir         解压目录
     * @throws Exception 异常
     */
    public static void unzip(String zipPath, String destDir) throws Exception {
        // The try-with-resources closes the archive even when an entry throws partway through.
        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String fileName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    // Drops the trailing slash of a directory entry, for example "notes/sub/"
                    // becomes "notes/sub".
                    fileName = fileName.substring(0, fileName.length() - 1);
                    File file = resolveEntry(destDir, fileName);
                    file.mkdirs();
                } else {
                    File file = resolveEntry(destDir, fileName);
                    // An existing file is not recreated here; the FileOutputStream below truncates
                    // and overwrites it.
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        int len;
                        byte[] bytes = new byte[2048];
                        // The stream reads only the current entry's data and returns -1 at that
                        // entry's end.
                        while ((len = zipInputStream.read(bytes)) != -1) {
                            fileOutputStream.write(bytes, 0, len);
                            fileOutputStream.flush();
                        }
                    }
                }
            }
        }
    }

    private static File resolveEntry(String destDir, String fileName) throws IOException {
        // Canonical paths resolve ".." and links. With destDir "/data/x", the entry "../y"
        // resolves to "/data/y", fails both tests and throws, which stops the whole unzip while
        // keeping files already written.
        String basePath = new File(destDir + File.separator).getCanonicalPath();
        File file = new File(destDir + File.separator + fileName);
        String filePath = file.getCanonicalPath();
        // The separator in the prefix stops "/data/xy" from passing as inside "/data/x".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + fileName);
        }
        return file;
    }

    // zip
    private static void addToZip(String folderPath, String relativePath, ZipOutputStream zipOut) throws Exception {
        // A null stream makes the call a no-op rather than an exception.
        if (zipOut == null) return;
        File file = new File(folderPath + relativePath);
        String separator = decodeString(0, 1, 546);
        if (file.isFile()) {
            // folderPath stays the folder that holds the zipped one, so relativePath is the whole
            // path below it and names the entry, for example "notes/sub/a.txt".
            ZipEntry zipEntry = new ZipEntry(relativePath);
            try (FileInputStream inputStream = new FileInputStream(file)) {
                zipOut.putNextEntry(zipEntry);
                int len;
                byte[] buffer = new byte[4096];
                while ((len = inputStream.read(buffer)) != -1) {
                    zipOut.write(buffer, 0, len);
                }
            }
            zipOut.closeEntry();
        } else {
            String fileList[] = file.list();
            // 无子文件，压缩
            if (fileList.length <= 0) {
                // An empty folder gets its own entry ending in a separator, so it is recreated on
                // unzip, where that last character is stripped again.
                ZipEntry zipEntry = new ZipEntry(relativePath + File.separator);
                zipOut.putNextEntry(zipEntry);
                zipOut.closeEntry();
            }
            // 有子文件，递归
            for (String fileName : fileList) {
                // The child's name is joined to relativePath, so every level keeps its folders.
                addToZip(folderPath, relativePath + separator + fileName, zipOut);
            }
        }
    }

    /**
     * For srcPath "/sd/notes" the base is "/sd/" and the first relative path is "notes", so every
     * entry starts with the source folder's name.
     */
    public static void zip(String srcPath, File zipFile) throws Exception {
        try (ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zipFile))) {
            File file = new File(srcPath);
            addToZip(file.getParent() + File.separator, file.getName(), zipOut);
            // finish writes the archive's central directory before the stream is closed.
            zipOut.finish();
        } catch (Exception e) {
            // The stream is closed by now; the partial archive is removed, so no broken backup is
            // left.
            zipFile.delete();
            throw e;
        }
    }

    /**
     * XORs the table entries in the range with key, here giving the one-character separator.
     */
    private static String decodeString(int start, int end, int key) {
        char[] value = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            value[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(value);
    }
}
