/*
 * Part of the stand-in backend (see StandInServer): a restaurant's detail, its reviews and the
 * replies to them, the restaurants around a point of the map and the ones members propose there,
 * and the member's favourite restaurants (kept by Favourites).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Reviews {
	private final StandInServer server;
	private final List<JSONObject> proposals = new ArrayList<JSONObject>();
	/** The average price bands of the map's filter (R.array.aver_prices): any, below 50, 50-100, 100-200, 200 and over. */
	private static final double[] PRICE_FROM = {0, 0, 50, 100, 200};
	private static final double[] PRICE_BELOW = {Double.MAX_VALUE, 50, 100, 200, Double.MAX_VALUE};
	private int nextId = 1000;

	Reviews(StandInServer server) throws JSONException {
		this.server = server;
		for (JSONObject review : StandInServer.list(server.seedList("reviews"))) {
			counted(restaurant(review.getString("restaurantId")));
		}
		server.on("/swagger/restaurant/restaurantDetail", r -> {
			JSONObject detail = new JSONObject(found(r.param("id")).toString());
			JSONObject city = Accounts.find(server.seedList("cities"), "cityId", detail.optString("cityId"));
			return detail.put("numComment", detail.optInt("numComment")).put("yesCollection", server.favourites.ids(r.param("memberId"), "3").contains(r.param("id")))
					.put("cityName", city != null ? city.getString("cityName") : detail.optString("cityName"));
		});
		server.on("/swagger/restaurant/findOverlayCommentPage", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject review : StandInServer.list(server.seedList("reviews"))) {
				if (review.getString("restaurantId").equals(r.param("restaurantId"))) {
					JSONObject member = server.accounts.byId(review.getString("memberId"));
					rows.add(0, new JSONObject(review.toString()).put("memberName", member.optString("loginName"))
							.put("memberHeadPic", member.optString("headPic")));
				}
			}
			return StandInServer.page(rows, r, "pageNo");
		});
		server.on("/swagger/restaurant/addComment", r -> {
			JSONObject restaurant = found(r.param("restaurantId"));
			JSONObject review = new JSONObject().put("id", nextId++).put("restaurantId", r.param("restaurantId"))
					.put("memberId", member(r).getString("id")).put("score", r.intParam("score", 0)).put("content", r.param("content"))
					.put("specialFood", r.param("specialFood")).put("pic", r.param("pic"))
					.put("createTime", System.currentTimeMillis()).put("commentBoList", new JSONArray());
			if (r.intParam("price", -1) >= 0) {
				review.put("price", r.intParam("price", -1));
			}
			server.seedList("reviews").put(review);
			counted(restaurant);
			return String.valueOf(review.getInt("id"));
		});
		// The reply keeps its content and title as the app sends them, URL-encoded: the list reads them so.
		server.on("/swagger/restaurant/addOverlayComment", r -> {
			JSONObject review = Accounts.find(server.seedList("reviews"), "id", r.param("restaurantCommentId"));
			if (review == null) {
				throw new StandInServer.Refusal("该点评已不存在");
			}
			member(r);
			JSONObject reply = new JSONObject(r.body.toString()).put("id", nextId++);
			review.getJSONArray("commentBoList").put(reply);
			return null;
		});
		server.on("/swagger/restaurant/restaurantListByPage", this::around);
		server.on("/swagger/restaurant/addRestaurant", r -> {
			JSONObject proposal = new JSONObject().put("restaurantId", String.valueOf(nextId++)).put("memberId", member(r).getString("id"));
			for (String key : new String[] {"name", "address", "phone", "specialFood", "picUrl", "cityName"}) {
				proposal.put(key, r.param(key));
			}
			proposal.put("cityId", r.param("regionId")).put("region", r.param("districtName")).put("level", 0)
					.put("score", 0).put("price", number(r.param("price"))).put("latitude", Double.parseDouble(r.param("latitude")))
					.put("longitude", Double.parseDouble(r.param("longitude")));
			proposals.add(proposal);
			return null;
		});
		server.on("/swagger/mine/mineCollectionFood", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (String id : server.favourites.ids(r.param("memberId"), "3")) {
				rows.add(row(found(id)));
			}
			return StandInServer.page(rows, r, "pageNum");
		});
	}

	/** Restaurants and proposals within 5 km of the point, nearest first, of the level and price band asked. */
	private JSONArray around(StandInServer.Request r) throws Exception {
		double lat = Double.parseDouble(r.param("latitude"));
		double lon = Double.parseDouble(r.param("longitude"));
		int level = r.intParam("levelType", 0);
		int band = r.intParam("priceType", 0);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		List<JSONObject> all = StandInServer.list(server.seedList("restaurants"));
		all.addAll(proposals);
		for (JSONObject item : all) {
			double km = StandInServer.km(lat, lon, item.getDouble("latitude"), item.getDouble("longitude"));
			double price = item.optDouble("price", 0);
			if (km <= 5 && item.getString("name").contains(r.param("keyword")) && (level == 0 || (int) item.optDouble("level", 0) == level)
					&& price >= PRICE_FROM[band] && price < PRICE_BELOW[band]) {
				rows.add(row(item).put("id", item.getString("restaurantId")).put("distance", String.valueOf(km))
						.put("level", String.valueOf(item.optDouble("level", 0))).put("price", String.valueOf(price)));
			}
		}
		Collections.sort(rows, (a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
		return new JSONArray(rows);
	}

	/** A list row of the restaurant: its first picture stands for it. */
	static JSONObject row(JSONObject item) throws JSONException {
		return new JSONObject(item.toString()).put("picUrl", item.optString("picUrl").split(",")[0]);
	}

	JSONObject restaurant(String id) throws JSONException {
		JSONObject item = Accounts.find(server.seedList("restaurants"), "restaurantId", id);
		return item != null ? item : Accounts.find(new JSONArray(proposals), "restaurantId", id);
	}

	private JSONObject found(String id) throws Exception {
		JSONObject item = restaurant(id);
		if (item == null) {
			throw new StandInServer.Refusal("该商家不存在");
		}
		return item;
	}

	private JSONObject member(StandInServer.Request r) throws Exception {
		JSONObject member = server.accounts.byId(r.param("memberId"));
		if (member == null) {
			throw new StandInServer.Refusal("请先登录");
		}
		return member;
	}

	/** Counts the restaurant's reviews; its score becomes the mean of their scores. */
	private void counted(JSONObject restaurant) throws JSONException {
		int sum = 0;
		int count = 0;
		for (JSONObject review : StandInServer.list(server.seedList("reviews"))) {
			if (review.getString("restaurantId").equals(restaurant.getString("restaurantId"))) {
				sum += review.getInt("score");
				count++;
			}
		}
		restaurant.put("numComment", count).put("score", Math.round((float) sum / count));
	}

	private static double number(String value) {
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
