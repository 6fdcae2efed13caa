/*
 * Part of the stand-in backend (see StandInServer): a member's profile as others see it, follows
 * (the seed's "follows" edges {memberId follows userId}, oldest first), the people around a member,
 * and private messages, kept per receiver and handed to the push stand-in for the receiver's account.
 */
package standin;

import com.tencent.android.tpush.XGPushManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class People {
	private final StandInServer server;
	private final List<JSONObject> messages = new ArrayList<JSONObject>();

	People(StandInServer server) {
		this.server = server;
		server.on("/swagger/circle/circleUser", this::profile);
		server.on("/swagger/member/memberAttention", r -> {
			String userId = pair(r);
			if (userId.equals(r.param("memberId"))) {
				throw new StandInServer.Refusal("不能关注自己");
			}
			if (edge(r.param("memberId"), userId) < 0) {
				follows().put(new JSONObject().put("memberId", r.param("memberId")).put("userId", userId));
			}
			return null;
		});
		server.on("/swagger/member/memberAttentionDelete", r -> {
			int edge = edge(r.param("memberId"), pair(r));
			if (edge >= 0) {
				follows().remove(edge);
			}
			return null;
		});
		server.on("/swagger/circle/circleMemberList", r -> StandInServer.page(rows(r.param("memberId"), "memberId", "userId"), r, "pageNum"));
		server.on("/swagger/circle/circleUserList", r -> StandInServer.page(rows(r.param("memberId"), "userId", "memberId"), r, "pageNum"));
		server.on("/swagger/find/peopleAround", this::around);
		server.on("/swagger/mine/mineMessageManagementSender", r -> {
			JSONObject sender = server.accounts.byId(r.param("memberId"));
			if (sender == null) {
				throw new StandInServer.Refusal("请先登录");
			}
			if (server.accounts.byId(r.param("receiverId")) == null) {
				throw new StandInServer.Refusal("用户不存在");
			}
			JSONObject message = new JSONObject().put("senderId", sender.getString("id")).put("receiverId", r.param("receiverId"))
					.put("content", r.param("content")).put("createTime", String.valueOf(System.currentTimeMillis()));
			messages.add(message);
			JSONObject push = new JSONObject().put("senderId", sender.getString("id")).put("content", r.param("content"))
					.put("createTime", message.getString("createTime")).put("headPic", sender.optString("headPic"))
					.put("memberName", sender.optString("loginName"));
			XGPushManager.pushTextMessage("chaofood_" + r.param("receiverId"), "message", push.toString());
			return null;
		});
	}

	/** The messages kept for the member, oldest first; content as the sender's screen sent it. */
	public List<JSONObject> messagesTo(String memberId) throws JSONException {
		List<JSONObject> to = new ArrayList<JSONObject>();
		for (JSONObject message : messages) {
			if (message.getString("receiverId").equals(memberId)) {
				to.add(message);
			}
		}
		return to;
	}

	/** How many follow the member (fans), or how many the member follows. */
	int count(String memberId, boolean fans) throws JSONException {
		return fans ? rows(memberId, "userId", "memberId").size() : rows(memberId, "memberId", "userId").size();
	}

	/** The member as the one asking (memberId) sees them: counts, awards, and whether they follow. */
	private JSONObject profile(StandInServer.Request r) throws Exception {
		JSONObject user = server.accounts.byId(r.param("userId"));
		if (user == null) {
			throw new StandInServer.Refusal("用户不存在");
		}
		String id = user.getString("id");
		JSONObject city = Accounts.find(server.seedList("cities"), "cityId", user.optString("cityId"));
		return new JSONObject().put("yesFans", edge(r.param("memberId"), id) >= 0).put("memberName", user.optString("loginName"))
				.put("regionName", city == null ? "" : city.getString("cityName")).put("title", user.optString("title"))
				.put("description", user.optString("description")).put("gender", user.optString("gender", "0"))
				.put("headPic", user.optString("headPic")).put("reversalFans", rows(id, "memberId", "userId").size())
				.put("fans", rows(id, "userId", "memberId").size())
				.put("collectionNum", server.favourites.ids(id, "0").size() + server.favourites.ids(id, "3").size())
				.put("expert", server.accounts.profile(user).getJSONArray("achieve"));
	}

	/** Members of the kind asked (3 = all) other than the one asking, nearest first; those with no position last. */
	private JSONObject around(StandInServer.Request r) throws Exception {
		JSONObject me = server.accounts.byId(r.param("memberId"));
		int type = r.intParam("memberType", 3);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject member : StandInServer.list(server.accounts.members())) {
			if ((type == 3 || member.optInt("regionType") == type) && member != me) {
				JSONObject row = new JSONObject().put("id", member.getString("id")).put("loginName", member.optString("loginName"))
						.put("headPic", member.optString("headPic")).put("regionType", member.optInt("regionType"));
				if (me != null && me.has("latitude") && member.has("latitude")) {
					row.put("distance", String.valueOf(StandInServer.km(me.getDouble("latitude"), me.getDouble("longitude"),
							member.getDouble("latitude"), member.getDouble("longitude"))));
				}
				found.add(row);
			}
		}
		Collections.sort(found, (a, b) -> Double.compare(a.optDouble("distance", Double.MAX_VALUE), b.optDouble("distance", Double.MAX_VALUE)));
		return StandInServer.page(found, r, "pageNum");
	}

	/** The follow edges whose `side` is the member, newest first, as list rows of the member at the other end. */
	private List<JSONObject> rows(String memberId, String side, String other) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject edge : StandInServer.list(follows())) {
			JSONObject member = server.accounts.byId(edge.getString(other));
			if (edge.getString(side).equals(memberId) && member != null) {
				rows.add(0, new JSONObject().put("memberId", member.getString("id")).put("memberName", member.optString("loginName"))
						.put("headPic", member.optString("headPic")));
			}
		}
		return rows;
	}

	/** The user a follow request names, once both ends are known members. */
	private String pair(StandInServer.Request r) throws Exception {
		if (server.accounts.byId(r.param("memberId")) == null) {
			throw new StandInServer.Refusal("请先登录");
		}
		if (server.accounts.byId(r.param("userId")) == null) {
			throw new StandInServer.Refusal("用户不存在");
		}
		return r.param("userId");
	}

	private int edge(String memberId, String userId) throws JSONException {
		JSONArray follows = follows();
		for (int i = 0; i < follows.length(); i++) {
			if (follows.getJSONObject(i).getString("memberId").equals(memberId) && follows.getJSONObject(i).getString("userId").equals(userId)) {
				return i;
			}
		}
		return -1;
	}

	private JSONArray follows() throws JSONException {
		return server.seedList("follows");
	}
}
