// Stand-in for the game's SOAP game server, its news feed and its avatar pictures, on 127.0.0.1 with
// com.sun.net.httpserver. The rules and the data it keeps are in Lobby. Not the real server.
package gameserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class GameServer {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private final HttpServer http;
	private final Lobby lobby = new Lobby();
	private final String newsTitle = "CodeBusters news";

	private GameServer(int port) throws IOException
	{
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/soap/mmServer_android.php", exchange -> answer(exchange, this::soap));
		http.createContext("/rss.xml", exchange -> answer(exchange, this::rss));
		http.createContext("/avatar/", exchange -> answer(exchange, this::avatar));
	}

	// Starts a server on 127.0.0.1; port 0 takes any free port.
	public static GameServer start(int port) throws IOException
	{
		System.setProperty("java.awt.headless", "true");
		GameServer server = new GameServer(port);
		server.http.start();
		return server;
	}

	// "http://127.0.0.1:PORT", the value for the system property codebusters.server.
	public String baseUrl()
	{
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop()
	{
		http.stop(0);
	}

	// Runs until killed: java gameserver.GameServer PORT
	public static void main(String[] args) throws IOException
	{
		GameServer server = start(Integer.parseInt(args[0]));
		System.out.println(server.baseUrl());
	}

	private interface Page {
		void serve(HttpExchange exchange) throws Exception;
	}

	private static void answer(HttpExchange exchange, Page page) throws IOException
	{
		try {
			page.serve(exchange);
		} catch (Exception e) {
			send(exchange, 500, "text/plain; charset=utf-8", ("" + e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	// A SOAP 1.1 call: <Body> holds <METHOD> with one child per property. The reply's <METHODResponse>
	// holds Lobby's reply document as text; a request that is not a SOAP call gets a Fault.
	private void soap(HttpExchange exchange) throws Exception
	{
		Element call = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element body = child(factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement(), "Body");
			call = body == null ? null : child(body, null);
		} catch (Exception e) {
			// answered as a Fault below
		}
		if (call == null) {
			String fault = "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>Not a SOAP call</faultstring></SOAP-ENV:Fault>";
			send(exchange, 500, "text/xml; charset=utf-8", envelope(fault));
			return;
		}

		Map<String, String> properties = new LinkedHashMap<String, String>();
		for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE)
				properties.put(n.getLocalName(), n.getTextContent());
		}
		String method = call.getLocalName();
		String reply = lobby.answer(method, properties);
		String response = "<ns1:" + method + "Response xmlns:ns1=\"CodeBusters\">" + Lobby.escape(reply) + "</ns1:" + method + "Response>";
		send(exchange, 200, "text/xml; charset=utf-8", envelope(response));
	}

	private void rss(HttpExchange exchange) throws Exception
	{
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><rss version=\"2.0\"><channel><title>CodeBusters</title><item>"
				+ "<title>" + Lobby.escape(newsTitle) + "</title>"
				+ "<message>" + Lobby.escape(lobby.news()) + "</message>"
				+ "<url>" + baseUrl() + "/</url>"
				+ "<image>" + baseUrl() + "/avatar/news.png</image>"
				+ "</item></channel></rss>";
		send(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	// A plain 64x64 square, its colour taken from the picture's name.
	private void avatar(HttpExchange exchange) throws Exception
	{
		String name = exchange.getRequestURI().getPath().substring("/avatar/".length());
		Color colour = Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.9f);
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++)
				image.setRGB(x, y, colour.getRGB());
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(exchange, 200, "image/png", png.toByteArray());
	}

	private static byte[] envelope(String body)
	{
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + ENV + "\"><SOAP-ENV:Body>"
				+ body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
		return xml.getBytes(StandardCharsets.UTF_8);
	}

	private static Element child(Element parent, String localName)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		}
		return null;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
}
