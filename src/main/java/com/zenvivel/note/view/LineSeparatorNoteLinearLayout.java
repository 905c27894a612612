/*
 * Edits a note as a vertical stack of child views (text items as EditText, images as cover-holder
 * layouts, records as player views) over a ruled background of two vertical margin lines and
 * horizontal lines every lineHeight. Children and note.getItems() share indices, and the insert,
 * remove, merge and drag code updates both lists side by side. setNote builds the stack.
 * insertImage and insertRecord split the focused text at its cursor, and removing a medium rejoins
 * the texts around it. One shared MediaPlayer plays one record at a time, while progressHandler
 * moves that record's seek bar each second.
 */
package com.zenvivel.note.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenvivel.note.activity.ShowPhotoActivity;
import com.zenvivel.note.bean.Note;
import com.zenvivel.note.bean.NoteItem;
import com.zenvivel.note.utils.BitmapUtils;
import com.zenvivel.note.utils.DialogHelper;
import com.zenvivel.note.utils.LogUtils;
import com.zenvivel.note.utils.NoteTextUtils;
import com.zenvivel.note.utils.NoteUtils;
import com.zenvivel.note.utils.ScreenUtils;
import com.zenvivel.note.utils.StorageMigrator;
import com.fssmyxgs.hbbqapp.R;

