/*
 * Part of the stand-in backend (see StandInServer): the discover page and the restaurant lists.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Restaurants {
	private final StandInServer server;

	Restaurants(StandInServer server) {
		this.server = server;
		server.on("/swagger/find/findIndexData", r -> {
			JSONArray banner = new JSONArray();
			for (JSONObject item : StandInServer.list(server.seedList("banners"))) {
				if (item.getString("cityId").equals(r.param("cityId"))) {
					banner.put(item);
				}
			}
			JSONArray restaurant = new JSONArray();
			for (JSONObject item : inCity(r.param("cityId"))) {
				if (item.optBoolean("recommend")) {
					restaurant.put(row(item, server.accounts.byId(r.param("memberId"))).put("level", String.valueOf(item.getDouble("level"))));
				}
			}
			return new JSONObject().put("banner", banner).put("restaurant", restaurant);
		});
		server.on("/swagger/find/findRestaurantPageIndex", r -> {
			String keyword = StandInServer.plain(r.param("keyword"));
			JSONObject me = "1".equals(r.param("cityCurrent")) ? server.accounts.byId(r.param("memberId")) : null;
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject item : inCity(r.param("cityId"))) {
				if ((item.getString("name").contains(keyword) || item.getString("description").contains(keyword))
						&& (r.param("restaurantTypeId").isEmpty() || r.param("restaurantTypeId").equals(item.optString("typeId")))) {
					found.add(row(item, me));
				}
			}
			sort(found, r.intParam("sort", 0), me != null ? me : city(r.param("cityId")));
			return StandInServer.page(found, r, "pageNo");
		});
		server.on("/swagger/restaurant/getRestaurantTypeList", r -> server.seedList("restaurantTypes"));
	}

	/** 2: nearest first; 4: best rated first; 5: most reviewed first; otherwise as listed. */
	private static void sort(List<JSONObject> rows, final int sort, final JSONObject origin) {
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				if (sort == 2) {
					return Double.compare(distance(a, origin), distance(b, origin));
				} else if (sort == 4) {
					return Double.compare(b.optDouble("level"), a.optDouble("level"));
				} else if (sort == 5) {
					return b.optInt("numComment") - a.optInt("numComment");
				}
				return 0;
			}
		});
	}

	private static double distance(JSONObject item, JSONObject origin) {
		return StandInServer.km(item.optDouble("latitude"), item.optDouble("longitude"), origin.optDouble("latitude"), origin.optDouble("longitude"));
	}

	private JSONObject city(String cityId) throws JSONException {
		return Accounts.find(server.seedList("cities"), "cityId", cityId);
	}

	List<JSONObject> inCity(String cityId) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject item : StandInServer.list(server.seedList("restaurants"))) {
			if (item.getString("cityId").equals(cityId)) {
				list.add(item);
			}
		}
		return list;
	}

	/** A list row: the restaurant, with its distance from the member when the member has a position. */
	private static JSONObject row(JSONObject item, JSONObject member) throws JSONException {
		JSONObject row = Reviews.row(item);
		if (member != null && member.has("latitude")) {
			row.put("distance", String.valueOf(distance(item, member)));
		}
		return row;
	}
}
