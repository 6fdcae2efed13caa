/*
 * Holds one attendee's sign-up details as plain strings, filled through setters and written out by
 * Gson for the request; only the mobile can be read back.
 */
package com.solbeno.chaofood.data;

/**
 * One attendee of an activity sign-up. Gson writes the fields under their own names, so the
 * names are the sign-up request's keys (matching the joinTerm keys, "WeChat" included); fields
 * never set are left out.
 */
public class MemberAttendInfo {
	private String memberName;
	private String mobile;
	/**
	 * Every field is a String, dates and sex included; no format or range is checked here.
	 */
	private String createTime;
	private String documentNumber;
	private String sex;
	private String nation;
	private String placeOrigin;
	private String birthDate;
	private String address;
	private String zipCode;
	private String email;
	/**
	 * The capitalised name is kept as is: since Gson writes field names, renaming it would change
	 * the request key.
	 */
	private String WeChat;
	private String qqNum;
	private String microBlog;
	private String facebook;
	private String remark;

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	/**
	 * The only getter, so callers can read an attendee's mobile back; every other field is
	 * write-only here.
	 */
	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setDocumentNumber(String documentNumber) {
		this.documentNumber = documentNumber;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setNation(String nation) {
		this.nation = nation;
	}

	public void setPlaceOrigin(String placeOrigin) {
		this.placeOrigin = placeOrigin;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Takes a lower-case parameter but stores it in the capitalised WeChat field.
	 */
	public void setWeChat(String weChat) {
		this.WeChat = weChat;
	}

	public void setQqNum(String qqNum) {
		this.qqNum = qqNum;
	}

	public void setMicroBlog(String microBlog) {
		this.microBlog = microBlog;
	}

	public void setFacebook(String facebook) {
		this.facebook = facebook;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
