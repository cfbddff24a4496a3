package stubs.site;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import stubs.StubServer;

/**
 * Stand-in for the web site that the scraper's sample app reads: an airline's flight bill,
 * login and account pages, served as HTML on 127.0.0.1. Start it with
 * {@code java stubs.site.StubSite PORT}.
 */
public final class StubSite extends StubServer {

	private static final String[][] BOOKINGS = {
			// pnr, passenger, legs (flight,from,to,date;...), fees
			{ "ABC123", "Jane Doe", "WN101,SEA,DEN,2024-05-01;WN202,DEN,AUS,2024-05-01;WN303,AUS,SEA,2024-05-09", "Tax 30.00;Fee 12.50", "412.50" },
			{ "XYZ789", "Jane Doe", "WN404,DAL,HOU,2024-06-02", "Tax 8.00", "99.00" } };

	private static final String[][] USERS = {
			// user, password, name, tier, points (month,miles;...)
			{ "jane", "secret", "Jane Doe", "A-List", "2024-04,1200;2024-05,800" } };

	private final String csrf = UUID.randomUUID().toString().substring(0, 8);
	private final Map<String, String[]> sessions = new HashMap<String, String[]>();

	public StubSite(int port) throws IOException {
		super(port);
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		new StubSite(Integer.parseInt(args[0])).start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		String page;
		if (path.equals("/flightbill")) {
			page = flightBill(query.get("pnr"));
		} else if (path.equals("/login") && "POST".equals(exchange.getRequestMethod())) {
			page = login(exchange, form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)));
		} else if (path.equals("/login")) {
			page = "<html><body><form method=\"post\" action=\"/login\"><input type=\"hidden\" name=\"lt\" value=\"e1s1\"/>"
					+ "<input type=\"hidden\" name=\"csrf\" value=\"" + csrf + "\"/><input name=\"username\"/></form></body></html>";
		} else if (path.equals("/account")) {
			page = account(exchange.getRequestHeaders().getFirst("Cookie"));
		} else {
			send(exchange, 404, "text/html", "<html><body><div class=\"error\">Not found</div></body></html>");
			return;
		}
		send(exchange, 200, "text/html", page);
	}

	private static String flightBill(String pnr) {
		for (String[] booking : BOOKINGS) {
			if (booking[0].equals(pnr)) {
				StringBuilder page = new StringBuilder("<!DOCTYPE html>\n<html><head><title>Flight Bill</title></head><body>\n");
				page.append("<div id=\"header\"><span id=\"pnr\">").append(pnr).append("</span> <span class=\"passenger\">")
						.append(booking[1]).append("</span></div>\n<p id=\"total\">Total fare: $").append(booking[4]).append("</p>\n");
				page.append("<table id=\"legs\">\n<tr><th>Flight</th><th>From</th><th>To</th><th>Date</th></tr>\n");
				for (String leg : booking[2].split(";")) {
					page.append("<tr class=\"leg\"><td>").append(leg.replace(",", "</td><td>")).append("</td></tr>\n");
				}
				page.append("</table>\n<div class=\"fees\">");
				for (String fee : booking[3].split(";")) {
					page.append("<span>").append(fee).append("</span>");
				}
				return page.append("</div>\n</body></html>").toString();
			}
		}
		return "<html><body><div class=\"error\">No booking found for PNR " + pnr + "</div></body></html>";
	}

	private String login(HttpExchange exchange, Map<String, String> form) {
		for (String[] user : USERS) {
			if (user[0].equals(form.get("username")) && user[1].equals(form.get("password")) && csrf.equals(form.get("csrf"))) {
				String sid = UUID.randomUUID().toString().substring(0, 8);
				sessions.put(sid, user);
				exchange.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/");
				return "<html><body><h1 id=\"welcome\">Welcome, " + user[2].split(" ")[0] + "</h1><a href=\"/account\">My account</a></body></html>";
			}
		}
		return "<html><body><form method=\"post\" action=\"/login\"><div class=\"error\">Invalid user or password</div></form></body></html>";
	}

	private String account(String cookie) {
		String[] user = cookie == null ? null : sessions.get(form(cookie.replace("; ", "&").replace(";", "&")).get("SID"));
		if (user == null) {
			return "<html><body><div class=\"error\">Please log in</div></body></html>";
		}
		StringBuilder page = new StringBuilder("<html><body>\n<span id=\"name\">").append(user[2]).append("</span><span id=\"tier\" data-level=\"")
				.append(user[3]).append("\">").append(user[3]).append(" member</span>\n<table id=\"bookings\">\n<tr><th>PNR</th><th>Route</th></tr>\n");
		for (String[] booking : BOOKINGS) {
			if (booking[1].equals(user[2])) {
				String[] legs = booking[2].split(";");
				page.append("<tr><td>").append(booking[0]).append("</td><td>").append(legs[0].split(",")[1]).append('-')
						.append(legs[legs.length - 1].split(",")[2]).append("</td></tr>\n");
			}
		}
		page.append("</table>\n<ul id=\"points\">");
		for (String points : user[4].split(";")) {
			page.append("<li><b>").append(points.replace(",", "</b><i>")).append("</i></li>");
		}
		return page.append("</ul>\n</body></html>").toString();
	}
}
