/*
 * Static helpers for notes: file deletion, date formatting, locale and storage checks, Gson
 * conversion, and blank note and task factories. The methods are independent, except that
 * formatDate reuses one lazily built formatter and a few methods read fixed strings from the
 * private table through decode.
 */
package com.zenvivel.note.utils;

import android.content.Context;
import android.os.Environment;

import com.zenvivel.note.bean.Note;
import com.zenvivel.note.bean.NoteItem;
import com.zenvivel.note.bean.Task;
import com.zenvivel.note.bean.TaskItem;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class NoteUtils {
    private static short[] encoded = { 7675, 7675, 7675, 7675, 7596,
            7631, 7631, 7596, 7654, 7654, 7586, 7626, 7626, 7608, 7663, 7663,
            4142, 4142, 30571, 4103, 4103, 30086, 5719, 5719, 5719, 5719,
            18522, 5731, 5731, 28966, 5706, 5706, 29643, 4644, 4662, 4134,
            4132, 4158, 4133, 4159, 4142, 4143 };

    /**
     * File.delete reports failure only through its unchecked return value. Only a thrown exception
     * leads to the single retry.
     */
    public static void deleteFile(String filePath) {
        try {
            File file = new File(filePath);
            file.delete();
        } catch (Exception e) {
            try {
                File file = new File(filePath);
                file.delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Built on formatDate's first call with the default locale at that moment, then reused. A
     * later locale change is not picked up.
     */
    private static SimpleDateFormat formatter;

    public static String formatDate(long time) {
        if (formatter == null) {
            formatter = new SimpleDateFormat(
                    decode(0, 16, 7554));
        }
        Date date = new Date(time);
        return formatter.format(date);
    }

    /**
     * A new formatter is made on each call. Locale.ENGLISH keeps month and day names English
     * whatever the device language.
     */
    public static String formatDateWithPattern(long time, String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.ENGLISH);
        Date date = new Date(time);
        return formatter.format(date);
    }


    /**
     * Both years come from Calendar in the default time zone. Times in the current year use the
     * shorter decoded pattern, and all others use the longer one.
     */
    public static String formatDateSmart(long time) {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int targetYear = calendar.get(Calendar.YEAR);
        // the pattern depends on whether the date falls in the current year
        SimpleDateFormat formatter =currentYear==targetYear? new SimpleDateFormat(
                decode(16, 22, 4195)):new SimpleDateFormat(
                decode(22, 33, 5678));
        Date date = new Date(time);
        return formatter.format(date);
    }


    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * True when the configuration locale's language code starts with the two-character decoded
     * prefix.
     */
    public static boolean isChineseLocale(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage()
                .startsWith(decode(33, 35, 4702));
    }

    public static boolean isSupported() {
        return true;
    }

    public static boolean isAvailable() {
        return true;
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // The decoded constant is the receiver, so a null state returns false instead of throwing.
        if (decode(35, 42, 4171).equals(state)) {
            return true;
        }
        return false;
    }

    public static String toJson(Object src) {
        Gson gson = new Gson();
        return gson.toJson(src);
    }

    /**
     * Takes a Type, not a Class, so generic targets such as a List of NoteItem built with a Gson
     * TypeToken keep their element type.
     */
    public static <T> T fromJson(String jsonString, Type typeOfT) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, typeOfT);
    }

    /**
     * Both factories give a one-item list instead of an empty one: here an empty TEXT NoteItem,
     * and below an empty TaskItem with false.
     */
    public static Note createNote() {
        Note note = new Note();
        NoteItem noteItem = new NoteItem("", NoteItem.TEXT);
        List<NoteItem> items = new ArrayList<>();
        items.add(noteItem);
        note.setItems(items);
        return note;
    }

    public static Task createTask() {
        Task task = new Task();
        TaskItem taskItem = new TaskItem("", false);
        List<TaskItem> items = new ArrayList<>();
        items.add(taskItem);
        task.setItems(items);
        return task;
    }

    // XOR-decodes the slice [start, end) of the encoded table with the given key
    private static String decode(int start, int end, int key) {
        char[] buf = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            buf[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(buf);
    }
}
