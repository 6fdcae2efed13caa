/*
 * Public-field record of one message's content, isSend flag, date and URL.
 */
package com.solbeno.chaofood.data;

public class MessageData {
	public String content;
	public boolean isSend;
	public String date;
	public String url;
}
