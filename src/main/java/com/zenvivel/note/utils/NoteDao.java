/*
 * Stores notes and tasks as rows of a SQLite database reached through DatabaseHelper, using one
 * process-wide instance built from the application context. Writes go through insert or save,
 * which check the Info type and call the note or task variant; these flatten the item list to JSON
 * with NoteUtils. Reads run a query and turn each row back into a Note or Task in cursorToInfo,
 * and searchByKeyword then filters the result in memory. Every table name, column name and SQL
 * text is produced at run time by decode from the encodedStrings array. Most methods open the
 * writable database themselves and close it when they finish.
 */
package com.zenvivel.note.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenvivel.note.bean.Info;
import com.zenvivel.note.bean.Note;
import com.zenvivel.note.bean.NoteItem;
import com.zenvivel.note.bean.Task;
import com.zenvivel.note.bean.TaskItem;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class NoteDao {

    /**
     * Single shared instance, created on the first call to getInstance.
     */
    private static NoteDao instance;
    private final DatabaseHelper dbHelper;
    /**
     * Used only to show a Toast when an insert in save fails; getInstance always passes the
     * application context here.
     */
    private Context context;

    private NoteDao(Context context) {
        dbHelper = new DatabaseHelper(context);
        this.context = context;
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test under the class lock keeps two racing first callers from building two instances.
     * Only the first caller's context is used; later arguments are ignored.
     */
    public static NoteDao getInstance(Context context) {
        if (instance == null) {
            synchronized (NoteDao.class) {
                if (instance == null) {
                    // The application context lives as long as the process, so the long-lived
                    // singleton does not hold on to a short-lived screen context.
                    instance = new NoteDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Writes the note's own id, type, time and deletion flag as given, with no id generation and
     * no timestamp refresh. SQLiteDatabase.insert reports failure by returning -1, not by
     * throwing, and that value is not checked here. Exceptions are printed and swallowed, and
     * finally closes the database in every case.
     */
    private void insertNote(Note note) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(decode(33, 35, 2681), note.getId());
            values.put(decode(35, 39, 9744), note.getType());
            values.put(decode(39, 43, 7042), note.getTime());
            // The whole item list becomes one JSON text value; cursorToInfo parses it back with a
            // type token.
            values.put(decode(43, 47, 6882), NoteUtils.toJson(note.getItems()));
            values.put(decode(47, 55, 1503), note.getIsDelete());
            db.insert(decode(55, 60, 9961), null, values);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Same as insertNote, but no deletion-flag value is put, so that column takes whatever the
     * table gives an omitted column.
     */
    private void insertTask(Task task) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(decode(60, 62, 9104), task.getId());
            values.put(decode(62, 66, 3582), task.getType());
            values.put(decode(66, 70, 4462), task.getTime());
            values.put(decode(70, 74, 1567), NoteUtils.toJson(task.getItems()));
            db.insert(decode(74, 79, 6779), null, values);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }


    /**
     * 修改保存笔记
     */
    private void saveNote(Note note) {
        // Decoded once into locals because each of these keys is put twice below, and a later put
        // replaces the earlier value.
        String _time = decode(79, 83, 6475);
        String _id = decode(83, 85, 8622);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(_id, note.getId());
            values.put(decode(85, 89, 7259), note.getType());
            values.put(_time, note.getTime());
            values.put(decode(89, 93, 3853), NoteUtils.toJson(note.getItems()));
            // A fixed 0 is written to this column, not the note's own flag value.
            values.put(decode(93, 101, 4700), 0);
            values.put(decode(101, 112, 5776), System.currentTimeMillis());

            // The note's time is set to now and put again under the same key, replacing the old
            // time put above. Both insert and update therefore store the save moment, and the
            // caller's object sees it too. The two currentTimeMillis calls can differ by a
            // millisecond.
            note.setTime(System.currentTimeMillis());
            values.put(_time, note.getTime());

            // A null id means the note was never stored. A UUID is generated and set on the note,
            // so the caller keeps it, and is put into the values before the insert. Any other id
            // updates the matching row instead.
            if (note.getId() == null) {
                // 插入数据
                LogUtils.logInfo(decode(117, 125, 1257), decode(125, 133, 6783));
                note.setId(NoteUtils.generateUuid());
                values.put(_id, note.getId());
                long id = db.insert(decode(112, 117, 566), null, values);
                // Only a failed insert shows a message. A Toast needs a thread with a Looper, so
                // callers of save must be on such a thread.
                if (id == -1) {
                    Toast.makeText(context, decode(133, 143, 1664), Toast.LENGTH_SHORT).show();
                }
            } else {
                //更新数据
                db.update(decode(112, 117, 566), values, decode(143, 149, 7822), new String[]{note.getId()});
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * 修改保存任务
     */
    private void saveTask(Task task) {
        // Unlike saveNote, the time is refreshed only for new tasks; an update keeps the time the
        // task already carries.
        String _time = decode(149, 153, 5945);
        String _id = decode(153, 155, 4987);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(_id, task.getId());
            values.put(decode(155, 159, 624), task.getType());
            values.put(_time, task.getTime());
            values.put(decode(159, 163, 3918), NoteUtils.toJson(task.getItems()));
            values.put(decode(163, 171, 7335), 0);
            values.put(decode(171, 182, 3211), System.currentTimeMillis());

            // Id and time are generated and then put again, replacing the null id and the old time
            // put above.
            if (task.getId() == null) {
                // 插入数据
                task.setId(NoteUtils.generateUuid());
                task.setTime(System.currentTimeMillis());
                values.put(_id, task.getId());
                values.put(_time, task.getTime());
                long id = db.insert(decode(182, 187, 8935), null, values);
                if (id == -1) {
                    Toast.makeText(context, decode(187, 197, 1199), Toast.LENGTH_SHORT).show();
                }
            } else {
                //更新数据
                db.update(decode(182, 187, 8935), values, decode(197, 203, 187), new String[]{task.getId()});
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }


    /**
     * Removes the matching rows outright, whereas updateDeleteStates only writes a state value. No
     * exception is caught here.
     */
    public void deleteById(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] whereArgs = {id};
        db.delete(decode(203, 208, 4369), decode(208, 214, 6282), whereArgs);
        db.close();
    }

    /**
     * Runs one delete per Info, keyed by its id, with no transaction around the loop. A failing
     * item is printed and skipped, and deletions that already ran stay in place. An empty list
     * only opens and closes the database.
     */
    public void deleteList(List<Info> list) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (int i = 0; i < list.size(); i++) {
            try {
                db.delete(decode(214, 219, 4809), decode(219, 225, 8805), new String[]{list.get(i).getId()});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        db.close();
    }

    public void clearTable() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Runs one decoded statement with no arguments.
        db.execSQL(decode(225, 242, 9805));
        db.close();
    }

    /**
     * Runs a fixed decoded query with no arguments and converts each row with cursorToInfo. A row
     * that fails to convert is printed and skipped, so the list can be shorter than the result
     * set. Order follows the query.
     */
    public List<Info> queryDeleted() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        List<Info> infos = new ArrayList<>();
        String sql = decode(242, 297, 2993);
        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            try {
                infos.add(cursorToInfo(cursor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        db.close();
        return infos;
    }

    /**
     * Same row loop as queryDeleted with a different decoded query: failing rows are skipped, and
     * the query's order is kept.
     */
    public List<Info> queryAllSorted() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        List<Info> infos = new ArrayList<>();
        String sql = decode(297, 335, 7331);
        Cursor cursor = db.rawQuery(sql, null);


        while (cursor.moveToNext()) {
            try {
                infos.add(cursorToInfo(cursor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        db.close();
        return infos;
    }

    /**
     * 根据文本内容进行匹配
     */
    public List<Info> searchByKeyword(String keyword) {
        // The keyword is never bound into the SQL. The query runs without arguments and the
        // keyword is applied in memory afterwards. With a null or empty keyword, every converted
        // row, tasks included, is returned. Otherwise filterByContent keeps only matching notes.
        // For example, with the keyword "milk", a note with the text item "buy milk" and a task,
        // the result is just that note.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        List<Info> infos = new ArrayList<>();
        String sql = decode(335, 450, 8570);
        Cursor cursor = db.rawQuery(sql, null);


        while (cursor.moveToNext()) {
            try {
                infos.add(cursorToInfo(cursor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        db.close();
        // 根据文本内容筛选数据
        return TextUtils.isEmpty(keyword) ? infos : filterByContent(keyword, infos);
    }

    /**
     * Same row loop with its own decoded query; rows that fail to convert are dropped.
     */
    public List<Info> queryPinned() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        List<Info> infos = new ArrayList<>();
        String sql = decode(450, 519, 6165);
        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            try {
                infos.add(cursorToInfo(cursor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        db.close();
        return infos;
    }

    /**
     * Binds the id as the only query argument and converts the first row. The result is null when
     * no row matches or conversion fails.
     */
    public Info getById(String noteId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            String sql = decode(519, 549, 8822);
            String[] args = {noteId};
            cursor = db.rawQuery(sql, args);

            // The result of moveToFirst is not checked. With no matching row, reading from the
            // cursor throws, and the catch returns null; the cursor is closed either way.
            cursor.moveToFirst();
            return cursorToInfo(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
    }

    /**
     * 将游标当前行转换为笔记/任务
     */
    private Info cursorToInfo(Cursor cursor) {
        // Column indexes are looked up by decoded names on every row. getColumnIndex returns -1
        // for an unknown name, and reading index -1 throws, which the calling loops catch.
        String id = cursor.getString(cursor.getColumnIndex(decode(0, 2, 5681)));
        int type = cursor.getInt(cursor.getColumnIndex(decode(2, 6, 2709)));
        int isDelete = cursor.getInt(cursor.getColumnIndex(decode(6, 14, 8349)));
        long time = cursor.getLong(cursor.getColumnIndex(decode(14, 18, 6638)));
        String items = cursor.getString(cursor.getColumnIndex(decode(18, 22, 2057)));
        int isTop = cursor.getInt(cursor.getColumnIndex(decode(22, 27, 3230)));
        int isLock = cursor.getInt(cursor.getColumnIndex(decode(27, 33, 1873)));

        // Only types 546 and 273 get an object. For any other type, info stays null and the
        // setters below throw, so the calling loops skip such a row.
        Info info = null;

        // 546：任务，273：笔记
        if (type == 546) {
            Task task = new Task();
            // The anonymous TypeToken subclass keeps the generic element type, so the JSON is
            // rebuilt as TaskItem objects rather than untyped maps.
            List<TaskItem> taskItemList = NoteUtils.fromJson(items, new TypeToken<List<TaskItem>>() {
            }.getType());
            task.setItems(taskItemList);
            info = task;
        } else if (type == 273) {
            Note note = new Note();
            List<NoteItem> noteItemList = NoteUtils.fromJson(items, new TypeToken<List<NoteItem>>() {
            }.getType());
            note.setItems(noteItemList);
            info = note;
        }

        // Fields shared by both kinds are set after the subclass is chosen.
        info.setId(id);
        info.setType(type);
        info.setTime(time);
        info.setIsDelete(isDelete);
        info.setIsTop(isTop);
        info.setIsLock(isLock);

        return info;
    }


    /**
     * Writes the opposite state: a current state of 0 writes "1", and any other value, such as 1
     * or 2, writes "0". Arguments are bound in order: new state, current time, id. The close runs
     * only when execSQL succeeds.
     */
    public void toggleLockState(String noteId, int currentLockState) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            String sql = decode(549, 605, 9431);
            String[] args = {currentLockState == 0 ? "1" : "0", String.valueOf(System.currentTimeMillis()), noteId};
            db.execSQL(sql, args);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the given pin state directly instead of toggling it.
     */
    public void updatePinState(String noteId, boolean isTop) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            String sql = decode(605, 660, 6933);
            // Arguments are bound in order: pin value, current time, id. Unlike toggleLockState,
            // the stored value does not depend on any previous state.
            String[] args = {isTop ? "1" : "0", String.valueOf(System.currentTimeMillis()), noteId};
            db.execSQL(sql, args);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same statement once per item, each with its own current time. A failing item is
     * printed and skipped while the loop goes on.
     */
    public void updatePinStates(List<Info> selectNoteList, boolean isTop) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        for (int i = 0; i < selectNoteList.size(); i++) {
            try {
                String sql = decode(660, 713, 3781);
                String[] args = {isTop ? "1" : "0", String.valueOf(System.currentTimeMillis()), selectNoteList.get(i).getId()};
                db.execSQL(sql, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        db.close();
    }

    /**
     * Routes on the type field: 273 to insertNote, 546 to insertTask. Any other type is silently
     * ignored. The type must match the runtime class, or the cast throws ClassCastException.
     */
    public void insert(Info info) {
        if (info.getType() == 273) {
            insertNote((Note) info);
        } else if (info.getType() == 546) {
            insertTask((Task) info);
        }
    }

    /**
     * Same routing as insert, but to the save variants, which generate an id when it is missing
     * and refresh timestamps.
     */
    public void save(Info info) {
        if (info.getType() == 273) {
            saveNote((Note) info);
        } else if (info.getType() == 546) {
            saveTask((Task) info);
        }
    }

    /**
     * Only notes are searched (tasks are left out); a note's item list must be an ArrayList. Only
     * items of type 0 with non-empty content are matched, and the match is a case-sensitive
     * contains. The break adds each Info at most once, in its original order.
     */
    public List<Info> filterByContent(String keyword, List<Info> infos) {
        List<Info> matches = new ArrayList<>();
        for (int i = 0; i < infos.size(); i++) {
            // Non-Note entries become null here and are skipped.
            Note note = infos.get(i) instanceof Note ? (Note) infos.get(i) : null;
            if (note != null && note.getItems() != null) {
                ArrayList<NoteItem> itemsBeans = (ArrayList<NoteItem>) note.getItems();
                for (int j = 0; j < itemsBeans.size(); j++) {
                    NoteItem item = itemsBeans.get(j);
                    // The isEmpty test comes first, so contains is never called on null content.
                    // The keyword itself must not be null, or contains throws; searchByKeyword
                    // only calls this with a non-empty keyword.
                    if (!TextUtils.isEmpty(item.getContent()) && item.getType() == NoteItem.TEXT && item.getContent().contains(keyword)) {
                        matches.add(infos.get(i));
                        break;
                    }
                }
            }
        }
        return matches;
    }


    public void updateDeleteStates(List<Info> infos, boolean restore) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // restore true writes 0 and false writes 1. Unlike toggleLockState,
        // no timestamp is written.
        int deleteState = (restore) ? 0 : 1;
        // One statement per item, with failures printed and skipped. An empty list only opens and
        // closes the database.
        for (int i = 0; i < infos.size(); i++) {
            try {
                String sql = decode(713, 752, 4944);
                String[] args = {String.valueOf(deleteState), infos.get(i).getId()};
                db.execSQL(sql, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        db.close();
    }

    /**
     * All of this class's strings packed into one array. Each string is a fixed [offset, limit)
     * range that decode reads with its own key.
     */
    private static short[] encodedStrings = {5720, 5717, 2785, 2796, 2789, 2800, 8436, 8430, 8441, 8440, 8433, 8440, 8425, 8440, 6554, 6535, 6531, 6539, 2157, 2152, 2173, 2152, 3319, 3309, 3274, 3313, 3310, 1848, 1826, 1821, 1854, 1842, 1850, 2576, 2589, 9828, 9833, 9824, 9845, 7158, 7147, 7151, 7143, 6790, 6787, 6806, 6787, 1462, 1452, 1467, 1466, 1459, 1466, 1451, 1466, 9856, 9863, 9871, 9862, 9882, 9209, 9204, 3466, 3463, 3470, 3483, 4378, 4359, 4355, 4363, 1659, 1662, 1643, 1662, 6674, 6677, 6685, 6676, 6664, 6463, 6434, 6438, 6446, 8647, 8650, 7215, 7202, 7211, 7230, 3945, 3948, 3961, 3948, 4661, 4655, 4664, 4665, 4656, 4665, 4648, 4665, 5861, 5856, 5876, 5873, 5860, 5877, 5839, 5860, 5881, 5885, 5877, 607, 600, 592, 601, 581, 1192, 1177, 1177, 1212, 1181, 1152, 1157, 1178, 6673, 6682, 6664, 6751, 6673, 6672, 6667, 6682, 1779, 1761, 1782, 1765, 1696, 1765, 1778, 1778, 1775, 1778, 7911, 7914, 7854, 7859, 7854, 7857, 5965, 5968, 5972, 5980, 4882, 4895, 516, 521, 512, 533, 3882, 3887, 3898, 3887, 7374, 7380, 7363, 7362, 7371, 7362, 7379, 7362, 3326, 3323, 3311, 3306, 3327, 3310, 3284, 3327, 3298, 3302, 3310, 8846, 8841, 8833, 8840, 8852, 1244, 1230, 1241, 1226, 1167, 1226, 1245, 1245, 1216, 1245, 210, 223, 155, 134, 155, 132, 4472, 4479, 4471, 4478, 4450, 6371, 6382, 6314, 6327, 6314, 6325, 4768, 4775, 4783, 4774, 4794, 8716, 8705, 8773, 8792, 8773, 8794, 9769, 9768, 9761, 9768, 9785, 9768, 9837, 9771, 9791, 9762, 9760, 9837, 9764, 9763, 9771, 9762, 9790, 3010, 3028, 3037, 3028, 3026, 3013, 2961, 2971, 2961, 3031, 3011, 3038, 3036, 2961, 3032, 3039, 3031, 3038, 3010, 2961, 3014, 3033, 3028, 3011, 3028, 2961, 3032, 3010, 3029, 3028, 3037, 3028, 3013, 3028, 2956, 2944, 2961, 3038, 3011, 3029, 3028, 3011, 2961, 3027, 3016, 2961, 3013, 3032, 3036, 3028, 2961, 3029, 3028, 3010, 3026, 7376, 7366, 7375, 7366, 7360, 7383, 7299, 7305, 7299, 7365, 7377, 7372, 7374, 7299, 7370, 7373, 7365, 7372, 7376, 7299, 7372, 7377, 7367, 7366, 7377, 7299, 7361, 7386, 7299, 7383, 7370, 7374, 7366, 7299, 7367, 7366, 7376, 7360, 8489, 8511, 8502, 8511, 8505, 8494, 8538, 8528, 8538, 8508, 8488, 8501, 8503, 8538, 8467, 8468, 8476, 8469, 8457, 8538, 8493, 8498, 8511, 8488, 8511, 8538, 8467, 8457, 8478, 8479, 8470, 8479, 8462, 8479, 8538, 8519, 8538, 8522, 8538, 8501, 8488, 8510, 8511, 8488, 8538, 8504, 8483, 8538, 8467, 8457, 8494, 8469, 8458, 8538, 8510, 8511, 8489, 8505, 8534, 8538, 8505, 8507, 8489, 8511, 8538, 8493, 8498, 8511, 8500, 8538, 8467, 8457, 8494, 8469, 8458, 8538, 8519, 8538, 8523, 8538, 8494, 8498, 8511, 8500, 8538, 8463, 8458, 8478, 8475, 8462, 8479, 8485, 8462, 8467, 8471, 8479, 8538, 8511, 8502, 8489, 8511, 8538, 8462, 8467, 8471, 8479, 8538, 8511, 8500, 8510, 8538, 8510, 8511, 8489, 8505, 6246, 6256, 6265, 6256, 6262, 6241, 6197, 6207, 6197, 6259, 6247, 6266, 6264, 6197, 6268, 6267, 6259, 6266, 6246, 6197, 6242, 6269, 6256, 6247, 6256, 6197, 6268, 6246, 6209, 6266, 6245, 6184, 6180, 6197, 6260, 6267, 6257, 6197, 6268, 6246, 6257, 6256, 6265, 6256, 6241, 6256, 6197, 6184, 6197, 6181, 6197, 6266, 6247, 6257, 6256, 6247, 6197, 6263, 6252, 6197, 6241, 6268, 6264, 6256, 6197, 6257, 6256, 6246, 6262, 8709, 8723, 8730, 8723, 8725, 8706, 8790, 8796, 8790, 8720, 8708, 8729, 8731, 8790, 8735, 8728, 8720, 8729, 8709, 8790, 8705, 8734, 8723, 8708, 8723, 8790, 8735, 8722, 8779, 8777, 9378, 9383, 9395, 9398, 9379, 9394, 9463, 9406, 9401, 9393, 9400, 9380, 9463, 9348, 9362, 9347, 9463, 9406, 9380, 9371, 9400, 9396, 9404, 9463, 9450, 9463, 9448, 9467, 9463, 9378, 9383, 9395, 9398, 9379, 9394, 9352, 9379, 9406, 9402, 9394, 9463, 9450, 9463, 9448, 9463, 9376, 9407, 9394, 9381, 9394, 9463, 9406, 9395, 9450, 9448, 9463, 7008, 7013, 7025, 7028, 7009, 7024, 6965, 7036, 7035, 7027, 7034, 7014, 6965, 6982, 6992, 6977, 6965, 7036, 7014, 6977, 7034, 7013, 6965, 6952, 6965, 6954, 6969, 6965, 7008, 7013, 7025, 7028, 7009, 7024, 6986, 7009, 7036, 7032, 7024, 6965, 6952, 6965, 6954, 6965, 7010, 7037, 7024, 7015, 7024, 6965, 7036, 7025, 6952, 6954, 6965, 3760, 3765, 3745, 3748, 3761, 3744, 3813, 3756, 3755, 3747, 3754, 3766, 3813, 3766, 3744, 3761, 3813, 3756, 3766, 3729, 3754, 3765, 3832, 3834, 3817, 3813, 3760, 3765, 3745, 3748, 3761, 3744, 3738, 3761, 3756, 3752, 3744, 3813, 3832, 3813, 3834, 3813, 3762, 3757, 3744, 3767, 3744, 3813, 3756, 3745, 3832, 3834, 3813, 4901, 4896, 4916, 4913, 4900, 4917, 4976, 4921, 4926, 4918, 4927, 4899, 4976, 4899, 4917, 4900, 4976, 4921, 4899, 4916, 4917, 4924, 4917, 4900, 4917, 4973, 4975, 4976, 4903, 4920, 4917, 4898, 4917, 4976, 4921, 4916, 4973, 4975, 4976};

    /**
     * Builds a string of limit - offset chars, each the array entry at offset + i XORed with key.
     * For example, the range 0 to 2 gives a 2-char string. A range past the array end throws
     * ArrayIndexOutOfBoundsException, and limit below offset throws NegativeArraySizeException.
     */
    private static String decode(int offset, int limit, int key) {
        char[] chars = new char[limit - offset];
        for (int i = 0; i < limit - offset; i++)
            chars[i] = (char) (encodedStrings[offset + i] ^ key);
        return new String(chars);
    }
}
