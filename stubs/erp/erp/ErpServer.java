/*
 * Stand-in for the ERP server's SOAP workflow service (WorkflowNotification.getNewRecord), which can't be had here.
 * Start: java stubs/erp/erp/ErpServer.java [data file] [port]   (defaults: stubs/erp/workflow.txt, 8084); it listens on loopback.
 * The data file, read at each call, holds one pending activity a line: id|client id|user|notification text|page under /mobile/
 */
package erp;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringJoiner;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ErpServer {

	static final String NS = "http://webservice.erp-vendor.example";
	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public static void main(String[] args) throws IOException {
		Path data = Paths.get(args.length > 0 ? args[0] : "stubs/erp/workflow.txt");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8084;
		start(port, data);
		System.out.println("ERP stand-in: http://127.0.0.1:" + port + "/JKLVServices/services/WorkflowNotification, data " + data);
	}

	public static HttpServer start(int port, Path data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/JKLVServices/services/WorkflowNotification", exchange -> {
			String answer;
			int status = 200;
			try {
				answer = "<ns:getNewRecordResponse xmlns:ns=\"" + NS + "\"><ns:return>"
						+ xml(getNewRecord(exchange.getRequestBody(), data)) + "</ns:return></ns:getNewRecordResponse>";
			} catch (Exception e) {
				status = 500;
				answer = "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + xml(String.valueOf(e))
						+ "</faultstring></soapenv:Fault>";
			}
			byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"" + ENV
					+ "\"><soapenv:Body>" + answer + "</soapenv:Body></soapenv:Envelope>").getBytes(UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	/** ACTIVITY: the user's pending activities of the client that the caller doesn't know; DEL_ACTIVITY: its known ids no longer pending. */
	static String getNewRecord(InputStream request, Path data) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element call = (Element) factory.newDocumentBuilder().parse(request).getElementsByTagNameNS(NS, "getNewRecord").item(0);
		if (call == null)
			throw new IllegalArgumentException("getNewRecord expected");
		String user = param(call, "username"), client = param(call, "ad_client_id");
		Set<String> known = new LinkedHashSet<>(Arrays.asList(param(call, "activity_id").split(",")));
		known.remove("");
		StringJoiner activities = new StringJoiner(",");
		for (String line : Files.readAllLines(data, UTF_8)) {
			String[] field = line.split("\\|", 5);
			if (line.startsWith("#") || field.length < 5 || !field[1].equals(client) || !field[2].equals(user))
				continue;
			if (!known.remove(field[0]))
				activities.add("{\"AD_WF_ACTIVITY_ID\":" + json(field[0]) + ",\"Notification\":" + json(field[3])
						+ ",\"Url\":" + json(field[4]) + "}");
		}
		// the known ids left over are pending no more
		StringJoiner gone = new StringJoiner(",");
		known.forEach(id -> gone.add(json(id)));
		return "{\"ACTIVITY\":[" + activities + "],\"DEL_ACTIVITY\":[" + gone + "]}";
	}

	private static String param(Element call, String name) {
		Node node = call.getElementsByTagNameNS("*", name).item(0);
		return node == null ? "" : node.getTextContent().trim();
	}

	private static String json(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
