/*
 * Formats and parses minute-and-second durations, highlights every case-insensitive occurrence of
 * a query in text, and builds plain-text exports of notes and task lists. The format string, the
 * separators and the two task marks are decoded from ENCODED on each call. The exports also take a
 * heading and a trailing signature from string resources.
 */
package com.zenvivel.note.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.zenvivel.note.bean.Note;
import com.zenvivel.note.bean.NoteItem;
import com.zenvivel.note.bean.Task;
import com.zenvivel.note.bean.TaskItem;
import com.fssmyxgs.hbbqapp.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoteTextUtils {
    private static short[] ENCODED = {9894, 9907, 9905, 9959, 9913, 9894, 9907, 9905, 9959, 6739, 4540, 8956, 16041, 8952};

    public static String formatDuration(final long aDuration) {
        String result;
        // Rounds up to whole seconds: 61500 ms gives 62 s, which is 1 min and 2 s.
        int durationSec = (int) Math.ceil(aDuration / 1000.0);
        int min = durationSec / 60;
        int sec = durationSec % 60;
        String format = decode(0, 9, 9859);
        // From five minutes on, the seconds are passed as 0: 301000 ms gives 301 s and min 5, and
        // the remaining 1 s is dropped.
        if (min >= 5) {
            result = String.format(format, min, 0);
        } else {
            result = String.format(format, min, sec);
        }
        return result;
    }

    public static int parseDuration(String duration) {
        // split treats its separator as a regular expression. Input without the separator leaves
        // one part, and durationArray[1] throws ArrayIndexOutOfBoundsException. Parts "02" and
        // "05" give 2 * 60 + 5 = 125.
        String[] durationArray = duration.split(decode(9, 10, 6761));
        return parseDigits(durationArray[0]) * 60 + parseDigits(durationArray[1]);
    }

    public static int parseDigits(String digits) {
        int result = 0;
        digits = digits.trim();
        int len = digits.length();
        for (int i = 0; i < len; i++) {
            // Each char is parsed on its own and scaled by its power of ten, so "307" sums 300 + 0
            // + 7. The compound += narrows the double sum back to int. A sign or any other
            // non-digit throws NumberFormatException, and an empty string gives 0.
            result += Integer.parseInt(String.valueOf(digits.charAt(i))) * Math.pow(10, len - 1 - i);
        }
        return result;
    }

    public static SpannableString highlightMatches(Context context, String text, String query) {
        if (TextUtils.isEmpty(text)) {
            // Null or empty text returns an empty SpannableString before the query is used.
            return new SpannableString("");
        }
        // Matching ignores case and runs on the original text, so the offsets found are its own
        // even where lowercasing would change the length. A null query throws.
        String keyword = query.toLowerCase();

        Pattern pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        Matcher matcher = pattern.matcher(text);
        SpannableString spanString = new SpannableString(text);
        while (matcher.find()) {
            int begin = matcher.start();
            int end = matcher.end();
            // Each match gets a new span, because one span object can cover only a single range.
            spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.red)), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanString;
    }

    public static String exportNote(Context context, Note note, boolean shouldAttachSignature) {
        StringBuilder content = new StringBuilder();
        List<NoteItem> noteItems = note.getItems();
        // The one-character separator follows the heading and every text item.
        String lineBreak = decode(10, 11, 4534);
        content.append(context.getResources().getString(R.string.note) + lineBreak);
        for (int index = 0; index < noteItems.size(); index++) {
            NoteItem noteItem = noteItems.get(index);
            // Items of any other type are left out of the export.
            if (noteItem.getType() == NoteItem.TEXT) {
                content.append(noteItem.getContent() + lineBreak);
            }
        }
        if (shouldAttachSignature) {
            content.append(context.getResources().getString(R.string.by_zenvivel_note));
        }
        return content.toString();
    }

    public static String exportTask(Context context, Task task) {
        StringBuilder content = new StringBuilder();
        List<TaskItem> taskItems = task.getItems();
        String lineBreak = decode(11, 12, 8950);
        content.append(context.getResources().getString(R.string.task_manifest) + lineBreak);
        for (int index = 0; index < taskItems.size(); index++) {
            TaskItem taskItem = taskItems.get(index);
            // isSelected picks which of the two one-character marks goes before the item's text.
            String check = taskItem.isSelected() ? decode(12, 13, 7014) : decode(13, 14, 1843);
            content.append(check + taskItem.getContent() + lineBreak);
        }
        // Unlike exportNote, this method always appends the signature.
        content.append(context.getResources().getString(R.string.by_zenvivel_note));
        return content.toString();
    }

    /**
     * Each call XORs ENCODED[start, end) with key to rebuild a string, so nothing is cached
     * between calls.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}
