package com.solbeno.chaofood.data;

/**
 * One city of the city list: its name and the upper-case letter (or "#") it is indexed under.
 */
public class SortModel {
	private String name;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
