package stubs.soap;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import stubs.StubServer;

/**
 * Stand-in for the SOAP backend of the sample app's SOAP service: a company register on 127.0.0.1.
 * {@code POST /companies} with a SOAP 1.1 envelope whose body holds
 * {@code GetCompany(name, country)} answers the company's register number, staff and offices. A
 * missing SOAPAction header, an envelope that is not well-formed XML (such as one with unescaped
 * values), another operation or an unknown company gets a SOAP Fault with status 500. Start it
 * with {@code java stubs.soap.StubSoap PORT}.
 */
public final class StubSoap extends StubServer {

	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	private static final String[][] COMPANIES = {
			// name, country, register number, offices (city,staff;...)
			{ "Smith & Sons", "GB", "GB-1001", "London,80;Leeds,40" }, { "Nord AS", "NO", "NO-2002", "Oslo,15" } };

	public StubSoap(int port) throws IOException {
		super(port);
		server.createContext("/companies", this::handle);
	}

	public static void main(String[] args) throws IOException {
		new StubSoap(Integer.parseInt(args[0])).start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		if (exchange.getRequestHeaders().getFirst("SOAPAction") == null) {
			fault(exchange, "No SOAPAction header");
			return;
		}
		Element operation;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder()
					.parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes())).getDocumentElement();
			operation = firstElement(envelope.getElementsByTagNameNS(SOAP_NS, "Body").item(0));
		} catch (Exception e) {
			fault(exchange, "Malformed envelope: " + e.getMessage());
			return;
		}
		if (operation == null || !"GetCompany".equals(operation.getLocalName())) {
			fault(exchange, "Unknown operation");
			return;
		}
		String name = text(operation, "name");
		String country = text(operation, "country");
		for (String[] company : COMPANIES) {
			if (company[0].equals(name) && company[1].equals(country)) {
				StringBuilder answer = new StringBuilder("<GetCompanyResponse xmlns=\"urn:stub:companies\"><company><name>")
						.append(escape(name)).append("</name><regNo>").append(company[2]).append("</regNo><offices>");
				int staff = 0;
				for (String office : company[3].split(";")) {
					String[] cityStaff = office.split(",");
					staff += Integer.parseInt(cityStaff[1]);
					answer.append("<office><city>").append(cityStaff[0]).append("</city><staff>").append(cityStaff[1])
							.append("</staff></office>");
				}
				send(exchange, 200, answer.append("</offices><staff>").append(staff)
						.append("</staff></company></GetCompanyResponse>").toString());
				return;
			}
		}
		fault(exchange, "No company " + name + " in " + country);
	}

	private static Element firstElement(Node parent) {
		for (Node child = parent == null ? null : parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				return (Element) child;
			}
		}
		return null;
	}

	private static String text(Element operation, String localName) {
		Node node = operation.getElementsByTagNameNS("*", localName).item(0);
		return node == null ? null : node.getTextContent();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void fault(HttpExchange exchange, String message) throws IOException {
		send(exchange, 500, "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(message)
				+ "</faultstring></soap:Fault>");
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		send(exchange, status, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS
				+ "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>");
	}
}
