/*
 * A RelativeLayout that holds a cover image and a delete overlay, and takes its own size from the
 * LayoutParams last passed to setLayoutParams. After inflation it finds the image, the delete
 * holder and the delete button by id and wires them to the listeners. A long click on the image
 * turns on delete mode once and notifies the pre-delete listener. The delete button reports this
 * holder to the delete listener, and a plain click reports the image view to the image-click
 * listener. Both image gestures first dismiss any popup through DialogHelper.
 */
package com.zenvivel.note.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zenvivel.note.utils.DialogHelper;
import com.fssmyxgs.hbbqapp.R;

public class CorverImageHolderRelativeLayout extends RelativeLayout {    
	private CoverImageView imageView;
	private RelativeLayout deleteHolder;
	private Button deleteButton;
	/**
	 * Copied from the params given to setLayoutParams and reported by onMeasure as this view's
	 * size, so both stay 0 until params are set.
	 */
	private int layoutWidth;
	private int layoutHeight;
	public CoverImageView getImage() {
		return imageView;
	}

	private OnDeleteListener deleteListener;
	private OnPreDeleteListener preDeleteListener;
	/**
	 * Guards the long-click path so onPreDelete fires only on the switch into delete mode, not on
	 * repeated long presses.
	 */
	private boolean deleteMode = false;
	private OnImageClickListener imageClickListener;

	public CorverImageHolderRelativeLayout(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
	}

	public CorverImageHolderRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CorverImageHolderRelativeLayout(Context context) {
		super(context);
	}

	public interface OnDeleteListener {
		void onDelete(View view);
	}
	public interface OnPreDeleteListener {
		void onPreDelete(View view);
	}
	public interface OnImageClickListener {
		void onImageClick(View view);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// These three children must exist in the inflated XML; a missing id leaves a null field
		// and the listener setup below throws.
		imageView = (CoverImageView) findViewById(R.id.iv_item_image);
		deleteHolder = (RelativeLayout) findViewById(R.id.rl_item_delete_holder);
		deleteButton = (Button) findViewById(R.id.bt_item_delete);
		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (deleteListener != null) {
					// Passes the holder rather than the button, so the listener can tell which
					// item to remove.
					deleteListener.onDelete(CorverImageHolderRelativeLayout.this);
				}
			}
		});
		imageView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				DialogHelper.dismissPopup();
				if (!deleteMode) {
					setDeleteMode(true);
					if (preDeleteListener != null) {
						preDeleteListener.onPreDelete(CorverImageHolderRelativeLayout.this);
					}
				}
				// Returning true consumes the long press, so the click listener below does not
				// also fire for the same gesture.
				return true;
			}
		});
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogHelper.dismissPopup();
				if (imageClickListener != null) {
					// Unlike the two delete callbacks, this one passes the image view itself, not
					// the holder.
					imageClickListener.onImageClick(v);
				}
			}
		});
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The child measurement from super still runs, but the holder's own size is replaced with
		// the stored layout-param width and height.
		setMeasuredDimension(layoutWidth, layoutHeight);
	}

	public void setBitmapImage(Bitmap bitmap) {
		// Clearing the padding lets the bitmap fill the whole view area.
		imageView.setPadding(0, 0, 0, 0);
		imageView.setImageBitmap(bitmap);
	}

	public void setDeleteMode(boolean deleteMode) {
		this.deleteMode = deleteMode;
		imageView.setDeleteMode(deleteMode);
		if (deleteMode) {
			deleteHolder.setVisibility(View.VISIBLE);
			// Raising the overlay above the image in the z-order lets the delete button receive
			// touches; the else branch restores the image on top.
			deleteHolder.bringToFront();
		} else {
			// INVISIBLE rather than GONE keeps the holder's space in the layout.
			deleteHolder.setVisibility(View.INVISIBLE);
			imageView.bringToFront();
		}
	}

	public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
		this.layoutHeight = params.height;
		this.layoutWidth = params.width;
		// The size is stored before super.setLayoutParams, which requests a new layout, so the
		// next onMeasure uses it; a null params throws on the first read.
		super.setLayoutParams(params);
	}

	private boolean loading = true;

	public void setLoading(boolean loading) {
		this.loading = loading;
			// Shows a placeholder colour behind the image while loading and clears it to
			// transparent afterwards.
			imageView.setBackgroundColor(loading ? getResources().getColor(R.color.c_loading_image) : Color.TRANSPARENT);
	}

	public void setOnDeleteListener(OnDeleteListener listener) {
		deleteListener = listener;
	}

	public void setOnImageClickListener(OnImageClickListener listener) {
		imageClickListener = listener;
	}

	public void setOnPreDeleteListener(OnPreDeleteListener listener) {
		preDeleteListener = listener;
	}

	private boolean visibleByUser = false;

	public void setVisibleByUser(boolean visibleByUser) {
		this.visibleByUser = visibleByUser;
	}

}
