/*
 * One element of a note's body, typed TEXT, IMAGE or SOUND by the constants 0, 1 and 2. Gson maps
 * the fields to the JSON keys "a" to "d", so renaming a Java field keeps the stored form, but
 * changing an annotation value stops older data from being read. hashCode covers backContent,
 * content and type but not the delete flag. toString joins the type and the content with one
 * decoded character.
 */
package com.zenvivel.note.bean;

import com.google.gson.annotations.SerializedName;

public class NoteItem{
	private static short[] encodedChars = {29271};
	@SerializedName("a")
	private String content;
	@SerializedName("b")
	private String backContent;
	@SerializedName("c")
	private int type;
	/**
	 * Leaves every field at its default: null strings, type 0 (TEXT) and isDelete 0. Gson can use
	 * this constructor before filling fields from JSON.
	 */
	public NoteItem(){}
	public NoteItem(String content,int type){
		this.content=content;
		this.type=type;
		isDelete=0;
	}
	@SerializedName("d")
	private int isDelete;
	public static final int TEXT=0;
	public static final int IMAGE=1;
	public static final int SOUND=2;
	public String getBackContent() {
		return backContent;
	}

	public String getContent() {
		return content;
	}

	public int getType() {
		return type;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		// Starts from 31 * 1, which matches the usual pattern that begins with result = 1.
		int result = prime * 1 + ((backContent == null) ? 0 : backContent.hashCode());
		result = prime * result + ((content == null) ? 0 : content.hashCode());
		result = prime * result
				+ type;
		return result;
	}

	public int isDelete() {
		return isDelete;
	}

	public void setBackContent(String backContent) {
		this.backContent = backContent;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public void setType(int type) {
		this.type = type;
	}
	@Override
	public String toString() {
		return type+decodeString(0, 1, 29303)+content;
	}

	private static String decodeString(int start, int end, int key) {
		char[] chars = new char[end - start];
		for (int index = 0; index < end - start; index++) {
			chars[index] = (char) (encodedChars[start + index] ^ key);
		}
		return new String(chars);
	}

}
