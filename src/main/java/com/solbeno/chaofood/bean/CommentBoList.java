/*
 * Holds one reply's ids, its URL-encoded content and its pipe-separated replyTitle as read by
 * CommentAdapter. clone gives a shallow copy, which is enough because every field is a primitive
 * or an immutable String.
 */
package com.solbeno.chaofood.bean;

public class CommentBoList implements Cloneable{

	public int id;
	public int restaurantCommentId;
	public int memberId;
	public String content;
	public String replyTitle;
	public String TagName;

	@Override
	public String toString() {
		return "CommentBoList [id=" + id + ", restaurantCommentId="
				+ restaurantCommentId + ", memberId=" + memberId
				+ ", content=" + content + ", replyTitle=" + replyTitle
				+ ", TagName=" + TagName + "]";
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
