/*
 * Fetches a URL with HttpURLConnection and returns the whole body as UTF-8 text; errors such as
 * timeouts or failed responses reach the caller as exceptions, and the connection is closed either
 * way.
 */
package obvarex.p2pwificam.client;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a web page as text.
 */
public class NetworkTool {

	/**
	 * Returns the page's text (UTF-8); throws when it cannot be fetched.
	 */
	public static String getContent(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Ten seconds each for connecting and for waiting on data.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops line endings, so every line, the last too, gets a single '\n':
				// "a\r\nb" comes back as "a\nb\n".
				sb.append(line).append('\n');
			}
			reader.close();
			return sb.toString();
		} finally {
			// Runs on success and on failure alike, so no connection is left open.
			conn.disconnect();
		}
	}
}
