/*
 * Does the app's network calls and parses their flat XML replies into string maps. procCmd
 * form-encodes a request map, posts it to the app server and copies every element's text into the
 * response map. procRevGeo asks OpenStreetMap Nominatim for the address at a coordinate. Both
 * report failures through PostMessage, which needs FActivity.dlg and its handler to exist first.
 */
package com.rallaria.nettaxix;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WebCaller {

	/**
	 * Endpoint every procCmd request is posted to.
	 */
	final String STR_SRV = "http://www.app-server.example/p/app.php";

	/**
	 * Joins entries as key=value pairs separated by "&", in the map's iteration order. Only values
	 * are UTF-8 URL-encoded, so {a:"x y"} gives "a=x+y", and an empty map gives "".
	 */
	private String getEncodedData(Map<String, String> data) {
		StringBuilder sb = new StringBuilder();
		for (String key : data.keySet()) {
			String value = null;
			try {
				value = URLEncoder.encode(data.get(key), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(key + "=" + value);
		}
		return sb.toString();
	}

	/**
	 * res becomes true once the response stream opens and goes back to false only on a parse
	 * error. responseMap keeps earlier entries, and tags from the reply overwrite them.
	 */
	boolean procCmd(Context context, Map<String, String> requestMap, Map<String, String> responseMap) {
		boolean res = false;
		// Preset network-problem message, left in place for the caller unless the reply carries
		// its own MSG element.
		responseMap.put("MSG", "Problem z połączeniem sieciowym. Zaczekaj chwilę i sprawdź swoje połączenie internetowe z telefonu np w przeglądarce internetowej");

		boolean b_was_ok = false;
		// With one attempt the loop runs once; raising this number adds retries for attempts that
		// end before b_was_ok is set.
		int n_try_attempts = 1;
		while ((!b_was_ok) && (n_try_attempts > 0)) {
			n_try_attempts -= 1;

			try {
				String encodedStr = getEncodedData(requestMap);

				HttpURLConnection urlConnection = (HttpURLConnection) (new URL(
						STR_SRV)).openConnection();
				urlConnection.setRequestMethod("POST");
				urlConnection.setConnectTimeout(10000);
				urlConnection.setReadTimeout(10000);
				urlConnection.setDoOutput(true);

				// The body must be written before getInputStream, which sends the request and ends
				// the output phase.
				OutputStreamWriter oStream = new OutputStreamWriter(
						urlConnection.getOutputStream());
				oStream.write(encodedStr);
				oStream.flush();
				oStream.close();

				InputStream content = urlConnection.getInputStream();
				res = true;

				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();

				String curnt = "";

				// A null encoding lets the parser take it from the XML declaration.
				xpp.setInput(content, null);

				int eventType = xpp.getEventType();

				// every text node that is not blank is stored under the name of its enclosing tag
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_DOCUMENT) {
						System.out.println("Start document");
					} else if (eventType == XmlPullParser.START_TAG) {
						System.out.println("Start tag " + xpp.getName());
						curnt = xpp.getName();
					} else if (eventType == XmlPullParser.END_TAG) {
						System.out.println("End tag " + xpp.getName());
					} else if (eventType == XmlPullParser.TEXT && !xpp.isWhitespace()) {
						String t = xpp.getText();
						responseMap.put(curnt, t);
					}
					eventType = xpp.next();
				}
				content.close();

				b_was_ok = true;
			} catch (IOException e) {

			} catch (XmlPullParserException e) {
				res = false;

			} catch (Exception e) {

				// Only errors other than I/O and parse errors post an error toast command.
				PostMessage("cmd_errortoast", "HTTP network 2 error");
			}

		}
		return res;
	}

	/**
	 * Returns the request URL and a "tag:text" line per text node, and also fills d with the same
	 * pairs. It returns "" if anything fails.
	 */
	String procRevGeo(Context context, Map<String, String> d, double longitude,
			double lattitude) {

		String sRet = "";
		// Latitude goes first in the query with six decimals. The comma replace covers locales
		// with decimal commas, so 52.2297 in a Polish locale becomes "52,229700", then
		// "52.229700".
		String sUrl = String
				.format("http://nominatim.openstreetmap.org/reverse?format=xml&lat=%-3.6f&lon=%-3.6f&zoom=18&addressdetails=1",
						lattitude, longitude).replace(",", ".");

		try {

			URL url = new URL(sUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);
			urlConnection.setRequestProperty("User-Agent", "ncs");

			urlConnection.connect();
			urlConnection.getResponseCode();
			InputStream content = urlConnection.getInputStream();

			XmlPullParserFactory factory = XmlPullParserFactory
					.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(content, null);

			String naEkran = "";
			String curnt = "";
			// The debug text starts with the encoding name the parser detected.
			naEkran = naEkran + xpp.getInputEncoding();

			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
					System.out.println("Start document");
				} else if (eventType == XmlPullParser.START_TAG) {
					System.out.println("Start tag " + xpp.getName());
					curnt = xpp.getName();
				} else if (eventType == XmlPullParser.END_TAG) {
					System.out.println("End tag " + xpp.getName());
				} else if (eventType == XmlPullParser.TEXT && !xpp.isWhitespace()) {
					String t = xpp.getText();
					naEkran = naEkran + curnt + ":" + t + "\n";
					d.put(curnt, t);
				}

				eventType = xpp.next();
			}
			content.close();

			sRet = sUrl + "\n" + naEkran;

		} catch (Exception e) {
			PostMessage("cmd_errortoast", "HTTP network 3 error ");
		}

		return sRet;

	}

	/**
	 * Wraps the command and display text in a Message's data bundle and sends it to
	 * FActivity.dlg's programHandler, which runs it on that handler's thread.
	 */
	void PostMessage(String sMessage, String sDisplay) {
		final Bundle stats = new Bundle();
		stats.putString("command", sMessage);
		stats.putString("display", sDisplay);
		final Message msg = new Message();
		msg.setData(stats);
		FActivity.dlg.programHandler.sendMessage(msg);
	}

}
