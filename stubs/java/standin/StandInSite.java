/*
 * Stand-in for the sites the app reads, which cannot be reached here: one small HTTP proxy on a free
 * loopback port. start() points the JVM's proxy settings at it, so the app's own URLs reach it unchanged.
 * It answers by host and path, computing each page from stubs/site/movies.txt and torrents.txt:
 * - files.example: the files under stubs/site/files (over plain HTTP, and over TLS through CONNECT with
 *   the key in target/site.jks that the build makes);
 * - imdb.com: the title search by genre or year, 50 a page, and the top chart;
 * - any .jpg path: one placeholder poster (stubs/site/poster.jpg);
 * - any other host: the torrent site, matched on the end of the path (/top/N, /search/WORDS/0/7/200,
 *   /torrent/ID/NAME).
 * A host marked down() answers 502, as a proxy does for a site that cannot be reached; one marked cut()
 * drops the connection halfway through each page.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * An acceptor thread takes each loopback connection and gives it its own daemon thread. That
 * thread reads the request head; for a CONNECT it wraps the socket in TLS, using a server context
 * that tls() builds once. answer() then picks a page by host and path, and respond() writes it
 * with a Content-Length head. The movie and torrent tables are filled once in the constructor and
 * afterwards only read, through copies where they are sorted. The down and cut sets are shared by
 * all connection threads and can change while pages are served.
 */
public final class StandInSite {

	static final File ROOT = new File("stubs/site");
	static final File KEYSTORE = new File("target/site.jks");
	static final File TRUSTSTORE = new File("target/trust.jks");
	static final char[] PASSWORD = "standin".toCharArray();
	static final Pattern TOP = Pattern.compile(".*/top/\\d+/?$");
	static final Pattern SEARCH = Pattern.compile(".*/search/(.+)/0/7/200$");
	static final Pattern TORRENT = Pattern.compile(".*/torrent/(\\d+)(/.*)?$");

	static final class Movie {
		String id, name, language, description;
		int year, votes;
		double rating;
		List<String> genres = new ArrayList<String>();
	}

	static final class Torrent {
		String id, name, uploaded;
		Movie movie;
		int sizeMiB, seeders, leechers;
	}

	final ServerSocket server;
	final Map<String, Movie> movies = new LinkedHashMap<String, Movie>();
	final List<Torrent> torrents = new ArrayList<Torrent>();
	final Set<String> down = Collections.synchronizedSet(new HashSet<String>());
	final Set<String> cut = Collections.synchronizedSet(new HashSet<String>());
	SSLContext tls;

	StandInSite() throws IOException {
		for (String[] f : rows("movies.txt")) {
			Movie m = new Movie();
			m.id = f[0];
			m.name = f[1];
			m.year = Integer.parseInt(f[2]);
			m.rating = Double.parseDouble(f[3]);
			m.votes = Integer.parseInt(f[4]);
			for (String g : f[5].split(","))
				m.genres.add(g);
			m.language = f[6];
			m.description = String.join("\n", java.util.Arrays.copyOfRange(f, 7, f.length));
			movies.put(m.id, m);
		}
		for (String[] f : rows("torrents.txt")) {
			Torrent t = new Torrent();
			t.id = f[0];
			t.movie = movies.get(f[1]);
			t.name = f[2];
			t.sizeMiB = Integer.parseInt(f[3]);
			t.seeders = Integer.parseInt(f[4]);
			t.leechers = Integer.parseInt(f[5]);
			t.uploaded = f[6];
			torrents.add(t);
		}
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	}

