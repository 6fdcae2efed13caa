/*
 * Part of the stand-in backend (see StandInServer): events ("activities") and their lists.
 */
package standin;

import org.json.JSONObject;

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
	}

	/** Whether the member signed up for the event. */
	boolean joined(JSONObject event, String memberId) {
		return event.has("apply:" + memberId);
	}
}
