/*
 * Answers every endpoint from static in-memory state. call() logs the request and looks up a
 * handler in T by the "c/a" parameter pair; the handler returns nested maps and lists for the
 * caller to serialise. DB maps a table name to a list of Row string maps, each created on first
 * use by t(). Handlers read parameters through P, build answers with ok, fail and M, and shape
 * rows with pub (users) and row (jobs), which add derived keys such as sign-up counts and the
 * poster's profile. Unread-badge counters "nN" on user rows are raised by addJob, join, comment,
 * evaluate and jobsJoinerOk, and read by getOthersNewNum. The synchronized entry points guard the
 * shared state, and handlers run inside call's lock.
 */
package stubserver;

// Stand-in for the app's server side: the in-memory store and the table of endpoints (c/a of the
// MyIp URLs). Each answer has the shape and keys that the app's reader of that URL parses.

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

final class Api {
	/**
	 * g() turns a missing key into "", so is() never compares against null; for example,
	 * is("deleted", "1") is false on a row that has no such key.
	 */
	static final class Row extends LinkedHashMap<String, String> {
		private static final long serialVersionUID = 1L;

		String g(String k) {
			String v = get(k);
			return v == null ? "" : v;
		}

		boolean is(String k, String v) {
			return g(k).equals(v);
		}
	}

	/** Request parameters; s() gives the first non-empty value of the keys, "null" counting as empty. */
	static final class P {
		/**
		 * The raw map; it is read directly where an absent key must be told apart from an empty
		 * value (updateUserInfo, addJob, edit_set_works, addExperience).
		 */
		final Map<String, String> m;

		P(Map<String, String> m) {
			this.m = m;
		}

		String s(String... keys) {
			for (String k : keys) {
				String v = m.get(k);
				// The value is trimmed before the checks and returned trimmed; for example,
				// s("id", "job_id") with id=" " and job_id="7" gives "7".
				if (v != null && !(v = v.trim()).isEmpty() && !v.equals("null")) return v;
			}
			return "";
		}

		/**
		 * Parses s(k), so a missing, empty, "null" or non-numeric value gives the default d.
		 */
		int i(String k, int d) {
			try {
				return Integer.parseInt(s(k));
			} catch (NumberFormatException e) {
				return d;
			}
		}
	}

	/**
	 * Lies under static/, so file() serves a generated PNG for it.
	 */
	static final String AVATAR = "static/w_tx.png";
	/**
	 * Indexed by job type 0 to 6; add() keeps every job's type in that range, so search() can
	 * index this array without a bounds check.
	 */
	static final String[] TYPES = { "全部", "影视类", "音乐类", "综艺类", "平面类", "活动类", "其它" };
	/**
	 * Only these keys reach a public profile, so pass, user_session, money and the nN badge
	 * counters never appear in pub().
	 */
	static final String[] PUB = { "id", "quanmeiid", "nickname", "sex", "sign", "birthday", "middle_avatar",
			"renzheng", "phone", "phoneinfo", "height", "weight", "chest", "waist", "buttocks", "user_type",
			"file", "vip", "hits", "email" };
	/**
	 * The keys that updateUserInfo may change and that reg copies from the request.
	 */
	static final String[] EDIT = { "nickname", "sex", "sign", "birthday", "middle_avatar", "phoneinfo", "height",
			"weight", "chest", "waist", "buttocks", "file", "email", "user_type" };
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/**
	 * The handler table, keyed "c/a"; the static block fills it once.
	 */
	static final Map<String, Function<P, Object>> T = new HashMap<>();
	static final Map<String, List<Row>> DB = new HashMap<>();
	/**
	 * FILES holds uploads by path; GEN caches generated PNGs, and reset() leaves it alone because
	 * each picture depends only on its path.
	 */
	static final Map<String, byte[]> FILES = new HashMap<>(), GEN = new HashMap<>();
	/**
	 * One entry per request, with _method, _path and every parameter cut to 300 characters.
	 */
	static final List<Map<String, String>> LOG = new ArrayList<>();
	/**
	 * Unseeded, so codes and tokens differ from run to run.
	 */
	static final Random RND = new Random();
	static String version = "1.0";

	// ---- store ----

	static List<Row> t(String n) {
		// Creating the table on first access means a read of an unknown table gives an empty list,
		// and the new table stays in DB. Callers must already hold the class lock.
		return DB.computeIfAbsent(n, k -> new ArrayList<>());
	}

	static synchronized List<Map<String, String>> rows(String n) {
		return StubServer.copy(new ArrayList<>(t(n)));
	}

	static synchronized List<Map<String, String>> requests() {
		return StubServer.copy(LOG);
	}

	static synchronized void clearRequests() {
		LOG.clear();
	}

	/**
	 * T and GEN survive a reset; only the data, the upload files, the log and the version go back
	 * to their start values.
	 */
	static synchronized void reset() {
		DB.clear();
		FILES.clear();
		LOG.clear();
		version = "1.0";
	}

