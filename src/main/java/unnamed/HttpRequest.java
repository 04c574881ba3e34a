/*
 * Sends one HTTP GET, or a POST when post supplies a body, on a new thread and leaves the open
 * response for a ServerRequest callback. Before sending, run makes the URL unique and adds cookies
 * from a static table shared by all requests. After the reply it stores Set-Cookie values and
 * opens the input stream. The callback then gets the status code, or -1 after any exception, and
 * must read getInputStream and call close itself. With no callback, run closes the connection
 * right away.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpRequest implements Runnable {
	private String url;
	private HttpConnection con;
	private OutputStream os;
	private InputStream is;
	private byte[] postData;
	private ServerRequest callback;
	private int responseCode;
	private String contentType;
	
	/**
	 * Maps cookie name to value. It stays null until the first Set-Cookie header arrives, and no
	 * Cookie header is sent while it is null.
	 */
	private static Hashtable cookies;
	
	public HttpRequest(String url) {
		this.url = url;
	}
	
	public String getContentType() {
		return contentType;
	}

	public void setCallback(ServerRequest callback) {
		this.callback = callback;
	}
	
	public void start() {
		new Thread(this).start();
	}
	
	public void post(byte[] data) {
		postData = data;
		start();
	}
	
	private static String buildCookieHeader() {
		String result = "",
				name, value;

		for (Enumeration it = cookies.keys(); it.hasMoreElements(); ) {
			name = (String) it.nextElement();
			value = (String) cookies.get(name);

			// Pairs are joined as name=value; with a space between them, and the final semicolon
			// is then cut, so a=1 and b=2 give "a=1; b=2" in Hashtable order.
			result = new StringBuffer().append(result).append(result.equals("") ? "" : " ")
								.append(name).append("=").append(value).append(";").toString();
		}

		if (result.endsWith(";")) {
			result = result.substring(0, result.length() - 1);
		}

		return result;
	}

	private void parseCookies() throws java.io.IOException {
		String header, cookieStr;
		int pos, sep;

		for (int i = 0; (header = con.getHeaderFieldKey(i)) != null; i++) {
			if (header.equalsIgnoreCase("Set-Cookie")) {

				cookieStr = con.getHeaderField(i);

				if (cookies == null) {
					cookies = new Hashtable();
				}

				try {
                    String tmp = null,
                            pair = null,
                            name = null,
                            value = null;

                    // Each semicolon-separated segment is trimmed and split at its first '=', so
                    // "sid=5; Path=/" stores both sid and Path. A segment without '=' makes
                    // substring throw, and the catch skips the rest of that header.
                    for (pos = 0; pos < cookieStr.length(); pos += tmp.length() + 1) {
                        sep = cookieStr.indexOf(";", pos + 1);
                        if (sep == -1) {
                            tmp = cookieStr.substring(pos);
                        } else {
                            tmp = cookieStr.substring(pos, sep);
                        }
                        pair = tmp.trim();
                        sep = pair.indexOf("=");

                        name = pair.substring(0, sep);
                        value = pair.substring(sep + 1);
                        
                        cookies.put(name, value);
                    }
                    
				} catch (Exception ex) {
					continue;
				}
			}
		}
	}
	
	public void run() {
		// The current time in milliseconds is appended as a bare query parameter so repeated URLs
		// differ: "a?x=1" becomes "a?x=1&" followed by the time.
		if (url.indexOf("?") == -1) {
			url = new StringBuffer().append(url).append("?").append(System.currentTimeMillis()).toString();
		} else {
			url = new StringBuffer().append(url).append("&").append(System.currentTimeMillis()).toString();
		}
		
		try {
			con = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
			
			if (cookies != null) {
				con.setRequestProperty("Cookie", buildCookieHeader());
			}
			
			int size;
			if (postData != null) {
				size = postData.length;
				con.setRequestMethod(HttpConnection.POST);
				
				con.setRequestProperty("Content-Lenght", new StringBuffer().append(size).append("").toString());
				os = con.openOutputStream();
				os.write(postData);
			} else {
				con.setRequestMethod(HttpConnection.GET);
			}
			
			// In MIDP, getResponseCode is the call that sends the request, so every request
			// property must be set before it.
			responseCode = con.getResponseCode();
			
			contentType = con.getType();
			
			parseCookies();
			
			is = con.openInputStream();

			if (callback != null) {
				callback.onStatusChanged(responseCode);
			} else {
				close();
			}
		} catch (Exception e) {
			if (callback != null) {
				callback.onStatusChanged(-1);
			}
			
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public InputStream getInputStream() {
		return is;
	}
	
	/**
	 * Each close is attempted even if an earlier one failed. Afterwards a GC is requested and the
	 * thread sleeps 100 ms; an interrupt during that sleep surfaces as a RuntimeException.
	 */
	public void close() {
		try {
			if (os != null) {
				os.close();
			}
		} catch (Exception e) {}
		try {
			if (is != null) {
				is.close();
			}
		} catch (Exception e) {}
		try {
			if (con != null) {
				con.close();
			}
		} catch (Exception e) {}
		os = null;
		is = null;
		con = null;
		System.gc();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			throw new RuntimeException(e.toString());
		}
	}
}
