package com.solbeno.chaofood.data;

/**
 * Plain data holder for a remaining time as two-digit day and hour strings, such as "05".
 */
public class RemainTime {
	public String day;
	public String hour;

	public void setDay(String day) {
		this.day = day;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}
}
