/*
 * A plain menu entry: the id is fixed at construction, while the icon and the text stay open to
 * change.
 */
package com.zenvivel.note.bean;

/**
 * 弹出菜单的一项：编号、图标和文字
 */
public class PopMenuMoreItem {
	private int id;
	/**
	 * A drawable resource id.
	 */
	public int resId;
	public String text;

	public PopMenuMoreItem(int id, int resId, String text) {
		this.id = id;
		this.resId = resId;
		this.text = text;
	}

	public int getId() {
		return id;
	}

	public void setText(String text) {
		this.text = text;
	}
}
