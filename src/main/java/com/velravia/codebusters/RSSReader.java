/*
 * Loads a remote feed off the UI thread and keeps its first item's title, message, link and image
 * in static fields for the dashboard. ParseXML stores the activity and starts the task. The task
 * fetches and parses the XML, copies the item's fields, and tries to download the linked image as
 * a bitmap. It then sets parsedXML and hands control back to the activity's updateRSS on the UI
 * thread.
 */
package com.velravia.codebusters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RSSReader {

	/**
	 * Kept static so onPostExecute can reach the activity, and each ParseXML call replaces it.
	 */
	private static CodeBustersActivity dashboard;
	public static String rssTitle = ""; 
	public static String rssMsg = "";
	public static String rssUrl = "";
	public static Bitmap rssImage = null;
	/**
	 * Becomes true after the image step ends, whether or not the image loaded.
	 */
	public static boolean parsedXML = false;
	
	public static void ParseXML(CodeBustersActivity _dashboard){
		
		dashboard = _dashboard;
		
		new Parser().execute();
	}
	
	private static class Parser extends AsyncTask<Void, Boolean, Boolean> {

		protected void onPreExecute() {
		}

		protected Boolean doInBackground(Void... unused) {
			
			 String xml = XMLfunctions.getXML();
			 
			 Document doc = XMLfunctions.XMLfromString(xml);
			 NodeList nodes = doc.getElementsByTagName("item");
		     Element e = (Element)nodes.item(0);
		     rssTitle = XMLfunctions.getValue(e, "title");
		     rssMsg = XMLfunctions.getValue(e, "message");
		     rssUrl = XMLfunctions.getValue(e, "url");
		     // Download the linked image
		     String _url = XMLfunctions.getValue(e, "image");
		     // If the image link is malformed this stays null, so the download is skipped and
		     // rssImage keeps its previous value.
		     URL myFileUrl =null;        
		     try {
		          myFileUrl= new URL(_url);
		          
		     } catch (MalformedURLException ez) {
		          ez.printStackTrace();
		     }
		     if (myFileUrl != null) {
		     try {
		          HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
		          conn.setDoInput(true);
		          conn.connect();
		          InputStream is = conn.getInputStream();
		          rssImage = BitmapFactory.decodeStream(is);       
		          is.close();
		          conn.disconnect();
		     } catch (IOException e1) {
		          e1.printStackTrace();
		     }  
		     }
		     
		     parsedXML = true;
		     
			return true; }

		protected void onPostExecute(Boolean result) {

			if(result){
				// Runs on the UI thread after doInBackground has filled the static fields, so
				// updateRSS can read them.
				dashboard.updateRSS();
	       	 }
		}
	}
}
