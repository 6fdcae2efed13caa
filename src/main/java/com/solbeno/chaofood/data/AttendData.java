package com.solbeno.chaofood.data;

import java.util.List;

/**
 * 活动报名的请求体. Gson writes the fields under their own names: num, activityId, memberId and
 * memberActivityApplyUserList.
 */
public class AttendData {
	private int num;
	private long activityId;
	private long memberId;
	private List<MemberAttendInfo> memberActivityApplyUserList;

	public void setNum(int num) {
		this.num = num;
	}

	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}

	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	public void setMemberActivityApplyUserList(List<MemberAttendInfo> memberActivityApplyUserList) {
		this.memberActivityApplyUserList = memberActivityApplyUserList;
	}
}
