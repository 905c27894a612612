package com.zenvivel.note.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;

import com.fssmyxgs.hbbqapp.R;
import com.zenvivel.note.bean.Info;
import com.zenvivel.note.bean.Task;
import com.zenvivel.note.bean.TaskItem;
import com.zenvivel.note.utils.NoteDao;
import com.zenvivel.note.utils.NoteUtils;
import com.zenvivel.note.view.LineSeparatorTaskLinearLayout;
import com.zenvivel.note.view.TaskItemLinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ScreenTestSupport.start(app);
    }

    private static TaskItemLinearLayout row(TaskActivity activity, int index) {
        LineSeparatorTaskLinearLayout rows = activity.findViewById(R.id.lstll_content);
        return (TaskItemLinearLayout) rows.getChildAt(index);
    }

    private static int rowCount(TaskActivity activity) {
        return ((LineSeparatorTaskLinearLayout) activity.findViewById(R.id.lstll_content)).getChildCount();
    }

    private String saveTask(String... texts) {
        Task task = NoteUtils.createTask();
        task.getItems().clear();
        for (String text : texts) {
            task.getItems().add(new TaskItem(text, false));
        }
        NoteDao.getInstance(app).save(task);
        return task.getId();
    }

    private List<Task> savedTasks() {
        List<Task> tasks = new ArrayList<>();
        for (Info info : NoteDao.getInstance(app).queryAllSorted()) {
            if (info instanceof Task) {
                tasks.add((Task) info);
            }
        }
        return tasks;
    }

    @Test
    public void newTask_typeEnterTickAndLeave_savesItAndTellsTheList() {
        ActivityController<TaskActivity> controller = Robolectric.buildActivity(TaskActivity.class, new Intent(app, TaskActivity.class)).setup();
        TaskActivity activity = controller.get();
        assertEquals(1, rowCount(activity));

        EditText first = row(activity, 0).getEditText();
        first.requestFocus();
        first.append("milk");
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(2, rowCount(activity));
        assertEquals("milk", first.getText().toString());
        row(activity, 1).getEditText().append("eggs");
        row(activity, 0).findViewById(R.id.rl_task_indicator_holder).performClick();

        ScreenTestSupport.withoutBroadcastLog(controller::pause);

        List<Task> tasks = savedTasks();
        assertEquals(1, tasks.size());
        List<TaskItem> items = tasks.get(0).getItems();
        assertEquals(2, items.size());
        assertEquals("milk", items.get(0).getContent());
        assertTrue(items.get(0).isSelected());
        assertEquals("eggs", items.get(1).getContent());
        assertFalse(items.get(1).isSelected());
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void savedTask_untickAndEmptyARow_removesTheRowAndSavesTheRest() throws Exception {
        String id = saveTask("bread", "jam");
        Task saved = (Task) NoteDao.getInstance(app).getById(id);
        saved.getItems().get(0).setSelected(true);
        NoteDao.getInstance(app).save(saved);

        ActivityController<TaskActivity> controller = Robolectric.buildActivity(TaskActivity.class, ScreenTestSupport.openTask(app, id)).setup();
        TaskActivity activity = controller.get();
        assertEquals(2, rowCount(activity));
        assertEquals("jam", row(activity, 1).getEditText().getText().toString());

        row(activity, 0).findViewById(R.id.rl_task_indicator_holder).performClick();
        row(activity, 1).getEditText().setText("");
        assertEquals(1, rowCount(activity));
        ScreenTestSupport.withoutBroadcastLog(controller::pause);

        Task task = (Task) NoteDao.getInstance(app).getById(id);
        assertEquals(1, task.getItems().size());
        assertEquals("bread", task.getItems().get(0).getContent());
        assertFalse(task.getItems().get(0).isSelected());
    }

    @Test
    public void savedTask_leftWithOneBlankRow_isDeleted() throws Exception {
        String id = saveTask("call mum");
        ActivityController<TaskActivity> controller = Robolectric.buildActivity(TaskActivity.class, ScreenTestSupport.openTask(app, id)).setup();
        row(controller.get(), 0).getEditText().setText("");
        assertEquals(1, rowCount(controller.get()));

        ScreenTestSupport.withoutBroadcastLog(controller::pause);

        assertNull(NoteDao.getInstance(app).getById(id));
        assertTrue(savedTasks().isEmpty());
    }

    @Test
    public void shareMenu_opensAChooserWithTheTaskAsText() throws Exception {
        String id = saveTask("apples");
        TaskActivity activity = Robolectric.buildActivity(TaskActivity.class, ScreenTestSupport.openTask(app, id)).setup().get();
        row(activity, 0).getEditText().append(" and pears");

        shadowOf(activity).clickMenuItem(R.id.task_share_menu);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(share);
        Bundle extras = share.getExtras();
        boolean found = false;
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            found |= value instanceof String && ((String) value).contains("apples and pears");
        }
        assertTrue(found);
    }

    @Test
    public void back_finishesWithTheSlideAnimations() throws Exception {
        TaskActivity activity = Robolectric.buildActivity(TaskActivity.class, ScreenTestSupport.openTask(app, saveTask("x"))).setup().get();

        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertEquals(R.anim.slide_out_left, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_in_right, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }
}
