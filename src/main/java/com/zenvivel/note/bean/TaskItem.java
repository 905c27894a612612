/*
 * Checklist entry holding a text and a completion flag, serialized by Gson under the keys "a" and
 * "b". hashCode uses 1231 and 1237 for true and false, as Boolean.hashCode does, and toString
 * joins the flag and the text with one decoded character.
 */
package com.zenvivel.note.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 便签任务实体类
 * 
 */
public class TaskItem{
	private static short[] encodedChars = {18418};
	/**
	 * 任务内容
	 */
	@SerializedName("a")
	public String content;
	/**
	 * 任务是否完成
	 */
	@SerializedName("b")
	private boolean isSelected;
	public TaskItem(){}
	public TaskItem(String content,boolean isSelected){
		this.content=content;
		this.isSelected=isSelected;
	}
	public String getContent() {
		return content;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((content == null) ? 0 : content.hashCode());
		result = prime * result + (isSelected ? 1231 : 1237);
		return result;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	@Override
	public String toString() {
		return isSelected+decodeString(0, 1, 18386)+content;
	}

	private static String decodeString(int start, int end, int key) {
		char[] chars = new char[end - start];
		for (int index = 0; index < end - start; index++) {
			chars[index] = (char) (encodedChars[start + index] ^ key);
		}
		return new String(chars);
	}
	
}
