/*
 * Part of the stand-in backend (see StandInServer): each member's favourites, kept as "type:id"
 * (type 0 events, 3 restaurants), in the order they were added.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Favourites {
	private final Map<String, Set<String>> kept = new HashMap<String, Set<String>>();

	Favourites(StandInServer server) {
		server.on("/swagger/member/favorite", r -> {
			of(r.param("memberId")).add(r.param("type") + ":" + r.param("favoriteId"));
			return null;
		});
		server.on("/swagger/member/favoriteDelete", r -> {
			of(r.param("memberId")).remove(r.param("type") + ":" + r.param("favoriteId"));
			return null;
		});
	}

	private Set<String> of(String memberId) {
		if (!kept.containsKey(memberId)) {
			kept.put(memberId, new LinkedHashSet<String>());
		}
		return kept.get(memberId);
	}

	public boolean has(String memberId, String type, String id) {
		return of(memberId).contains(type + ":" + id);
	}

	/** The ids of the member's favourites of the type, oldest first. */
	public List<String> ids(String memberId, String type) {
		List<String> ids = new ArrayList<String>();
		for (String key : of(memberId)) {
			if (key.startsWith(type + ":")) {
				ids.add(key.substring(type.length() + 1));
			}
		}
		return ids;
	}
}
