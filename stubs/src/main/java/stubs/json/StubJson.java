package stubs.json;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubs.StubServer;

/**
 * Stand-in for the JSON REST backend of the sample app's JSON service: a small customer and orders
 * service on 127.0.0.1. {@code POST /customers/lookup} with {@code {"id": ID, "limit": N}} answers
 * the customer, the number of its orders and its first N orders. An unknown customer gets 404 with
 * an empty body; a body that is not JSON, or lacks the string id or the number limit, gets 400 with
 * a plain-text message, as a backend's error page would. {@code GET /customers/me} answers the
 * customer whose access token comes as a bearer token, 401 for any other. It is also the REST
 * backend of the sample app's Customer object, over an in-memory list of customers that starts empty:
 * {@code GET /customers}, {@code GET /customers/ID}, {@code POST /customers} (a JSON customer
 * with id, name and city), {@code PUT /customers/ID} (name and city), {@code PATCH /customers/ID}
 * (the fields given) and {@code DELETE /customers/ID}. Each answers {@code {"customers": [...]}}
 * with the customers concerned; an unknown id gets 404, a taken id 409 and a body that is not a
 * JSON object 400, with {@code "error"} telling why. {@code /tickets} does the same over tickets (id,
 * customer and status), the backend of the sample app's Ticket object. Start it with
 * {@code java stubs.json.StubJson PORT [CERTIFICATE]} (org.json on the class path); with a
 * CERTIFICATE file it serves HTTPS with a self-signed certificate, written there as PEM.
 */
public final class StubJson extends StubServer {

	private static final String[][] CUSTOMERS = {
			// id, name, city
			{ "C1", "Ann Lee", "Oslo" }, { "C2", "Bo Chan", "Lima" } };

	private static final String[][] ORDERS = {
			// number, customer, total, status
			{ "O-1", "C1", "12.50", "open" }, { "O-2", "C1", "30.00", "shipped" }, { "O-3", "C1", "7.25", "open" },
			{ "O-4", "C2", "99.90", "open" } };

	private final Map<String, JSONObject> customers = new LinkedHashMap<>();
	private final Map<String, JSONObject> tickets = new LinkedHashMap<>();

	/** Serves HTTPS when a file for its certificate is named. */
	public StubJson(int port, Path certificate) throws IOException {
		super(port, certificate);
		server.createContext("/customers/lookup", this::lookup);
		server.createContext("/customers/me", this::me);
		server.createContext("/customers", exchange -> records(exchange, "customers", customers, "name", "city"));
		server.createContext("/tickets", exchange -> records(exchange, "tickets", tickets, "customer", "status"));
	}

	public static void main(String[] args) throws IOException {
		new StubJson(Integer.parseInt(args[0]), args.length > 1 ? Paths.get(args[1]) : null).start();
	}

	private void lookup(HttpExchange exchange) throws IOException {
		String id;
		int limit;
		try {
			JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			id = request.getString("id");
			limit = request.getInt("limit");
		} catch (JSONException e) {
			send(exchange, 400, "text/plain", "Bad request: " + e.getMessage());
			return;
		}
		for (String[] customer : CUSTOMERS) {
			if (customer[0].equals(id)) {
				JSONArray orders = new JSONArray();
				int count = 0;
				for (String[] order : ORDERS) {
					if (order[1].equals(id) && count++ < limit) {
						orders.put(new JSONObject().put("no", order[0]).put("total", Double.parseDouble(order[2]))
								.put("status", order[3]));
					}
				}
				JSONObject answer = new JSONObject().put("customer",
						new JSONObject().put("id", id).put("name", customer[1]).put("city", customer[2]));
				send(exchange, 200, "application/json", answer.put("orderCount", count).put("orders", orders).toString());
				return;
			}
		}
		exchange.sendResponseHeaders(404, -1);
		exchange.close();
	}

	/** The access tokens this backend issued: token, customer. */
	private static final String[][] TOKENS = { { "tok-ann-1", "C1" }, { "tok-bo-2", "C2" } };

	/**
	 * {@code GET /customers/me}: the customer whose access token the header
	 * {@code Authorization: Bearer <token>} holds; any other gets 401.
	 */
	private void me(HttpExchange exchange) throws IOException {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		for (String[] token : TOKENS) {
			for (String[] customer : CUSTOMERS) {
				if (("Bearer " + token[0]).equals(authorization) && customer[0].equals(token[1])) {
					send(exchange, 200, "application/json", new JSONObject().put("customer", new JSONObject()
							.put("id", customer[0]).put("name", customer[1]).put("city", customer[2])).toString());
					return;
				}
			}
		}
		send(exchange, 401, "application/json", "{\"error\":\"invalid_token\"}");
	}

	/** The records of the collection (customers or tickets), each with an id and the fields. */
	private synchronized void records(HttpExchange exchange, String collection, Map<String, JSONObject> store,
			String... fields) throws IOException {
		String method = exchange.getRequestMethod();
		String id = exchange.getRequestURI().getPath().replaceFirst("^/" + collection + "/?", "");
		String noun = collection.substring(0, collection.length() - 1);
		JSONObject body;
		try {
			String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			body = text.isBlank() ? new JSONObject() : new JSONObject(text);
		} catch (JSONException e) {
			answer(exchange, collection, 400, null, "Bad request: " + e.getMessage());
			return;
		}
		if (id.isEmpty() && "GET".equals(method)) {
			answer(exchange, collection, 200, new JSONArray(store.values()), null);
		} else if (id.isEmpty() && "POST".equals(method)) {
			String newId = body.optString("id");
			if (newId.isEmpty() || store.containsKey(newId)) {
				answer(exchange, collection, newId.isEmpty() ? 400 : 409, null, newId.isEmpty() ? "No id"
						: Character.toUpperCase(noun.charAt(0)) + noun.substring(1) + " " + newId + " exists");
				return;
			}
			JSONObject customer = new JSONObject().put("id", newId);
			for (String field : fields) {
				customer.put(field, body.optString(field));
			}
			store.put(newId, customer);
			answer(exchange, collection, 201, new JSONArray().put(customer), null);
		} else if (!store.containsKey(id)) {
			answer(exchange, collection, 404, null, "No " + noun + " " + id);
		} else if ("GET".equals(method) || "DELETE".equals(method)) {
			JSONObject customer = "GET".equals(method) ? store.get(id) : store.remove(id);
			answer(exchange, collection, 200, new JSONArray().put(customer), null);
		} else if ("PUT".equals(method) || "PATCH".equals(method)) {
			JSONObject customer = store.get(id);
			for (String field : fields) {
				if ("PUT".equals(method) || body.has(field)) {
					customer.put(field, body.optString(field));
				}
			}
			answer(exchange, collection, 200, new JSONArray().put(customer), null);
		} else {
			answer(exchange, collection, 405, null, "Method " + method + " not allowed");
		}
	}

	private static void answer(HttpExchange exchange, String collection, int status, JSONArray found, String error)
			throws IOException {
		JSONObject answer = new JSONObject().put(collection, found == null ? new JSONArray() : found);
		send(exchange, status, "application/json", error == null ? answer.toString() : answer.put("error", error).toString());
	}
}
