/*
 * Tests the data layer under Robolectric. It covers NoteDao's save, lookup, search, pin,
 * recycle-bin, lock and delete calls, text export through NoteTextUtils, a ZipUtils round trip,
 * NoteFiles.mergeFiles and AppPrefs persistence. Every test starts from StorageMigrator.initPaths
 * and a reset NoteDao singleton, so the DAO opens a new database that already holds one welcome
 * note, and the counts below include it. The note and task helpers save straight away and return
 * the object, whose id the DAO queries then use.
 */
package com.zenvivel.note.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.fssmyxgs.hbbqapp.R;
import com.zenvivel.note.bean.Info;
import com.zenvivel.note.bean.Note;
import com.zenvivel.note.bean.NoteItem;
import com.zenvivel.note.bean.Task;
import com.zenvivel.note.bean.TaskItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private Context context;
    private NoteDao dao;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The paths are set before the DAO exists, in the same order ScreenTestSupport.start uses.
        StorageMigrator.initPaths(context);
        // NoteDao is a process-wide singleton; each test has a new Application and database.
        Field instance = NoteDao.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // After the reset, getInstance builds a new DAO for this test's application.
        dao = NoteDao.getInstance(context);
    }

    private Note note(String... texts) {
        Note note = new Note();
        List<NoteItem> items = new ArrayList<>();
        for (String text : texts) {
            // Every text becomes a NoteItem of type 0. The note is saved before it is returned, so
            // the tests can query it by id.
            items.add(new NoteItem(text, 0));
        }
        note.setItems(items);
        dao.save(note);
        return note;
    }

    private Task task(String... texts) {
        Task task = new Task();
        List<TaskItem> items = new ArrayList<>();
        for (String text : texts) {
            // Every item starts unticked; the task is saved before it is returned.
            items.add(new TaskItem(text, false));
        }
        task.setItems(items);
        dao.save(task);
        return task;
    }

    private List<String> ids(List<Info> infos) {
        List<String> ids = new ArrayList<>();
        for (Info info : infos) {
            ids.add(info.getId());
        }
        return ids;
    }

    @Test
    public void firstOpenSeedsTheWelcomeNote() {
        // An empty keyword matches every live record. On a new database that is only the welcome
        // note, whose first item holds the app_description string.
        List<Info> all = dao.searchByKeyword("");
        assertEquals(1, all.size());
        Note welcome = (Note) all.get(0);
        assertEquals(context.getString(R.string.app_description), welcome.getItems().get(0).getContent());
    }

    @Test
    public void savedNoteAndTaskLoadByIdAndUpdateInPlace() {
        Note note = note("first line", "second line");
        Task task = task("buy milk");
        assertEquals(Arrays.asList("first line", "second line"),
                Arrays.asList(((Note) dao.getById(note.getId())).getItems().get(0).getContent(),
                        ((Note) dao.getById(note.getId())).getItems().get(1).getContent()));
        Task loaded = (Task) dao.getById(task.getId());
        assertEquals("buy milk", loaded.getItems().get(0).getContent());
        // A loaded task keeps its type code, 546, through the round trip.
        assertEquals(546, loaded.getType());

        loaded.getItems().get(0).setSelected(true);
        // Saving the loaded object again updates its record in place. The count of 3 is the
        // welcome note plus this note and task, with no duplicate.
        dao.save(loaded);
        assertTrue(((Task) dao.getById(task.getId())).getItems().get(0).isSelected());
        assertEquals(3, dao.searchByKeyword("").size());
        // An unknown id gives null rather than an exception.
        assertNull(dao.getById("no such id"));
    }

    @Test
    public void searchFindsNotesByTextWithATaskPresent() {
        Note milk = note("buy milk");
        note("call mum");
        task("milk the cow");
        // Keyword search returns only the note: the task "milk the cow" is not in the result.
        // Matching is case-sensitive, so "Milk" finds nothing.
        assertEquals(Arrays.asList(milk.getId()), ids(dao.searchByKeyword("milk")));
        assertTrue(dao.searchByKeyword("Milk").isEmpty());
    }

    @Test
    public void pinAndUnpinCountPinnedNotes() {
        Note a = note("a");
        Note b = note("b");
        // Pins by id first, then by list. Pinning a note that is already pinned still counts it
        // once, and a pinned note reads getIsTop 1.
        dao.updatePinState(a.getId(), true);
        assertEquals(Arrays.asList(a.getId()), ids(dao.queryPinned()));
        dao.updatePinStates(Arrays.asList(a, b), true);
        assertEquals(2, dao.queryPinned().size());
        assertEquals(1, ((Note) dao.getById(b.getId())).getIsTop());
        dao.updatePinStates(Arrays.asList(a, b), false);
        assertTrue(dao.queryPinned().isEmpty());
    }

    @Test
    public void recycleBinMoveAndRestore() {
        Note a = note("a");
        List<Info> selection = Arrays.asList(a);
        // The flag gives the direction: false moves the selection into the bin, where search no
        // longer finds it and queryDeleted lists it. true restores it.
        dao.updateDeleteStates(selection, false);
        assertFalse(ids(dao.searchByKeyword("")).contains(a.getId()));
        assertEquals(Arrays.asList(a.getId()), ids(dao.queryDeleted()));
        dao.updateDeleteStates(selection, true);
        assertTrue(ids(dao.searchByKeyword("")).contains(a.getId()));
        assertTrue(dao.queryDeleted().isEmpty());
    }

    @Test
    public void lockToggles() {
        Note a = note("secret");
        // toggleLockState is given the current lock value and stores the other one. A new note's 0
        // becomes 1, and passing 1 stores 0.
        dao.toggleLockState(a.getId(), a.getIsLock());
        assertEquals(1, dao.getById(a.getId()).getIsLock());
        dao.toggleLockState(a.getId(), 1);
        assertEquals(0, dao.getById(a.getId()).getIsLock());
    }

    @Test
    public void deleteOneAndSeveralForGood() {
        Note a = note("a");
        Note b = note("b");
        Task c = task("c");
        dao.deleteById(a.getId());
        assertNull(dao.getById(a.getId()));
        dao.deleteList(Arrays.asList(b, c));
        // deleteList takes notes and tasks together. The one record left is the welcome note.
        assertEquals(1, dao.searchByKeyword("").size());
    }

    @Test
    public void exportNoteAndTaskAsText() {
        Note note = new Note();
        // The second item has type 1 and a path as its content. The plain export starts with the
        // note label, keeps "hello" and leaves the path out.
        note.setItems(new ArrayList<>(Arrays.asList(new NoteItem("hello", 0), new NoteItem("/pic.png", 1))));
        String plain = NoteTextUtils.exportNote(context, note, false);
        assertTrue(plain.startsWith(context.getString(R.string.note)));
        assertTrue(plain.contains("hello"));
        assertFalse(plain.contains("/pic.png"));
        assertFalse(plain.contains(context.getString(R.string.by_zenvivel_note)));
        // With the flag set, the by_zenvivel_note signature is appended at the end.
        assertTrue(NoteTextUtils.exportNote(context, note, true).endsWith(context.getString(R.string.by_zenvivel_note)));

        Task task = new Task();
        task.setItems(Arrays.asList(new TaskItem("done", true), new TaskItem("todo", false)));
        String text = NoteTextUtils.exportTask(context, task);
        assertTrue(text.startsWith(context.getString(R.string.task_manifest)));
        int done = text.indexOf("done");
        int todo = text.indexOf("todo");
        // done > 0 means something, the row's mark, comes before the first row's text, and the
        // rows keep their order.
        assertTrue(done > 0 && todo > done);
        // a ticked and an unticked row get different marks
        assertFalse(text.charAt(done - 1) == text.charAt(todo - 1));
        assertTrue(text.endsWith(context.getString(R.string.by_zenvivel_note)));
    }

    @Test
    public void zipAFolderAndUnzipItBack() throws Exception {
        File root = context.getFilesDir();
        File src = new File(root, "notes");
        assertTrue(src.mkdirs());
        Files.write(new File(src, "a.txt").toPath(), "alpha".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(src, "b.txt").toPath(), "beta".getBytes(StandardCharsets.UTF_8));
        File sub = new File(src, "pictures");
        assertTrue(sub.mkdirs());
        Files.write(new File(sub, "a.png").toPath(), "picture".getBytes(StandardCharsets.UTF_8));
        File zip = new File(root, "backup.zip");
        // The zip keeps the source folder's name as its top entry, so restored paths begin with
        // notes/.
        ZipUtils.zip(src.getPath(), zip);

        File out = new File(root, "restored");
        // The target folder "restored" is not created beforehand. The reads below show that unzip
        // makes it.
        ZipUtils.unzip(zip.getPath(), out.getPath());
        assertEquals("alpha", new String(Files.readAllBytes(new File(out, "notes/a.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("beta", new String(Files.readAllBytes(new File(out, "notes/b.txt").toPath()), StandardCharsets.UTF_8));
        // a file a level deeper keeps its folder
        assertEquals("picture", new String(Files.readAllBytes(new File(out, "notes/pictures/a.png").toPath()), StandardCharsets.UTF_8));
    }

    /** As the recorder merges its parts into a new file in its music folder. */
    @Test
    public void mergeEndsOnAnEmptyFirstPartAndKeepsThePartsWhenTheMergedFileCannotBeMade() throws Exception {
        File dir = new File(StorageMigrator.musicPackageDir);
        dir.mkdirs();
        File empty = new File(dir, "1.amr");
        File second = new File(dir, "2.amr");
        // The first part is zero bytes. The second holds the AMR header and a payload.
        Files.write(empty.toPath(), new byte[0]);
        Files.write(second.toPath(), "#!AMR\nsecond".getBytes(StandardCharsets.US_ASCII));
        File merged = new File(dir, "3.amr");
        List<File> parts = new ArrayList<>(Arrays.asList(empty, second));
        // The merge runs on a daemon thread with a 5 second join, so a merge that hangs fails the
        // assert at 625 instead of blocking the test run.
        Thread merging = new Thread(() -> NoteFiles.mergeFiles(parts, merged));
        merging.setDaemon(true);
        merging.start();
        merging.join(5000);
        assertFalse(merging.isAlive());
        // The merge still produces a non-empty file despite the empty first part, and it empties
        // the parts list it was given.
        assertTrue(merged.length() > 0);
        assertTrue(parts.isEmpty());

        List<File> kept = new ArrayList<>(Arrays.asList(merged));
        // The folder "missing" does not exist, so the merged file cannot be made. The list and the
        // existing file stay as they were.
        NoteFiles.mergeFiles(kept, new File(dir, "missing/4.amr"));
        assertTrue(merged.exists());
        assertEquals(Arrays.asList(merged), kept);
    }

    @Test
    public void prefsValuesSurviveAndKeepTheirDefaults() throws Exception {
        // The defaults on new preferences: privacy pending, backup unchecked, and an empty
        // password.
        assertTrue(AppPrefs.isPrivacyPending(context));
        assertFalse(AppPrefs.isBackupChecked(context));
        assertEquals("", AppPrefs.getPassword(context));

        AppPrefs.setDailyDialogTime(context, 1234L);
        AppPrefs.setPassword(context, "2468");
        AppPrefs.setLayoutIndex(context, 1);
        AppPrefs.setBackupChecked(context, true);
        AppPrefs.setGuideShown(context, true);
        AppPrefs.setPrivacyPending(context, false);
        AppPrefs.setDailyDialogArmed(context, true);
        AppPrefs.setDailyDialogMuted(context, true);

        // A second Context for the same package must read every value set above.
        Context fresh = context.createPackageContext(context.getPackageName(), 0);
        assertEquals(Long.valueOf(1234L), AppPrefs.getDailyDialogTime(fresh));
        assertEquals("2468", AppPrefs.getPassword(fresh));
        assertEquals(1, AppPrefs.getLayoutIndex(fresh));
        assertTrue(AppPrefs.isBackupChecked(fresh));
        assertTrue(AppPrefs.isGuideShown(fresh));
        assertFalse(AppPrefs.isPrivacyPending(fresh));
        assertTrue(AppPrefs.isDailyDialogArmed(fresh));
        assertTrue(AppPrefs.isDailyDialogMuted(fresh));
    }
}
