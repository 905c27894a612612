/*
 * Loads a file's whole contents into a Note as a single text item, and concatenates a list of
 * files into one output file. readNote reads the file in 1024-byte chunks into memory. mergeFiles
 * copies the first file whole and each later file without its first six bytes, then deletes the
 * inputs if all copies succeeded and empties the list. Errors are printed, not thrown, so callers
 * see only a Note without items or an incomplete merged file.
 */
package com.zenvivel.note.utils;

import android.os.SystemClock;

import com.zenvivel.note.bean.Note;
import com.zenvivel.note.bean.NoteItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NoteFiles {
    private static short[] ENCODED = {3929, 3958, 3955, 3962, 3926, 3920, 3914, 3947, 3958, 3955, 3948};

    /**
     * 读取笔记
     */
    public static Note readNote(final String filePath) {
        File file = new File(filePath);
        Note info = new Note();
        // A missing path returns a new Note on which setItems was never called.
        if (file.exists()) {
            byte[] readBuffer = new byte[1024];
            FileInputStream fis = null;
            ByteArrayOutputStream baos = null;
            try {
                fis = new FileInputStream(file);
                baos = new ByteArrayOutputStream();
                int len;
                while ((len = fis.read(readBuffer)) != -1) {
                    baos.write(readBuffer, 0, len);
                    // Each 1024-byte chunk is followed by a 100 ms pause, so a 10 KB file takes
                    // about a second to load, and the calling thread is blocked for that time.
                    SystemClock.sleep(100);
                }
                // toString decodes the bytes with the platform default charset, and the whole file
                // becomes one TEXT item.
                NoteItem item = new NoteItem(baos.toString(), NoteItem.TEXT);
                List<NoteItem> items = new ArrayList<>();
                items.add(item);
                info.setItems(items);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                // On a read failure the Note comes back without items, the same as for a missing
                // file.
                e.printStackTrace();
            } finally {
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return info;
    }

    /**
     * 合并文件
     */
    public static void mergeFiles(List<File> audioFiles, File mergedFile) {
        // With a null or empty list, a null mergedFile or one that cannot be created, nothing is
        // written and no input is deleted.
        if (audioFiles != null && audioFiles.size() >= 1) {
            if (mergedFile != null) {
                FileOutputStream fos = null;
                try {
                    // Opening the stream for writing truncates any existing mergedFile.
                    fos = new FileOutputStream(mergedFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // Stays true only while every input is copied whole.
                boolean copied = true;
                for (int index = 0; index < audioFiles.size(); index++) {
                    File file = audioFiles.get(index);
                    String filePath = file.getAbsolutePath();
                    // LogUtils.logInfo has an empty body, so this call only decodes the tag.
                    LogUtils.logInfo(decode(0, 11, 3871), filePath);

                    byte[] buffer;
                    FileInputStream fis = null;

                    try {
                        fis = new FileInputStream(file);
                        // For a local file, available() gives the remaining byte count, so the
                        // buffer holds the whole file and one read normally copies it. For
                        // example, a 1000-byte file is read once, and the next read returns -1.
                        int length = fis.available();
                        buffer = new byte[length];
                        // Reads stop at 0 as well as -1: an empty file gives an empty buffer, which
                        // never reads -1.
                        int read;
                        if (index == 0) {
                            while ((read = fis.read(buffer)) > 0) {
                                fos.write(buffer, 0, read);
                            }
                        } else {
                            // Later files skip their first 6 bytes (header)
                            while ((read = fis.read(buffer)) > 0) {
                                try {
                                    // A 1000-byte later file contributes 994 bytes. A read shorter
                                    // than 6 bytes makes the length negative, the write throws,
                                    // and the catch ends this file's loop without setting copied
                                    // to false.
                                    fos.write(buffer, 6, read - 6);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                        }
                        // Each file's bytes are flushed before the next input is opened.
                        fos.flush();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        copied = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        copied = false;
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // fos is non-null here, because a failed open already returned.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The inputs are deleted only when every copy succeeded, so a failed one keeps its
                // recording; the caller's list is cleared either way. The list must therefore be
                // mutable.
                for (File tempFile : audioFiles) {
                    if (copied) {
                        tempFile.delete();
                    }
                }
                audioFiles.clear();
            }
        }
    }

    /**
     * Uses the same XOR scheme as AppPrefs: each ENCODED value in [start, end) XOR key becomes one
     * char.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}
