// Stand-in for the app's backend: one JDK-only server (HTTP and HTTPS on 127.0.0.1) answering every
// request the app makes, routed on the path whatever the host. Reference data comes from the JSON
// files of data/ (dates stored as "<key>_h" hour offsets from now); devices, addresses, push
// subscriptions, testimonies and "not concerned" marks are kept in memory.
package server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer implements HttpHandler {
	/** Every host the app's code names; all of them are this one backend. */
	static final String[] HOSTS = { "www.service.example", "www.app-service.example", "www.notice-board.example",
			"www.civic-warnings.example", "www.civic-notices.example", "www.town-notices.example", "ws.civic-app.example",
			"www.warning-portal.example", "www.vigilance-service.example", "www.vendor.example" };
	static final String PASS = "changeit", PORTAL = "https://www.warning-portal.example",
			TRAFFIC = "https://www.vigilance-service.example", SITE = "https://www.town-notices.example";
	static final List<String> TOPICS = List.of("vigimeteo", "vigicrues", "buldair", "bison_fute");
	static final String[] LEVELS = { "", "vert", "jaune", "orange", "rouge" };
	static final String[] RISKS = { "", "vent violent", "pluie-inondation", "orages", "neige-verglas", "canicule",
			"grand froid", "avalanches", "vagues-submersion" };
	static final Color[] COLORS = { Color.LIGHT_GRAY, new Color(0x2ecc40), new Color(0xffdc00), new Color(0xff851b),
			new Color(0xff4136) };
	/** Every key of an alert answer, with its default when the data file leaves it out. */
	static final String ALERT = "{\"id\":0,\"name\":\"\",\"description\":\"\",\"start_time\":null,\"end_time\":null,"
			+ "\"url\":null,\"start_age\":0,\"end_age\":99,\"male\":true,\"female\":true,\"resident\":false,\"zone\":null,"
			+ "\"service\":null,\"service_id\":null,\"is_automatic\":false,\"publisher_name\":null,\"phone\":null,"
			+ "\"is_testimony_enabled\":false,\"icon\":null,\"country\":\"FR\",\"is_national\":false,\"City\":[],"
			+ "\"Department\":[],\"Region\":[],\"images\":[],\"zone_image\":null}";
	static final boolean LOG = Boolean.getBoolean("server.log");

	private record Reply(int code, String type, byte[] body) {
	}

	private final Path data;
	private final List<Object> cities, alerts;
	private final Map<String, Object> weather, floods, air, traffic, app;
	private final Map<Integer, Map<String, Object>> devices = new LinkedHashMap<>(), addresses = new LinkedHashMap<>(),
			testimonies = new LinkedHashMap<>();
	private final Map<String, Map<String, Object>> subscriptions = new LinkedHashMap<>();
	private final Set<String> notConcerned = new HashSet<>();
	/** The last requests' method, path and pz-* headers, answered at /requests.json for the tests. */
	private final List<Object> requests = new ArrayList<>();
	private int nextDevice = 1, nextAddress = 1, nextTestimony = 1;
	private HttpServer http, https;
	private ExecutorService pool;

	private BackendServer(Path dir) throws IOException {
		data = dir;
		cities = list(load("cities.json"));
		alerts = list(load("alerts.json"));
		weather = obj(load("weather.json"));
		floods = obj(load("floods.json"));
		air = obj(load("air.json"));
		traffic = obj(load("traffic.json"));
		app = obj(load("app.json"));
	}

	/** Makes the key and trust stores if missing, then listens where the hosts file puts localhost (HTTP and HTTPS). */
	public static BackendServer start(Path dataDir, Path trustStore) throws Exception {
		System.setProperty("java.awt.headless", "true");
		BackendServer b = new BackendServer(dataDir);
		Path ts = trustStore.toAbsolutePath(), ks = ts.resolveSibling("backend-keystore.p12");
		if (!Files.exists(ks) || !Files.exists(ts)) makeStores(ks, ts);
		KeyManagerFactory f = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		f.init(KeyStore.getInstance(ks.toFile(), PASS.toCharArray()), PASS.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(f.getKeyManagers(), null, null);
		InetAddress lo = InetAddress.getByName("localhost");
		b.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		b.http = HttpServer.create(new InetSocketAddress(lo, Integer.getInteger("server.http.port", 80)), 0);
		HttpsServer s = HttpsServer.create(new InetSocketAddress(lo, Integer.getInteger("server.https.port", 443)), 0);
		s.setHttpsConfigurator(new HttpsConfigurator(ssl));
		b.https = s;
		for (HttpServer h : new HttpServer[] { b.http, b.https }) {
			h.createContext("/", b);
			h.setExecutor(b.pool);
			h.start();
		}
		return b;
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		start(Paths.get(args[0]), Paths.get(args[1]));
		System.out.println("Backend listening on " + InetAddress.getByName("localhost").getHostAddress() + ":" + Integer.getInteger("server.http.port", 80) + " and :"
				+ Integer.getInteger("server.https.port", 443));
		Thread.currentThread().join();
	}

	/** A self-signed certificate naming every host, and a trust store holding it. */
	private static void makeStores(Path ks, Path ts) throws Exception {
		Files.createDirectories(ts.getParent());
		Path cert = ts.resolveSibling("backend-cert.pem");
		for (Path p : new Path[] { ks, ts, cert }) Files.deleteIfExists(p);
		keytool("-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname",
				"CN=" + HOSTS[1], "-ext", "SAN=dns:" + String.join(",dns:", HOSTS) + ",dns:localhost,ip:127.0.0.1",
				"-keystore", ks.toString(), "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS);
		keytool("-exportcert", "-rfc", "-alias", "backend", "-keystore", ks.toString(), "-storepass", PASS, "-file",
				cert.toString());
		// JKS: its trusted certificates can be read with or without javax.net.ssl.trustStorePassword.
		keytool("-importcert", "-noprompt", "-alias", "backend", "-file", cert.toString(), "-keystore", ts.toString(),
				"-storetype", "JKS", "-storepass", PASS);
		Files.delete(cert);
	}

	private static void keytool(String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString()));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), UTF_8);
		if (p.waitFor() != 0) throw new IOException("keytool " + args[0] + " failed: " + out);
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		Reply r;
		try {
			String body = new String(x.getRequestBody().readAllBytes(), UTF_8);
			synchronized (this) {
				if (requests.size() == 50) requests.remove(0);
				requests.add(map("method", x.getRequestMethod(), "path", x.getRequestURI().getPath(), "pz-version",
						x.getRequestHeaders().getFirst("pz-version"), "pz-lang", x.getRequestHeaders().getFirst("pz-lang"), "pz-uid",
						x.getRequestHeaders().getFirst("pz-uid")));
				r = route(x.getRequestMethod(), x.getRequestURI().getPath(), form(x.getRequestURI().getRawQuery()), body,
						x.getRequestHeaders().getFirst("pz-uid"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = json(500, ko(String.valueOf(e)));
		}
		if (LOG) System.out.println(x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("Host") + x.getRequestURI() + " -> " + r.code());
		x.getResponseHeaders().set("Content-Type", r.type());
		x.sendResponseHeaders(r.code(), r.body().length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(r.body());
		}
	}

	private Reply route(String method, String path, Map<String, String> q, String body, String uid) throws IOException {
		// Web-service paths are routed on what follows "/android/", whatever comes before it.
		String p = path.contains("/android/") ? path.substring(path.indexOf("/android/") + 9) : path;
		boolean post = method.equals("POST"), put = method.equals("PUT"), delete = method.equals("DELETE");
		Matcher m;
		Reply page = null;
		if (p.equals("/requests.json")) return json(requests);
		if (p.equals("/autocomplete/city.php")) return json(complete(q.getOrDefault("tag", ""), toInt(q.getOrDefault("l", "20"))));
		if (p.equals("1.0/cgu/date.json")) return json(map("json", map("data", map("cgu", map("date", app.get("cgu_date"))))));
		if (p.equals("1.0/cgu.html") || p.equals("1.0/faq.html")) return html(Files.readString(data.resolve(p.substring(4))));
		if (p.equals("device.json") && post) return json(saveDevice(null, content(body)));
		if ((m = match("device/(\\d+)\\.json", p)) != null && put) return json(saveDevice(Integer.valueOf(m.group(1)), content(body)));
		if (p.equals("city.json")) return json(city(q.get("id")));
		if (p.equals("deviceaddress.json") && post) return json(saveAddress(null, content(body)));
		if ((m = match("deviceaddress/(\\d+)\\.json", p)) != null && (put || delete)) {
			Integer id = Integer.valueOf(m.group(1));
			if (put) return json(saveAddress(id, content(body)));
			return json(addresses.remove(id) != null ? ok(null) : ko("unknown address"));
		}
		if ((m = match("city/([^/]+)/alert\\.json", p)) != null) return json(alerts(m.group(1), null, uid));
		if ((m = match("country/([A-Za-z]+)/alert\\.json", p)) != null) return json(alerts(null, m.group(1), uid));
		if (p.equals("alert/testimony.json") && post) return json(testimony(content(body)));
		if (p.equals("alert/usernotconcerned.json") && post) return json(notConcerned(content(body)));
		if ((m = match("alert/(\\d+)\\.json", p)) != null) {
			Object a = alertById(m.group(1));
			return json(results(a == null ? List.of() : List.of(alert(a))));
		}
		if (p.equals("email/sharer/content.json")) return shareAlert(q.get("id"));
		if (p.equals("email/sharer/app_content.json")) return json(app.get("share"));
		if (p.equals("notify.json")) return json(notify(q));
		if (p.equals("unnotify.json")) return json(unnotify(q));
		if (p.equals("/state/subscriptions.json")) return json(subscriptions); // read by the tests
		if ((m = match("service/weather(?:/(\\w+))?\\.json", p)) != null) return json(weather(m.group(1)));
		if ((m = match("service/vigilance-crues(?:/zone/(\\d+))?\\.json", p)) != null) return json(floods(m.group(1)));
		if ((m = match("service/air-quality(?:/(\\d+))?\\.json", p)) != null) return json(air(m.group(1)));
		if (p.equals("bisonfute.json")) return json(traffic());
		if ((m = match("service/weather(?:/(\\w+))?/bulletin\\.html", p)) != null) page = weatherPage(m.group(1));
		else if ((m = match("service/vigilance-crues/zone/(\\d+)/map\\.html", p)) != null) page = zonePage(m.group(1));
		else if ((m = match("bisonfute/([\\w-]+)/map\\.html", p)) != null) page = trafficPage(m.group(1));
		else if ((m = match("/alerte/(\\d+)\\.html", p)) != null) page = alertPage(m.group(1));
		else if (p.equals("/")) page = page("Alertes Citoyens", "<p>Les alertes de votre commune et de vos voyages.</p>"
				+ "<p><a href=\"/ws/fr/android/1.0/cgu.html\">Conditions d'utilisation</a> - <a href=\"/ws/fr/android/1.0/faq.html\">FAQ</a></p>");
		else if (p.matches(".*\\.(png|gif|jpg|jpeg)")) return image(p);
		return page != null ? page : json(404, ko("not found: " + method + " " + path));
	}

	// ---- devices, addresses, testimonies, "not concerned", push subscriptions ----

	private Map<String, Object> saveDevice(Integer id, Map<String, Object> d) {
		if (d == null) return ko("invalid content");
		if (id == null) id = deviceOf(str(d.get("udid"))); // a device posted again keeps its id
		else if (!devices.containsKey(id)) return ko("unknown device");
		if (id == null) id = nextDevice++;
		d.put("id", id);
		devices.put(id, d);
		return ok(id);
	}

	private Map<String, Object> saveAddress(Integer id, Map<String, Object> a) {
		if (a == null) return ko("invalid content");
		if (!devices.containsKey(toInt(a.get("device_id")))) return ko("unknown device");
		if (id != null && !addresses.containsKey(id)) return ko("unknown address");
		if (id == null) id = nextAddress++;
		a.put("id", id);
		a.put("is_travel", a.containsKey("start_trip"));
		addresses.put(id, a);
		return ok(id);
	}

	private Map<String, Object> testimony(Map<String, Object> t) {
		if (t == null) return ko("invalid content");
		if (alertById(t.get("alert_id")) == null || !devices.containsKey(toInt(t.get("device_id")))) return ko("unknown alert or device");
		int id = nextTestimony++;
		t.put("id", id);
		t.put("created_at", stamp(System.currentTimeMillis()));
		testimonies.put(id, t);
		return ok(id);
	}

	private Map<String, Object> notConcerned(Map<String, Object> n) {
		if (n == null) return ko("invalid content");
		if (alertById(n.get("alert_id")) == null || !devices.containsKey(toInt(n.get("device_id")))) return ko("unknown alert or device");
		notConcerned.add(toInt(n.get("device_id")) + ":" + toInt(n.get("alert_id")));
		return ok(null);
	}

	private Map<String, Object> notify(Map<String, String> q) {
		String udid = q.get("udid");
		if (udid == null || udid.isEmpty()) return ko("missing udid");
		List<String> topics = new ArrayList<>();
		for (String t : q.getOrDefault("push", "").split("\\|")) if (TOPICS.contains(t)) topics.add(t);
		subscriptions.put(udid, map("udid", udid, "token", q.getOrDefault("token", ""), "push", topics, "device_id", deviceOf(udid)));
		Map<String, Object> r = ok(null);
		r.put("json", map("status", "OK"));
		return r;
	}

	private Map<String, Object> unnotify(Map<String, String> q) {
		Map<String, Object> r = subscriptions.remove(q.getOrDefault("udid", "")) != null ? ok(null) : ko("unknown subscription");
		r.put("json", map("status", r.get("status")));
		return r;
	}

	private Integer deviceOf(String udid) {
		for (Map<String, Object> d : devices.values()) if (udid != null && udid.equals(str(d.get("udid")))) return (Integer) d.get("id");
		return null;
	}

	// ---- cities and alerts ----

	private List<Object> complete(String tag, int limit) {
		String[] words = norm(tag).split("[^a-z0-9]+");
		String first = Arrays.stream(words).filter(w -> !w.isEmpty()).findFirst().orElse("");
		List<Map<String, Object>> hits = new ArrayList<>();
		for (Object o : cities) {
			Map<String, Object> c = obj(o);
			boolean all = true;
			for (String w : words)
				if (!w.isEmpty() && !norm(c.get("name")).contains(w) && list(c.get("zips")).stream().noneMatch(z -> str(z).startsWith(w))) all = false;
			if (all) hits.add(c);
		}
		hits.sort(Comparator.comparing((Map<String, Object> c) -> !norm(c.get("name")).startsWith(first)).thenComparing(c -> norm(c.get("name"))));
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> c : hits.subList(0, Math.min(limit < 0 ? 20 : limit, hits.size())))
			out.add(map("value", c.get("id"), "caption", c.get("name") + " ("
					+ list(c.get("zips")).stream().map(BackendServer::str).collect(Collectors.joining(",")) + ")",
					"latitude", num(c.get("latitude")), "longitude", num(c.get("longitude"))));
		return out;
	}

	private Map<String, Object> city(String id) {
		Map<String, Object> c = find(cities, "id", id);
		if (c == null) return map("nb_results", 0, "total_nb_results", 0, "data", List.of());
		Map<String, Object> d = map("id", c.get("id"), "name", c.get("name"), "article", c.getOrDefault("article", ""));
		for (String k : List.of("department_id", "region_id", "is_cheflieu", "population", "density", "area", "altitude")) d.put(k, c.get(k));
		d.put("zip", list(c.get("zips")).get(0));
		d.put("latitude", c.get("latitude"));
		d.put("longitude", c.get("longitude"));
		return map("nb_results", 1, "total_nb_results", 1, "data", d);
	}

	/** French alerts for a city (national, its city, departement, region or a zone holding it) or a country's alerts. */
	private Map<String, Object> alerts(String cityId, String country, String uid) {
		Map<String, Object> c = cityId == null ? null : find(cities, "id", cityId);
		Integer device = deviceOf(uid);
		List<Object> out = new ArrayList<>();
		for (Object o : alerts) {
			Map<String, Object> a = alert(o);
			boolean hit = country != null ? country.equalsIgnoreCase(str(a.get("country")))
					: "FR".equals(a.get("country")) && (Boolean.TRUE.equals(a.get("is_national")) || c != null
							&& (list(a.get("City")).contains(cityId) || list(a.get("Department")).contains(c.get("department_id"))
									|| list(a.get("Region")).contains(c.get("region_id")) || inside(list(a.get("zone")), c)));
			if (hit && !notConcerned.contains(device + ":" + toInt(a.get("id")))) out.add(a);
		}
		return results(out);
	}

	private Map<String, Object> alert(Object stored) {
		Map<String, Object> r = obj(Json.parse(ALERT)), a = obj(dated(stored));
		for (String k : r.keySet()) if (a.containsKey(k)) r.put(k, a.get(k));
		if (!"FR".equals(r.get("country")) && r.get("zone") == null) r.put("zone", new ArrayList<>());
		return r;
	}

	private Object alertById(Object id) {
		for (Object a : alerts) if (toInt(obj(a).get("id")) == toInt(id)) return a;
		return null;
	}

	private static Map<String, Object> results(List<Object> l) {
		return map("nb_results", l.size(), "total_nb_results", l.size(), "page", 1, "last_page", 1, "page_size", l.size(), "data", l);
	}

	private static boolean inside(List<Object> zone, Map<String, Object> c) {
		double x = num(c.get("longitude")), y = num(c.get("latitude"));
		boolean in = false;
		for (int i = 0, j = zone.size() - 1; i < zone.size(); j = i++) {
			double xi = num(obj(zone.get(i)).get("lng")), yi = num(obj(zone.get(i)).get("lat"));
			double xj = num(obj(zone.get(j)).get("lng")), yj = num(obj(zone.get(j)).get("lat"));
			if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) in = !in;
		}
		return in;
	}

	private Reply shareAlert(String id) {
		Object stored = alertById(id);
		if (stored == null) return json(404, ko("unknown alert"));
		Map<String, Object> a = alert(stored);
		String link = SITE + "/alerte/" + a.get("id") + ".html";
		return json(map("subject", "Alerte : " + a.get("name"), "body", "<html><body><h2>" + esc(a.get("name")) + "</h2><p>"
				+ esc(a.get("description")) + "</p><p>Du " + frDate(a.get("start_time")) + " au " + frDate(a.get("end_time")) + "</p>"
				+ (a.get("publisher_name") != null ? "<p>Source : " + esc(a.get("publisher_name")) + "</p>" : "")
				+ "<p><a href=\"" + link + "\">" + link + "</a></p></body></html>"));
	}

	// ---- vigilance ----

	private Map<String, Object> weather(String dept) {
		Map<String, Object> w = obj(obj(dated(weather)).get("weather"));
		obj(obj(w.get("national")).get("forecast")).put("bulletin_url", PORTAL + "/ws/fr/android/service/weather/bulletin.html");
		List<Object> deps = new ArrayList<>();
		for (Object o : list(w.get("departements"))) {
			obj(o).put("bulletin_url", PORTAL + "/ws/fr/android/service/weather/" + obj(o).get("id") + "/bulletin.html");
			if (dept == null || dept.equals(obj(o).get("id"))) deps.add(o);
		}
		w.put("departements", deps);
		return map("weather", w);
	}

	private Map<String, Object> floods(String zone) {
		Map<String, Object> v = obj(obj(dated(floods)).get("vigilance-crues"));
		List<Object> zones = new ArrayList<>();
		for (Object o : list(v.get("zones"))) {
			String id = str(obj(o).get("id"));
			obj(o).put("image", "/uploads/vigicrues/zone_" + id + ".png");
			obj(o).put("map", "/ws/fr/%3Achannel/service/vigilance-crues/zone/" + id + "/map.html");
			if (zone == null || zone.equals(id)) zones.add(o);
		}
		v.put("zones", zones);
		return map("vigilance-crues", v);
	}

	private Map<String, Object> air(String id) {
		Map<String, Object> a = obj(obj(dated(air)).get("air_quality"));
		if (id != null) a.put("data", filter(list(a.get("data")), "id", id));
		return map("air_quality", a);
	}

	private Map<String, Object> traffic() {
		Map<String, Object> t = obj(dated(traffic));
		for (Object o : list(t.get("data"))) obj(o).put("map_url", TRAFFIC + "/ws/fr/android/bisonfute/" + obj(o).get("id") + "/map.html");
		return t;
	}

	// ---- pages and images ----

	private Reply weatherPage(String dept) {
		Map<String, Object> w = obj(weather(dept).get("weather"));
		if (dept == null) {
			Map<String, Object> f = obj(obj(w.get("national")).get("forecast"));
			return page("Bulletin national de vigilance météo", "<p>Émis le " + frDate(f.get("date")) + ", prochain bulletin le "
					+ frDate(f.get("next_date")) + "</p><p>" + esc(f.get("comment")) + "</p><p>" + esc(f.get("advice")) + "</p>");
		}
		if (list(w.get("departements")).isEmpty()) return null;
		Map<String, Object> d = obj(list(w.get("departements")).get(0));
		int risk = toInt(d.get("risk_id"));
		return page("Vigilance météo : département " + dept, "<p>Vigilance " + LEVELS[toInt(d.get("status"))]
				+ (risk > 0 ? " (" + RISKS[risk] + ")" : "") + "</p><p>Mise à jour le " + frDate(d.get("updated_at")) + "</p>");
	}

	private Reply zonePage(String id) {
		List<Object> zones = list(obj(floods(id).get("vigilance-crues")).get("zones"));
		if (zones.isEmpty()) return null;
		Map<String, Object> z = obj(zones.get(0));
		StringBuilder b = new StringBuilder("<p><img src=\"" + z.get("image") + "\" alt=\"\"/></p><ul>");
		for (Object r : list(z.get("rivers")))
			b.append("<li>").append(esc(obj(r).get("name"))).append(" : vigilance ").append(LEVELS[toInt(obj(r).get("status"))])
					.append(". ").append(obj(r).get("text")).append("</li>");
		return page(str(z.get("name")), b + "</ul>");
	}

	private Reply trafficPage(String id) {
		Map<String, Object> t = find(list(traffic().get("data")), "id", id);
		return t == null ? null : page("Bison Futé : " + t.get("name"), "<p><img src=\"/uploads/bisonfute/" + id
				+ ".png\" alt=\"\"/></p><p>Trafic : " + esc(t.get("level")) + " (le " + frDate(t.get("date")) + ")</p>");
	}

	private Reply alertPage(String id) {
		Object stored = alertById(id);
		if (stored == null) return null;
		Map<String, Object> a = alert(stored);
		return page(str(a.get("name")), "<p>" + esc(a.get("description")) + "</p><p>Du " + frDate(a.get("start_time")) + " au "
				+ frDate(a.get("end_time")) + "</p><p>" + esc(a.get("publisher_name")) + "</p>");
	}

	/** Plain placeholder pictures; the vigilance maps show each departement or the highest river level in its colour. */
	private Reply image(String p) throws IOException {
		String ext = p.substring(p.lastIndexOf('.') + 1).replace("jpeg", "jpg");
		boolean map = p.contains("map_status"), big = p.contains("_big");
		int size = big ? 500 : map ? 100 : 64;
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xe8e8e8));
		g.fillRect(0, 0, size, size);
		if (map && p.contains("vigimeteo")) {
			int r = big ? 12 : 3;
			for (Object o : list(obj(weather.get("weather")).get("departements"))) {
				g.setColor(COLORS[toInt(obj(o).get("status"))]);
				g.fillOval(toInt(obj(o).get("map_x")) * size / 500 - r, toInt(obj(o).get("map_y")) * size / 500 - r, 2 * r, 2 * r);
			}
		} else if (map) {
			int max = 0;
			for (Object z : list(obj(floods.get("vigilance-crues")).get("zones")))
				for (Object r : list(obj(z).get("rivers"))) max = Math.max(max, toInt(obj(r).get("status")));
			g.setColor(COLORS[max]);
			g.fillOval(size / 4, size / 4, size / 2, size / 2);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, ext, out);
		return new Reply(200, "image/" + ext.replace("jpg", "jpeg"), out.toByteArray());
	}

	// ---- helpers ----

	private Object load(String file) throws IOException {
		return Json.parse(Files.readString(data.resolve(file)));
	}

	/** A copy of a data tree where each numeric "<key>_h" becomes "<key>": now (to the hour) plus that many hours. */
	private static Object dated(Object v) {
		if (v instanceof Map) {
			Map<String, Object> out = new LinkedHashMap<>();
			obj(v).forEach((k, e) -> {
				if (k.endsWith("_h") && e instanceof Number) out.put(k.substring(0, k.length() - 2), stamp(hour() + (long) (((Number) e).doubleValue() * 3600000)));
				else out.put(k, dated(e));
			});
			return out;
		}
		if (v instanceof List) return list(v).stream().map(BackendServer::dated).collect(Collectors.toCollection(ArrayList::new));
		return v;
	}

	private static long hour() {
		return System.currentTimeMillis() / 3600000 * 3600000;
	}

	private static String stamp(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	/** "2024-05-01 08:00:00" as "01/05/2024 à 08:00". */
	private static String frDate(Object d) {
		String s = str(d);
		return s.substring(8, 10) + "/" + s.substring(5, 7) + "/" + s.substring(0, 4) + " à " + s.substring(11, 16);
	}

	private static Map<String, Object> content(String body) {
		String c = body.trim();
		int k = body.indexOf("name=\"content\"");
		if (k >= 0) {
			int s = body.indexOf("\r\n\r\n", k) + 4;
			c = body.substring(s, body.indexOf("\r\n--", s));
		} else if (!c.startsWith("{")) {
			c = form(c).get("content");
		}
		try {
			return obj(Json.parse(c));
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s != null) for (String kv : s.split("&")) {
			int e = kv.indexOf('=');
			if (!kv.isEmpty()) m.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF_8), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF_8));
		}
		return m;
	}

	private static Matcher match(String regex, String p) {
		Matcher m = Pattern.compile(regex).matcher(p);
		return m.matches() ? m : null;
	}

	private static List<Object> filter(List<Object> l, String key, String value) {
		return l.stream().filter(o -> str(obj(o).get(key)).equals(value)).collect(Collectors.toCollection(ArrayList::new));
	}

	private static Map<String, Object> find(List<Object> l, String key, String value) {
		List<Object> f = filter(l, key, value);
		return f.isEmpty() ? null : obj(f.get(0));
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
		return m;
	}

	private static Map<String, Object> ok(Object id) {
		return id == null ? map("status", "OK", "message", "") : map("status", "OK", "id", id, "message", "");
	}

	private static Map<String, Object> ko(String message) {
		return map("status", "KO", "message", message);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> obj(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object o) {
		return o instanceof List ? (List<Object>) o : new ArrayList<>();
	}

	private static String str(Object o) {
		return o == null ? null : String.valueOf(o);
	}

	private static int toInt(Object o) {
		try {
			return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(String.valueOf(o).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static double num(Object o) {
		return Double.parseDouble(String.valueOf(o));
	}

	private static String norm(Object s) {
		return Normalizer.normalize(s == null ? "" : str(s), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
	}

	private static String esc(Object s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Reply json(Object o) {
		return json(200, o);
	}

	private static Reply json(int code, Object o) {
		return new Reply(code, "application/json; charset=utf-8", Json.write(o).getBytes(UTF_8));
	}

	private static Reply html(String s) {
		return new Reply(200, "text/html; charset=utf-8", s.getBytes(UTF_8));
	}

	private static Reply page(String title, String body) {
		return html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1>" + body + "</body></html>");
	}
}