	/** Seed lines: "kind key=value|key=value"; kind user job join comment follow photo post eval ..., or "version name=1.0". */
	static synchronized void seed(List<String> lines) {
		// For example, "job yaoqiu=x|type=1" adds a row to table "jobs" with yaoqiu=x and type=1.
		// A bare word such as "user" adds a row with defaults only, and a pair without a key
		// before '=' is dropped.
		for (String line : lines) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			int sp = line.indexOf(' ');
			Map<String, String> m = new LinkedHashMap<>();
			if (sp > 0) for (String kv : line.substring(sp + 1).split("\\|")) {
				int i = kv.indexOf('=');
				if (i > 0) m.put(kv.substring(0, i).trim(), kv.substring(i + 1).trim());
			}
			String kind = sp < 0 ? line : line.substring(0, sp);
			// A version line without name= keeps the current version.
			if (kind.equals("version")) version = m.getOrDefault("name", version);
			else add(kind + "s", m);
		}
	}

	/** Adds a row; users and jobs get every key their readers need. */
	static synchronized Row add(String table, Map<String, String> in) {
		// A given id is used as is, with no check for an existing row. Otherwise the next id is
		// one above the highest numeric id, and non-numeric ids count as 0; for ids 1, 2 and 5 the
		// next is 6.
		List<Row> l = t(table);
		String id = in.get("id");
		if (id == null || id.isEmpty()) {
			int max = 0;
			for (Row r : l) max = Math.max(max, num(r.g("id")));
			id = String.valueOf(max + 1);
		}
		Row r = new Row();
		r.put("id", id);
		// addtime is set before the inputs are copied, so an addtime in the input overrides it.
		r.put("addtime", now());
		int n = num(id);
		// The defaults derive from the id; for id 3: phone 13900000003, nickname 用户3, quanmeiid
		// 10003.
		if (table.equals("users")) put(r, "phone", String.format("139%08d", n), "pass", "123456", "nickname",
				"用户" + n, "user_type", "1", "sex", "1", "sign", "", "birthday", "1990-01-01", "middle_avatar", AVATAR,
				"file", "", "renzheng", "0", "vip", "0", "quanmeiid", String.valueOf(10000 + n), "height", "",
				"weight", "", "chest", "", "waist", "", "buttocks", "", "hits", "0", "email", "", "money", "0.00");
		if (table.equals("jobs")) put(r, "uid", "", "type", "6", "work_address", "", "price_min", "0元", "setWorkTime",
				"today", "work_date_end", "", "yaoqiu", "", "image", "", "huodongfang", "");
		if (table.equals("joins")) put(r, "state", "0");
		// Inputs override the defaults; null values and the id key are skipped, because the id is
		// settled above.
		for (Map.Entry<String, String> e : in.entrySet())
			if (e.getValue() != null && !e.getKey().equals("id")) r.put(e.getKey(), e.getValue());
		if (table.equals("users")) {
			// Runs after the inputs are copied, so an explicit phoneinfo wins. An avatar shorter
			// than 4 characters, such as "" or "null", falls back to AVATAR.
			r.putIfAbsent("phoneinfo", r.g("phone"));
			if (r.g("middle_avatar").length() < 4) r.put("middle_avatar", AVATAR);
		}
		if (table.equals("jobs")) {
			int ty = num(r.g("type"));
			// A type above 6 becomes 6, and a non-numeric type becomes 0 through num().
			r.put("type", String.valueOf(ty < 0 || ty > 6 ? 6 : ty));
			r.put("setWorkTime", date(r.g("setWorkTime")));
			// Relative dates are resolved here; an empty end takes the already resolved start, so
			// "today+3" with no end gives the same date for both.
			r.put("work_date_end", r.g("work_date_end").isEmpty() ? r.g("setWorkTime") : date(r.g("work_date_end")));
			r.put("image", csv(r.g("image")));
		}
		l.add(r);
		return r;
	}

	static void put(Row r, String... kv) {
		for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
	}

	/**
	 * A linear search that returns the first row with that id, including soft-deleted jobs, unlike
	 * job().
	 */
	static Row get(String table, String id) {
		for (Row r : t(table))
			if (r.is("id", id)) return r;
		return null;
	}

	static Row u(String id) {
		return get("users", id);
	}

	static Row job(String id) {
		Row j = get("jobs", id);
		return j == null || j.is("deleted", "1") ? null : j;
	}

	/** A user by login name or XMPP user name: phone, email or quanmeiid ("name@host/res" allowed). */
	static Row byName(String v) {
		// The part before '@' is compared with phone and quanmeiid, and the whole value with
		// email; so "13900000001@host/res" finds phone 13900000001. An empty value never matches.
		int at = v.indexOf('@');
		String local = at > 0 ? v.substring(0, at) : v;
		for (Row r : t("users"))
			if (!v.isEmpty() && (r.is("phone", local) || r.is("email", v) || r.is("quanmeiid", local))) return r;
		return null;
	}

	static List<Row> q(List<Row> l, Predicate<Row> f) {
		List<Row> r = new ArrayList<>();
		for (Row x : l)
			if (f.test(x)) r.add(x);
		return r;
	}

	static List<Row> rev(List<Row> l) {
		List<Row> r = new ArrayList<>(l);
		Collections.reverse(r);
		return r;
	}

	/** Live jobs, newest first. */
	static List<Row> jobs() {
		List<Row> l = q(t("jobs"), j -> !j.is("deleted", "1"));
		// "Newest" means highest numeric id, not latest addtime.
		l.sort(Comparator.comparingInt((Row j) -> num(j.g("id"))).reversed());
		return l;
	}

	/**
	 * A missing counter starts from 0; a null user, such as the poster of an orphaned row, is
	 * ignored.
	 */
	static void bump(Row user, String counter) {
		if (user != null) user.put(counter, String.valueOf(num(user.g(counter)) + 1));
	}

	static boolean rated(String uid, String juid, String jobid) {
		for (Row e : t("evals"))
			if (e.is("uid", uid) && e.is("juid", juid) && e.is("jobid", jobid)) return true;
		return false;
	}

	static Set<String> following(String uid) {
		Set<String> s = new HashSet<>();
		for (Row f : t("follows"))
			if (f.is("uid", uid)) s.add(f.g("fid"));
		return s;
	}

	/**
	 * Only values starting with yyyy-MM-dd count. The first ten characters are compared as text
	 * with today's ISO date, which orders like the dates themselves. A job ending today is not yet
	 * ended, and an end that is not a date never ends.
	 */
	static boolean ended(Row j) {
		String e = j.g("work_date_end");
		return e.matches("\\d{4}-\\d\\d-\\d\\d.*") && e.substring(0, 10).compareTo(LocalDate.now().toString()) < 0;
	}

	/** Whether a job fits a user's work settings (postset); no settings fits every job. */
	static boolean suits(Row j, Row user) {
		// An unknown user fits every job.
		if (user == null) return true;
		Set<String> types = new HashSet<>();
		// Numeric entries are normalised, so "03" becomes "3"; non-numeric entries are dropped.
		for (String s : user.g("ws_works").split(","))
			if (s.trim().matches("\\d+")) types.add(String.valueOf(num(s.trim())));
		// No types, or a "0" among them, means any type.
		if (!types.isEmpty() && !types.contains("0") && !types.contains(j.g("type"))) return false;
		String city = user.g("ws_city");
		if (!city.isEmpty() && !cityMatch(city, j.g("work_address"))) return false;
		String[] pr = user.g("ws_price").split(",");
		// ws_price is "lo,hi", where a hi of 0 or none means no upper bound; for "500,1000" a job
		// at "800元" fits, and an empty ws_price gives lo 0.
		int price = num(j.g("price_min")), lo = num(pr[0]), hi = pr.length > 1 ? num(pr[1]) : 0;
		return price >= lo && (hi <= 0 || price <= hi);
	}

	static boolean cityMatch(String city, String addr) {
		// A trailing 市 is dropped from both, then either text may contain the other; "上海市" matches
		// "上海浦东". An empty city or address never matches.
		String c = city.replaceAll("市$", ""), a = addr.replaceAll("市$", "");
		return !c.isEmpty() && (a.contains(c) || (!a.isEmpty() && c.contains(a)));
	}

	static boolean joined(String uid, Row j) {
		for (Row x : t("joins"))
			if (x.is("job_id", j.g("id")) && x.is("uid", uid)) return true;
		return false;
	}

	// ---- answers ----

	static Map<String, Object> M(Object... kv) {
		// Alternating key/value arguments; insertion order is kept in the answer, and an odd count
		// throws ArrayIndexOutOfBoundsException.
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i].toString(), kv[i + 1]);
		return m;
	}

	static Map<String, Object> ok(Object content) {
		// The common envelope; handlers that need extra top-level keys build their own with M.
		return M("error", "success", "content", content);
	}

	static Map<String, Object> fail() {
		return M("error", "fail");
	}

	/** The public profile of a user, with every key any profile or row reader takes. */
	static Map<String, Object> pub(Row x) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String k : PUB) m.put(k, x == null ? "" : x.g(k));
		// An unknown or missing user gets a placeholder profile with id "0", so readers of
		// userInfo always find the keys.
		if (x == null) put(m, "id", "0", "nickname", "已注销用户", "user_type", "2", "hits", "0", "renzheng", "0");
		if (m.get("middle_avatar").toString().length() < 4) m.put("middle_avatar", AVATAR);
		// A birthday not starting with four digits is replaced by a fixed one.
		if (!m.get("birthday").toString().matches("\\d{4}.*")) m.put("birthday", "1990-01-01");
		m.put("name", m.get("nickname"));
		// The number of live jobs the user posted, recounted on every call.
		m.put("FbNum", String.valueOf(q(jobs(), j -> j.is("uid", m.get("id").toString())).size()));
		return m;
	}

	static void put(Map<String, Object> m, String... kv) {
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
	}

	/** A job row as every job list, the details screen and the sign-up lists read it. */
	static Map<String, Object> row(Row j, String viewer) {
		// The deleted flag is dropped; the other stored keys are kept, and the derived ones below
		// are added.
		Map<String, Object> m = new LinkedHashMap<>(j);
		m.remove("deleted");
		List<Row> js = q(t("joins"), x -> x.is("job_id", j.g("id")));
		StringBuilder av = new StringBuilder();
		boolean mine = false;
		for (Row x : js) {
			mine |= x.is("uid", viewer);
			// The length is checked before each append, so the list may pass 200 characters by one
			// avatar.
			if (av.length() < 200) av.append(av.length() > 0 ? "," : "").append(pub(u(x.g("uid"))).get("middle_avatar"));
		}
		Map<String, Object> pu = pub(u(j.g("uid")));
		m.put("job_id", j.g("id"));
		m.put("num", String.valueOf(js.size()));
		m.put("total", String.valueOf(js.size()));
		// "0" when the viewer is unknown, "2" when the viewer has signed up, "1" otherwise.
		m.put("isJoin", u(viewer) == null ? "0" : mine ? "2" : "1");
		m.put("renzheng", pu.get("renzheng"));
		m.put("dianhua", pu.get("phoneinfo"));
		m.put("nickname", pu.get("nickname"));
		// Without a stored organizer, the poster's nickname stands in.
		if (j.g("huodongfang").isEmpty()) m.put("huodongfang", pu.get("nickname"));
		m.put("middle_avatar", av.toString()); // applicants' avatars (MyTg/GoingTg thumbnails)
		m.put("userInfo", pu);
		return m;
	}

	static List<Object> jrows(List<Row> l, String viewer) {
		List<Object> r = new ArrayList<>();
		for (Row j : l) r.add(row(j, viewer));
		return r;
	}

	static List<Object> users(List<Row> l) {
		List<Object> r = new ArrayList<>();
		for (Row x : l) r.add(pub(x));
		return r;
	}

	/** Puts page p of l (1-based) as rows, with pages and total. */
	static Map<String, Object> page(P p, List<?> l, int size, Map<String, Object> into) {
		// p is 1-based, and values below 1 become 1. With 23 items and size 10, p=3 gives items 21
		// to 23 and pages "3"; p=5 gives no rows.
		int pg = Math.max(1, p.i("p", 1)), n = l.size();
		into.put("rows", new ArrayList<>(l.subList(Math.min(n, (pg - 1) * size), Math.min(n, pg * size))));
		into.put("pages", String.valueOf(Math.max(1, (n + size - 1) / size)));
		into.put("total", String.valueOf(n));
		return into;
	}

	// ---- dispatch ----

	static synchronized Object call(String method, String path, Map<String, String> params) {
		// The request is logged before dispatch, so unknown endpoints show up in the log as well.
		Map<String, String> log = new LinkedHashMap<>();
		log.put("_method", method);
		log.put("_path", path);
		params.forEach((k, v) -> log.put(k, v == null ? "" : v.length() > 300 ? v.substring(0, 300) + "..." : v));
		LOG.add(log);
		P p = new P(params);
		// c and a go through s(), so they are trimmed, and a missing one leaves an empty part on
		// its side of the slash.
		Function<P, Object> h = T.get(p.s("c") + "/" + p.s("a"));
		if (h != null) return h.apply(p);
		System.err.println("stubserver: unknown endpoint " + log);
		return fail();
	}

	static void h(String key, Function<P, Object> f) {
		T.put(key, f);
	}

	static {
		// jobs
		h("api-job/jobList", p -> ok(M("jobsArr", page(p, jrows(jobList(p), p.s("uid")), 10, M()))));
		// Unlike jobList, the page sits directly in content, not under jobsArr.
		h("api-job/searchJobs", p -> ok(page(p, jrows(search(p.s("content")), p.s("uid")), 10, M())));
		h("api-job/getDeById", p -> {
			Row j = job(p.s("id", "job_id"));
			return j == null ? fail() : ok(row(j, p.s("uid")));
		});
		h("api-uc-job/addJob", Api::addJob);
		h("show-job/delJobById", p -> {
			Row j = job(p.s("id", "job_id"));
			// The delete only sets a flag: jobs() and job() skip the job afterwards, but get()
			// still finds it for comments and evaluations. The owner check applies only when uid
			// is sent.
			if (j == null || (!p.s("uid").isEmpty() && !j.is("uid", p.s("uid")))) return fail();
			j.put("deleted", "1");
			return ok("1");
		});
		h("api-job/getSuitMeWork", p -> {
			Row me = u(p.s("uid"));
			// The list leaves out ended jobs and the user's own jobs.
			return ok(page(p, jrows(q(jobs(), j -> !ended(j) && !j.is("uid", p.s("uid")) && suits(j, me)), p.s("uid")), 10, M()));
		});
		h("show-job/getCase", p -> {
			Set<String> f = following(p.s("uid"));
			return ok(page(p, jrows(q(jobs(), j -> f.contains(j.g("uid"))), p.s("uid")), 10, M()));
		});
		h("show-job/getToGoing", p -> posted(p, true));
		h("show-job/getHistory", p -> posted(p, false));
		// Not paged, with the same id serving as poster and as viewer.
		h("show-job/getHisJob", p -> ok(jrows(q(jobs(), j -> j.is("uid", p.s("uid", "id"))), p.s("uid", "id"))));
		h("show-job/getJobNewsSign", p -> {
			LocalDateTime since = time(p.s("times"));
			// Without a parsable times value every live job counts. When times is given, a job
			// whose addtime cannot be parsed is not counted.
			int n = q(jobs(), j -> since == null || (time(j.g("addtime")) != null && time(j.g("addtime")).isAfter(since))).size();
			return M("error", "success", "content", String.valueOf(n), "num", String.valueOf(n));
		});
		h("api-job/images", Api::upload);
		// The poster's live jobs that the user signed up for, in any state.
		h("show-job/getHistoryJoinJob", p -> ok(page(p, jrows(q(jobs(), j -> j.is("uid", p.s("juid")) && joined(p.s("uid"), j)), p.s("uid")), 10, M())));
		// sign-ups
		h("api-job/setWorkJoin", Api::join);
		// Removes every sign-up of that user for the job, and fails when there is none.
		h("api-job/delBaoMing", p -> t("joins").removeIf(x -> x.is("job_id", p.s("jid", "job_id")) && x.is("uid", p.s("uid"))) ? ok("1") : fail());
		h("show-job/getLookBookUp", p -> signed(p, "0"));
		h("show-job/getLookSure", p -> signed(p, "1"));
		h("api-job/getJoinMM", p -> applicants(p, null));
		h("api-job/getJoinMMList", p -> applicants(p, "0"));
		h("api-job/getJoinMMOkList", p -> applicants(p, "1"));
		// The id is the sign-up row's id; n11 is raised only when the state first turns to "1", so
		// repeated confirmations count once.
		h("show-job/jobsJoinerOk", p -> {
			Row x = get("joins", p.s("id"));
			if (x == null) return fail();
			if (!x.is("state", "1")) bump(u(x.g("uid")), "n11");
			x.put("state", "1");
			return ok("1");
		});
		h("show-job/getHistoryJoin", p -> {
			Set<String> seen = new HashSet<>();
			List<Object> l = new ArrayList<>();
			// Newest sign-ups first; each confirmed applicant of this poster's jobs is listed
			// once, for the latest sign-up. get() lets deleted jobs count too.
			for (Row x : rev(t("joins"))) {
				Row j = get("jobs", x.g("job_id"));
				if (j == null || !j.is("uid", p.s("uid")) || !x.is("state", "1") || !seen.add(x.g("uid"))) continue;
				Map<String, Object> pu = pub(u(x.g("uid")));
				String sign = pu.get("sign").toString(); // GwAdapter Base64-decodes sign
				pu.put("sign", sign.isEmpty() ? "" : Base64.getEncoder().encodeToString(sign.getBytes(StandardCharsets.UTF_8)));
				l.add(M("id", x.g("id"), "job_id", j.g("id"), "userInfo", pu));
			}
			return ok(page(p, l, 10, M()));
		});
		// comments
		h("api-job/addJobComment", Api::comment);
		h("api-job/showCommListByJobId", p -> {
			List<Object> l = new ArrayList<>();
			// Newest first and not paged; replies are included.
			for (Row x : rev(t("comments"))) if (x.is("job_id", p.s("jid", "job_id", "id"))) l.add(crow(x));
			return ok(M("total", String.valueOf(l.size()), "rows", l));
		});
		h("api-job/getJobCommntTest", p -> {
			Row me = u(p.s("uid"));
			if (me == null) return fail();
			List<Object> l = new ArrayList<>();
			for (Row x : rev(t("comments"))) {
				Row j = get("jobs", x.g("job_id"));
				// Comments addressed to the user: replies (type 1) whose bid is the user, or other
				// comments on the user's jobs; the user's own comments are excluded.
				if (!x.is("uid", me.g("id")) && (x.is("type", "1") ? x.is("bid", me.g("id")) : j != null && j.is("uid", me.g("id")))) l.add(crow(x));
			}
			return ok(page(p, l, 10, M("userInfo", pub(me))));
		});
		// evaluations
		h("show-job/addJobComment", Api::evaluate);
		// Received evaluations, keyed by juid, each carrying the giver's profile; getEstimateMe
		// swaps the roles.
		h("show-job/getEstimateToYou", p -> evals(p, "juid", "uid"));
		h("show-job/getEstimateMe", p -> evals(p, "uid", "juid"));
		// One entry for each of the poster's live jobs that has confirmed applicants the poster
		// has not rated yet; other jobs are skipped.
		h("api-job/getJoinQuerenList", p -> {
			String me = p.s("uid");
			List<Object> l = new ArrayList<>();
			for (Row j : q(jobs(), j -> j.is("uid", me))) {
				List<Object> pl = new ArrayList<>();
				for (Row x : t("joins"))
					if (x.is("job_id", j.g("id")) && x.is("state", "1") && !rated(me, x.g("uid"), j.g("id")))
						pl.add(M("id", x.g("id"), "uid", x.g("uid"), "job_id", j.g("id"), "userInfo", pub(u(x.g("uid")))));
				if (pl.isEmpty()) continue;
				Map<String, Object> m = row(j, me);
				m.put("jobid", j.g("id"));
				// The applicants' avatar list from row() is replaced by the poster's avatar.
				m.put("middle_avatar", ((Map<?, ?>) m.get("userInfo")).get("middle_avatar"));
				m.put("pingjiaList", pl);
				l.add(m);
			}
			return ok(M("rows", l, "pages", "1"));
		});
		h("show-job/getMakeSure", p -> {
			String me = p.s("uid");
			List<Object> l = new ArrayList<>();
			for (Row x : rev(t("joins"))) {
				Row j = get("jobs", x.g("job_id"));
				// The user's confirmed sign-ups whose poster the user has not rated yet; deleted
				// jobs still appear, because get() finds them.
				if (j == null || !x.is("uid", me) || !x.is("state", "1") || rated(me, j.g("uid"), j.g("id"))) continue;
				Map<String, Object> pu = pub(u(j.g("uid")));
				l.add(M("id", x.g("id"), "uid", me, "juid", j.g("uid"), "j_id", j.g("id"), "middle_avatar",
						pu.get("middle_avatar"), "nickname", pu.get("nickname"), "j_type", j.g("type"), "j_setWorkTime",
						j.g("setWorkTime"), "j_work_date_end", j.g("work_date_end"), "j_price", j.g("price_min"),
						"j_city", j.g("work_address"), "j_addtime", j.g("addtime"), "userInfo", pu));
			}
			return ok(M("rows", l, "pages", "1"));
		});
		// users and accounts
		h("api-info/userLogin", p -> {
			// The login name is the first non-empty of email, phone and name. The password is
			// compared after trimming.
			Row x = byName(p.s("email", "phone", "name"));
			if (x == null || !x.is("pass", p.s("pass", "password"))) return M("error", "fail", "content", "用户名或密码错误");
			// session() issues a new token on every login.
			return M("error", "success", "error2", "0", "content", session(x));
		});
		h("api-info/outLogin", p -> {
			Row x = u(p.s("uid"));
			// An unknown uid still gets success.
			if (x != null) x.put("user_session", "");
			return ok("1");
		});
		h("api-info/getUserInfoById", p -> {
			Row x = u(p.s("userId", "uid", "id"));
			return x == null ? fail() : ok(pub(x));
		});
		h("show-job/getUserInfoByPhone", p -> {
			Row x = byName(p.s("phone"));
			return x == null ? fail() : ok(pub(x));
		});
		h("api-uc-info/updateUserInfo", p -> {
			Row x = u(p.s("id", "uid"));
			if (x == null) return fail();
			for (String k : EDIT) {
				String v = p.m.get(k);
				if (v == null || (k.equals("middle_avatar") && v.trim().length() < 4)) continue;
				v = v.trim();
				if (k.matches("height|weight|chest|waist|buttocks")) v = v.replaceAll("[^0-9.]", "");
				if (k.equals("birthday") && !v.matches("\\d{4}.*")) continue;
				x.put(k, k.equals("birthday") ? date(v) : v);
			}
			return ok(pub(x));
		});
		h("api-uc-info/addHit", p -> {
			Row x = u(p.s("uid"));
			if (x == null) return fail();
			// vid is the viewer; views of one's own profile are not counted. The answer is the
			// current count.
			if (!p.s("vid").equals(x.g("id"))) bump(x, "hits");
			return ok(x.g("hits"));
		});
		h("show-job/getUserNumber", p -> {
			Row x = u(p.s("uid"));
			if (x == null) return fail();
			String id = x.g("id");
			// fensi counts users following this user, guanzhu counts users this user follows, and
			// commentGood counts received evaluations with chengdu 3.
			return ok(M("hits", x.g("hits"), "fensi", n(q(t("follows"), f -> f.is("fid", id))), "guanzhu",
					n(q(t("follows"), f -> f.is("uid", id))), "commentGood",
					n(q(t("evals"), e -> e.is("juid", id) && e.is("chengdu", "3")))));
		});
		h("show-user/thirdUserInfo", p -> {
			String key = p.s("source") + ":" + p.s("thirdUser");
			if (p.s("thirdUser").isEmpty()) return fail();
			Row x = null;
			// The last matching row wins.
			for (Row r : t("users")) if (r.is("third", key)) x = r;
			boolean fresh = x == null;
			if (fresh) {
				// n is 10000 plus the next id that add() assigns, so quanmeiid keeps the 10000+id
				// rule, and the phone is that same number.
				String n = String.valueOf(10000 + t("users").stream().mapToInt(r -> num(r.g("id"))).max().orElse(0) + 1);
				x = add("users", Map.of("nickname", p.s("name").isEmpty() ? "用户" + n : p.s("name"), "middle_avatar",
						p.s("avatar"), "third", key, "phone", n, "quanmeiid", n, "pass", token()));
			}
			// content "1" for a newly created account, "3" for an existing one.
			return M("error", "success", "content", fresh ? "1" : "3", "userInfo", session(x));
		});
		h("show-user/changeUserType", p -> {
			Row x = u(p.s("uid", "id"));
			String ty = p.s("user_type", "type");
			if (x == null || ty.isEmpty()) return fail();
			x.put("user_type", ty);
			return ok(pub(x));
		});
		h("api-register/reg", p -> {
			String ph = p.s("phone", "email", "name");
			// A missing login name, a missing password or an already known name all fail with the
			// same message.
			if (ph.isEmpty() || p.s("pass", "password").isEmpty() || byName(ph) != null) return M("error", "fail", "content", "账号已经注册");
			Map<String, String> m = new HashMap<>();
			for (String k : EDIT) if (!p.s(k).isEmpty()) m.put(k, p.s(k));
			// type fills user_type only when user_type itself was not sent.
			if (!p.s("type").isEmpty()) m.putIfAbsent("user_type", p.s("type"));
			m.put("phone", ph);
			m.put("pass", p.s("pass", "password"));
			if (ph.contains("@")) m.put("email", ph);
			return M("error", "success", "error2", "0", "content", session(add("users", m)));
		});
		h("api-register/checkNickName", p -> {
			String nn = p.s("nickname", "name");
			// Answers fail with "1" when the nickname is empty or taken, and ok with "0" when it
			// is free.
			return nn.isEmpty() || !q(t("users"), x -> x.is("nickname", nn)).isEmpty() ? M("error", "fail", "content", "1") : ok("0");
		});
		h("api-register/getPhone", p -> byName(p.s("phone")) == null ? ok("0") : M("error", "fail", "content", "1"));
		h("api-uc-send/Sendyzm", p -> {
			String ph = p.s("phone");
			if (!p.s("check").equals("beautiful") || !ph.matches("\\d{11}")) return fail();
			// Six digits, zero-padded (42 becomes "000042"). It replaces any earlier code for that
			// phone and is returned in both content and yzm.
			String code = String.format("%06d", RND.nextInt(1000000));
			t("codes").removeIf(c -> c.is("phone", ph));
			add("codes", Map.of("phone", ph, "code", code));
			return M("error", "success", "content", code, "yzm", code);
		});
		h("api-uc-send/getEditPassByPhone", p -> {
			Row x = byName(p.s("phone"));
			// Falls back to a match on phoneinfo when no phone, email or quanmeiid matches.
			if (x == null) for (Row r : t("users")) if (r.is("phoneinfo", p.s("phone")) && !p.s("phone").isEmpty()) x = r;
			if (x == null || p.s("pass").isEmpty()) return fail();
			x.put("pass", p.s("pass"));
			return ok("1");
		});
		h("api-uc-send/sendEmails", p -> byName(p.s("email")) == null ? fail() : ok("1"));
		// follows
		h("api-uc-guanzhu/addOrEdits", p -> {
			Row a = u(p.s("uid")), b = u(p.s("fid"));
			// a == b compares rows, so following oneself fails.
			if (a == null || b == null || a == b) return fail();
			// Toggles the follow: an existing one is removed and answers "0", otherwise it is
			// added and answers "1".
			if (t("follows").removeIf(f -> f.is("uid", a.g("id")) && f.is("fid", b.g("id")))) return ok("0");
			add("follows", Map.of("uid", a.g("id"), "fid", b.g("id")));
			return ok("1");
		});
		// is_guanzhu is "2" when uid follows guanzhu_id, "1" otherwise.
		h("api-uc-guanzhu/is_guanzhu", p -> M("error", "false", "content", M("is_guanzhu", following(p.s("uid")).contains(p.s("guanzhu_id")) ? "2" : "1"))); // IsAttentionTask reads content only when error is "false"
		h("api-uc-guanzhu/getAllGMe", p -> friends(p, true, false));
		h("api-uc-guanzhu/getAllFS", p -> friends(p, false, true));
		h("api-uc-guanzhu/attention", p -> friends(p, true, true));
		// user lists (top-level rows and pages)
		h("api-search/hotUserList", p -> people(p, x -> x.is("user_type", "1"), 28));
		h("api-search/JGUserList", p -> people(p, x -> !x.is("user_type", "1"), 10));
		// people() always sorts this list by hits, highest first, because a is tuijian.
		h("show-job/tuijian", p -> people(p, x -> true, 10));
		h("api-search/searchU", p -> {
			String s = p.s("name", "content");
			return people(p, x -> !s.isEmpty() && (x.g("nickname").contains(s) || x.is("quanmeiid", s) || x.is("phone", s)), 10);
		});
		// pictures
		h("api-search/addPhoto", p -> {
			if (u(p.s("uid")) == null || p.s("big_file").isEmpty()) return fail();
			return ok(add("photos", Map.of("uid", p.s("uid"), "big_file", p.s("big_file"))).get("id"));
		});
		// The owner check applies only when uid is sent.
		h("api-search/delPhoto", p -> t("photos").removeIf(x -> x.is("id", p.s("id")) && (p.s("uid").isEmpty() || x.is("uid", p.s("uid")))) ? ok("1") : fail());
		h("api-job/getUserPhoto", p -> {
			List<Object> l = new ArrayList<>();
			// Newest first; all three size keys carry the one uploaded path.
			for (Row x : rev(t("photos")))
				if (x.is("uid", p.s("id", "uid")))
					l.add(M("id", x.g("id"), "uid", x.g("uid"), "small_middle_file", x.g("big_file"), "tel_file", x.g("big_file"), "big_file", x.g("big_file")));
			return ok(l);
		});
		h("show-experience/editFengMian", p -> {
			Row x = u(p.s("uid"));
			if (x == null || p.s("file").isEmpty()) return fail();
			x.put("file", p.s("file"));
			return M("error", "success", "content", p.s("file"), "userFile", p.s("file"));
		});
		h("show-images/getImages", p -> {
			List<Object> l = new ArrayList<>();
			// Ten fixed backgrounds; file() generates each picture on request from its static/
			// path.
			for (int i = 1; i <= 10; i++) l.add(M("id", String.valueOf(i), "imagesmall", "static/bg/bg" + i + ".png", "image", "static/bg/bg" + i + ".png"));
			return ok(l);
		});
		// discover posts and experiences
		h("show-fenxiang/addFenxiang", p -> {
			// Needs a known user and either text or images.
			if (u(p.s("uid")) == null || (p.s("content").isEmpty() && p.s("images").isEmpty())) return fail();
			return ok(add("posts", Map.of("uid", p.s("uid"), "content", p.s("content"), "images", csv(p.s("images")))).get("id"));
		});
		h("show-fenxiang/getListFenxiang", p -> {
			List<Object> l = new ArrayList<>();
			// An empty uid lists everyone's posts.
			for (Row x : rev(t("posts"))) if (p.s("uid").isEmpty() || x.is("uid", p.s("uid"))) {
				Map<String, Object> m = new LinkedHashMap<>(x);
				m.put("userInfo", pub(u(x.g("uid"))));
				l.add(m);
			}
			return ok(page(p, l, 10, M()));
		});
		h("show-fenxiang/delFenxiang", p -> t("posts").removeIf(x -> x.is("id", p.s("id"))) ? ok("1") : fail());
		h("show-experience/addExperience", p -> {
			if (u(p.s("uid")) == null) return fail();
			Map<String, String> m = new HashMap<>();
			// Copies every parameter but c, a and id, so add() assigns the id.
			p.m.forEach((k, v) -> { if (v != null && !k.matches("c|a|id")) m.put(k, v); });
			return ok(add("experiences", m).get("id"));
		});
		h("show-experience/getEcperienceListByUid", p -> ok(new ArrayList<>(q(t("experiences"), x -> x.is("uid", p.s("uid", "id"))))));
		h("show-experience/delExperience", p -> t("experiences").removeIf(x -> x.is("id", p.s("id"))) ? ok("1") : fail());
		// work settings
		h("api-uc-works/edit_set_works", p -> {
			Row x = u(p.s("uid"));
			if (x == null) return fail();
			String[][] keys = { { "price", "ws_price" }, { "zhiyes", "ws_works" }, { "works", "ws_works" }, { "work_city", "ws_city" }, { "yuyue", "ws_yuyue" } };
			// Only parameters that are present, even as empty values, overwrite; works comes after
			// zhiyes in the array, so works wins when both are sent.
			for (String[] k : keys) if (p.m.get(k[0]) != null) x.put(k[1], p.m.get(k[0]).trim());
			return ok("1");
		});
		h("api-uc-works/getWorkSetDetail", p -> {
			Row x = u(p.s("uid"));
			return x == null ? fail() : ok(M("price", x.g("ws_price"), "works", x.g("ws_works"), "work_city", x.g("ws_city"), "yuyue", x.g("ws_yuyue")));
		});
		h("api-uc-works/isSetWork", p -> {
			Row x = u(p.s("uid"));
			// "1" once any of the three keys has been stored, even as an empty value; ws_yuyue
			// alone does not count.
			return x == null ? fail() : ok(x.containsKey("ws_price") || x.containsKey("ws_works") || x.containsKey("ws_city") ? "1" : "0");
		});
		// badges, reports, feedback
		h("api-uc-tokend/getOthersNewNum", p -> {
			Row x = u(p.s("uid"));
			if (x == null) return fail();
			Map<String, Object> m = M("type0", "0");
			int sum = 0;
			// type0 is the sum of the five counters; for n3=2 and n8=1 it is "3".
			for (String k : new String[] { "2", "3", "7", "8", "11" }) {
				m.put("type" + k, String.valueOf(num(x.g("n" + k))));
				sum += num(x.g("n" + k));
			}
			m.put("type0", String.valueOf(sum));
			return ok(m);
		});
		h("api-uc-tokend/setNumToken", p -> {
			Row x = u(p.s("uid"));
			if (x == null) return fail();
			// An empty type or "0" clears every nN counter; otherwise only that one is cleared.
			if (p.s("type").isEmpty() || p.s("type").equals("0")) x.keySet().removeIf(k -> k.matches("n\\d+"));
			else x.remove("n" + p.s("type"));
			return ok("1");
		});
		h("api-report/addReport", p -> u(p.s("uid")) == null ? fail() : ok(add("reports", Map.of("uid", p.s("uid"), "rid", p.s("rid"))).get("id")));
		h("api-uc-feedBack/addFeedBack", p -> u(p.s("uid")) == null || p.s("content").isEmpty() ? fail() : ok(add("feedback", Map.of("uid", p.s("uid"), "content", p.s("content"))).get("id")));
		// wallet, certification, version
		h("show-pay/addPay", p -> {
			Row x = u(p.s("uid"));
			if (x == null || p.s("name").isEmpty()) return fail();
			// Stored on the user as well, where showPay reads it back as name.
			x.put("pay_name", p.s("name"));
			return ok(add("pays", Map.of("uid", p.s("uid"), "name", p.s("name"))).get("id"));
		});
		h("show-pay/showPay", p -> {
			Row x = u(p.s("uid"));
			if (x == null) return fail();
			List<Object> l = new ArrayList<>();
			for (Row r : rev(t("pays"))) if (r.is("uid", x.g("id")))
				l.add(M("id", r.g("id"), "content", "支付账号：" + r.g("name"), "money", r.g("money").isEmpty() ? "0.00" : r.g("money"), "addtime", r.g("addtime")));
			return ok(M("ye", x.g("money"), "money", x.g("money"), "name", x.g("pay_name"), "rows", l));
		});
		h("api-uc-authorized/auto", p -> {
			Row x = u(p.s("uid"));
			if (x == null) return fail();
			p.m.forEach((k, v) -> {
				if (v == null || k.matches("c|a|uid")) return;
				// Each parameter is stored as rz_<key>. Values over 300 characters are treated as
				// Base64 pictures and replaced by their upload path, which is null when the value
				// cannot be decoded.
				x.put("rz_" + k, v.length() > 300 ? store(v) : v);
			});
			// is_tg steps 0, 1, 2 and stays at 2; the second submission also sets renzheng to "1".
			int st = Math.min(2, num(x.g("is_tg")) + 1);
			x.put("is_tg", String.valueOf(st));
			if (st == 2) x.put("renzheng", "1");
			return M("error", "success", "content", String.valueOf(st), "is_tg", String.valueOf(st));
		});
		h("api-uc-authorized/is_authorizad", p -> {
			Row x = u(p.s("uid"));
			if (x == null) return fail();
			String st = x.g("is_tg").isEmpty() ? "0" : x.g("is_tg");
			return M("error", "success", "is_tg", st, "content", M("is_tg", st, "renzheng", x.g("renzheng")));
		});
		h("api-uc-authorized/getPhoto", p -> { // an upload (Certification via GetMapUrl), or the stored data
			Row x = u(p.s("uid"));
			if (x == null) return fail();
			if (!p.s("image").isEmpty()) {
				// Turns spaces back into '+', which form decoding turns into spaces inside Base64.
				String path = store(p.s("image").replace(' ', '+'));
				if (path == null) return fail();
				x.put("rz_photo", path);
				return ok(path);
			}
			Map<String, Object> m = M();
			// Without an image, the stored rz_ values are returned without the prefix.
			x.forEach((k, v) -> { if (k.startsWith("rz_")) m.put(k.substring(3), v); });
			return ok(m);
		});
		h("api-versions/getNewBan", p -> ok(M("version", version, "banben", version, "name", version, "update",
				version.compareTo(p.s("name")) > 0 ? "1" : "0", "url", "http://www.app-server.example/static/quanmei.apk")));
	}

	// ---- handlers too long for the table ----

	static List<Row> jobList(P p) {
		List<Row> l = jobs();
		String city = p.s("city");
		// 全国 and 全部 mean no city filter.
		if (!city.isEmpty() && !city.matches("全国|全部")) l = q(l, j -> cityMatch(city, j.g("work_address")));
		int type = p.i("type", 0);
		if (type > 0) l = q(l, j -> j.is("type", String.valueOf(type)));
		String p1 = p.s("price1"), p2 = p.s("price2");
		// price1 is a lower bound and price2 an upper one, and only when it is above 0; both are
		// compared with the leading number of price_min.
		if (p1.matches("\\d+")) l = q(l, j -> num(j.g("price_min")) >= num(p1));
		if (p2.matches("\\d+") && num(p2) > 0) l = q(l, j -> num(j.g("price_min")) <= num(p2));
		int sort = p.i("sort", 0);
		// List.sort is stable, so jobs with equal prices keep their newest-first order.
		if (sort == 1) l.sort(Comparator.comparingInt(j -> num(j.g("price_min"))));
		if (sort == 2) l.sort(Comparator.comparingInt((Row j) -> num(j.g("price_min"))).reversed());
		return l;
	}

	static List<Row> search(String s) {
		// Matches the text in the requirements, address, organizer, type name or poster's
		// nickname; an empty text finds nothing.
		return q(jobs(), j -> !s.isEmpty() && (j.g("yaoqiu").contains(s) || j.g("work_address").contains(s)
				|| j.g("huodongfang").contains(s) || TYPES[num(j.g("type"))].contains(s)
				|| pub(u(j.g("uid"))).get("nickname").toString().contains(s)));
	}

	static Object addJob(P p) {
		Row me = u(p.s("uid"));
		if (me == null) return fail();
		Map<String, String> m = new HashMap<>();
		for (String k : new String[] { "uid", "work_address", "type", "price_min", "setWorkTime", "work_date_end", "yaoqiu", "image", "huodongfang" })
			if (p.m.get(k) != null) m.put(k, p.m.get(k).trim());
		Row j = add("jobs", m);
		// Raises n2 for every other artist whose work settings suit the new job.
		for (Row a : t("users")) if (a != me && a.is("user_type", "1") && suits(j, a)) bump(a, "n2");
		return ok(j.g("id"));
	}

	/** Jobs a user posted (fb_tg, jx_tg with only running ones), with the poster as userInfo. */
	static Object posted(P p, boolean running) {
		Row x = u(p.s("id", "uid"));
		if (x == null) x = byName(p.s("id", "uid"));
		if (x == null) return fail();
		String id = x.g("id");
		List<Row> l = q(jobs(), j -> j.is("uid", id) && !(running && ended(j)));
		return ok(page(p, jrows(l, p.s("vid")), 10, M("userInfo", pub(x))));
	}

	static Object upload(P p) {
		String path = store(p.s("image").replace(' ', '+'));
		return path == null ? fail() : ok(path);
	}

	/** Stores a Base64 picture and gives its path, or null. */
	static String store(String b64) {
		byte[] b;
		try {
			// The MIME decoder skips line breaks and other characters outside the Base64 alphabet.
			b = Base64.getMimeDecoder().decode(b64);
		} catch (IllegalArgumentException e) {
			return null;
		}
		if (b.length < 8) return null;
		// For example, upload/<yyyyMMdd>/3.png. The sequence is FILES.size()+1, so it restarts
		// after reset(). A first byte of 0x89, the start of the PNG signature, gives .png;
		// anything else gives .jpg.
		String path = "upload/" + LocalDate.now().toString().replace("-", "") + "/" + (FILES.size() + 1)
				+ ((b[0] & 0xff) == 0x89 ? ".png" : ".jpg");
		FILES.put(path, b);
		return path;
	}

	static Object join(P p) {
		Row me = u(p.s("uid")), j = job(p.s("job_id", "jid", "id"));
		// Posters cannot sign up for their own jobs.
		if (me == null || j == null || j.is("uid", me.g("id"))) return fail();
		// A repeated sign-up adds nothing and raises no badge, but still succeeds.
		if (!joined(me.g("id"), j)) {
			add("joins", Map.of("job_id", j.g("id"), "uid", me.g("id"), "state", "0"));
			bump(u(j.g("uid")), "n3");
		}
		// The answer is the job's current number of sign-ups.
		return ok(String.valueOf(q(t("joins"), x -> x.is("job_id", j.g("id"))).size()));
	}

	/** A user's sign-ups in one state (sg_tg "0" waiting, yqr_tg "1" confirmed). */
	static Object signed(P p, String state) {
		String me = p.s("uid");
		List<Object> l = new ArrayList<>();
		for (Row x : rev(t("joins"))) {
			Row j = job(x.g("job_id"));
			// job() skips deleted jobs here, unlike applicants(), which uses get().
			if (j == null || !x.is("uid", me) || !x.is("state", state)) continue;
			l.add(M("id", x.g("id"), "pingjia", rated(me, j.g("uid"), j.g("id")) ? "1" : "0", "detail", row(j, me),
					"jober", pub(u(j.g("uid")))));
		}
		return ok(page(p, l, 10, M()));
	}

	/** The applicants of a job (all, or those waiting "0" / confirmed "1"). */
	static Object applicants(P p, String state) {
		Row j = get("jobs", p.s("job_id", "id"));
		if (j == null) return fail();
		List<Object> l = new ArrayList<>();
		for (Row x : t("joins"))
			if (x.is("job_id", j.g("id")) && (state == null || x.is("state", state))) {
				Map<String, Object> pu = pub(u(x.g("uid")));
				pu.put("sign", URLEncoder.encode(pu.get("sign").toString(), StandardCharsets.UTF_8)); // Singnuper URL-decodes sign
				// pingjia is from the poster's side: "1" once the poster has rated this applicant
				// for this job.
				l.add(M("id", x.g("id"), "job_id", j.g("id"), "uid", x.g("uid"), "state", x.g("state"), "addtime",
						x.g("addtime"), "pingjia", rated(j.g("uid"), x.g("uid"), j.g("id")) ? "1" : "0", "userInfo", pu));
			}
		return ok(M("jobInfo", row(j, ""), "rows", l, "total", String.valueOf(l.size()), "pages", "1"));
	}

	static Object comment(P p) {
		Row me = u(p.s("uid")), j = job(p.s("job_id", "jid"));
		String c = p.s("content");
		if (me == null || j == null || c.isEmpty()) return fail();
		// Only a value made entirely of URL-safe characters that contains '%' is decoded once
		// more.
		if (c.contains("%") && c.matches("[A-Za-z0-9._*+%-]+")) c = StubServer.dec(c); // AddComments encodes once more
		String type = p.s("type").equals("1") ? "1" : "0";
		Row x = add("comments", Map.of("uid", me.g("id"), "job_id", j.g("id"), "type", type, "content", c, "bid",
				p.s("bid"), "backid", p.s("backid")));
		// A reply's badge goes to the replied-to user when bid is a known user; otherwise it goes
		// to the job's poster. Commenting on one's own job raises nothing.
		Row to = type.equals("1") && u(p.s("bid")) != null ? u(p.s("bid")) : u(j.g("uid"));
		if (to != null && to != me) bump(to, "n8");
		return ok(x.g("id"));
	}

	/** A comment row as TgMess and Comments read it. */
	static Map<String, Object> crow(Row x) {
		Map<String, Object> m = new LinkedHashMap<>(x);
		Row j = get("jobs", x.g("job_id")), back = get("comments", x.g("backid")), bu = u(x.g("bid"));
		// Uses get(), so comments on deleted jobs still carry the job fields; an unknown job gives
		// empty values.
		Map<String, Object> jr = j == null ? M() : row(j, "");
		for (String k : new String[] { "price_min", "huodongfang", "yaoqiu", "work_address" }) m.put(k, jr.getOrDefault(k, ""));
		m.put("backUser", bu == null ? "" : bu.g("nickname"));
		m.put("huifu", M("id", x.g("backid"), "content", back == null ? "" : back.g("content")));
		m.put("userInfo", pub(u(x.g("uid"))));
		return m;
	}

	static Object evaluate(P p) {
		Row me = u(p.s("uid")), to = u(p.s("juid"));
		String jid = p.s("jobid", "job_id"), cd = p.s("chengdu");
		if (me == null || to == null || get("jobs", jid) == null || !cd.matches("[123]")) return fail();
		// Only one evaluation per giver, receiver and job is kept, but n11 is raised on every
		// submission.
		t("evals").removeIf(e -> e.is("uid", me.g("id")) && e.is("juid", to.g("id")) && e.is("jobid", jid));
		Row e = add("evals", Map.of("uid", me.g("id"), "juid", to.g("id"), "jobid", jid, "chengdu", cd, "content", p.s("content")));
		bump(to, "n11");
		return ok(e.g("id"));
	}

	/** Evaluations received (key juid) or given (key uid) by a user, filtered by chengdu 1-3. */
	static Object evals(P p, String key, String other) {
		String me = p.s("uid"), cd = p.s("chengdu");
		List<Row> all = q(t("evals"), e -> e.is(key, me));
		int[] n = new int[4];
		// The counts cover all of the user's evaluations, before the chengdu filter below; values
		// outside 1 to 3 land in slot 0 or slot 3.
		for (Row e : all) n[Math.min(3, Math.max(0, num(e.g("chengdu"))))]++;
		List<Object> l = new ArrayList<>();
		for (Row e : rev(all)) {
			if (!cd.isEmpty() && !cd.equals("0") && !e.is("chengdu", cd)) continue;
			Row j = get("jobs", e.g("jobid"));
			Map<String, Object> m = new LinkedHashMap<>(e);
			m.put("pingjia", "1");
			m.put("userInfo", pub(u(e.g(other))));
			m.put("jobInfo", j != null ? row(j, me) : M("type", "0", "setWorkTime", e.g("addtime"), "work_date_end",
					e.g("addtime"), "price_min", "", "work_address", "", "addtime", e.g("addtime")));
			l.add(m);
		}
		// total4 is the share of chengdu 3 as a whole-number percent; 3 of 4 gives "75%".
		return ok(page(p, l, 10, M("total0", String.valueOf(all.size()), "total1", String.valueOf(n[1]), "total2",
				String.valueOf(n[2]), "total3", String.valueOf(n[3]), "total4",
				all.isEmpty() ? "0%" : n[3] * 100 / all.size() + "%")));
	}

	/** Fans (users following uid), follows (users uid follows) or friends (both). */
	static Object friends(P p, boolean fans, boolean follows) {
		String me = p.s("uid");
		Set<String> out = following(me);
		List<Object> l = new ArrayList<>();
		for (Row x : t("users")) {
			boolean in = following(x.g("id")).contains(me), o = out.contains(x.g("id"));
			// fans alone lists users following uid, follows alone lists users uid follows, and
			// both together list mutual follows; with neither flag the list is empty.
			if ((fans ? in : true) && (follows ? o : true) && (fans || follows))
				l.add(M("uid", x.g("id"), "userInfo", pub(x)));
		}
		return ok(l);
	}

	/** User lists (hot artists, institutions, search, recommended): top-level rows and pages. */
	static Object people(P p, Predicate<Row> f, int size) {
		String sex = p.s("sex"), sort = p.s("sort");
		List<Row> l = q(t("users"), x -> f.test(x) && (!sex.matches("[12]") || x.is("sex", sex)));
		// sort 3 (or the tuijian action) orders by hits, highest first, and sort 2 orders lowest
		// first; otherwise users keep insertion order. The sex filter applies only to "1" or "2".
		if (sort.equals("3") || p.s("a").equals("tuijian")) l.sort(Comparator.comparingInt((Row x) -> num(x.g("hits"))).reversed());
		if (sort.equals("2")) l.sort(Comparator.comparingInt(x -> num(x.g("hits"))));
		Map<String, Object> m = page(p, users(l), size, M("error", "success"));
		// rows and pages appear both at the top level and under content.
		m.put("content", M("rows", m.get("rows"), "pages", m.get("pages")));
		return m;
	}

	static Map<String, Object> session(Row x) {
		// A new token on every call, replacing the earlier one.
		x.put("user_session", token());
		Map<String, Object> m = pub(x);
		m.put("user_session", x.g("user_session"));
		return m;
	}

	// ---- small helpers ----

	static String n(List<?> l) {
		return String.valueOf(l.size());
	}

	/** The leading number of a text ("800元" gives 800), 0 if none. */
	static int num(String s) {
		int i = 0;
		while (i < s.length() && i < 9 && Character.isDigit(s.charAt(i))) i++;
		return i == 0 ? 0 : Integer.parseInt(s.substring(0, i));
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static String token() {
		return Long.toHexString(RND.nextLong() & Long.MAX_VALUE);
	}

	/** Dates are stored as sent; "today", "today+3", "today-2" (seed) are computed. */
	static String date(String s) {
		s = s.trim();
		// "today+3" adds three days and "today-2" subtracts two; any other value is returned
		// trimmed and unchanged. A suffix that is not a number throws NumberFormatException.
		if (s.startsWith("today")) return LocalDate.now().plusDays(s.length() > 5 ? Integer.parseInt(s.substring(5).replace("+", "")) : 0).toString();
		return s;
	}

	static LocalDateTime time(String s) {
		s = s.trim().replace('T', ' ');
		// The formats are tried in order; a date-only value means midnight, and anything else
		// gives null.
		for (String f : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyyMMddHHmmss", "yyyy-M-d H:m:s" })
			try {
				return LocalDateTime.parse(s, DateTimeFormatter.ofPattern(f));
			} catch (RuntimeException e) {
				// next format
			}
		return s.matches("\\d{4}-\\d\\d-\\d\\d") ? LocalDate.parse(s).atStartOfDay() : null;
	}

	/** A comma list without empty or "null" entries. */
	static String csv(String s) {
		StringBuilder b = new StringBuilder();
		// For example, " a, ,null,b " gives "a,b".
		for (String x : s.split(","))
			if (!x.trim().isEmpty() && !x.trim().equals("null")) b.append(b.length() > 0 ? "," : "").append(x.trim());
		return b.toString();
	}

	/** An uploaded file, or a solid-colour PNG for any static/*.png|jpg path (seeded pictures). */
	static synchronized byte[] file(String path) {
		byte[] b = FILES.get(path);
		// Uploaded bytes come first. A static/ path ending in .png, .jpg or .jpeg gets a generated
		// PNG, even under a .jpg name, and any other path gives null.
		if (b == null && path.startsWith("static/") && path.matches(".*\\.(png|jpg|jpeg)")) b = GEN.computeIfAbsent(path, Api::png);
		return b;
	}

	static byte[] png(String path) {
		// Headless mode lets AWT draw without a display.
		System.setProperty("java.awt.headless", "true");
		int h = path.hashCode();
		BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		// Each channel is 60 plus a masked byte of the path's hash, so it stays within 60 to 219,
		// and the same path always gets the same colour.
		g.setColor(new Color(60 + (h & 0x9f), 60 + (h >> 8 & 0x9f), 60 + (h >> 16 & 0x9f)));
		g.fillRect(0, 0, 160, 160);
		g.dispose();
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", o);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return o.toByteArray();
	}
}
