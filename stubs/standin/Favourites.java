/*
 * Part of the stand-in backend (see StandInServer): each member's favourites of every kind
 * (MemberFavoriteType: 0 events, 3 restaurants...), kept as "type:id", starting from the seed's
 * "favourites".
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps favourites in memory, per member, as an insertion-ordered set of "type:id" keys, so adding
 * the same favourite again changes nothing and ids lists the latest added first.
 */
public class Favourites {
	private final Map<String, Set<String>> byMember = new HashMap<String, Set<String>>();

	Favourites(StandInServer server) throws JSONException {
		JSONArray seed = server.seed.optJSONArray("favourites");
		for (int i = 0; seed != null && i < seed.length(); i++) {
			JSONObject favourite = seed.getJSONObject(i);
			mine(favourite.getString("memberId")).add(favourite.getString("type") + ":" + favourite.getString("id"));
		}
		server.on("/swagger/member/favorite", r -> {
			if (server.accounts.byId(r.param("memberId")) == null) {
				throw new StandInServer.Refusal("请先登录");
			}
			mine(r.param("memberId")).add(r.param("type") + ":" + r.param("favoriteId"));
			return null;
		});
		server.on("/swagger/member/favoriteDelete", r -> {
			mine(r.param("memberId")).remove(r.param("type") + ":" + r.param("favoriteId"));
			return null;
		});
	}

	public boolean has(String memberId, String type, String id) {
		return mine(memberId).contains(type + ":" + id);
	}

	/** The ids of that type the member keeps, the latest first. */
	public List<String> ids(String memberId, String type) {
		List<String> ids = new ArrayList<String>();
		for (String key : mine(memberId)) {
			if (key.startsWith(type + ":")) {
				ids.add(0, key.substring(type.length() + 1));
			}
		}
		return ids;
	}

	private Set<String> mine(String memberId) {
		if (!byMember.containsKey(memberId)) {
			byMember.put(memberId, new LinkedHashSet<String>());
		}
		return byMember.get(memberId);
	}
}
