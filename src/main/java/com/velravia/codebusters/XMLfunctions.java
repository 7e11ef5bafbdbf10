package com.velravia.codebusters;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Fetches and reads the news feed for RSSReader. None of these throw: a feed that cannot be fetched
 * gives "", text that does not parse gives an empty Document, and a missing element or tag gives "".
 */
public class XMLfunctions {

	/**
	 * Returns the whole body of <server>/rss.xml as UTF-8 text, or "" when it cannot be fetched.
	 * Blocks on the network, so it runs off the UI thread.
	 */
	public static String getXML()
	{
		String base = System.getProperty("codebusters.server", "https://www.game-server.example");
		
		try {
			URL url = new URL(base + "/rss.xml");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while((read = input.read(buffer)) != -1)
			{
				body.write(buffer, 0, read);
			}
			input.close();
			
			return body.toString("UTF-8");
		} catch (IOException e) {
			Log.d("RSS", "Could not fetch the news feed: " + e);
			return "";
		}
	}
	
	/**
	 * Parses the text into a DOM Document. Text that does not parse, "" included, gives an empty
	 * Document, so getElementsByTagName finds nothing.
	 */
	public static Document XMLfromString(String xml)
	{
		DocumentBuilder builder;
		try {
			builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			// The default factory settings are always supported.
			throw new IllegalStateException(e);
		}
		
		try {
			return builder.parse(new InputSource(new StringReader(xml)));
		} catch (SAXException e) {
			Log.d("RSS", "The news feed does not parse: " + e.getMessage());
		} catch (IOException e) {
			Log.d("RSS", "The news feed does not parse: " + e.getMessage());
		}
		
		return builder.newDocument();
	}
	
	/**
	 * Returns the text of the element's first child element named tag, or "" when the element is
	 * null or has no such child.
	 */
	public static String getValue(Element item, String tag)
	{
		if(item == null)
			return "";
		
		NodeList children = item.getChildNodes();
		for(int i=0;i<children.getLength();i++)
		{
			Node child = children.item(i);
			if(child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(tag))
				return child.getTextContent();
		}
		
		return "";
	}
}
