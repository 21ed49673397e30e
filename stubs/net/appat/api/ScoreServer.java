package net.appat.api;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app@net score server (http://www.appat.net/api/), which can't be had here.
 * It answers the app's GET ?appatnet=<request xml> on this machine: post_gsl keeps the score
 * posted, and both post_gsl and get_gsl answer with every score kept so far, highest first.
 * The app reaches it through the JVM's proxy settings (http.proxyHost, http.proxyPort).
 * Start: java -cp target/classes net.appat.api.ScoreServer [port, 8080 by default]
 */
public class ScoreServer {
	private static final String[] FIELDS = {"username", "platform", "time", "score", "imei", "local", "versioncode"};
	private final List<Map<String, String>> scores = new ArrayList<Map<String, String>>();
	private final HttpServer server;

	public ScoreServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String answer;
		try {
			String query = exchange.getRequestURI().getRawQuery();
			String xml = URLDecoder.decode(query.substring(query.indexOf("appatnet=") + 9), "UTF-8");
			answer = answer(xml);
		} catch (Exception e) {
			status = 400;
			answer = "<channel><error>" + escape(String.valueOf(e.getMessage())) + "</error></channel>";
		}
		byte[] body = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized String answer(String xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		String title = text(doc, "title");
		if ("post_gsl".equals(title)) {
			Map<String, String> item = new LinkedHashMap<String, String>();
			for (String field : FIELDS)
				item.put(field, text(doc, field));
			scores.add(item);
			scores.sort((a, b) -> Long.compare(number(b.get("score")), number(a.get("score"))));
		} else if (!"get_gsl".equals(title)) {
			throw new IllegalArgumentException("unknown title " + title);
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<channel>\n");
		for (Map<String, String> item : scores) {
			sb.append("<item>");
			for (Map.Entry<String, String> e : item.entrySet())
				sb.append('<').append(e.getKey()).append('>').append(escape(e.getValue())).append("</").append(e.getKey()).append('>');
			sb.append("</item>\n");
		}
		return sb.append("</channel>").toString();
	}

	private static String text(Document doc, String tag) {
		Node node = doc.getElementsByTagName(tag).item(0);
		return node == null ? "" : node.getTextContent().trim();
	}

	private static long number(String score) {
		try {
			return Long.parseLong(score);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws IOException {
		ScoreServer server = new ScoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("app@net score server stand-in on 127.0.0.1:" + server.getPort());
	}
}
