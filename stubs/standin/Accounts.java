/*
 * Part of the stand-in backend (see StandInServer): members, SMS codes, log-in and passwords.
 * No SMS leaves: an issued code is kept per mobile, and a test's own call may read it.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Answers the member endpoints from the seed's "members" list held by StandInServer, changing that
 * list in place, so a member registered or a password changed here lasts as long as that server
 * object. Each SMS code is a random six-digit number from 100000 to 999999, kept in a map by
 * mobile until register or resetPassword uses a matching one, and issuedCode lets a test read it.
 * New members take ids counting up from 1000, and profile copies each seeded award with getYes set
 * from the member's achieved ids.
 */
public class Accounts {
	private final StandInServer server;
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Random random = new Random();
	private int nextId = 1000;

	Accounts(StandInServer server) {
		this.server = server;
		server.on("/swagger/sms/sendVerifyCode", r -> {
			String mobile = r.param("mobile");
			boolean known = byMobile(mobile) != null;
			if ("1".equals(r.param("checkMobileIsExist")) && known) {
				throw new StandInServer.Refusal("该手机号已注册");
			}
			if ("0".equals(r.param("checkMobileIsExist")) && !known) {
				throw new StandInServer.Refusal("该手机号未注册");
			}
			codes.put(mobile, String.valueOf(100000 + random.nextInt(900000)));
			return null;
		});
		server.on("/swagger/member/register", r -> {
			String mobile = r.param("mobile");
			checkCode(mobile, r.param("verifyCode"));
			if (byMobile(mobile) != null) {
				throw new StandInServer.Refusal("该手机号已注册");
			}
			JSONObject member = new JSONObject().put("id", String.valueOf(nextId++)).put("mobile", mobile)
					.put("loginName", StandInServer.plain(r.param("loginName"))).put("password", r.param("password"))
					.put("title", "").put("headPic", "").put("achieved", new JSONArray());
			members().put(member);
			return null;
		});
		server.on("/swagger/member/login", r -> {
			JSONObject member = byMobile(r.param("mobile"));
			if (member == null || !member.optString("password").equals(r.param("password"))) {
				throw new StandInServer.Refusal("手机号或密码错误");
			}
			return profile(member);
		});
		server.on("/swagger/member/resetPassword", r -> {
			JSONObject member = byMobile(r.param("mobile"));
			checkCode(r.param("mobile"), r.param("verifyCode"));
			if (member == null) {
				throw new StandInServer.Refusal("该手机号未注册");
			}
			member.put("password", r.param("password"));
			return null;
		});
		server.on("/swagger/member/updatePassword", r -> {
			JSONObject member = byMobile(r.param("mobile"));
			if (member == null || !member.optString("password").equals(r.param("passwordOld"))) {
				throw new StandInServer.Refusal("原密码错误");
			}
			member.put("password", r.param("password"));
			return null;
		});
		server.on("/swagger/member/thirdPartLogin", this::thirdParty);
		server.on("/swagger/member/updateMemberPosition", r -> {
			JSONObject member = byId(r.param("memberId"));
			if (member == null) {
				throw new StandInServer.Refusal("请先登录");
			}
			member.put("latitude", Double.parseDouble(r.param("latitude"))).put("longitude", Double.parseDouble(r.param("longitude")));
			if (!r.param("cityId").isEmpty()) {
				member.put("cityId", r.param("cityId"));
			}
			return null;
		});
		server.on("/swagger/find/findActiveMemberList", this::activeMembers);
	}

	/**
	 * A third-party account (WeChat 1, Facebook 2) logs in as the member made for it at its first
	 * log-in, found by its userId alone: the next start sends type 1 and a fixed name and icon.
	 */
	private JSONObject thirdParty(StandInServer.Request r) throws Exception {
		JSONObject member = find(members(), "userId", r.param("userId"));
		if (member == null) {
			member = new JSONObject().put("id", String.valueOf(nextId++)).put("userId", r.param("userId")).put("mobile", "")
					.put("loginName", StandInServer.plain(r.param("userName"))).put("headPic", r.param("userIcon")).put("title", "")
					.put("achieved", new JSONArray()).put("memberType", r.intParam("memberType", 1));
			members().put(member);
		}
		return profile(member).put("memberType", member.getInt("memberType"));
	}

	/** Members of the city (every city when none is sent) of the kind asked (3 = all), newest first. */
	private JSONObject activeMembers(StandInServer.Request r) throws Exception {
		JSONObject me = byId(r.param("memberId"));
		String keyword = StandInServer.plain(r.param("keyword"));
		int type = r.intParam("memberType", 3);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject member : StandInServer.list(members())) {
			if ((type == 3 || member.optInt("regionType") == type) && member.optString("loginName").contains(keyword)
					&& (r.param("cityId").isEmpty() || r.param("cityId").equals(member.optString("cityId")))) {
				JSONObject row = new JSONObject().put("id", member.getString("id")).put("loginName", member.optString("loginName"))
						.put("headPic", member.optString("headPic")).put("regionType", member.optInt("regionType"));
				if (me != null && me.has("latitude") && member.has("latitude")) {
					row.put("distance", String.valueOf(StandInServer.km(me.getDouble("latitude"), me.getDouble("longitude"),
							member.getDouble("latitude"), member.getDouble("longitude"))));
				}
				found.add(0, row);
			}
		}
		return StandInServer.page(found, r, "pageNo");
	}

	/** The SMS code last issued for the mobile, or null. */
	public String issuedCode(String mobile) {
		return codes.get(mobile);
	}

	private void checkCode(String mobile, String code) throws StandInServer.Refusal {
		if (code.isEmpty() || !code.equals(codes.get(mobile))) {
			throw new StandInServer.Refusal("验证码错误");
		}
		codes.remove(mobile);
	}

	JSONArray members() throws JSONException {
		return server.seedList("members");
	}

	JSONObject byMobile(String mobile) throws JSONException {
		return find(members(), "mobile", mobile);
	}

	public JSONObject byId(String id) throws JSONException {
		return find(members(), "id", id);
	}

	static JSONObject find(JSONArray list, String key, String value) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).optString(key).equals(value)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/** What log-in answers: the member and every award, with getYes for those earned. */
	JSONObject profile(JSONObject member) throws JSONException {
		JSONObject profile = new JSONObject();
		for (String key : new String[] {"id", "loginName", "title", "mobile", "headPic"}) {
			profile.put(key, member.optString(key));
		}
		JSONArray achieved = member.optJSONArray("achieved");
		JSONArray achieve = new JSONArray();
		JSONArray all = server.seedList("achievements");
		for (int i = 0; i < all.length(); i++) {
			JSONObject award = new JSONObject(all.getJSONObject(i).toString());
			boolean yes = false;
			for (int j = 0; achieved != null && j < achieved.length(); j++) {
				yes |= achieved.getInt(j) == award.getInt("id");
			}
			achieve.put(award.put("getYes", yes));
		}
		return profile.put("achieve", achieve);
	}
}
