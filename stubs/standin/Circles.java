/*
 * Part of the stand-in backend (see StandInServer): circle types, circles with their members, the
 * posts in them, the verification requests, and the region tree.
 * circle/addCircle takes both kinds of body the app sends: one with a "name" creates a circle (the
 * create screen sends name and typeId), one without is a post (text, photos, and the circle it is
 * posted in, if any). Posts count in their circle's topicNum, and today's in its todayNum.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Serves circles, posts and regions from the server's seed lists; newCircle and newPost extend
 * those lists in place and share one id counter starting at 100. Lists come out newest first by
 * reversing the seed order. Member and post counts are worked out on each request by scanning the
 * lists, and todayNum counts only posts whose createTime is at or after local midnight. A circle
 * made here lists only its creator as a member, and verification requests are only kept in audits.
 */
public class Circles {
	private final StandInServer server;
	/** The verification requests received (circle/CircleAuditAdd), as sent. */
	public final List<JSONObject> audits = new ArrayList<JSONObject>();
	private int nextId = 100;

	Circles(StandInServer server) {
		this.server = server;
		server.on("/swagger/circle/circleTypeList", r -> server.seedList("circleTypes"));
		server.on("/swagger/circle/circleListPage", r -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject circle : newestFirst()) {
				if (r.param("typeId").isEmpty() || r.param("typeId").equals(circle.getString("typeId"))) {
					found.add(new JSONObject().put("id", circle.getString("id")).put("name", circle.getString("name"))
							.put("description", circle.optString("description")).put("img", circle.optString("picUrl"))
							.put("memberNum", members(circle).length()).put("todayNum", posts(circle, today())));
				}
			}
			return StandInServer.page(found, r, "pageNum");
		});
		server.on("/swagger/circle/UserCircleList", r -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject circle : newestFirst()) {
				if (isMember(circle, r.param("userId"))) {
					found.add(new JSONObject().put("id", circle.getString("id")).put("name", circle.getString("name"))
							.put("description", circle.optString("description")).put("picUrl", circle.optString("picUrl"))
							.put("circleYes", isMember(circle, r.param("memberId")) ? 1 : 0)
							.put("topicNum", posts(circle, 0)).put("memberNum", members(circle).length()));
				}
			}
			return StandInServer.page(found, r, "pageNum");
		});
		server.on("/swagger/circle/circleConcrete", r -> {
			JSONObject circle = Accounts.find(server.seedList("circles"), "id", r.param("id"));
			if (circle == null) {
				throw new StandInServer.Refusal("圈子不存在");
			}
			JSONObject owner = server.accounts.byId(circle.getString("createrId"));
			return new JSONObject().put("name", circle.getString("name")).put("memberNum", members(circle).length())
					.put("topicNum", posts(circle, 0)).put("createrId", circle.getString("createrId"))
					.put("headPic", owner == null ? "" : owner.optString("headPic"))
					.put("circleMember", owner == null ? "" : owner.optString("loginName"));
		});
		server.on("/swagger/circle/addCircle", r -> {
			if (server.accounts.byId(r.param("createrId")) == null) {
				throw new StandInServer.Refusal("请先登录");
			}
			return r.body.has("name") ? newCircle(r) : newPost(r);
		});
		server.on("/swagger/circle/CircleAuditAdd", r -> {
			audits.add(r.body);
			return null;
		});
		server.on("/swagger/system/findRegionByParentId", r -> {
			JSONArray regions = new JSONArray();
			for (JSONObject region : StandInServer.list(server.seedList("regions"))) {
				if (region.getInt("parentId") == r.intParam("parentId", 0)) {
					regions.put(new JSONObject().put("id", region.getInt("id")).put("name", region.getString("name")));
				}
			}
			return regions;
		});
	}

	private String newCircle(StandInServer.Request r) throws Exception {
		if (r.param("name").isEmpty()) {
			throw new StandInServer.Refusal("请输入圈子标题");
		}
		JSONObject type = Accounts.find(server.seedList("circleTypes"), "id", r.param("typeId"));
		if (type == null || "-1".equals(r.param("typeId"))) {
			throw new StandInServer.Refusal("请选择圈子类别");
		}
		JSONObject circle = new JSONObject(r.body.toString()).put("id", String.valueOf(nextId++))
				.put("members", new JSONArray().put(r.param("createrId")));
		server.seedList("circles").put(circle);
		return circle.getString("id");
	}

	private String newPost(StandInServer.Request r) throws Exception {
		if (r.param("description").isEmpty()) {
			throw new StandInServer.Refusal("请输入话题内容");
		}
		if (!r.param("circleId").isEmpty() && Accounts.find(server.seedList("circles"), "id", r.param("circleId")) == null) {
			throw new StandInServer.Refusal("圈子不存在");
		}
		JSONObject post = new JSONObject(r.body.toString()).put("id", String.valueOf(nextId++))
				.put("circleId", r.param("circleId")).put("createTime", System.currentTimeMillis());
		server.seedList("circlePosts").put(post);
		return post.getString("id");
	}

	private List<JSONObject> newestFirst() throws JSONException {
		List<JSONObject> circles = StandInServer.list(server.seedList("circles"));
		Collections.reverse(circles);
		return circles;
	}

	private static JSONArray members(JSONObject circle) throws JSONException {
		return circle.getJSONArray("members");
	}

	private static boolean isMember(JSONObject circle, String memberId) throws JSONException {
		JSONArray members = members(circle);
		for (int i = 0; i < members.length(); i++) {
			if (members.getString(i).equals(memberId)) {
				return true;
			}
		}
		return false;
	}

	/** The number of posts in the circle made at or after the time. */
	private int posts(JSONObject circle, long since) throws JSONException {
		int count = 0;
		for (JSONObject post : StandInServer.list(server.seedList("circlePosts"))) {
			count += post.getString("circleId").equals(circle.getString("id")) && post.getLong("createTime") >= since ? 1 : 0;
		}
		return count;
	}

	private static long today() {
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		return midnight.getTimeInMillis();
	}
}
