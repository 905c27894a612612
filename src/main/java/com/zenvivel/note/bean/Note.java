/*
 * Note bean: an Info created with type code 273 that carries a list of NoteItem entries.
 * getImageAndRecordUris walks the items and turns image contents into Uris directly. For sound
 * items it joins a decoded prefix with the part of the content before a decoded separator.
 * hasImage and hasSound stop at the first matching item. hashCode adds the list's hash to the Info
 * hash, and toString appends the list, so setItems must run before any of these methods.
 */
package com.zenvivel.note.bean;

import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 便签信息实体类
 * 
 */
public class Note extends Info {
	private static short[] encodedChars = {-32742, -32710, -30916, -30935, -30929, -23073, -23088, -23083, -23076, -23165, -23146,
			-23146};
	private List<NoteItem> items;

	public Note() {
		super(273);
	}

	/**
	 * 获得便签中的图片与录音uri
	 */
	private ArrayList<Uri> getImageAndRecordUris() {
		// Tag used for the Log.v lines below.
		String tag = decodeString(2, 5, -30872);
		ArrayList<Uri> uris = new ArrayList<Uri>();
		// A null items list throws NullPointerException here, and an empty one returns an empty
		// list.
		for (NoteItem info : items) {
			if (info.getType() == NoteItem.IMAGE) {
				uris.add(Uri.parse(info.getContent()));
				Log.v(tag, info.getContent());
			} else if (info.getType() == NoteItem.SOUND) {
				try {
					// Element 0 of the split is the content before the first separator. If the
					// content is null, or nothing remains before the first separator, the catch
					// prints the stack trace and this item adds no Uri while the loop goes on.
					uris.add(Uri.parse(decodeString(5, 12, -23111) + info.getContent().split(decodeString(0, 2, -32698))[0]));
					Log.v(tag, info.getContent().split(decodeString(0, 2, -32698))[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return uris;
	}

	/**
	 * 是否包含图片
	 */
	private boolean hasImage() {
		// Returns false for an empty list, otherwise true as soon as one IMAGE item is seen.
		boolean has = false;
		for (NoteItem info : items) {
			if (info.getType() == NoteItem.IMAGE) {
				has = true;
				break;
			}
		}
		return has;
	}

	/**
	 * 是否包含音频
	 */
	private boolean hasSound() {
		boolean has = false;
		for (NoteItem info : items) {
			if (info.getType() == NoteItem.SOUND) {
				has = true;
				break;
			}
		}
		return has;
	}

	public List<NoteItem> getItems() {
		return items;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// The list hash depends on each NoteItem's hashCode, so editing an item's content or type
		// changes the Note's hash.
		result = prime * result + ((items == null) ? 0 : items.hashCode());
		return result;
	}

	public void setItems(List<NoteItem> items) {
		this.items = items;
	}

	@Override
	public String toString() {
		return super.toString() + items.toString();
	}

	private static String decodeString(int start, int end, int key) {
		char[] chars = new char[end - start];
		for (int index = 0; index < end - start; index++) {
			chars[index] = (char) (encodedChars[start + index] ^ key);
		}
		return new String(chars);
	}

}
