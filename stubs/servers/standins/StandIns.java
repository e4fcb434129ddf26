// Stand-ins for the servers the app names but that cannot be had here: the dispatch server
// (POST /p/app.php), the reverse geocoder (GET /reverse) and the update file host (GET /nt*.apk).
// One JDK HTTP server answers for all three hosts; the app reaches it through the JVM's
// http.proxyHost/http.proxyPort setting, so its URLs stay as written.
// Start alone: java stubs/servers/standins/StandIns.java [port] [data folder]
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class StandIns {
	final File dataDir;
	final List<String[]> fleet = new ArrayList<>();        // id;lat;lon
	final List<String[]> addresses = new ArrayList<>();    // lat;lon;city;road;house_number
	final Properties settings = new Properties();          // CALLCEN, CALLCEN2, hello
	final Map<String, String> keys = new HashMap<>();      // phone -> client key
	final Map<String, List<Map<String, String>>> orders = new HashMap<>();
	final Map<String, List<Map<String, String>>> messages = new HashMap<>();
	HttpServer server;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		StandIns s = start(port, new File(args.length > 1 ? args[1] : "stubs/servers"));
		System.out.println("stand-ins on -Dhttp.proxyHost=localhost -Dhttp.proxyPort=" + s.port());
	}

	public static StandIns start(int port, File dataDir) throws IOException {
		StandIns s = new StandIns(dataDir);
		s.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	StandIns(File dataDir) throws IOException {
		this.dataDir = dataDir;
		for (String line : Files.readAllLines(new File(dataDir, "fleet.txt").toPath())) if (!line.startsWith("#")) fleet.add(line.split(";"));
		for (String line : Files.readAllLines(new File(dataDir, "addresses.txt").toPath())) if (!line.startsWith("#")) addresses.add(line.split(";"));
		try (InputStream in = new FileInputStream(new File(dataDir, "settings.properties"))) {
			settings.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = "text/xml; charset=UTF-8";
		if (path.equals("/p/app.php") && ex.getRequestMethod().equals("POST")) {
			String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			body = xml("odp", dispatch(parse(form)));
		} else if (path.equals("/reverse")) {
			body = reverse(parse(ex.getRequestURI().getRawQuery()));
		} else if (path.matches("/nt[0-9]*\\.apk")) {
			// Any path of nt, digits and .apk, even one with no digits, gets the same nt1.apk
			// bytes, whereas a real file host would answer each file name with its own file or a
			// 404.
			body = Files.readAllBytes(new File(dataDir, "nt1.apk").toPath());
			type = "application/vnd.android.package-archive";
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, String> parse(String query) {
		Map<String, String> m = new HashMap<>();
		if (query == null) return m;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) m.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	static double number(String s) {
		try {
			return Double.parseDouble(s.replace(',', '.'));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	synchronized Map<String, String> dispatch(Map<String, String> req) {
		String phone = req.getOrDefault("phone", "");
		String kkk = req.getOrDefault("kkk", "");
		Map<String, String> r = new LinkedHashMap<>();
		r.put("NK", kkk.isEmpty() ? keys.computeIfAbsent(phone, p -> UUID.randomUUID().toString().substring(0, 8)) : kkk);
		List<Map<String, String>> mine = orders.computeIfAbsent(phone, p -> new ArrayList<>());
		Map<String, String> last = mine.isEmpty() ? null : mine.get(mine.size() - 1);
		String cmd = req.getOrDefault("cmd", "");
		if (cmd.equals("ncz1")) {
			Map<String, String> order = new HashMap<>(req);
			double lat = number(req.get("GPS_latt")), lon = number(req.get("GPS_long"));
			order.put("lat", Double.toString(lat));
			order.put("lon", Double.toString(lon));
			String[] taxi = nearestFreeTaxi(lat, lon);
			String where = req.get("pick_address") + " " + req.get("pick_address_no") + ", " + req.get("pick_city");
			if (taxi == null) {
				order.put("state", "bez taxi");
				r.put("MSG", "Zlecenie przyjęte: " + where + ", " + req.get("pickup_date") + ". Brak wolnej taxi, czekaj na przydział.");
			} else {
				order.put("state", "przyjete");
				order.put("taxi", taxi[0]);
				r.put("MSG", "Zlecenie przyjęte: " + where + ", " + req.get("pickup_date") + ". Jedzie taxi " + taxi[0] + ".");
			}
			mine.add(order);
		} else if (cmd.equals("getstatus")) {
			if (last == null) {
				r.put("MSG", "Brak zleceń.");
			} else {
				r.put("MSG", "Zlecenie " + last.get("pick_address") + " " + last.get("pick_address_no") + ": " + last.get("state")
						+ (last.containsKey("taxi") ? ", taxi " + last.get("taxi") : ""));
				String[] taxi = taxi(last.get("taxi"));
				if (taxi != null) {
					r.put("C_LATT", taxi[1]);
					r.put("C_LONG", taxi[2]);
				}
				r.put("A_LATT", last.get("lat"));
				r.put("A_LONG", last.get("lon"));
			}
			for (String k : new String[] { "CALLCEN", "CALLCEN2", "hello" })
				if (settings.getProperty(k, "").length() > 0) r.put(k, settings.getProperty(k));
			if (req.getOrDefault("andregid", "").isEmpty()) r.put("initregid", "initregid");
		} else if (cmd.equals("cancel")) {
			if (last == null || last.get("state").equals("odwolane")) {
				r.put("MSG", "Brak zlecenia do odwołania.");
			} else {
				last.put("state", "odwolane");
				last.remove("taxi");
				r.put("MSG", "Zlecenie " + last.get("pick_address") + " " + last.get("pick_address_no") + " odwołane.");
			}
		} else if (cmd.equals("terminy")) {
			StringBuilder sb = new StringBuilder();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (Map<String, String> o : mine) {
				try {
					if (!o.get("state").equals("odwolane") && df.parse(o.get("pickup_date")).after(new Date()))
						sb.append(o.get("pickup_date")).append(" ").append(o.get("pick_address")).append(" ").append(o.get("pick_address_no")).append("\n");
				} catch (ParseException | NullPointerException e) {
					// an order without a readable date is not a scheduled one
				}
			}
			r.put("MSG", sb.length() == 0 ? "Brak zleceń terminowych." : "Zlecenia terminowe:\n" + sb);
		} else if (cmd.equals("messgb") || cmd.equals("messgop")) {
			messages.computeIfAbsent(phone, p -> new ArrayList<>()).add(req);
			String to = cmd.equals("messgop") ? "Opinia" : "1".equals(req.get("where")) ? "Wiadomość do kierowcy" : "Wiadomość do centrali";
			r.put("MSG", to + " przyjęta.");
		} else {
			r.put("MSG", "Nieznane polecenie " + cmd);
		}
		return r;
	}

	String[] taxi(String id) {
		for (String[] t : fleet) if (t[0].equals(id)) return t;
		return null;
	}

	String[] nearestFreeTaxi(double lat, double lon) {
		String[] best = null;
		double bestKm = Double.MAX_VALUE;
		for (String[] t : fleet) {
			boolean busy = false;
			for (List<Map<String, String>> list : orders.values())
				for (Map<String, String> o : list) busy |= t[0].equals(o.get("taxi"));
			double km = distanceKm(lat, lon, number(t[1]), number(t[2]));
			if (!busy && km < bestKm) {
				best = t;
				bestKm = km;
			}
		}
		return best;
	}

	/**
	 * Unlike a real reverse geocoder, which looks the point up in map data and can answer that
	 * nothing was found, this one always picks the nearest line of addresses.txt however far away
	 * it lies, reads a missing or unreadable lat or lon as 0, and fills only house_number, road
	 * and city.
	 */
	byte[] reverse(Map<String, String> q) {
		double lat = number(q.get("lat")), lon = number(q.get("lon"));
		String[] best = addresses.get(0);
		for (String[] a : addresses)
			if (distanceKm(lat, lon, number(a[0]), number(a[1])) < distanceKm(lat, lon, number(best[0]), number(best[1]))) best = a;
		Map<String, String> parts = new LinkedHashMap<>();
		parts.put("house_number", best[4]);
		parts.put("road", best[3]);
		parts.put("city", best[2]);
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><reversegeocode><result>" + escape(best[3] + " " + best[4] + ", " + best[2])
				+ "</result>\n" + new String(xml("addressparts", parts), StandardCharsets.UTF_8).replaceFirst("<\\?xml[^>]*>", "")
				+ "</reversegeocode>").getBytes(StandardCharsets.UTF_8);
	}

	/** One element a line, indented, as servers commonly answer. */
	static byte[] xml(String root, Map<String, String> fields) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root + ">\n");
		for (Map.Entry<String, String> e : fields.entrySet())
			sb.append("  <").append(e.getKey()).append('>').append(escape(e.getValue())).append("</").append(e.getKey()).append(">\n");
		return sb.append("</").append(root).append('>').toString().getBytes(StandardCharsets.UTF_8);
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
