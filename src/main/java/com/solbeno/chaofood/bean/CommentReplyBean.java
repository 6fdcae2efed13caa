/*
 * Serializable holder of one reply's display strings, all of them set by the constructor. The
 * fixed serialVersionUID keeps stored instances readable while the class stays compatible.
 */
package com.solbeno.chaofood.bean;

import java.io.Serializable;

public class CommentReplyBean implements Serializable {
	public String iconUrl;
	public String who;
	public String to;
	public String time;
	public String memberID;
	public String content;
	public String OriginalMemberID;

	public CommentReplyBean(String iconUrl,String who,String to,String time,String memberID,String content,String OriginalMemberID){
		this.iconUrl = iconUrl;
		this.who = who;
		this.to = to;
		this.time = time;
		this.memberID = memberID;
		this.content = content;
		this.OriginalMemberID = OriginalMemberID;
	}

	private static final long serialVersionUID = 155553421L;
}
