package com.zenvivel.note.bean;

import java.util.List;

/**
 * 待办清单实体类
 */
public class Task extends Info {
	private List<TaskItem> items;

	/**
	 * 546 is the type code stored in Info for every task.
	 */
	public Task() {
		super(546);
	}

	public List<TaskItem> getItems() {
		return items;
	}

	public void setItems(List<TaskItem> items) {
		this.items = items;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((items == null) ? 0 : items.hashCode());
		return result;
	}
}
