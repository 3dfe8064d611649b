// Stands in for the app's web service: the in-memory data of the local backend, seeded from /backend/seed.json, the county names of the app's area data (/backend/area_data.txt), and the lookup, paging and reply helpers its methods share.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class Store {
	static final int PAGE_SIZE = 10;

	final String base;
	final JSONObject db;
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** County id ("610104") to name, from the app's own area data, the list its area pickers offer. */
	final Map<String, String> areas = new HashMap<String, String>();

	/** Loads the seed, "{base}" in its values becoming this server's base URL, and the counties of the area data. */
	Store(String base) throws IOException {
		this.base = base;
		db = JSON.parseObject(text("/backend/seed.json").replace("{base}", base));
		// each line "code name": p_ a province, c_ a city, a_ a county
		for (String line : text("/backend/area_data.txt").split("\n")) {
			line = line.trim();
			int space = line.indexOf(' ');
			if (line.startsWith("a_") && space > 0) {
				areas.put(line.substring(2, space), line.substring(space + 1).trim());
			}
		}
	}

	private static String text(String resource) throws IOException {
		InputStream in = Store.class.getResourceAsStream(resource);
		if (in == null) {
			throw new IOException(resource + " is not on the class path");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** The live rows of a table (created empty when the seed has none). */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	List<JSONObject> rows(String table) {
		JSONArray rows = db.getJSONArray(table);
		if (rows == null) {
			rows = new JSONArray();
			db.put(table, rows);
		}
		return (List) rows;
	}

	/** Rows whose fields equal the given key/value pairs (compared as text). */
	List<JSONObject> where(String table, Object... kv) {
		return rows(table).stream().filter(r -> matches(r, kv)).collect(Collectors.toList());
	}

	JSONObject one(String table, Object... kv) {
		for (JSONObject r : rows(table)) {
			if (matches(r, kv)) {
				return r;
			}
		}
		return null;
	}

	int count(String table, Object... kv) {
		return where(table, kv).size();
	}

	boolean remove(String table, Object... kv) {
		return rows(table).removeIf(r -> matches(r, kv));
	}

	/** Adds a row whose idKey is one more than the largest numeric id so far. */
	JSONObject insert(String table, String idKey, Object... kv) {
		int max = 0;
		for (JSONObject r : rows(table)) {
			try {
				max = Math.max(max, Integer.parseInt(str(r, idKey)));
			} catch (NumberFormatException e) {
				// ids that are not numbers don't count
			}
		}
		JSONObject row = obj(kv);
		row.put(idKey, String.valueOf(max + 1));
		rows(table).add(row);
		return row;
	}

	/** Stores an uploaded file and returns the URL it is served at. */
	String saveFile(String name, byte[] data) {
		String key = (files.size() + 1) + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
		files.put(key, data);
		return base + "files/" + key;
	}

	static boolean matches(JSONObject r, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) {
			if (!str(r, (String) kv[i]).equals(kv[i + 1] == null ? "" : String.valueOf(kv[i + 1]))) {
				return false;
			}
		}
		return true;
	}

	static String str(JSONObject r, String key) {
		Object v = r == null ? null : r.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	static int num(JSONObject r, String key) {
		try {
			return Integer.parseInt(str(r, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	/** A copy of the given fields of a row, "" for those it lacks. */
	static JSONObject pick(JSONObject r, String... keys) {
		JSONObject o = new JSONObject(true);
		for (String k : keys) {
			o.put(k, str(r, k));
		}
		return o;
	}

	/** The ids listed in an array of objects such as [{"memberId":"2"}]. */
	static List<String> ids(JSONObject p, String array, String key) {
		List<String> ids = new ArrayList<String>();
		JSONArray a = p.getJSONArray(array);
		for (int i = 0; a != null && i < a.size(); i++) {
			ids.add(str(a.getJSONObject(i), key));
		}
		return ids;
	}

	static <T> List<JSONObject> map(List<T> list, Function<T, JSONObject> f) {
		return list.stream().map(f).collect(Collectors.toList());
	}

	static List<JSONObject> filter(List<JSONObject> list, Predicate<JSONObject> f) {
		return list.stream().filter(f).collect(Collectors.toList());
	}

	/** Newest first by the given time field. */
	static List<JSONObject> newest(List<JSONObject> list, String timeKey) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(list);
		Collections.sort(sorted, (a, b) -> str(b, timeKey).compareTo(str(a, timeKey)));
		return sorted;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static JSONObject status(String status) {
		return obj("status", status);
	}

	static JSONObject ok(Object result) {
		return obj("status", "100", "result", result);
	}

	static JSONObject status(boolean done) {
		return status(done ? "100" : "200");
	}

	/**
	 * result.arrayKey holds the page pageNo (from 1) of pageSize rows when the request sends
	 * pageNo, else every row; status "200" when that is empty.
	 */
	static JSONObject page(JSONObject p, String arrayKey, List<JSONObject> list) {
		if (p.containsKey("pageNo")) {
			int size = p.containsKey("pageSize") ? p.getIntValue("pageSize") : PAGE_SIZE;
			int from = Math.max(0, p.getIntValue("pageNo") - 1) * size;
			list = list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()));
		}
		return list.isEmpty() ? status("200") : ok(obj(arrayKey, new JSONArray(new ArrayList<Object>(list))));
	}
}
