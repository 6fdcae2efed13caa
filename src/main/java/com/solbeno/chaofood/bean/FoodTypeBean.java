/*
 * Pairs a food type's name with its numeric id, and toString prints both.
 */
package com.solbeno.chaofood.bean;

public class FoodTypeBean {
	public String name;
	public int id;
	@Override
	public String toString() {
		return "FoodTypeBean [name=" + name + ", id=" + id + "]";
	}

	
}
