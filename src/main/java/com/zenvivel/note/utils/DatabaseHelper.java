/*
 * Opens the app's SQLite database at schema version 3, creating it with one seeded note or
 * upgrading it from version 1 or 2. SQLiteOpenHelper calls onCreate on first open and onUpgrade
 * when the stored version is lower. Both run SQL, and onCreate uses table and column names, all
 * decoded from a private short table. Creation also makes a package-named folder under
 * StorageMigrator.documentsRoot and stores a note whose one text item is the app_description
 * string.
 */
package com.zenvivel.note.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvivel.note.bean.Note;
import com.zenvivel.note.bean.NoteItem;
import com.fssmyxgs.hbbqapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Kept because onCreate, which runs after the constructor returns, needs a string resource and
     * the package name.
     */
    private Context context;

    /**
     * The file name comes from the table. Version 3 is the target that onUpgrade's branches reach.
     */
    public DatabaseHelper(Context context) {
        super(context, decode(0, 5, 7132), null, 3);
        this.context=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This runs before the seed insert at the end of this method, which writes into the table
        // named by a decoded string.
        db.execSQL(decode(5, 174, 30256));
        Note note=new Note();
        note.setId(NoteUtils.generateUuid());
        note.setTime(System.currentTimeMillis());
        List<NoteItem> items=new ArrayList<>();
        items.add(new NoteItem(context.getString(R.string.app_description),NoteItem.TEXT));
        // The path is documentsRoot, the separator, a one-character decoded prefix, the package
        // name and a nine-character decoded suffix. mkdirs also creates missing parents.
        File packageFolder = new File(StorageMigrator.documentsRoot + File.separator + decode(174, 175, 30971) +context.getPackageName()+ decode(175, 184, 21728));
        if(!packageFolder.exists()){
            packageFolder.mkdirs();
        }
        // 准备数据
        note.setItems(items);
        // The seed row has six decoded column names. They hold the note's type, its items as Gson
        // JSON, its UUID, its creation time, a 0, and a second System.currentTimeMillis() reading
        // that can differ from the note time by a few milliseconds. db.insert reports failure by
        // returning -1, not by throwing.
        ContentValues values=new ContentValues();
        values.put(decode(184, 188, 22519), note.getType());
        values.put(decode(188, 192, 27684), NoteUtils.toJson(note.getItems()));
        values.put(decode(192, 194, 29370), note.getId());
        values.put(decode(194, 198, 29175), note.getTime());
        values.put(decode(198, 206, 31873), 0);
        values.put(decode(206, 217, 25715), System.currentTimeMillis());
        db.insert(decode(217, 222, 25496), null, values);
    }

    /**
     * Only 1→2, 2→3 and 1→3 run anything. 1→3 runs the version-2 statement and then the three
     * version-3 statements, the same statements in the same order as 1→2 followed by 2→3.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String v2Sql = decode(222, 280, -25961);
        if ((newVersion == 2) && (oldVersion == 1)) {
            db.execSQL(v2Sql);
        } else {
            // The three version-3 statements run as First, Second, Third, which reverses their
            // order in the table.
            String v3SqlThird = decode(280, 326, -25509);
            String v3SqlSecond = decode(326, 382, -30728);
            String v3SqlFirst = decode(382, 437, -25425);
            if ((newVersion == 3) && (oldVersion == 2)) {
                db.execSQL(v3SqlFirst);
                db.execSQL(v3SqlSecond);
                db.execSQL(v3SqlThird);
            } else if ((newVersion == 3) && (oldVersion == 1)) {
                db.execSQL(v2Sql);
                db.execSQL(v3SqlFirst);
                db.execSQL(v3SqlSecond);
                db.execSQL(v3SqlThird);
            }
        }
    }
    /**
     * Each decode call names its own slice and key. Slices sit back to back, so adding or removing
     * entries shifts every later slice, and the start and end arguments must change to match.
     */
    private static short[] encoded = { 7093, 7090, 7098, 7091, 7087, 30291, 30274, 30293, 30289, 30276,
            30293, 30224, 30276, 30289, 30290, 30300, 30293, 30224, 30297, 30302, 30294, 30303, 30275, 30232, 30224,
            30297, 30292, 30224, 30276, 30293, 30280, 30276, 30224, 30272, 30274, 30297, 30301, 30289, 30274, 30281,
            30224, 30299, 30293, 30281, 30236, 30224, 30276, 30281, 30272, 30293, 30224, 30297, 30302, 30276, 30293,
            30295, 30293, 30274, 30236, 30224, 30276, 30297, 30301, 30293, 30224, 30300, 30303, 30302, 30295, 30236,
            30277, 30272, 30292, 30289, 30276, 30293, 30319, 30276, 30297, 30301, 30293, 30224, 30300, 30303, 30302,
            30295, 30236, 30224, 30292, 30289, 30276, 30289, 30224, 30276, 30293, 30280, 30276, 30236, 30297, 30275,
            30292, 30293, 30300, 30293, 30276, 30293, 30224, 30297, 30302, 30276, 30293, 30295, 30293, 30274, 30224,
            30292, 30293, 30294, 30289, 30277, 30300, 30276, 30224, 30208, 30236, 30297, 30275, 30308, 30303, 30272,
            30224, 30297, 30302, 30276, 30293, 30295, 30293, 30274, 30224, 30292, 30293, 30294, 30289, 30277, 30300,
            30276, 30224, 30208, 30236, 30297, 30275, 30332, 30303, 30291, 30299, 30224, 30297, 30302, 30276, 30293,
            30295, 30293, 30274, 30224, 30292, 30293, 30294, 30289, 30277, 30300, 30276, 30224, 30208, 30233, 30933,
            21711, 21646, 21647, 21652, 21637, 21648, 21641, 21635, 21651, 22403, 22414, 22407, 22418, 27712, 27717,
            27728, 27717, 29395, 29406, 29059, 29086, 29082, 29074, 31976, 31986, 31973, 31972, 31981, 31972, 31989,
            31972, 25606, 25603, 25623, 25618, 25607, 25622, 25644, 25607, 25626, 25630, 25622, 25585, 25590, 25598,
            25591, 25579, -25898, -25893, -25917, -25902, -25915, -25929, -25917, -25898, -25899, -25893, -25902,
            -25929, -25858, -25863, -25871, -25864, -25884, -25929, -25898, -25901, -25901, -25929, -25900, -25896,
            -25893, -25918, -25894, -25895, -25929, -25929, -25858, -25884, -25869, -25870, -25861, -25870, -25885,
            -25870, -25929, -25858, -25863, -25885, -25870, -25872, -25870, -25883, -25929, -25869, -25870, -25871,
            -25866, -25886, -25861, -25885, -25929, -25945, -25929, -25929, -25574, -25577, -25585, -25570, -25591,
            -25477, -25585, -25574, -25575, -25577, -25570, -25477, -25550, -25547, -25539, -25548, -25560, -25477,
            -25574, -25569, -25569, -25477, -25576, -25580, -25577, -25586, -25578, -25579, -25477, -25477, -25554,
            -25557, -25537, -25542, -25553, -25538, -25596, -25553, -25550, -25546, -25538, -25477, -25545, -25548,
            -25547, -25540, -30791, -30796, -30804, -30787, -30806, -30760, -30804, -30791, -30790, -30796, -30787,
            -30760, -30831, -30826, -30818, -30825, -30837, -30760, -30791, -30788, -30788, -30760, -30789, -30793,
            -30796, -30803, -30795, -30794, -30760, -30760, -30831, -30837, -30796, -30825, -30821, -30829, -30760,
            -30831, -30826, -30836, -30819, -30817, -30819, -30838, -30760, -30820, -30819, -30818, -30823, -30835,
            -30828, -30836, -30760, -30776, -30760, -30760, -25362, -25373, -25349, -25366, -25347, -25457, -25349,
            -25362, -25363, -25373, -25366, -25457, -25402, -25407, -25399, -25408, -25380, -25457, -25362, -25365,
            -25365, -25457, -25364, -25376, -25373, -25350, -25374, -25375, -25457, -25457, -25402, -25380, -25349,
            -25408, -25377, -25457, -25402, -25407, -25381, -25398, -25400, -25398, -25379, -25457, -25397, -25398,
            -25399, -25394, -25382, -25405, -25381, -25457, -25441, -25457, -25457 };

    // XOR-decodes the slice [start, end) of the encoded table with the given key
    private static String decode(int start, int end, int key) {
        char[] buf = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            // The char cast keeps only the low 16 bits, which is why onUpgrade's negative keys
            // still give usable characters.
            buf[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(buf);
    }
}
