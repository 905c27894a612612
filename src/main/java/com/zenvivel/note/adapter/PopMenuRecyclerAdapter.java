/*
 * Lists pop-up menu entries, each one drawn from a PopMenuMoreItem as an icon resource and a text,
 * and forwards taps to an optional listener with the position, the view and the item. The adapter
 * keeps the caller's list reference instead of a copy, so later changes to that list show once the
 * caller notifies the adapter. A null list gives zero rows.
 */
package com.zenvivel.note.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvivel.note.bean.PopMenuMoreItem;
import com.fssmyxgs.hbbqapp.R;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class PopMenuRecyclerAdapter extends RecyclerView.Adapter<PopMenuRecyclerAdapter.PopMenuViewHolder> {
    private OnPopMenuItemClickListener listener;
    private final Context context;
    private final LayoutInflater inflater;
    private ArrayList<PopMenuMoreItem> menuItems;

    public PopMenuRecyclerAdapter(Context context, ArrayList<PopMenuMoreItem> menuItems) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.menuItems = menuItems;
    }

    @Override
    public void onBindViewHolder(PopMenuViewHolder holder, int position) {
        // resId is passed straight to setImageResource, so it must be a drawable resource id.
        holder.iconView.setImageResource(menuItems.get(holder.getAdapterPosition()).resId);
        holder.textView.setText(menuItems.get(holder.getAdapterPosition()).text);
        // The listener field is read when the tap happens, so taps are ignored while no listener
        // is set and a later setter call takes effect without rebinding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition(), v, menuItems.get(holder.getAdapterPosition()));
                }
            }
        });
    }

    @NotNull
    @Override
    public PopMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PopMenuViewHolder(inflater.inflate(R.layout.item_popmenu_more, parent, false));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        if (menuItems != null) {
            return menuItems.size();
        } else {
            return 0;
        }
    }

    class PopMenuViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView textView;

        PopMenuViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.menu_icon);
            textView = itemView.findViewById(R.id.menu_text);
        }
    }

    public void setOnPopMenuItemClickListener(OnPopMenuItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnPopMenuItemClickListener {
        void onItemClick(int position, View v, PopMenuMoreItem item);
    }
}
