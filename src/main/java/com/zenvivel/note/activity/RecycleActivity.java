/*
 * Lists the notes that NoteDao.queryDeleted returns in an adapter set to selection mode and tracks
 * the selection in selectedInfos. The adapter's select callback adds or removes notes there, and
 * both menu actions work only on that list. Deleting refreshes infoList in place and notifies the
 * adapter, while restoring ends the screen. The layout manager is chosen from the layout index in
 * AppPrefs.
 */
package com.zenvivel.note.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvivel.note.adapter.RecyclerAdapter;
import com.zenvivel.note.bean.Info;
import com.zenvivel.note.utils.AppPrefs;
import com.zenvivel.note.utils.NoteDao;
import com.zenvivel.umlibrary.UMPostUtils;
import com.fssmyxgs.hbbqapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the deleted notes in selection mode. The delete menu removes the selected notes after
 * confirmation. The recovery menu calls updateDeleteStates(selected, true), broadcasts and closes.
 */
public class RecycleActivity extends BaseToolbarActivity {

    /**
     * Masked characters for the restore event name and the broadcast action, read only through
     * decodeString.
     */
    private static short[] encodedChars = {9411, 9428, 9426, 9438, 9415, 9428, 9411, 9454, 9426, 9437, 9432, 9426, 9434, 2030,
            2031, 2036, 2021, 2015, 2029, 2017, 2025, 2030, 2015, 2034, 2021, 2022, 2034, 2021, 2035, 2024};

    private RecyclerView recyclerView;
    private List<Info> infoList = new ArrayList<>();
    private RecyclerAdapter adapter;
    /**
     * Filled by onItemSelect; it is the only input of deleteOrRestoreSelected.
     */
    protected List<Info> selectedInfos = new ArrayList<>();

    @Override
    protected int getToolbarId() {
        return R.id.recycle_toolbar;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recycle;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.recycle;
    }

    @Override
    protected void initViews() {
        recyclerView = findViewById(R.id.recycle_recycler_view);
    }

    @Override
    protected void initData() {
        infoList = NoteDao.getInstance(getApplicationContext()).queryDeleted();
        // The adapter is built on the same list object that the delete path later clears and
        // refills in place.
        adapter = new RecyclerAdapter(getApplicationContext(), infoList);
        adapter.setOnRecyclerClickListener(new RecyclerAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(int index, View v) {
            }

            @Override
            public void onItemSelect(int index, View v) {
                Info info = infoList.get(index);
                // The note's select flag decides membership, so selectedInfos follows whatever
                // state that flag has at this point.
                if (infoList.get(index).isSelect()) {
                    selectedInfos.add(info);
                } else {
                    selectedInfos.remove(info);
                }
            }

            @Override
            public void onTopClick(int index, View v, boolean isTop) {

            }

            @Override
            public void onItemLongClick(int index, View v) {

            }
        });
        adapter.setSelectMode(true);
        setupLayoutManager();
        // Any selection left from earlier is dropped each time the data is loaded.
        selectedInfos.clear();
    }

    @Override
    protected void onNavigateBack() {
        finish();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    protected void onMenuItemSelected(int itemId) {
        switch (itemId) {
            case R.id.delete_menu:
                deleteOrRestoreSelected(true);
                break;
            case R.id.recovery_menu:
                deleteOrRestoreSelected(false);
                break;
            default:
                break;
        }
    }

    private void deleteOrRestoreSelected(boolean delete) {
        // With an empty selection nothing is changed and only the no_select toast appears.
        if (selectedInfos.size() > 0) {
            if (delete) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("\u5220\u9664").setMessage("\u786e\u8ba4\u5220\u9664\uff1f").
                        setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                            // Masked characters for the delete event name, used by this listener's
                            // own decodeString and not the activity's.
                            private final short[] encodedChars = {-29065, -29066, -29057, -29066, -29081, -29066,
                                    -29085, -29070, -29068, -29066, -29108, -29065, -29066, -29057, -29066, -29081,
                                    -29066, -29108, -29072, -29057, -29062, -29072, -29064};

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UMPostUtils.INSTANCE.onEvent(getApplicationContext(), decodeString(0, 23, -29165));
                                // The selection is cleared after the delete and the list is
                                // reloaded from queryDeleted, so the notes just removed no longer
                                // appear.
                                NoteDao.getInstance(getApplicationContext()).deleteList(selectedInfos);
                                selectedInfos.clear();
                                infoList.clear();
                                infoList.addAll(NoteDao.getInstance(getApplicationContext()).queryDeleted());
                                // The whole list is rebound because the refill replaced every
                                // item.
                                adapter.notifyDataSetChanged();
                            }

                            // Decodes an XOR-masked slice of this listener's encodedChars.
                            private String decodeString(int start, int end, int key) {
                                char[] chars = new char[end - start];
                                for (int i = 0; i < end - start; i++) {
                                    chars[i] = (char) (encodedChars[start + i] ^ key);
                                }
                                return new String(chars);
                            }
                        }).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
            } else {
                // Restoring needs no confirmation, unlike deleting.
                UMPostUtils.INSTANCE.onEvent(getApplicationContext(), decodeString(0, 13, 9393));
                NoteDao.getInstance(getApplicationContext())
                        .updateDeleteStates(selectedInfos, true);
                sendBroadcast(new Intent(decodeString(13, 30, 1920)));
                // Closing the screen follows the broadcast, so the restored notes are not reloaded
                // here.
                onNavigateBack();
            }
        } else {
            Toast.makeText(RecycleActivity.this, getResources().getText(R.string.no_select), Toast.LENGTH_SHORT).show();
        }
    }

    private void setupLayoutManager() {
        // Index 0 gives a two-column grid with fixed size; any other value gives a single-column
        // list.
        if (AppPrefs.getLayoutIndex(getApplicationContext()) == 0) {
            recyclerView.setLayoutManager(new GridLayoutManager(RecycleActivity.this, 2));
            recyclerView.setHasFixedSize(true);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(RecycleActivity.this));
        }
        // The adapter is attached after the layout manager, whichever branch ran.
        recyclerView.setAdapter(adapter);
    }

    // Decodes an XOR-masked slice of encodedChars.
    private static String decodeString(int start, int end, int key) {
        // start is inclusive and end exclusive; each short is XORed with key and narrowed to a
        // char.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }
}
