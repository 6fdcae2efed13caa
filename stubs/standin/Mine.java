/*
 * Part of the stand-in backend (see StandInServer): my page and my data (counts from the follows,
 * favourites and event sign-ups; the home town as region ids of the "regions" seed), a member's
 * restaurant reviews, feedback, and the app's versions (seed "appVersions"), whose apks it serves.
 * Names are kept as typed, as the seed's are (the name editor encodes them once more than the
 * request does); descriptions as the editor sends them, URL-encoded: my page decodes them.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Mine {
	private final StandInServer server;
	/** The feedback received (member/feedBack), as sent. */
	public final List<JSONObject> feedback = new ArrayList<JSONObject>();

	Mine(StandInServer server) throws JSONException {
		this.server = server;
		for (JSONObject version : StandInServer.list(server.seedList("appVersions"))) {
			serveApk(version, ("chaofood " + version.getString("versionName")).getBytes(StandardCharsets.UTF_8));
		}
		server.on("/swagger/mine/mineCircleView", r -> {
			JSONObject member = member(r);
			String id = member.getString("id");
			int signUps = 0;
			for (JSONObject signUp : StandInServer.list(server.seedList("activitySignUps"))) {
				signUps += signUp.optString("memberId").equals(id) ? 1 : 0;
			}
			return new JSONObject().put("fans", String.valueOf(server.people.count(id, true)))
					.put("reversalFans", String.valueOf(server.people.count(id, false)))
					.put("collectionNum", server.favourites.ids(id, "0").size() + server.favourites.ids(id, "3").size())
					.put("activityNum", signUps).put("headPic", member.optString("headPic")).put("title", member.optString("title"))
					.put("memberName", member.optString("loginName")).put("gender", member.optString("gender", "0"))
					.put("description", member.optString("description"));
		});
		server.on("/swagger/mine/mineData", r -> {
			JSONObject member = member(r);
			JSONObject data = new JSONObject();
			JSONObject city = region(member.optString("regionId"));
			if (city != null) {
				data.put("regionProvince", region(String.valueOf(city.getInt("parentId")))).put("regionCity", city);
			}
			return data.put("regionCounty", region(member.optString("areaId"))).put("regionStreet", region(member.optString("streetId")));
		});
		server.on("/swagger/mine/mineDataUpdate", this::update);
		server.on("/swagger/restaurant/findMemberCommentPage", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject review : StandInServer.list(server.seedList("reviews"))) {
				if (review.getString("memberId").equals(r.param("memberId"))) {
					JSONObject restaurant = server.reviews.restaurant(review.getString("restaurantId"));
					JSONObject row = new JSONObject(review.toString()).put("restaurantName", restaurant == null ? "" : restaurant.getString("name"))
							.put("memberName", server.accounts.byId(review.getString("memberId")).optString("loginName"));
					rows.add(0, review.has("price") ? row.put("price", String.valueOf(review.get("price"))) : row);
				}
			}
			return StandInServer.page(rows, r, "pageNo");
		});
		server.on("/swagger/member/feedBack", r -> {
			feedback.add(r.body);
			return null;
		});
		server.on("/swagger/system/findLastAppVersion", r -> {
			JSONObject latest = null;
			for (JSONObject version : StandInServer.list(server.seedList("appVersions"))) {
				if (version.getString("type").equals(r.param("type")) && (latest == null || version.getInt("versionCode") > latest.getInt("versionCode"))) {
					latest = version;
				}
			}
			return latest == null ? null : new JSONObject(latest.toString()).put("versionCode", String.valueOf(latest.getInt("versionCode")));
		});
	}

	/** Publishes a new Android version of the app, whose apk is the bytes given. */
	public void release(int versionCode, byte[] apk) throws JSONException {
		JSONObject version = new JSONObject().put("type", "0").put("versionCode", versionCode).put("versionName", versionCode + ".0")
				.put("downloadUrl", "http://203.0.113.10:8087/download/chaofood_" + versionCode + ".apk");
		server.seedList("appVersions").put(version);
		serveApk(version, apk);
	}

	private void serveApk(JSONObject version, byte[] apk) throws JSONException {
		server.serve(version.getString("downloadUrl").replaceFirst("http://[^/]*", ""), apk);
	}

	/**
	 * Sets the fields sent. The home-town screen sends the city as regionId with the county and town
	 * ("" for a level not chosen, which clears it); every other editor sends areaId and streetId ""
	 * without a regionId, and those leave the home town as it is.
	 */
	private Object update(StandInServer.Request r) throws Exception {
		JSONObject member = member(r);
		JSONObject other = server.accounts.byMobile(r.param("mobile"));
		if (r.params.containsKey("mobile") && other != null && other != member) {
			throw new StandInServer.Refusal("该手机号已注册");
		}
		for (String key : new String[] {"loginName", "headPic", "gender", "mobile", "messageSetUp", "description"}) {
			if (r.params.containsKey(key)) {
				member.put(key, "loginName".equals(key) ? StandInServer.plain(r.param(key)) : r.param(key));
			}
		}
		if (r.params.containsKey("regionId")) {
			member.put("regionId", r.param("regionId")).put("areaId", r.param("areaId")).put("streetId", r.param("streetId"));
		}
		return null;
	}

	/** The region of the seed's tree as {id, name}, or null. */
	private JSONObject region(String id) throws JSONException {
		for (JSONObject region : StandInServer.list(server.seedList("regions"))) {
			if (String.valueOf(region.getInt("id")).equals(id)) {
				return new JSONObject().put("id", region.getInt("id")).put("name", region.getString("name")).put("parentId", region.getInt("parentId"));
			}
		}
		return null;
	}

	private JSONObject member(StandInServer.Request r) throws Exception {
		JSONObject member = server.accounts.byId(r.param("memberId"));
		if (member == null) {
			throw new StandInServer.Refusal("请先登录");
		}
		return member;
	}
}
