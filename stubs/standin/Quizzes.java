/*
 * Part of the stand-in backend (see StandInServer): the achievement tests (seed "tests" and their
 * "questions") and each member's results. A member takes a test once a day; three in five of the
 * answers right or better pass it and earn its award (seed "achievements"), which goes into the
 * member's "achieved" list that log-in reports.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Quizzes {
	private final StandInServer server;
	/** "memberId:testId" to {score, day} of the member's last try. */
	private final Map<String, JSONObject> results = new HashMap<String, JSONObject>();

	Quizzes(StandInServer server) {
		this.server = server;
		server.on("/swagger/test/testDetail", this::detail);
		server.on("/swagger/test/joinTest", this::join);
	}

	/** The test, its questions (options lettered A-D) and the member's last score; no content once taken today. */
	private JSONObject detail(StandInServer.Request r) throws Exception {
		JSONObject test = Accounts.find(server.seedList("tests"), "id", r.param("testId"));
		if (test == null) {
			throw new StandInServer.Refusal("测试不存在");
		}
		JSONObject result = results.get(r.param("memberId") + ":" + r.param("testId"));
		if (today(result)) {
			return null;
		}
		JSONArray questions = new JSONArray();
		for (JSONObject question : questions(r.param("testId"))) {
			JSONArray texts = question.getJSONArray("options");
			JSONArray options = new JSONArray();
			for (int i = 0; i < texts.length(); i++) {
				options.put(new JSONObject().put("code", String.valueOf((char) ('A' + i))).put("description", texts.getString(i))
						.put("id", question.getInt("id") * 10 + i).put("questionId", question.getInt("id")));
			}
			questions.put(new JSONObject(question.toString()).put("options", options));
		}
		int joinNum = 0;
		for (String key : results.keySet()) {
			joinNum += key.endsWith(":" + r.param("testId")) ? 1 : 0;
		}
		JSONObject award = Accounts.find(server.seedList("achievements"), "testId", r.param("testId"));
		return new JSONObject(test.toString()).put("joinNum", joinNum).put("totalScore", questions.length() * 10)
				.put("score", result == null ? 0 : result.getInt("score")).put("todayJoined", false).put("questions", questions)
				.put("achieve", earned(server.accounts.byId(r.param("memberId")), award) ? "，已获得成就：" + award.getString("name") : "");
	}

	/** Marks the answers against the right ones, keeps the score and gives the award on a pass. */
	private JSONObject join(StandInServer.Request r) throws Exception {
		JSONObject member = server.accounts.byId(r.param("memberId"));
		String key = r.param("memberId") + ":" + r.param("testId");
		if (member == null) {
			throw new StandInServer.Refusal("请先登录");
		}
		if (today(results.get(key))) {
			throw new StandInServer.Refusal("今天已参加过该测试，请明天再来");
		}
		List<JSONObject> questions = questions(r.param("testId"));
		JSONArray answers = r.body.getJSONArray("answers");
		JSONArray ids = r.body.getJSONArray("questionIds");
		int right = 0;
		for (JSONObject question : questions) {
			for (int i = 0; i < ids.length(); i++) {
				if (ids.getInt(i) == question.getInt("id")) {
					right += answers.getString(i).equalsIgnoreCase(question.getString("answerCode")) ? 1 : 0;
					break;
				}
			}
		}
		results.put(key, new JSONObject().put("score", right * 10).put("day", LocalDate.now().toString()));
		boolean pass = !questions.isEmpty() && right * 5 >= questions.size() * 3;
		JSONObject reply = new JSONObject().put("rightNum", right).put("wrongNum", questions.size() - right).put("success", pass).put("achieve", "");
		JSONObject award = Accounts.find(server.seedList("achievements"), "testId", r.param("testId"));
		if (pass && award != null) {
			if (!earned(member, award)) {
				member.getJSONArray("achieved").put(award.getInt("id"));
			}
			reply.put("achieve", "获得成就：" + award.getString("name")).put("achieveId", award.getInt("id"));
		}
		return reply;
	}

	private List<JSONObject> questions(String testId) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject question : StandInServer.list(server.seedList("questions"))) {
			if (question.getString("testId").equals(testId)) {
				found.add(question);
			}
		}
		return found;
	}

	private static boolean today(JSONObject result) throws Exception {
		return result != null && result.getString("day").equals(LocalDate.now().toString());
	}

	private static boolean earned(JSONObject member, JSONObject award) throws Exception {
		JSONArray achieved = member == null || award == null ? null : member.optJSONArray("achieved");
		for (int i = 0; achieved != null && i < achieved.length(); i++) {
			if (achieved.getInt(i) == award.getInt("id")) {
				return true;
			}
		}
		return false;
	}
}
