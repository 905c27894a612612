/*
 * Abstract base for the note beans. It holds an id, a creation time stamped from the system clock
 * in the constructor, an update time, a type code, int flags for delete, top and lock status, and
 * a select boolean. Subclasses pass their type code to the constructor and may overwrite the time
 * through setTime. hashCode combines only id, creation time and type, so changing a flag or the
 * update time leaves the hash unchanged. toString places field values between text pieces that
 * decodeString rebuilds from the encodedChars table.
 */
package com.zenvivel.note.bean;

/**
 * 父类
 * 
 */
public abstract class Info {
	/**
	 * Only decodeString reads this table, and toString decodes each slice with its own key.
	 */
	private static short[] encodedChars = {17373, 17402, 17394, 17403, 17391, 17376, 17389, 17380, 17393, 17321, 29559, 29563,
			29490, 29503, 29542, 29564, 30263, 30267, 30319, 30322, 30326, 30334, 30246, 17187, 17199, 17254, 17276,
			17259, 17258, 17251, 17258, 17275, 17258, 17202, 24461, 24449, 24530, 24516, 24525, 24516, 24514, 24533,
			24476, 21939, 21951, 22006, 21996, 21963, 22000, 21999, 21922, 19587, 19599, 19654, 19676, 19683, 19648,
			19660, 19652, 19602, 20379, 20375, 20418, 20423, 20435, 20438, 20419, 20434, 20456, 20419, 20446, 20442,
			20434, 20362};
	private String id;
	/**
	 * 创建时间
	 */
	private long time;
	/**
	 * 更新时间
	 */
	private long update_time;
	private int type; 
	/**
	 * The flags are plain ints starting at 0, and the setters store any value without restricting
	 * it to 0 or 1.
	 */
	private int isdelete = 0; 
	private int isTop=0;
	private int isLock=0;
	public int getIsTop() {
		return isTop;
	}

	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}

	private boolean select;
	
	/**
	 * The creation time is taken once here from System.currentTimeMillis(), and only setTime can
	 * replace it later.
	 */
	public Info(int type) {
		super();
		setType(type);
		setTime(System.currentTimeMillis());
	}
	
	public String getId() {
		return id;
	}
	public int getIsDelete() {
		return isdelete;
	}
	public int getIsLock() {
		return isLock;
	}

	public long getTime() {
		return time;
	}
	public int getType() {
		return type;
	}
	
	public long getUpdate_time() {
		return update_time;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		// XORing the high and low 32 bits folds the 64-bit time into an int, the same way
		// Long.hashCode does.
		result = prime * result + (int) (time ^ (time >>> 32));
		result = prime * result + type;
		return result;
	}
	
	public boolean isSelect() {
		return select;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setIsDelete(int isdelete) {
		this.isdelete = isdelete;
	}
	public void setIsLock(int isLock) {
		this.isLock = isLock;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public void setType(int type) {
		this.type = type;
	}

	public void setUpdate_time(long update_time) {
		this.update_time = update_time;
	}

	@Override
	public String toString() {
		// The literal pieces between the field values are rebuilt from the encodedChars table on
		// every call.
		return decodeString(0, 10, 17300) + type + decodeString(10, 16, 29531) + id + "'"
				+ decodeString(16, 23, 30235) + time + decodeString(23, 34, 17167) + isdelete
				+ decodeString(34, 43, 24481) + select + decodeString(43, 51, 21919) + isTop
				+ decodeString(51, 60, 19631) + isLock + decodeString(60, 74, 20407)
				+ update_time + "}";
	}

	/**
	 * Builds end - start chars, each one the entry encodedChars[start + index] XOR key. For
	 * example, (0, 10, k) reads entries 0 to 9.
	 */
	private static String decodeString(int start, int end, int key) {
		char[] chars = new char[end - start];
		for (int index = 0; index < end - start; index++) {
			chars[index] = (char) (encodedChars[start + index] ^ key);
		}
		return new String(chars);
	}

}
