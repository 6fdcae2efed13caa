/*
 * Part of the stand-in backend (see StandInServer): events ("activities"), their lists, comments
 * and sign-ups. A sign-up is kept as the body the app sent (seed "activitySignUps"), a comment as
 * {activityId, memberId, content, createTime} (seed "activityComments").
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Events {
	private final StandInServer server;

	Events(StandInServer server) {
		this.server = server;
		server.on("/swagger/find/activityListByPage", r -> {
			int type = r.intParam("type", -1);
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject item : StandInServer.list(server.seedList("activities"))) {
				if ((r.param("cityId").isEmpty() || r.param("cityId").equals(item.getString("cityId")))
						&& (type == -1 || type == item.getInt("statu") || type == 6 && joined(item, r.param("memberId")))) {
					found.add(item);
				}
			}
			return StandInServer.page(found, r, "pageNum");
		});
		server.on("/swagger/activity/activityDetail", this::detail);
		server.on("/swagger/activity/findCommentByPage", r -> StandInServer.page(comments(r.param("activityId")), r, "pageNo"));
		server.on("/swagger/activity/addComment", r -> {
			member(r.param("memberId"));
			event(r.param("activityId"));
			server.seedList("activityComments").put(new JSONObject().put("activityId", r.param("activityId"))
					.put("memberId", r.param("memberId")).put("content", r.param("content")).put("createTime", System.currentTimeMillis()));
			return null;
		});
		server.on("/swagger/activity/joinActivity", this::join);
		server.on("/swagger/activity/joinActivityQuit", r -> {
			JSONArray signUps = server.seedList("activitySignUps");
			for (int i = 0; i < signUps.length(); i++) {
				JSONObject signUp = signUps.getJSONObject(i);
				if (signUp.getString("activityId").equals(r.param("activityId")) && signUp.getString("memberId").equals(r.param("memberId"))) {
					signUps.remove(i);
					return signUp.getJSONArray("memberActivityApplyUserList").length();
				}
			}
			throw new StandInServer.Refusal("您未报名该活动");
		});
		server.on("/swagger/activity/activityCollectionList", r -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (String id : server.favourites.ids(r.param("memberId"), "0")) {
				found.add(event(id));
			}
			return StandInServer.page(found, r, "pageNum");
		});
	}

	/**
	 * The event with its sign-up count, the first page of its comments and the member's flags.
	 * DetailActivitysActivity reads activityYes and yesCollection negated, so they are sent that
	 * way: false means signed up, false means a favourite.
	 */
	private JSONObject detail(StandInServer.Request r) throws Exception {
		JSONObject event = event(r.param("id"));
		JSONObject comments = StandInServer.page(comments(r.param("id")), r, "pageNo");
		return new JSONObject(event.toString()).put("joinedNum", joinedNum(event)).put("activityStatu", event.getInt("statu"))
				.put("activityYes", !joined(event, r.param("memberId")))
				.put("yesCollection", !server.favourites.has(r.param("memberId"), "0", r.param("id")))
				.put("commentList", comments).put("lastPage", comments.getBoolean("lastPage"));
	}

	/** Records the sign-up while the event takes sign-ups, once a member, within its places. */
	private Object join(StandInServer.Request r) throws Exception {
		member(r.param("memberId"));
		JSONObject event = event(r.param("activityId"));
		int places = event.getInt("planNum") - joinedNum(event);
		if (event.getInt("statu") != 1) {
			throw new StandInServer.Refusal("该活动已停止报名");
		}
		if (joined(event, r.param("memberId"))) {
			throw new StandInServer.Refusal("您已报名该活动");
		}
		if (r.body.getJSONArray("memberActivityApplyUserList").length() > places) {
			throw new StandInServer.Refusal("名额不足，仅剩" + places + "个名额");
		}
		server.seedList("activitySignUps").put(r.body);
		return null;
	}

	/** The event's comments, the latest first, with each commenter's name (URL-encoded, as the detail decodes it) and picture. */
	private List<JSONObject> comments(String activityId) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject comment : StandInServer.list(server.seedList("activityComments"))) {
			if (comment.getString("activityId").equals(activityId)) {
				JSONObject member = server.accounts.byId(comment.getString("memberId"));
				found.add(0, new JSONObject(comment.toString()).put("memberName", URLEncoder.encode(member.optString("loginName"), "UTF-8"))
						.put("headPic", member.optString("headPic")));
			}
		}
		return found;
	}

	private int joinedNum(JSONObject event) throws Exception {
		int count = 0;
		for (JSONObject signUp : StandInServer.list(server.seedList("activitySignUps"))) {
			if (signUp.getString("activityId").equals(event.getString("id"))) {
				count += signUp.getJSONArray("memberActivityApplyUserList").length();
			}
		}
		return count;
	}

	private JSONObject event(String id) throws Exception {
		JSONObject event = Accounts.find(server.seedList("activities"), "id", id);
		if (event == null) {
			throw new StandInServer.Refusal("活动不存在");
		}
		return event;
	}

	private void member(String id) throws Exception {
		if (server.accounts.byId(id) == null) {
			throw new StandInServer.Refusal("请先登录");
		}
	}

	/** Whether the member signed up for the event. */
	boolean joined(JSONObject event, String memberId) throws Exception {
		for (JSONObject signUp : StandInServer.list(server.seedList("activitySignUps"))) {
			if (signUp.getString("activityId").equals(event.getString("id")) && signUp.getString("memberId").equals(memberId)) {
				return true;
			}
		}
		return false;
	}
}