import cache.LineHeightCache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineSeparatorNoteLinearLayout extends LinearLayout implements CustomScrollView.ScrollListener {

    /**
     * Height of one text line in pixels and the grid step for the ruling, image and player
     * heights, and the last editor's minimum lines. It comes from et_content in onFinishInflate,
     * or from LineHeightCache when that child is absent.
     */
    private int lineHeight;
    //分割线画笔
    private Paint linePaint;
    //分割线行数
    private int lineCount;

    private float firstLineX;
    private float secondLineX;
    /**
     * Action-bar height, subtracted from the screen height when sizing the last editor.
     */
    private float topOffset;
    private int backgroundColor;
    private int horizontalLineColor;
    private int verticalLineColor;
    private int bottomExtraSpace;
    private EditText lastEditText;
    private EditText contentEditText;
    /**
     * Cover of the most recently built player view. Each addMediaView overwrites it, and a
     * touch-down hides it when it is visible.
     */
    private FrameLayout overlayLayout;
    private Note note;
    private String keyWord;

    /**
     * Image holder that last reported a pre-delete. The next touch-down turns its delete mode off,
     * and a finished delete clears it.
     */
    private CorverImageHolderRelativeLayout pendingDeleteLayout;

    /**
     * Bound to the looper of the thread that builds the view. The image-load failure path posts
     * its retry here.
     */
    private final Handler uiHandler = new Handler();  // 主线程 Handler

    private Context context;
    /**
     * Single player shared by all record views, null when stopped. It is package-visible so
     * DeleteRecordConfirmCallback can check whether it is playing the record being deleted.
     */
    MediaPlayer mediaPlayer = null;
    /**
     * Maps the current player to its player view so stopPlayer can restore that view's cover and
     * icon. stopPlayer empties it before startPlayer adds the next pair.
     */
    private Map<MediaPlayer, View> playerViewMap = null;
    private int playProgress = 0;
    private int playPosition = 0;
    private String recordPath = null;
    private String recordContent = null;


    /**
     * Progress loop for the playing record. Each message carries a player view in obj; its seek
     * bar is set to the position rounded down to whole seconds and capped at the duration, or to 0
     * when not playing. The message then re-posts itself one second later, so only
     * removeMessages(0) in pausePlayback and stopPlayer ends the loop. Example: position 4321 ms
     * gives 4321 / 1000 * 1000 = 4000.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            RelativeLayout playview = (RelativeLayout) msg.obj;
            SeekBar seekBar = (SeekBar) playview.findViewById(R.id.seekbar_progress);
            // Ensures the calls below have an object; a new idle player reports not playing, so
            // the bar goes to 0.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
	        
		   seekBar.setProgress(mediaPlayer.isPlaying() ? Math.min(mediaPlayer.getCurrentPosition() / 1000 * 1000,mediaPlayer.getDuration()) : 0);

            Message message = Message.obtain();
            message.what = 0;
            message.obj = playview;
            progressHandler.sendMessageDelayed(message, 1000);
        }
    };

    /**
     * Seek bar of the record last started; startPlayer disables it before another record's bar
     * takes over.
     */
    private SeekBar currentSeekBar;

    /**
     * Play/pause flag shared by every record view's play button. onPrepared and a seek release set
     * it true, stopPlayer sets it false, and a play tap on the loaded record flips it.
     */
    private boolean playing = true;

    private View.OnClickListener seeNoteClickListener;
    /**
     * Path of the record loaded into mediaPlayer. It is null before any start, after completion
     * and after a failed start. It decides whether a play tap toggles or starts afresh, and it
     * lets a delete skip the playing record.
     */
    String playingPath;

    /**
     * @see View#View(Context);
     */
    public LineSeparatorNoteLinearLayout(Context context) {
        super(context);
        this.context = context;
        // Paint, colours and dimensions must exist before the first draw; lineHeight is set later,
        // in onFinishInflate.
        initPaintAndResources();
    }

    /**
     * @see View#View(Context, AttributeSet);
     */
    public LineSeparatorNoteLinearLayout(Context context, AttributeSet attr, int defStyle) {
        // defStyle is ignored; construction goes through the two-argument constructor.
        this(context, attr);
    }

    /**
     * @see View#View(Context, AttributeSet);
     */
    public LineSeparatorNoteLinearLayout(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        initPaintAndResources();
    }

    /**
     * 用于在 View 创建完成后 初始化
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looks for et_content among this layout's inflated children. When present, its line
        // height is taken and stored in LineHeightCache, so layouts without that child reuse the
        // same grid step.
        contentEditText = (EditText) this.findViewById(R.id.et_content);
        if (contentEditText != null) {
            lineHeight = contentEditText.getLineHeight();
            LineHeightCache.cachedLineHeight = lineHeight; // 缓存
        } else {
            lineHeight = LineHeightCache.cachedLineHeight; // 使用缓存
        }
    }

    /**
     * 设置画笔参数
     */
    private void initPaintAndResources() {
        linePaint = new Paint();
        linePaint.setColor(Color.BLACK);
        linePaint.setAntiAlias(true);
        final Resources res = getResources();
        firstLineX = res.getDimension(R.dimen.d_note_left_first_line_x);
        secondLineX = res.getDimension(R.dimen.d_note_left_second_line_x);
        // The action bar's default height serves as the top offset.
        topOffset = res.getDimension(R.dimen.abc_action_bar_default_height);
        backgroundColor = res.getColor(R.color.c_note_background);
        horizontalLineColor = res.getColor(R.color.c_note_line_horizontal);
        verticalLineColor = res.getColor(R.color.c_note_line_vertical);
        bottomExtraSpace = (int) res.getDimension(R.dimen.d_note_text_bottom_extra_space);
        // Called here so every constructor path installs the drag listener.
        setupDragListener();
    }


    /**
     * 设置布局拖拽监听器
     */
    private void setupDragListener() {
        // Handles drops inside this layout. The drop is matched to the child whose vertical span
        // holds the drop y, and the dragged view and its NoteItem move to that child's index.
        // Every event returns true so the later drag events keep arriving.
        this.setOnDragListener(new OnDragListener() {
            // 异或编码的字符串表
            private final short[] encodedChars = {-18492, -18463, -18458, -18451, -18469, -18451, -18440, -18455, -18438, -18455,
                    -18436, -18457, -18438, -18490, -18457, -18436, -18451, -18492, -18463, -18458, -18451, -18455,
                    -18438, -18492, -18455, -18447, -18457, -18435, -18436, -22462, -22464, -22441, -22454, -22452,
                    -22451, -22436, -22457, -22447, -22462, -22460, -22436, -22458, -22451, -22457, -22458, -22457,
                    -31774, -31776, -31753, -31766, -31764, -31763, -31748, -31769, -31759, -31764, -31757, -31741,
                    -31738, -31738, -31699, -31732, -31706, -31728, -31741, -31739, -31698, -31733, -31727, -31722,
                    -31737, -31732, -31737, -31728, -22716, -22714, -22703, -22708, -22710, -22709, -22694, -22719,
                    -22697, -22710, -22699, -22721, -22747, -19003, -19001, -18992, -18995, -18997, -18998, -18981,
                    -19008, -18986, -19003, -19005, -18981, -18985, -18992, -19003, -18986, -18992, -19007, -19008};

            @Override
            public boolean onDrag(View view, DragEvent event) {
                // decodeString gives end - start chars, each the table entry at start + i XORed
                // with key; here the results serve only as log tags and messages.
                String tag = decodeString(0, 29, -18552);
                int action = event.getAction();
                switch (action) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        LogUtils.logInfo(tag, decodeString(87, 106, -19068));
                        break;
                    case DragEvent.ACTION_DROP:
                        LogUtils.logInfo(tag, decodeString(46, 57, -31837));
                        try {
                            // Get the x and y coordinates of the drop
                            float x = event.getX();
                            float y = event.getY();
                            // Find the child view at the dropped coordinates
                            for (int i = 0; i < getChildCount(); i++) {
                                View childView = getChildAt(i);
                                int left = childView.getLeft();
                                int top = childView.getTop();
                                int right = childView.getRight();
                                int bottom = childView.getBottom();

                                // Only y is compared, since children are stacked vertically. The
                                // first child whose top to bottom range holds y wins, so a y on a
                                // shared edge picks the upper child.
                                if (y >= top && y <= bottom) {
                                    // Remove the dragged view from its parent
                                    View draggedView = (View) event.getLocalState();
                                    // Dropped where it was: nothing moves.
                                    if (draggedView == childView) {
                                        break;
                                    }
                                    ViewGroup parent = (ViewGroup) draggedView.getParent();
                                    // The old index is read before removal. The target index is
                                    // read after it, once later children have shifted up. Example:
                                    // children A B C D E, dragging B onto E: after removal E is at
                                    // 3, so B lands at 3, giving A C D B E, just above the target;
                                    // dragging E onto B likewise gives A E B C D.
                                    int oldIdx = LineSeparatorNoteLinearLayout.this.indexOfChild(draggedView);
                                    if (parent != null) {
                                        parent.removeView(draggedView);
                                    }

                                    // Add the dragged view at the position of the current view
                                    int index = LineSeparatorNoteLinearLayout.this.indexOfChild(childView);
                                    // oldIdx is -1 when the dragged view is not a direct child;
                                    // then only the view moves and the items stay as they are.
                                    // Otherwise the item at oldIdx belongs to the dragged view,
                                    // and it moves to the same index as the view.
                                    if (oldIdx != -1) {
                                        NoteItem noteItem = note.getItems().get(oldIdx);
                                        note.getItems().remove(noteItem);
                                        note.getItems().add(index, noteItem);
                                    }
                                    LineSeparatorNoteLinearLayout.this.addView(draggedView, index);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            // Any failure during the move is only logged, and the drag still ends
                            // normally.
                            Log.e(decodeString(57, 74, -31646), decodeString(74, 87, -22779), e);
                        }
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        LogUtils.logInfo(tag, decodeString(29, 46, -22525));
                        // 拖拽结束后恢复文本框可编辑
                        for (int i = 0; i < getChildCount(); i++) {
                            View child = getChildAt(i);
                            if (child instanceof EditText) {
                                EditText editText = (EditText) child;
                                editText.setEnabled(true);
                            }
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }

            private String decodeString(int start, int end, int key) {
                char[] result = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    result[i] = (char) (encodedChars[start + i] ^ key);
                }
                return new String(result);
            }
        });
    }

    /**
     * 添加图片
     */
    private void addImageView(NoteItem noteItem, int index) {
        // Inflated with this as parent only to get LinearLayout params, without attaching;
        // resizeImageLayout edits those params before addView.
        final CorverImageHolderRelativeLayout layout = (CorverImageHolderRelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_note_coverimageholder, this, false);
        // Sizes the holder from the image at content, with backContent as the fallback source.
        resizeImageLayout(layout, Uri.parse(noteItem.getContent()), noteItem.getBackContent());
        // The tag links the view back to its NoteItem for delete, sync, min-line and drag code.
        layout.setTag(noteItem);
        layout.setOnDeleteListener(new CorverImageHolderRelativeLayout.OnDeleteListener() {
            @Override
            public void onDelete(View view) {
                // The item and view are removed before the file is deleted. The text items now
                // adjacent are then joined. The content is the copy's Uri: a FileProvider one
                // deletes its file through the provider, a file one by its path.
                pendingDeleteLayout = null;
                NoteItem noteItem = (NoteItem) view.getTag();
                note.getItems().remove(noteItem);
                removeView(view);
                Uri copy = Uri.parse(noteItem.getContent());
                if (ContentResolver.SCHEME_CONTENT.equals(copy.getScheme())) {
                    getContext().getContentResolver().delete(copy, null, null);
                } else {
                    NoteUtils.deleteFile(copy.getPath());
                }
                mergeTextItems();
            }
        });
        // Remembers the holder that entered delete mode so dispatchTouchEvent can end that mode on
        // the next touch-down.
        layout.setOnPreDeleteListener(new CorverImageHolderRelativeLayout.OnPreDeleteListener() {
            @Override
            public void onPreDelete(View view) {
                pendingDeleteLayout = (CorverImageHolderRelativeLayout) view;
            }
        });
        final String imagePath = noteItem.getContent();
        final String backPath = noteItem.getBackContent();
        layout.setOnImageClickListener(new CorverImageHolderRelativeLayout.OnImageClickListener() {
            // 异或编码的字符串表
            private final short[] encodedChars = {2314, 2353, 2358, 2350, 2313, 2353, 2358, 2349, 2358, 2328, 2362, 2349, 2352,
                    2351, 2352, 2349, 2336, 2423, 2352, 2356, 2360, 2366, 2364, 2310, 2348, 2347, 2352, 6413, 6454,
                    6449, 6441, 6414, 6454, 6449, 6442, 6449, 6431, 6461, 6442, 6455, 6440, 6455, 6442, 6439, 6512,
                    6455, 6451, 6463, 6457, 6459, 6401, 6443, 6444, 6455, 6401, 6460, 6453};

            @Override
            public void onImageClick(View image) {
                // Opens ShowPhotoActivity with both image strings as extras, then swaps in fade
                // transitions; the cast needs this view's context to be an Activity.
                Intent intent = new Intent(getContext(), ShowPhotoActivity.class);
                intent.putExtra(decodeString(0, 27, 2393), imagePath);
                intent.putExtra(decodeString(27, 57, 6494), backPath);
                getContext().startActivity(intent);
                ((Activity) getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }

            private String decodeString(int start, int end, int key) {
                char[] result = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    result[i] = (char) (encodedChars[start + i] ^ key);
                }
                return new String(result);
            }
        });
        // Loads backContent into the holder's image. On failure it builds a fallback Uri: a
        // FileProvider Uri for a folder under StorageMigrator.documentsRoot, plus the part of
        // content from the last delimiter on. It then resizes the holder for that Uri and loads
        // it. Every listener returns false, so Glide still applies its own handling.
        Glide.with(context)
                .asBitmap()
                .load(noteItem.getBackContent())
                .listener(new RequestListener<Bitmap>() {
                    // 异或编码的字符串表
                    private final short[] encodedChars = {9414, 3364, 3429, 3428, 3455, 3438, 3451, 3426, 3432, 3448, 6689, 6761, 6758,
                            6755, 6762, 6783, 6781, 6752, 6777, 6758, 6763, 6762, 6781, 8208};

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, @NonNull Target<Bitmap> target, boolean isFirstResource) {
                        File file = new File(StorageMigrator.documentsRoot + File.separator + decodeString(0, 1, 9448) + getContext().getPackageName() + decodeString(1, 10, 3339));
                        // The folder is created when missing before a Uri is made for it.
                        if (!file.exists()) {
                            file.mkdirs();
                        }

                        Uri contentUri = FileProvider.getUriForFile(LineSeparatorNoteLinearLayout.this.getContext(), getContext().getPackageName() + decodeString(10, 23, 6671), file);
                        String delimiter = decodeString(23, 24, 8255);
                        // Stays empty when content has no delimiter, so the fallback Uri then
                        // points at the folder itself.
                        String fileName = "";
                        if (noteItem.getContent().lastIndexOf(delimiter) != -1) {
                            fileName = noteItem.getContent().substring(noteItem.getContent().lastIndexOf(delimiter));
                        }
                        final Uri uri = Uri.parse(contentUri + fileName);
                        resizeImageLayout(layout, uri, uri.toString());
                        // Posted to uiHandler, so the retry starts only after this failure
                        // callback has returned.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Glide
                                        .with(context)
                                        .asBitmap()
                                        .load(uri)
                                        .listener(new RequestListener<Bitmap>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, @NonNull Target<Bitmap> target, boolean isFirstResource) {
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(@NonNull Bitmap resource, @NonNull Object model, Target<Bitmap> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                                                return false;
                                            }
                                        })
                                        .into(layout.getImage());
                            }
                        });


                        return false;
                    }

                    @Override
                    public boolean onResourceReady(@NonNull Bitmap resource, @NonNull Object model, Target<Bitmap> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }

                    private String decodeString(int start, int end, int key) {
                        char[] result = new char[end - start];
                        for (int i = 0; i < end - start; i++) {
                            result[i] = (char) (encodedChars[start + i] ^ key);
                        }
                        return new String(result);
                    }
                }).into(layout.getImage());
        // index -1 appends at the end; any other value puts the view at the same position as its
        // item.
        if (index != -1) {
            addView(layout, index);
        } else {
            addView(layout);
        }
    }

    /**
     * Keeps an image from being directly followed by another image or a record by putting an empty
     * text item after the first such image. Only the first pair found is handled per call, since
     * the text insert does not scan again. Example: TEXT IMAGE IMAGE becomes TEXT IMAGE TEXT
     * IMAGE.
     */
    private void insertTextAfterImage() {
        List<NoteItem> noteItems = note.getItems();
        for (int i = 0; i < noteItems.size() - 1; i++) {
            NoteItem item = noteItems.get(i);
            NoteItem nextItem = noteItems.get(i + 1);
            if (item.getType() == NoteItem.IMAGE && (item.getType() == nextItem.getType() || nextItem.getType() == NoteItem.SOUND)) {
                NoteItem empty = new NoteItem("", NoteItem.TEXT);
                insertItem(empty, i + 1);
                break;
            }
        }
    }

    private void resetTextMinLines() {
        // Resets minLines to 1 on every text child except the last, which the loop bound leaves
        // out for ensureTrailingEditText to stretch. Each child checked must carry a NoteItem tag.
        for (int i = 0; i < getChildCount() - 1; i++) {
            View view = getChildAt(i);
            NoteItem item = (NoteItem) view.getTag();
            if (item.getType() == NoteItem.TEXT) {
                EditText editText = (EditText) view;
                editText.setMinLines(1);
            }
        }
    }

    /**
     * Makes the last item a text item so an editor always ends the note, then stretches that
     * editor. noteItems is the live list, so after an append for an image the later checks see the
     * new text and add no second one. The list must not be empty.
     */
    private void ensureTrailingEditText() {
        List<NoteItem> noteItems = note.getItems();
        if (noteItems.get(noteItems.size() - 1).getType() == NoteItem.IMAGE) {
            NoteItem empty = new NoteItem("", NoteItem.TEXT);
            addTextView(empty, -1);
            note.getItems().add(empty);
        }
        if (noteItems.get(noteItems.size() - 1).getType() == NoteItem.SOUND) {
            NoteItem empty = new NoteItem("", NoteItem.TEXT);
            addTextView(empty, -1);
            note.getItems().add(empty);
        }
        if (noteItems.get(noteItems.size() - 1).getType() == NoteItem.TEXT) {
            updateLastEditTextLines();
        }
    }

    /**
     * 在光标处插入图片
     *
     * @param uri 图片地址
     */
    public NoteItem insertImage(Uri uri) {
        // Splits the focused child, or the first child when none has focus; the cast needs that
        // child to be an EditText.
        EditText edit = (EditText) getFocusedChild();
        if (edit == null) {
            edit = (EditText) getChildAt(0);
        }
        NoteItem noteItem = (NoteItem) edit.getTag();
        // The editor's current text goes into its item first, so the split uses what was typed.
        noteItem.setContent(edit.getText().toString());
        int selectionEnd = edit.getSelectionEnd();
        // Cursor at the end: the image goes right after the text item, with no split.
        if (selectionEnd == noteItem.getContent().length()) {
            NoteItem item = new NoteItem(uri.toString(), NoteItem.IMAGE);
            item.setBackContent(uri.toString());
            insertItem(item, note.getItems().indexOf(noteItem) + 1);
            return item;
        }
        // Otherwise the text is cut at the cursor. Example: "hello" with the cursor at 2 gives
        // "he" and "llo".
        NoteItem textBefore = new NoteItem(noteItem.getContent().substring(0, selectionEnd),
                NoteItem.TEXT);
        NoteItem textAfter = new NoteItem(noteItem.getContent().substring(selectionEnd),
                NoteItem.TEXT);
        NoteItem imageItem = new NoteItem(uri.toString(), NoteItem.IMAGE);
        imageItem.setBackContent(uri.toString());

        // The old item and view give way to textBefore at index. textAfter goes to index + 1, and
        // then the image is inserted at index + 1 in front of it, leaving before, image, after.
        // The new image item is returned with the Uri string as both content and backContent.
        int index = note.getItems().indexOf(noteItem);
        removeItemAt(index);
        insertItem(textBefore, index);
        int position = index + 1;
        insertItem(textAfter, position);
        insertItem(imageItem, position);
        return imageItem;
    }


    /**
     * Affects only text views added afterwards; existing editors keep their current highlighting.
     */
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }


    /**
     * 根据要保存的record path 和当前 数据的内容 进行保存
     *
     * @param recordPath
     */
    public void insertRecord(String recordPath) {
        String logMessage = decodeString(170, 183, 7832) + recordPath;
        LogUtils.logInfo(decodeString(183, 212, 6008), logMessage);
        EditText edit = (EditText) getFocusedChild();
        if (edit == null) {
            edit = (EditText) getChildAt(0);
        }
        NoteItem noteItem = (NoteItem) edit.getTag();
        noteItem.setContent(edit.getText().toString());
        int selectionEnd = edit.getSelectionEnd();
        // Same split as insertImage, with a SOUND item in place of the image and no return value.
        if (selectionEnd == noteItem.getContent().length()) {
            // addMediaView later splits this content into path, time and max time, so recordPath
            // must carry all three fields. If the file is missing or empty, that item is dropped
            // again.
            NoteItem item = new NoteItem(recordPath, NoteItem.SOUND);
            item.setBackContent(recordPath);
            insertItem(item, note.getItems().indexOf(noteItem) + 1);
        } else {
            NoteItem textBefore = new NoteItem(noteItem.getContent().substring(0, selectionEnd),
                    NoteItem.TEXT);
            NoteItem textAfter = new NoteItem(noteItem.getContent().substring(selectionEnd),
                    NoteItem.TEXT);
            NoteItem recordItem = new NoteItem(recordPath, NoteItem.SOUND);
            recordItem.setBackContent(recordPath);

            int index = note.getItems().indexOf(noteItem);
            removeItemAt(index);
            insertItem(textBefore, index);
            int position = index + 1;
            insertItem(textAfter, position);
            insertItem(recordItem, position);
        }
    }

    private void startPlayback() {
        // Resumes the shared player when one exists; callers restart the progress loop themselves.
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    private void pausePlayback() {
        // Also drops pending what-0 messages, so the progress loop stops and the bar freezes where
        // it is.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            progressHandler.removeMessages(0);
        }
    }

    /**
     * Removes the item and the child at the same index, which relies on both lists sharing
     * positions. A failure removing the view is only printed, and the item stays removed.
     */
    private void removeItemAt(int index) {
        note.getItems().remove(index);
        try {
            removeViewAt(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * type 0 deletes: it closes any popup, drops the view's tagged item and the view, deletes the
     * file at recordPath and rejoins the texts now side by side. Any other type, such as 2 from
     * dispatchTouchEvent, only hides overlayLayout when it is visible; a null overlayLayout is
     * skipped.
     */
    public void deleteMediaItem(int type, View view, String recordPath, FrameLayout overlayLayout) {
        if (type == 0) {
            DialogHelper.dismissPopup();
            NoteItem noteItem = (NoteItem) view.getTag();
            note.getItems().remove(noteItem);
            removeView(view);
            NoteUtils.deleteFile(recordPath);
            mergeTextItems();
        }
        if (overlayLayout != null && overlayLayout.getVisibility() == View.VISIBLE) {
            overlayLayout.setVisibility(GONE);
        }
    }

    /**
     * Joins two adjacent text items into one, with a separator char from the table between them.
     * syncTextContents runs first so typed text survives the views being replaced. The merged item
     * then takes the pair's index.
     */
    private void mergeTextItems() {
        syncTextContents();
        List<NoteItem> noteItems = note.getItems();
        int index = 0;
        while (index < noteItems.size() - 1) {
            NoteItem first = noteItems.get(index);
            NoteItem second = noteItems.get(index + 1);
            if (first.getType() == NoteItem.TEXT && first.getType() == second.getType()) {
                NoteItem merged = new NoteItem(first.getContent() + decodeString(0, 1, 9487) + second.getContent(), NoteItem.TEXT);
                // index + 1 goes before index so the second removal still finds the first item at
                // its original position.
                removeItemAt(index + 1);
                removeItemAt(index);
                insertItem(merged, index);
            }
            index++;
        }
        updateLastEditTextLines();
    }

    /**
     * Stretches the last child, if it is an EditText, so the note fills at least one screen. It
     * measures every other child, subtracts their heights and topOffset from the screen height,
     * and turns the rest into lines. Example: screen 1920, topOffset 112, other children 800 and
     * lineHeight 48 give 1008 / 48 + 1 = 22 lines; with no height left the minimum is one line.
     */
    private void updateLastEditTextLines() {
        if (getChildAt(getChildCount() - 1) instanceof EditText) {
            EditText lastEditText = (EditText) getChildAt(getChildCount() - 1);
            int widthSpec = MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(getContext()), MeasureSpec.AT_MOST);
            int heightSpec = MeasureSpec.makeMeasureSpec((int) -topOffset, MeasureSpec.AT_MOST);
            int height = 0;
            for (int i = 0; i < getChildCount() - 1; i++) {
                this.measureChild(getChildAt(i), widthSpec, heightSpec);
                height += getChildAt(i).getMeasuredHeight();
            }
            float remainingHeight = ScreenUtils.getScreenHeight(getContext()) - topOffset - height;
            if (remainingHeight > 0) {
                int lines = (int) (remainingHeight / lineHeight + 1);
                lastEditText.setMinLines(lines);
            } else {
                lastEditText.setMinLines(1);
            }
        }
    }

    /**
     * Adds the item to the list and its view at the same index, then applies the layout rules: an
     * empty text follows an image or record that another medium follows, texts next to a new
     * record are joined, only the last editor is stretched, and a text item ends the note.
     */
    private void insertItem(NoteItem noteItem, int index) {
        note.getItems().add(index, noteItem);
        if (noteItem.getType() == NoteItem.TEXT) {
            addTextView(noteItem, index);
        } else if (noteItem.getType() == NoteItem.IMAGE) {
            addImageView(noteItem, index);
            insertTextAfterImage();
        } else if (noteItem.getType() == NoteItem.SOUND) {
            // When the record file is missing or empty, addMediaView removes the item it was given
            // and adds no view, so items and children stay aligned.
            addMediaView(noteItem, index);
            insertTextAfterRecord();
            mergeTextItems();
        }
        resetTextMinLines();
        ensureTrailingEditText();
    }

    /**
     * Counterpart of insertTextAfterImage: the first record followed by another record or an image
     * gets an empty text item after it.
     */
    private void insertTextAfterRecord() {
        List<NoteItem> noteItems = note.getItems();
        for (int i = 0; i < noteItems.size() - 1; i++) {
            NoteItem item = noteItems.get(i);
            NoteItem nextItem = noteItems.get(i + 1);
            if (item.getType() == NoteItem.SOUND && (item.getType() == nextItem.getType() || nextItem.getType() == NoteItem.IMAGE)) {
                NoteItem empty = new NoteItem("", NoteItem.TEXT);
                insertItem(empty, i + 1);
                break;
            }
        }
    }

    /**
     * Builds the player view for a record item. content is split on a two-char delimiter into
     * path, time and max time, and only these three fields are read. A missing or empty file gets
     * no view; its item is removed from the list and the file deleted.
     */
    private void addMediaView(NoteItem noteItem, int index) {
        String tag = decodeString(1, 30, 4444);
        String content = noteItem.getContent();
        String[] segments = content.split(decodeString(30, 32, 3899));
        String recordPath = segments[0];
        File audioFile = new File(recordPath);
        if (audioFile.exists() && audioFile.length() != 0) {
            // Only reads the duration; playback makes its own player in startPlayer.
            MediaPlayer probe = new MediaPlayer();
            try {
                probe.setDataSource(recordPath);
                probe.prepare();
            } catch (Exception e) {
                // A file that fails to prepare still gets a view; probe becomes null, so the
                // stored max time is shown instead.
                Log.e(tag, decodeString(32, 49, 2731), e);
                probe.release();
                probe = null;
            }
            final RelativeLayout playView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_media_player_new, this, false);
            String timeStr = segments[1];
            String maxTimeStr = segments[2];
            LogUtils.logInfo(tag, decodeString(49, 57, 8855) + content);
            LogUtils.logInfo(tag, decodeString(57, 66, 6194) + recordPath + decodeString(66, 75, 3677) + timeStr + decodeString(75, 84, 9807) + maxTimeStr);

            // The player is two lines tall, three when NoteUtils.isAvailable(), minus
            // bottomExtraSpace. With lineHeight 48 that is 96 or 144. The width fills the
            // parent, and zero margins keep the block on the line grid.
            int defaultHeight = lineHeight * 2;
            int height = NoteUtils.isAvailable() ? defaultHeight + lineHeight : defaultHeight;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) playView.getLayoutParams();
            params.height = height - bottomExtraSpace;
            params.width = LayoutParams.MATCH_PARENT;
            params.topMargin = 0;
            params.bottomMargin = 0;
            playView.setLayoutParams(params);
            playView.setTag(noteItem);

            final ImageButton playButton = (ImageButton) playView.findViewById(R.id.play_pause);
            final SeekBar seekBar = (SeekBar) playView.findViewById(R.id.seekbar_progress);
            final TextView timeView = (TextView) playView.findViewById(R.id.tv_time);
            final AppCompatImageView deleteButton = (AppCompatImageView) playView.findViewById(R.id.iv_delete_record);
            final RelativeLayout buttonContainer = (RelativeLayout) playView.findViewById(R.id.container);
            // Overwrites the layout-wide field, so it always holds the cover of the last player
            // built.
            overlayLayout = (FrameLayout) playView.findViewById(R.id.media_face);

            // The maximum is the duration in milliseconds, the unit of the progress loop and of
            // seeking.
            if (probe != null) {
                timeView.setText(NoteTextUtils.formatDuration(probe.getDuration()));
                seekBar.setMax(probe.getDuration());
                probe.release();
            } else {
                // Without a probe, the stored max time is shown as it is, and its parsed value
                // times 1000 becomes the bar's maximum in milliseconds.
                timeView.setText(maxTimeStr);
                seekBar.setMax(NoteTextUtils.parseDuration(maxTimeStr) * 1000);
            }

            // The bar starts disabled. Any progress change, including the loop's own, enables it,
            // and stopPlayer or a newer startPlayer disables it again.
            seekBar.setEnabled(false);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // 异或编码的字符串表
                private final short[] encodedChars = {12118, 12116, 12105, 12097, 12116, 12099, 12117, 12117, 14655, 14618, 14621,
                        14614, 14624, 14614, 14595, 14610, 14593, 14610, 14599, 14620, 14593, 14653, 14620, 14599,
                        14614, 14655, 14618, 14621, 14614, 14610, 14593, 14655, 14610, 14602, 14620, 14598, 14599};

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    seekBar.setEnabled(true);
                    // The time view counts down. Example: max 90000 and progress 30000 show the
                    // formatted 60000.
                    int remainingTime = seekBar.getMax() - progress;
                    String logMessage = decodeString(0, 8, 12070) + String.valueOf(remainingTime);
                    LogUtils.logInfo(decodeString(8, 37, 14707), logMessage);
                    timeView.setText(NoteTextUtils.formatDuration(remainingTime));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Grabbing the thumb pauses the shared player and its progress loop.
                    pausePlayback();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                    }
                    // Releasing the thumb seeks to its position in milliseconds, resumes playback,
                    // marks the button and flag as playing, and restarts the loop for this view.
                    mediaPlayer.seekTo(seekBar.getProgress());
                    mediaPlayer.start();
                    playButton.setSelected(true);
                    playing = true;
                    Message message = Message.obtain();
                    message.obj = playView;
                    message.what = 0;
                    progressHandler.sendMessage(message);
                }

                private String decodeString(int start, int end, int key) {
                    char[] result = new char[end - start];
                    for (int i = 0; i < end - start; i++) {
                        result[i] = (char) (encodedChars[start + i] ^ key);
                    }
                    return new String(result);
                }
            });

            deleteButton.setOnClickListener(new DeleteRecordClickListener(this, recordPath, playView));

            // A long press on the button container disables every editor and starts a drag with
            // the container as the local state that the drop handler reads back.
            buttonContainer.setOnLongClickListener(new OnLongClickListener() {
                // 异或编码的字符串表
                private final short[] encodedChars = {-4603, -4600, -4597, -4596, -4603};

                @Override
                public boolean onLongClick(View v) {
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        if (child instanceof EditText) {
                            EditText editText = (EditText) child;
                            editText.setEnabled(false);
                        }
                    }
                    ClipData data = ClipData.newPlainText(decodeString(0, 5, -4503), "");
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                    v.startDragAndDrop(data, shadowBuilder, v, 0);
                    return true;
                }

                private String decodeString(int start, int end, int key) {
                    char[] result = new char[end - start];
                    for (int i = 0; i < end - start; i++) {
                        result[i] = (char) (encodedChars[start + i] ^ key);
                    }
                    return new String(result);
                }
            });

            // A tap on the cover starts this record from the start: the cover is hidden, and
            // startPlayer stops whatever was playing before.
            overlayLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogHelper.dismissPopup();
                    updatePlayIcon(playView, 1);
                    startPlayer(recordPath, playView);
                    playButton.setSelected(true);
                }
            });

            playButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared player belongs to another record, or to none: this record starts
                    // its own, as a tap on its cover does.
                    if (!recordPath.equals(playingPath)) {
                        updatePlayIcon(playView, 1);
                        startPlayer(recordPath, playView);
                        playButton.setSelected(true);
                        return;
                    }
                    // Same record: the shared flag picks pause or resume, and then the button and
                    // the flag flip to match. Example: playing true pauses, unselects the button
                    // and leaves playing false.
                    togglePlayPause(playing, recordPath, playView);
                    playButton.setSelected(!playing);
                    playing = !playing;
                }
            });

            if (index != -1) {
                addView(playView, index);
            } else {
                addView(playView);
            }
        } else {
            note.getItems().remove(noteItem);
            NoteUtils.deleteFile(recordPath);
        }
    }

    /**
     * Plays recordPath on a new shared player tied to playview. An existing player is stopped
     * first, which restores the view mapped to it. Preparation is asynchronous; onPrepared sets
     * the bar maximum, starts playback and begins the progress loop. Completion clears the path
     * and stops the player.
     */
    protected void startPlayer(final String recordPath, final View playview) {
        playingPath = recordPath;
        SeekBar seekBar = (SeekBar) playview.findViewById(R.id.seekbar_progress);
        ImageButton imageButton = (ImageButton) playview.findViewById(R.id.play_finish);
        // Only one bar stays live: the previous record's bar is disabled before this one becomes
        // current.
        if (currentSeekBar != null) {
            currentSeekBar.setEnabled(false);
        }
        currentSeekBar = seekBar;
        if (mediaPlayer != null) {
            seekBar.setProgress(0);
            stopPlayer(seekBar, imageButton);
        }
        if (playerViewMap == null) {
            playerViewMap = new HashMap<MediaPlayer, View>();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(recordPath);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    seekBar.setMax(mediaPlayer.getDuration());
                    playing = true;
                    mediaPlayer.start();
                    Message message = Message.obtain();
                    message.obj = playview;
                    message.what = 0;
                    progressHandler.sendMessage(message);
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playingPath = null;
		       
		        seekBar.setProgress(0);

                    stopPlayer(seekBar, imageButton);
                }
            });

            // Stored so stopPlayer can find this view and show its cover and play icon again.
            playerViewMap.put(mediaPlayer, playview);

        } catch (IOException e) {
            // If the data source cannot be set, the new player is released and no record counts as
            // playing.
            LogUtils.logWarning(decodeString(84, 113, 863), decodeString(113, 129, 6645));
            mediaPlayer.release();
            mediaPlayer = null;
            playingPath = null;
        }
    }

    /**
     * Stops and releases the shared player and ends the progress loop. The view mapped to that
     * player gets its cover back and its play button unselected, and the map is emptied. The
     * shared flag ends false.
     */
    protected void stopPlayer(SeekBar seekBar, ImageButton imageButton) {
	    
        LogUtils.logInfo(decodeString(129, 158, 532), decodeString(158, 162, 7519));
        seekBar.setEnabled(false);

        if (playerViewMap != null && !playerViewMap.isEmpty()) {
            updatePlayIcon(playerViewMap.get(mediaPlayer), 0);
            playerViewMap.clear();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playing = false;
        progressHandler.removeMessages(0);
        playPosition = 0;
        playProgress = 0;

    }

    /**
     * type 1 hides the cover so the controls show. type 0 unselects the play button and shows the
     * cover again. Other values do nothing.
     */
    protected void updatePlayIcon(View playView, int type) {
        if (type == 1) {
            View overlayView = playView.findViewById(R.id.media_face);
            overlayView.setVisibility(View.INVISIBLE);
        } else if (type == 0) {
            ImageButton playButton = (ImageButton) playView.findViewById(R.id.play_pause);
            playButton.setSelected(false);
            View cover = playView.findViewById(R.id.media_face);
            cover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * isPlaying false resumes the shared player and restarts the progress loop for playView; true
     * pauses it.
     */
    protected void togglePlayPause(boolean isPlaying, String recordPath,
                                   View playView) {
        if (!isPlaying) {
            startPlayback();
            Message message = Message.obtain();
            message.obj = playView;
            message.what = 0;
            progressHandler.sendMessage(message);
        } else {
            pausePlayback();
        }
    }

    /**
     * Pauses the shared player, keeping it and its position, and unselects every child's play
     * button. The shared playing flag and playingPath are left as they are.
     */
    public void stopAllPlayback() {
        pausePlayback();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View playbackView = getChildAt(i);
            if (playbackView.findViewById(R.id.play_pause) != null) {
                ImageButton playButton = (ImageButton) playbackView.findViewById(R.id.play_pause);
                playButton.setSelected(false);
            }
        }

    }

    /**
     * 添加文字
     *
     * @param noteItem
     * @param index
     */
    private void addTextView(NoteItem noteItem, int index) {
        // With a keyword set, matches are highlighted through NoteTextUtils; the item's content
        // itself is not changed. index -1 appends.
        EditText editText = (EditText) LayoutInflater.from(getContext()).inflate(R.layout.item_note_edittext, this, false);
        if (!TextUtils.isEmpty(keyWord)) {
            editText.setText(NoteTextUtils.highlightMatches(getContext(), noteItem.getContent(), keyWord));
        } else {
            editText.setText(noteItem.getContent());
        }
        editText.setTag(noteItem);
        addView(editText, index);
        lastEditText = editText;
    }

    public void setNote(Note note) {
        // A locked note shows only the lock layout, and this.note is not replaced. The see-note
        // button is wired only when setOnSeeNoteClickListener was called before this.
        if (note.getIsLock() == 1) {
            this.removeAllViews();
            ConstraintLayout layout = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_locking, this, false);
            if (seeNoteClickListener != null) {
                layout.findViewById(R.id.tv_see_note).setOnClickListener(seeNoteClickListener);
            }
            this.addView(layout);
            return;
        }
        this.removeAllViews();
        this.note = note;
        List<NoteItem> noteItems = note.getItems();

        // Rebuilds the children in item order. Types other than 0, 1 and 2 add no view. The walk
        // goes over a copy, because addMediaView drops a missing record's item from the list.
        for (NoteItem item : new ArrayList<>(noteItems)) {
            switch (item.getType()) {
                case NoteItem.TEXT:
                    addTextView(item, -1);
                    break;
                case NoteItem.IMAGE:
                    addImageView(item, -1);
                    break;
                case NoteItem.SOUND:
                    addMediaView(item, -1);
                    break;
                default:
                    break;
            }
        }

        //最后一个确保是文本布局
        ensureTrailingEditText();
    }

    public void setOnSeeNoteClickListener(OnClickListener seeNoteClickListener) {
        this.seeNoteClickListener = seeNoteClickListener;
    }

    /**
     * Paints before super.onDraw so children draw over the ruling. Horizontal lines start at the
     * integer half of lineHeight when NoteUtils.isAvailable(), otherwise at a full line, and
     * repeat every lineHeight. Example: height 960 and lineHeight 48 give lineCount 20 and 21
     * lines, from 48 to 1008.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        //增加 canvas 底色已经线条
        canvas.drawColor(backgroundColor);
        linePaint.setColor(verticalLineColor);
        canvas.drawLine(firstLineX, 0, firstLineX, getHeight(), linePaint);
        canvas.drawLine(secondLineX, 0, secondLineX, getHeight(), linePaint);
        linePaint.setColor(horizontalLineColor);
        lineCount = Math.max(getHeight() / lineHeight, lineCount);
        float startY = NoteUtils.isAvailable() ? lineHeight / 2 : lineHeight;
        for (int index = 0; index <= lineCount; index++) {
            canvas.drawLine(0, startY, getWidth(), startY, linePaint);
            startY += this.lineHeight;
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is logged and reported as not handled, so it passes on; other keys go to
        // LinearLayout.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.v(decodeString(162, 165, -5179), decodeString(165, 170, -10540));
            return false;
        } else {
            return (super.onKeyDown(keyCode, event));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first. On each touch-down, the last-built player's cover is
        // hidden if visible, through deleteMediaItem's non-delete branch, and an image holder in
        // delete mode leaves it.
        boolean ret = super.dispatchTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.deleteMediaItem(2, null, null, overlayLayout);
        }
        if (pendingDeleteLayout != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            pendingDeleteLayout.setDeleteMode(false);
        }
        return ret;
    }

    // 异或编码的字符串表
    private static short[] encodedChars = {9477, 4368, 4405, 4402, 4409, 4367, 4409, 4396, 4413, 4398, 4413, 4392, 4403, 4398,
            4370, 4403, 4392, 4409, 4368, 4405, 4402, 4409, 4413, 4398, 4368, 4413, 4389, 4403, 4393, 4392, 3943, 3911,
            2762, 2767, 2767, 2808, 2756, 2782, 2757, 2767, 2813, 2754, 2766, 2780, 2789, 2766, 2780, 2705, 2699, 8948,
            8952, 8953, 8931, 8946, 8953, 8931, 8877, 6228, 6235, 6238, 6231, 6242, 6227, 6214, 6234, 6152, 3671, 3643,
            3636, 3633, 3640, 3603, 3644, 3632, 3640, 9797, 9769, 9766, 9763, 9770, 9755, 9766, 9762, 9770, 787, 822,
            817, 826, 780, 826, 815, 830, 813, 830, 811, 816, 813, 785, 816, 811, 826, 787, 822, 817, 826, 830, 813,
            787, 830, 806, 816, 810, 811, 6533, 6535, 6544, 6533, 6548, 6535, 6544, 6621, 6620, 6613, 6547, 6548, 6556,
            6553, 6544, 6545, 600, 637, 634, 625, 583, 625, 612, 629, 614, 629, 608, 635, 614, 602, 635, 608, 625, 600,
            637, 634, 625, 629, 614, 600, 629, 621, 635, 609, 608, 7468, 7467, 7472, 7471, -5231, -5244, -5246, -10502,
            -10502, -10502, -10502, -10502, 7929, 7932, 7932, 7883, 7927, 7917, 7926, 7932, 7902, 7921, 7924, 7933,
            7842, 5940, 5905, 5910, 5917, 5931, 5917, 5896, 5913, 5898, 5913, 5900, 5911, 5898, 5942, 5911, 5900, 5917,
            5940, 5905, 5910, 5917, 5913, 5898, 5940, 5913, 5889, 5911, 5901, 5900};

    /**
     * Returns end - start chars, each the table entry at start + i XORed with key. This class uses
     * it for log tags and messages and for the merge separator.
     */
    private static String decodeString(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(result);
    }

    /**
     * Copies each text view's current text back into its NoteItem as a plain string, without
     * spans. Every child must carry a NoteItem tag; call it before reading the items or replacing
     * text views.
     */
    public void syncTextContents() {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            NoteItem item = (NoteItem) view.getTag();
            if (item.getType() == NoteItem.TEXT) {
                EditText editText = (EditText) view;
                item.setContent(editText.getText().toString());
            }
        }
    }

    /**
     * Fits an image to at most 80% of the screen width and snaps its height down to whole lines;
     * readSizeWithFallback fills size, using backContent when contentUri fails. Larger images
     * scale by width. Example: screen 1080 gives 864; an image 1728 by 1000 scales by 2 to 500,
     * which snaps to 480 with lineHeight 48. The layout height is then reduced by
     * bottomExtraSpace.
     */
    private void resizeImageLayout(CorverImageHolderRelativeLayout imageLayout, Uri contentUri, String backContent) {
        int width = (int) (0.8f * ScreenUtils.getScreenWidth(getContext()));
        Point size = new Point();
        BitmapUtils.readSizeWithFallback(getContext(), contentUri, Uri.parse(backContent), width, size);
        int finalWidth;
        int finalHeight;
        if (size.x < width) {
            finalWidth = size.x;
            // A smaller image keeps its width. Example: 400 by 130 with lineHeight 48 gets height
            // 96; a height under one line becomes a two-line box instead.
            finalHeight = size.y / lineHeight * lineHeight;
            if (finalHeight == 0) {
                finalHeight = lineHeight * 2;
                finalWidth = lineHeight * 2 - bottomExtraSpace * 2;
            }
        } else {
            float scale = (size.x + 0.0f) / (width + 0.0f);
            finalHeight = (int) ((size.y + 0.0f) / scale) / lineHeight * lineHeight;
            finalWidth = width;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageLayout.getLayoutParams();
        layoutParams.height = finalHeight - bottomExtraSpace;
        layoutParams.width = finalWidth;
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        imageLayout.setLayoutParams(layoutParams);
    }



    /**
     * Scroll callbacks are received and ignored.
     */
    @Override
    public void onScrolled(ScrollView view, int l, int t, int oldl, int oldt) {
    }



}
