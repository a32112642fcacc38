package com.evsaro.form.ui;

import java.util.List;

/**
 * One page of a list, as the list pages read it: its items, the page number,
 * the page size and the count of all items.
 */
public class Page<T> {

	private final List<T> items;
	private final int page;
	private final int max;
	private final int total;

	public Page(List<T> items, int page, int max, int total) {
		this.items = items;
		this.page = page;
		this.max = max;
		this.total = total;
	}

	public List<T> getItems() {
		return items;
	}
	public int getPage() {
		return page;
	}
	public int getMax() {
		return max;
	}
	public int getTotal() {
		return total;
	}
}
