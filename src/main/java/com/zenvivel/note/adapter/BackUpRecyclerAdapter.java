/*
 * Shows an array of backup files in a RecyclerView, one row per file with its name and its
 * last-modified time formatted by one shared SimpleDateFormat. Taps go to a single listener set
 * through setOnRecyclerClickListener, which receives the row position, the tapped view and the
 * File. A null array gives an empty list, not an error.
 */
package com.zenvivel.note.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fssmyxgs.hbbqapp.R;

import java.io.File;
import java.text.SimpleDateFormat;

import org.jetbrains.annotations.NotNull;

public class BackUpRecyclerAdapter extends RecyclerView.Adapter<BackUpRecyclerAdapter.BackUpViewHolder> {
    private OnBackUpItemClickListener listener;
    private final Context context;
    private final LayoutInflater inflater;
    private File[] files;
    /**
     * The pattern comes from decodeString over the first sixteen entries of encodedChars, and this
     * one formatter is reused for every row.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat(decodeString(0, 16, 6867));

    public BackUpRecyclerAdapter(Context context, File[] files) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.files = files;
    }

    @Override
    public void onBindViewHolder(BackUpViewHolder holder, int position) {
        holder.nameView.setText(files[holder.getAdapterPosition()].getName());
        holder.timeView.setText(dateFormat.format(files[holder.getAdapterPosition()].lastModified()));
        // The click handler is replaced on every bind. It reads the listener and the position only
        // when the tap happens, so a listener set after binding still gets clicks, and the tap
        // reports the row the holder shows at that moment.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition(), v, files[holder.getAdapterPosition()]);
                }
            }
        });
    }

    @NotNull
    @Override
    public BackUpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BackUpViewHolder(inflater.inflate(R.layout.item_backup_list_layout, parent, false));
    }

    @Override
    public int getItemCount() {
        // A null array reports zero rows, so the adapter can be created before any backups are
        // listed.
        if (files != null) {
            return files.length;
        } else {
            return 0;
        }
    }

    class BackUpViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView nameView;

        BackUpViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.tv_backup_item_time);
            nameView = itemView.findViewById(R.id.tv_backup_item_name);
        }
    }

    public void setOnRecyclerClickListener(OnBackUpItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnBackUpItemClickListener {
        void onItemClick(int position, View v, File file);
    }

    private static short[] encodedChars = { 6826, 6826, 6826, 6826, 6908, 6814, 6814, 6908, 6839, 6839, 6899, 6811, 6811, 6889, 6846, 6846, };
    /**
     * Each output char is the stored short XORed with key, for indices from start up to but not
     * including end, so end must not exceed the table length.
     */
    private static String decodeString(int start, int end, int key) {
         char[] chars = new char[end - start];
         for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedChars[start + index] ^ key);
         }
         return new String(chars);
    }
}
