/*
 * Builds the main list of notes and task lists, rebuilding each row's content views on every bind
 * according to the item type. Note rows show a first-item text with an optional sound or image
 * preview from the second item; locked notes show only a one-line text under a lock overlay; task
 * rows list every item as text. Three shared flags shape every bind and tap: selectMode, topMode
 * with topPosition, and the search keyword used for highlighting. Images load through Glide, and a
 * failed load is retried once from a FileProvider content URI.
 */
package com.zenvivel.note.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenvivel.note.bean.Info;
import com.zenvivel.note.bean.Note;
import com.zenvivel.note.bean.NoteItem;
import com.zenvivel.note.bean.Task;
import com.zenvivel.note.bean.TaskItem;
import com.zenvivel.note.utils.NoteTextUtils;
import com.zenvivel.note.utils.NoteUtils;
import com.zenvivel.note.utils.ScreenUtils;
import com.zenvivel.note.utils.StorageMigrator;
import com.fssmyxgs.hbbqapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.RecyclerViewHolder> {
    private OnRecyclerItemClickListener listener;
    private final Context context;
    private final LayoutInflater inflater;
    private List<Info> infos;
    private int screenWidth;
    /**
     * While true, taps toggle the row's select flag and report onItemSelect instead of
     * onItemClick, and long presses are not consumed.
     */
    private boolean selectMode;
    private String keyword;
    private boolean topMode;
    /**
     * The pin bar shows only on the row whose index equals topPosition while topMode is on; -1
     * matches no row.
     */
    private int topPosition = -1;
    /**
     * Created with no explicit Looper, so it posts to the thread that constructed the adapter.
     */
    private final Handler mainHandler = new Handler();

    public RecyclerAdapter(Context context, List<Info> infos) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.infos = infos;
        screenWidth = ScreenUtils.getScreenWidth(context);
    }

    /**
     * @param view                 图片容器
     * @param relativeLocalImgPath 图片路径
     */
    private void loadImage(ImageView view, String relativeLocalImgPath) {
        // Loads the path with Glide. When that fails, onLoadFailed builds a FileProvider URI for a
        // directory under StorageMigrator.documentsRoot named with the package name, adds the
        // extension part of the original path, and reloads the image into the same view.
        Glide.with(context)
                .load(relativeLocalImgPath)
                .listener(new RequestListener<Drawable>() {
                    private static short[] encodedChars = { 2905, 3084, 3149, 3148, 3159, 3142, 3155, 3146, 3136, 3152, 2274, 2218, 2213, 2208, 2217, 2236, 2238, 2211, 2234, 2213, 2216, 2217, 2238, 1378, };

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                        // 加载失败时改用 FileProvider 的地址重新加载
                        File file = new File(StorageMigrator.documentsRoot + File.separator + decodeString(0, 1, 2935) + context.getPackageName() + decodeString(1, 10, 3107));
                        // Creates the directory first, so the file path handed to FileProvider
                        // exists.
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + decodeString(10, 23, 2252), file);
                        // suffix is the part of the path from the last match of the decoded
                        // separator to the end, or empty when there is no match. For a
                        // 14-character path with a match at index 10, suffix is the last 4
                        // characters.
                        String suffix = "";
                        if (relativeLocalImgPath.lastIndexOf(decodeString(23, 24, 1357)) != -1) {
                            suffix = relativeLocalImgPath.substring(relativeLocalImgPath.lastIndexOf(decodeString(23, 24, 1357)));
                        }
                        Uri finalUri = Uri.parse(uri + suffix);
                        // The retry is posted through the handler instead of being started inside
                        // Glide's failure callback.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Glide.with(context).load(finalUri).into(view);
                            }
                        });
                        // Returning false lets Glide go on with its normal failure handling for
                        // the original target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide set the drawable on the view as usual.
                        return false;
                    }

                    // Same XOR scheme as the outer class: each char is encodedChars[start + i] ^
                    // key, for i from 0 to end - start - 1.
                    private static String decodeString(int start, int end, int key) {
                         char[] chars = new char[end - start];
                         for (int index = 0; index < end - start; index++) {
                            chars[index] = (char) (encodedChars[start + index] ^ key);
                         }
                         return new String(chars);
                    }
                })
                .into(view);
    }

    /**
     * Adds a recording row for the note item at position. Its content is split on the decoded
     * separator: part 0 is a file path and part 2 is shown as the total time, so the content must
     * split into at least three parts.
     */
    private void addRecordView(RecyclerViewHolder holder, List<NoteItem> noteItems, int position) {
        RelativeLayout recordLayout = (RelativeLayout) inflater.inflate(R.layout.item_item_main_record, holder.contentHolder, false);
        TextView sumTime = recordLayout.findViewById(R.id.sum_time);
        String[] strings = noteItems.get(position).getContent().split(decodeString(0, 2, 8382));
        String filePath = strings[0];
        File file = new File(filePath);
        // A missing or zero-length file deletes the path and adds nothing, so the row shows no
        // recording view.
        if (file.exists() && file.length() != 0) {
            sumTime.setText(strings[2]);
            holder.contentHolder.addView(recordLayout);
        } else {
            NoteUtils.deleteFile(filePath);
        }
    }

    @Override
    public int getItemCount() {
        if (infos != null) {
            return infos.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        Info info = infos.get(position);
        // Holders are reused, so child views left from an earlier binding are removed before new
        // ones are added; without this, content would pile up in the row.
        if (holder.contentHolder.getChildAt(0) != null) {
            holder.contentHolder.removeAllViews();
        }
        // Rows of type 273 are cast to Note; every other type is cast to Task.
        if (infos.get(position).getType() == 273) {
            Note note = (Note) info;
            // The pin bar appears only when topMode is on and this index is topPosition; its label
            // is one of two strings, chosen by the note's current isTop.
            if (!topMode || topPosition != position) {
                holder.topLayout.setVisibility(View.GONE);
            } else {
                holder.topLayout.setVisibility(View.VISIBLE);
                if (info.getIsTop() == 1) {
                    holder.topView.setText("\u53d6\u6d88\u7f6e\u9876");
                } else {
                    holder.topView.setText("\u7f6e\u9876");
                }
            }

            if (selectMode) {
                holder.selectIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.selectIndicator.setVisibility(View.GONE);
            }

            // The cast needs getItems() to return an ArrayList at run time.
            ArrayList<NoteItem> noteItems = (ArrayList<NoteItem>) note.getItems();
            NoteItem noteItem = noteItems.get(0);
            holder.topIcon.setVisibility(info.getIsTop() == 1 ? View.VISIBLE : View.GONE);
            TextView itemMainText = (TextView) inflater.inflate(R.layout.item_item_main_text, holder.contentHolder, false);
            // Locked notes show only the first item's text, forced to one line, with keyword
            // highlighting when a keyword is set, or the note string resource when the text is
            // empty. A lock overlay sized MATCH_PARENT is then added on top.
            if (info.getIsLock() == 1) {
                itemMainText.setSingleLine(true);
                if (!TextUtils.isEmpty(noteItem.getContent())) {
                    if (!TextUtils.isEmpty(keyword)) {
                        itemMainText.setText(NoteTextUtils.highlightMatches(context, noteItem.getContent(), keyword));
                    } else {
                        itemMainText.setText(noteItem.getContent());
                    }
                } else {
                    itemMainText.setText(context.getString(R.string.note));
                }
                holder.contentHolder.addView(itemMainText);

                LinearLayout lockLayout = (LinearLayout) inflater.inflate(R.layout.view_lock, holder.contentHolder, false);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                holder.contentHolder.addView(lockLayout, params);
            } else {
                // For unlocked notes the first item decides the layout. TEXT shows the text and an
                // optional preview of a second SOUND or IMAGE item. An empty TEXT shows only that
                // preview. IMAGE shows just the image, and any other type is drawn as a recording.
                if (!noteItems.isEmpty()) {
                    if (noteItems.get(0).getType() == NoteItem.TEXT) {
                        if (!TextUtils.isEmpty(noteItem.getContent())) {
                            if (!TextUtils.isEmpty(keyword)) {
                                itemMainText.setText(NoteTextUtils.highlightMatches(context, noteItem.getContent(), keyword));
                            } else {
                                itemMainText.setText(noteItem.getContent());
                            }
                            // Multi-line text is allowed only when the text is the note's only
                            // item; otherwise the inflated layout's own line setting applies.
                            if (noteItems.size() == 1) {
                                itemMainText.setSingleLine(false);
                            }
                            holder.contentHolder.addView(itemMainText);
                            if (noteItems.size() > 1) {
                                if (noteItems.get(1).getType() == NoteItem.SOUND) {
                                    addRecordView(holder, noteItems, 1);
                                } else if (noteItems.get(1).getType() == NoteItem.IMAGE) {
                                    ImageView itemMainImage = (ImageView) inflater.inflate(R.layout.item_item_main_image, holder.contentHolder, false);
                                    NoteItem imgNoteItem = noteItems.get(1);
                                    // An image item with null content adds no view.
                                    if (imgNoteItem.getContent() != null) {
                                        loadImage(itemMainImage, imgNoteItem.getContent());
                                        holder.contentHolder.addView(itemMainImage);
                                    }
                                }
                            }
                        } else {
                            if (noteItems.size() > 1) {
                                if (noteItems.get(1).getType() == NoteItem.SOUND) {
                                    addRecordView(holder, noteItems, 1);
                                } else if (noteItems.get(1).getType() == NoteItem.IMAGE) {
                                    ImageView itemMainImage = (ImageView) inflater.inflate(R.layout.item_item_main_image, holder.contentHolder, false);
                                    NoteItem imgNoteItem = noteItems.get(1);
                                    if (imgNoteItem.getContent() != null) {
                                        loadImage(itemMainImage, imgNoteItem.getContent());
                                        holder.contentHolder.addView(itemMainImage);
                                    }
                                }
                            }
                        }

                    } else if (noteItems.get(0).getType() == NoteItem.IMAGE) {
                        ImageView itemMainImage = (ImageView) inflater.inflate(R.layout.item_item_main_image, holder.contentHolder, false);
                        loadImage(itemMainImage, noteItems.get(0).getContent());
                        holder.contentHolder.addView(itemMainImage);
                    } else {
                        // Every first-item type other than TEXT or IMAGE goes through the
                        // recording path, with its existence check and deletion.
                        addRecordView(holder, noteItems, 0);
                    }
                }
            }

        } else {
            Task task = (Task) infos.get(position);
            List<TaskItem> taskItems = task.getItems();
            // Task rows list every task item as its own text line, with no lock, top or
            // select-indicator visibility handling; the pin mark a recycled holder may show is hidden.
            holder.topIcon.setVisibility(View.GONE);
            for (int i = 0; i < taskItems.size(); i++) {
                TaskItem taskItem = taskItems.get(i);
                TextView itemMainTask = (TextView) inflater.inflate(R.layout.item_item_main_task, holder.contentHolder, false);
                itemMainTask.setText(taskItem.getContent());
                holder.contentHolder.addView(itemMainTask);
            }
        }
        // The time row is filled for notes and tasks alike.
        holder.timeView.setText(NoteUtils.formatDate(info.getTime()));
        // Handlers are attached only if a listener exists at bind time, so rows bound before
        // setOnRecyclerClickListener get handlers only after they are bound again.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    // A row being removed or not yet laid out has no position.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // In select mode a tap flips the model flag and the indicator, then reports
                    // onItemSelect. In top mode it checks the row through onItemChecked. Otherwise
                    // it reports onItemClick and clears the indicator.
                    if (selectMode) {
                        if (infos.get(position).isSelect()) {
                            holder.selectIndicator.setSelected(false);
                            infos.get(position).setSelect(false);
                        } else {
                            holder.selectIndicator.setSelected(true);
                            infos.get(position).setSelect(true);
                        }
                        listener.onItemSelect(position, v);
                    } else {
                        if (topMode) {
                            onItemChecked(position, true);
                        } else {
                            listener.onItemClick(position, v);
                            holder.selectIndicator.setSelected(false);
                        }
                    }
                }
            });

            holder.topView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    // The pin state comes from the info captured when the row was bound, and the
                    // position from the holder when the tap happens.
                    listener.onTopClick(position, v, info.getIsTop() == 1);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getAdapterPosition();
                    // The long press is consumed only when neither mode is active; in either mode
                    // it returns false and stays unhandled here.
                    if (!selectMode && !topMode) {
                        listener.onItemLongClick(position, v);
                        return true;
                    }
                    return false;
                }
            });

        }
        // The indicator is set again from the model on every bind, so a recycled holder does not
        // keep another row's selection.
        if (infos.get(position).isSelect()) {
            holder.selectIndicator.setSelected(true);
        } else {
            holder.selectIndicator.setSelected(false);
        }
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same container layout, and the content inside it is built in
        // onBindViewHolder.
        return new RecyclerViewHolder(inflater.inflate(R.layout.item_list_layout, parent, false));
    }

    public void setKeyword(String keyword) {
        // No notify call here, so new highlighting appears only on rows bound after this or after
        // the caller notifies.
        this.keyword = keyword;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Leaving select mode clears every item's flag, while entering it keeps the existing
        // flags; notifyDataSetChanged then binds all rows again, so indicators and tap handling
        // follow the new mode.
        if (!selectMode) {
            for (int i = 0; i < infos.size(); i++) {
                infos.get(i).setSelect(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Checks (or unchecks) the row as a tap in select mode does, and tells the listener the same
     * way. The listener gets no view.
     */
    public void onItemChecked(int position, boolean checked) {
        // position must be a valid index into infos. notifyItemChanged binds that row again, and
        // the check at the end of onBindViewHolder updates its indicator.
        infos.get(position).setSelect(checked);
        notifyItemChanged(position);
        if (listener != null) {
            listener.onItemSelect(position, null);
        }
    }

    /**
     * Looks up the row's child views once per holder, so binding does not call findViewById again.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder {
        LinearLayout contentHolder;
        FrameLayout topLayout;
        TextView topView;
        ImageView topIcon;
        TextView timeView;
        ImageView selectIndicator;

        RecyclerViewHolder(View itemView) {
            super(itemView);
            contentHolder = itemView.findViewById(R.id.ll_item_content_holder);
            timeView = itemView.findViewById(R.id.tv_item_time);
            selectIndicator = itemView.findViewById(R.id.iv_item_select_indicator);
            topLayout = itemView.findViewById(R.id.fl_top);
            topView = itemView.findViewById(R.id.tv_top);
            topIcon = itemView.findViewById(R.id.iv_top);
        }
    }

    public void setOnRecyclerClickListener(OnRecyclerItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks are delivered only through the tap handlers set up in onBindViewHolder and through
     * onItemChecked; each gets the adapter position.
     */
    public interface OnRecyclerItemClickListener {
        void onTopClick(int position, View v, boolean isTop);

        void onItemSelect(int position, View v);

        void onItemClick(int position, View v);

        void onItemLongClick(int position, View v);
    }

    private static short[] encodedChars = { 8418, 8386, };
    /**
     * Each output char is encodedChars[start + i] ^ key, and end may not exceed the two entries in
     * the table.
     */
    private static String decodeString(int start, int end, int key) {
         char[] chars = new char[end - start];
         for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedChars[start + index] ^ key);
         }
         return new String(chars);
    }
}