	static List<String[]> rows(String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(ROOT, name).toPath(), StandardCharsets.UTF_8))
			if (!line.isEmpty() && !line.startsWith("#"))
				rows.add(line.split("\\|"));
		return rows;
	}

	/** Starts the site, points the http and https proxies of this JVM at it and trusts its certificate. */
	public static StandInSite start() throws IOException {
		final StandInSite site = new StandInSite();
		Thread acceptor = new Thread(new Runnable() {
			public void run() {
				site.acceptAll();
			}
		}, "stand-in site");
		acceptor.setDaemon(true);
		acceptor.start();
		String port = String.valueOf(site.server.getLocalPort());
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", port);
		}
		System.setProperty("javax.net.ssl.trustStore", TRUSTSTORE.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
		return site;
	}

	/** From now on the host answers as a site that cannot be reached. */
	public void down(String host) {
		down.add(host);
	}

	/** From now on the host's pages stop halfway, as when the connection drops. */
	public void cut(String host) {
		cut.add(host);
	}

	public void stop() throws IOException {
		server.close();
	}

	void acceptAll() {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				Thread t = new Thread(new Runnable() {
					public void run() {
						serve(socket);
					}
				});
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	void serve(Socket socket) {
		try {
			String[] request = readHead(socket.getInputStream());
			if (request[0].equals("CONNECT")) {
				String host = request[1].split(":")[0];
				OutputStream out = socket.getOutputStream();
				if (down.contains(host)) {
					respond(out, 502, "text/plain", new byte[0]);
					return;
				}
				// Each tunnel carries only one request: after one answer the TLS socket is closed,
				// whereas a real proxy tunnel relays any number of requests until one side closes
				// it.
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				SSLSocket secure = (SSLSocket) tls().getSocketFactory().createSocket(socket, host,
						socket.getPort(), true);
				secure.setUseClientMode(false);
				String[] inner = readHead(secure.getInputStream());
				answer(host, inner[1], secure.getOutputStream());
				secure.close();
			} else {
				URI uri = new URI(request[1]);
				String target = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
				answer(uri.getHost(), target, socket.getOutputStream());
			}
		} catch (Exception e) {
			// the client went away or sent what no page answers: nothing more to say to it
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	synchronized SSLContext tls() throws Exception {
		if (tls == null) {
			KeyStore keys = KeyStore.getInstance("JKS");
			try (InputStream in = new FileInputStream(KEYSTORE)) {
				keys.load(in, PASSWORD);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, PASSWORD);
			tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
		}
		return tls;
	}

	/** Reads a request line and its headers byte by byte, so that nothing past them is consumed. */
	static String[] readHead(InputStream in) throws IOException {
		String first = null;
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') {
				String text = line.toString("ISO-8859-1").trim();
				line.reset();
				if (first == null)
					first = text;
				else if (text.isEmpty())
					return first.split(" ");
			} else
				line.write(c);
		}
		throw new IOException("request cut short");
	}

	static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
		respond(out, status, type, body, body.length);
	}

	/** Announces the whole body but sends only its first sent bytes. */
	static void respond(OutputStream out, int status, String type, byte[] body, int sent) throws IOException {
		// Every status other than 200 gets the reason phrase "Error", unlike the standard phrases
		// such as "Not Found" or "Bad Gateway". Every answer also closes the connection, so
		// keep-alive never happens here.
		String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
				+ "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.US_ASCII));
		out.write(body, 0, sent);
		out.flush();
	}

	void answer(String host, String target, OutputStream out) throws IOException {
		String path = target.split("\\?")[0];
		String page = null;
		if (down.contains(host)) {
			respond(out, 502, "text/plain", new byte[0]);
			return;
		}
		if (host.equals("files.example")) {
			File file = new File(new File(ROOT, "files"), URLDecoder.decode(path, "UTF-8"));
			if (file.isFile() && !path.contains("..")) {
				respond(out, 200, path.endsWith(".html") ? "text/html" : "text/plain",
						Files.readAllBytes(file.toPath()));
				return;
			}
		} else if (path.endsWith(".jpg")) {
			respond(out, 200, "image/jpeg", Files.readAllBytes(new File(ROOT, "poster.jpg").toPath()));
			return;
		} else if (host.endsWith("imdb.com")) {
			page = imdb(path, query(target));
		} else {
			Matcher m;
			if (TOP.matcher(path).matches())
				page = listing(torrents, 100);
			else if ((m = SEARCH.matcher(path)).matches())
				page = listing(search(URLDecoder.decode(m.group(1).replace("+", "%2B"), "UTF-8")), 30);
			else if ((m = TORRENT.matcher(path)).matches())
				page = details(m.group(1));
		}
		if (page == null)
			respond(out, 404, "text/html", "<html><body>Not Found</body></html>".getBytes(StandardCharsets.UTF_8));
		else {
			// a cut host's connection is closed after half of the page that the head announces
			byte[] body = page.getBytes(StandardCharsets.UTF_8);
			// The head still announces the whole body, so a client that reads up to Content-Length
			// finds the stream ending early. A real site sends the length it announces.
			respond(out, 200, "text/html; charset=utf-8", body, cut.contains(host) ? body.length / 2 : body.length);
		}
	}

	static Map<String, String> query(String target) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		int at = target.indexOf('?');
		if (at >= 0)
			for (String pair : target.substring(at + 1).split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		return q;
	}

	List<Torrent> search(String words) {
		List<Torrent> found = new ArrayList<Torrent>();
		for (Torrent t : torrents) {
			boolean all = true;
			for (String w : words.trim().toLowerCase(Locale.ROOT).split("\\s+"))
				all &= t.name.toLowerCase(Locale.ROOT).contains(w);
			if (all)
				found.add(t);
		}
		return found;
	}

	static String slug(String name) {
		return name.replace(' ', '_');
	}

	static String magnet(Torrent t) {
		try {
			StringBuilder hash = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(t.name.getBytes(StandardCharsets.UTF_8)))
				hash.append(String.format("%02x", b));
			return "magnet:?xt=urn:btih:" + hash + "&dn=" + slug(t.name);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String size(int mib) {
		return mib >= 1024 ? String.format(Locale.ROOT, "%.2f&nbsp;GiB", mib / 1024.0) : mib + "&nbsp;MiB";
	}

	/** The torrents with most seeders first, one table row each. */
	static String listing(List<Torrent> list, int most) {
		List<Torrent> sorted = new ArrayList<Torrent>(list);
		sorted.sort(Comparator.comparingInt((Torrent t) -> t.seeders).reversed());
		StringBuilder html = new StringBuilder("<html>\n<body>\n<table id=\"searchResult\">\n");
		for (Torrent t : sorted.subList(0, Math.min(most, sorted.size()))) {
			String[] date = t.uploaded.split("[- ]");
			html.append("<tr>\n<td><div class=\"detName\"><a href=\"/torrent/").append(t.id).append('/')
					.append(slug(t.name)).append("\" class=\"detLink\" title=\"Details for ").append(t.name)
					.append("\">").append(t.name).append("</a></div>\n<a href=\"").append(magnet(t))
					.append("\" title=\"Download this torrent using magnet\"><img src=\"/static/img/icon-magnet.gif\" alt=\"Magnet link\"/></a>\n")
					.append("<font class=\"detDesc\">Uploaded ").append(date[1]).append('-').append(date[2])
					.append("&nbsp;").append(date[0]).append(", Size ").append(size(t.sizeMiB))
					.append(", ULed by <a class=\"detDesc\" href=\"/user/standin/\">standin</a></font></td>\n<td align=\"right\">")
					.append(t.seeders).append("</td>\n<td align=\"right\">").append(t.leechers).append("</td>\n</tr>\n");
		}
		return html.append("</table>\n</body>\n</html>\n").toString();
	}

	String details(String id) {
		for (Torrent t : torrents)
			if (t.id.equals(id)) {
				Movie m = t.movie;
				return "<html><head><title>" + t.name + "</title></head>\n<body>\n<div id=\"title\">" + t.name
						+ "</div>\n<div class=\"torpicture\">\n<img src=\"//images.example/posters/" + m.id
						+ ".jpg\" title=\"picture\" alt=\"picture\" />\n</div>\n<dl class=\"col1\">\n<dt>Info:</dt>\n"
						+ "<dd><a href=\"http://www.imdb.com/title/" + m.id + "/\" title=\"IMDB\">http://www.imdb.com/title/"
						+ m.id + "/</a></dd><dt>Spoken language(s):</dt>\n<dd>" + m.language + "</dd>\n"
						+ "<dt>Uploaded:</dt>\n      <dd>" + t.uploaded + " GMT</dd>\n<dt>Seeders:</dt>\n      <dd>"
						+ t.seeders + "</dd>\n<dt>Leechers:</dt>\n      <dd>" + t.leechers + "</dd>\n</dl>\n"
						+ "<div class=\"nfo\">\n<pre>\n" + m.description + "\n</pre>\n</div>\n</body>\n</html>\n";
			}
		return null;
	}

	String imdb(String path, Map<String, String> q) {
		List<Movie> list = new ArrayList<Movie>(movies.values());
		StringBuilder html = new StringBuilder("<html>\n<body>\n");
		if (path.equals("/chart/top")) {
			list.sort(Comparator.comparingDouble((Movie m) -> m.rating).reversed());
			int rank = 0;
			for (Movie m : list.subList(0, Math.min(250, list.size()))) {
				String link = "<a href=\"/title/" + m.id + "/?ref_=chttp_tt_" + (++rank) + "\"";
				html.append("<tr>\n<td class=\"posterColumn\">").append(link).append("\n><img src=\"")
						.append(poster(m)).append("\" width=\"45\" height=\"67\" alt=\"").append(m.name)
						.append("\"/></a></td>\n<td class=\"titleColumn\">").append(rank).append(". ").append(link)
						.append("\ntitle=\"Rating ").append(m.rating).append("\" >").append(m.name)
						.append("</a>\n<span class=\"secondaryInfo\">(").append(m.year).append(")</span></td>\n</tr>\n");
			}
		} else if (path.equals("/search/title")) {
			List<Movie> found = new ArrayList<Movie>();
			for (Movie m : list) {
				boolean genre = false;
				for (String g : m.genres)
					genre |= g.toLowerCase(Locale.ROOT).replace("-", "_").equals(q.get("genres"));
				if (q.containsKey("genres") ? genre : String.valueOf(m.year).equals(q.get("year")))
					found.add(m);
			}
			found.sort(Comparator.comparingInt((Movie m) -> m.votes).reversed());
			int start = Integer.parseInt(q.getOrDefault("start", "1"));
			for (Movie m : found.subList(Math.min(start - 1, found.size()), Math.min(start + 49, found.size())))
				html.append("<div class=\"lister-item\">\n<a href=\"/title/").append(m.id).append("/\"><img src=\"")
						.append(poster(m)).append("\" height=\"98\" width=\"67\" alt=\"").append(m.name)
						.append("\" title=\"").append(m.name).append(" (").append(m.year).append(")\"></a>\n</div>\n");
		} else
			return null;
		return html.append("</body>\n</html>\n").toString();
	}

	static String poster(Movie m) {
		return "http://images.example/posters/" + m.id + ".jpg";
	}
}
