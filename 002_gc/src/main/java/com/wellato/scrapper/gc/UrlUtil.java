/*
 * Sends HTTP GET and POST requests for the scraper and reduces each reply to a list of body,
 * cookie string, URL and status code. There are two paths. The urlConn methods open a java.net
 * connection, send headers and form data through getContent, and read Set-Cookie and Location
 * headers themselves. The httpClient methods build Apache HttpClient requests and run them through
 * ConnectorUtils with the settings map from getConfigMap, which is the static configMap filled by
 * populateConfigMap unless populateRequestConfigMap set a map for the current thread, and it stays
 * until clearRequestConfigMap. In every path, reply cookies are merged by name into an existing
 * "Cookie" header, and in "mr" mode a redirect reply is followed by recursing into a GET on its
 * Location.
 */
package com.wellato.scrapper.gc;

import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.connectors.ConnectorUtils;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.controller.impl.DataControllerResponseImpl;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;

public class UrlUtil {
	
	
    /**
     * Only the charset-only stream2String logs through this; every other method writes its
     * diagnostics to the caller's header writer, and only when ScrapperMain.DEBUG asks for it.
     */
    final static Logger logger = Logger.getLogger(UrlUtil.class);
	

	/**
	 * One instance serves every HTTPS connection opened by the urlConn methods. Because MyVerifier
	 * asks for the JVM default verifier on each check, a later change to that default also applies
	 * here.
	 */
	static final HostnameVerifier verify = new MyVerifier();
	/**
	 * Shared by all threads and empty until populateConfigMap runs; the httpClient methods hand it
	 * to ConnectorUtils as it is at call time, so before population they pass an empty map.
	 */
	private static HashMap<String, String> configMap = new HashMap<String, String>();
	/** The settings of the request on this thread when it passed NTLM details, else none. */
	private static final ThreadLocal<HashMap<String, String>> requestConfigMap = new ThreadLocal<HashMap<String, String>>();

	/**
	 * Must run before the httpClient methods, which pass configMap on. The map is static and
	 * entries are only ever added. NTLM entries come from a request, for that request alone, so
	 * they are added only while NT_MODE is "ntlm", which the app's settings never set. The "ntlm"
	 * match is case-sensitive.
	 */
	public static void populateConfigMap() {
            configMap.put(ConnectorUtils.PROXY_HOST,
                            ScrapperMain.HTTP_PROXY_HOST);
            // The port and the timeout are numbers in ScrapperMain and are stored as text, since
            // every value in this map is a String.
            configMap.put(ConnectorUtils.PROXY_PORT,
                            ScrapperMain.HTTP_PROXY_PORT + "");
            configMap.put(ConnectorUtils.PROXY_PWD,
                            ScrapperMain.HTTP_PROXY_PASSWD);
            configMap.put(ConnectorUtils.PROXY_USERID,
                            ScrapperMain.HTTP_PROXY_UNAME);
            configMap.put("sockettimeout",
                            String.valueOf(ScrapperMain.SOCKET_TIMEOUT));
            if ("ntlm".equals(ScrapperMain.NT_MODE)){
            	configMap.put("server.auth.mode",
                         ScrapperMain.NT_MODE);            
            // These entries go into the shared map and so reach every request; per-request NTLM
            // details belong in populateRequestConfigMap instead.
            configMap.put("userid",
                            ScrapperMain.NT_USER);
            configMap.put("pwd",
                            ScrapperMain.NT_PASS);
            configMap.put("server.auth.ntlm.domain",
                            ScrapperMain.NT_DOMAIN);
            configMap.put("server.auth.host", 
                            ScrapperMain.NT_HOST);
            }
	}

	/**
	 * Sets the settings of the request on this thread: configMap with NTLM and the details given,
	 * where a null detail keeps the app's setting. They end with clearRequestConfigMap.
	 */
	static void populateRequestConfigMap(String domain, String host, String user, String pass) {
		// The copy keeps per-request NTLM details out of the shared map. It is taken now, so proxy
		// entries that populateConfigMap adds later are not in it. For example, calling this with
		// domain null, host "h", user "u" and pass null gives server.auth.host "h", userid "u",
		// and ScrapperMain's NT_DOMAIN and NT_PASS for the other two.
		HashMap<String, String> requestConfig = new HashMap<String, String>(configMap);
		requestConfig.put("server.auth.mode", "ntlm");
		requestConfig.put("userid", user != null ? user : ScrapperMain.NT_USER);
		requestConfig.put("pwd", pass != null ? pass : ScrapperMain.NT_PASS);
		requestConfig.put("server.auth.ntlm.domain", domain != null ? domain : ScrapperMain.NT_DOMAIN);
		requestConfig.put("server.auth.host", host != null ? host : ScrapperMain.NT_HOST);
		// The map stays bound to this thread until clearRequestConfigMap runs on the same thread,
		// so on a reused thread a request that skips the clear still sends the previous request's
		// credentials.
		requestConfigMap.set(requestConfig);
	}

	/** The request on this thread uses the app's settings alone. */
	static void clearRequestConfigMap() {
		requestConfigMap.remove();
	}

	/** @return the settings of the request on this thread, else the app's */
	private static HashMap<String, String> getConfigMap() {
		// A thread with nothing set, or one that was cleared, gets the shared static map itself
		// rather than a copy. Both httpClient methods call this again for each 204 retry.
		return requestConfigMap.get() != null ? requestConfigMap.get() : configMap;
	}

	/**
	 * Adds no rule of its own: each hostname check is answered by the default verifier that
	 * HttpsURLConnection holds at that moment.
	 */
	public static class MyVerifier implements HostnameVerifier {
		public boolean verify(String urlHostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(urlHostname, session);
		}
	}

	/**
	 * A positive size is the Content-Length from getContent. Exactly that many bytes are read and
	 * then decoded, and readFully throws EOFException if the stream ends first. A size of -1,
	 * which means the length is unknown, or 0 falls through to reading characters until end of
	 * stream. This method does not close the stream; getContent does that.
	 */
	private static String stream2String(InputStream in, int size, String enc) throws Exception {
		if (size > 0) {
			byte[] bytes = new byte[size];

			new DataInputStream(in).readFully(bytes);
			return new String(bytes, enc);
		}
		StringBuffer sb = new StringBuffer();
		BufferedReader br = new BufferedReader(new InputStreamReader(in, enc));
		char[] cb = new char[1000];
		int chars = 0;

		// read returns -1 at end of stream, which ends the loop; the whole body is gathered before
		// one String is returned.
		while ((chars = br.read(cb)) > 0) {
			sb.append(cb, 0, chars);
		}

		return sb.toString();

	}

    /**
     * Unlike the sized overload, a read or decode failure is logged and swallowed, and the text
     * read so far is returned. The stream is closed on every exit.
     */
    private static String stream2String(InputStream is, String charset) {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;

        try {
            br = new BufferedReader(new InputStreamReader(is, charset));

            char[] cb = new char[2048];
            int chars = 0;

            while ((chars = br.read(cb)) > 0) {
                sb.append(cb, 0, chars);
            }
        } catch (Exception e) {
        	logger.error(e.getMessage(), e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception ignored) {
            }

            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception ignored) {
            }
        }

        return sb.toString();
    }

	/**
	 * Sends one request on an unconnected connection and returns its body decoded as text. Headers
	 * are set first. When args is non-empty, the request also writes a URL-encoded form body, with
	 * content_params placed ahead of the arguments. The charset comes from the reply's
	 * Content-Type, with UTF-8 as the fallback. The stream is closed and the connection
	 * disconnected on both return and failure; the callers still read header fields and the status
	 * code from the same connection afterwards.
	 */
	public static String getContent(HttpURLConnection connection, HashMap args,
			HashMap headers, HashMap content_params, BufferedWriter _headerWriter) throws Exception {
		String charset = "";
		Object key = null;
		Object value = null;

		// headers must not be null, because entrySet is called without a check. Pairs with a null
		// key or value are skipped, and a key or value that is not a String fails the cast with
		// ClassCastException.
		for (Map.Entry elem : (Set<Map.Entry>)headers.entrySet()) {
			key = elem.getKey();
			value = elem.getValue();

			if (key != null && value != null) {
				connection.setRequestProperty((String) key, (String) value);
			}
		}

		DataOutputStream dos = null;

		// A null or empty args sends no body, so a GET stays a GET. With arguments, asking for
		// output makes HttpURLConnection send a POST, and automatic redirects are always turned
		// off for that post.
		if (args != null && args.size() != 0) {
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setInstanceFollowRedirects(false);
			// getOutputStream connects, so the headers above must already be set; properties
			// changed after this point would throw.
			dos = new DataOutputStream(connection.getOutputStream());

			Object obj = null;
			StringBuffer url_param = new StringBuffer();
			String param_name = null;
			String[] param_vals = null;
			boolean first = true;
			int i = 0;

			// Parameters follow HashMap iteration order, not the order in which the caller
			// inserted them.
			for (Object param : args.keySet()) {
				obj = args.get(param);

				if (!first) {
					url_param.append("&");
				}
				// The content parameters are written once, before the first argument, each pair
				// followed by '&'.
				if(first && content_params != null && content_params.size() > 0){
					for (Map.Entry elem : (Set<Map.Entry>)content_params.entrySet()) {
						param_name = elem.getKey().toString();
						// A value is turned into text and split on commas, and each piece becomes
						// its own pair. For example, content_params {a:"1,2"} with args {x:"y"}
						// writes "a=1&a=2&x=y". No content parameters are written when args is
						// empty.
						param_vals = elem.getValue().toString().split(",");

						for (i = 0; i < param_vals.length; i++) {
							url_param.append(param_name).
							append("=").
							append(URLEncoder.
								encode(param_vals[i].
									toString())).
							append("&");

						}
					}
				}
				// Argument values are cast to String, so a value of another type fails with
				// ClassCastException and a null value fails on contains. A value "a`b" under key k
				// becomes "k=a&k=b". String.split drops trailing empty pieces, so "a`" gives only
				// "k=a".
				if (((String) obj).contains("`")) {
					// A value containing '`' is split, and each piece is encoded under the same
					// parameter name, the pairs joined by '&'.
					param_vals = ((String) obj).split("`");
					for (i = 0; i < param_vals.length; i++) {
						if (i > 0) {
							url_param.append("&");
						}
						url_param.append((String) param).append("=").append(URLEncoder.encode(param_vals[i]));
					}
				} else {
					// Only values are URL-encoded, using URLEncoder's one-argument form with the
					// platform default charset; names are appended as given.
					url_param.append((String) param).append("=").append(URLEncoder.encode((String) obj));
				}
				first = false;
			}
			if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL")) {
             	KonyUtils.print("content parameters in getContent() method of UrlUtil::::" + url_param.toString(),_headerWriter);
             }
			// writeBytes keeps only the low byte of each char, which is enough for URL-encoded
			// text because that text is ASCII.
			dos.writeBytes(url_param.toString());
			dos.flush();
			dos.close();
		}
		// This sends the request if it has not gone out yet. For a status of 400 or above,
		// HttpURLConnection throws an IOException here, and the callers report that as
		// Network_IO_ERROR.
		InputStream in = connection.getInputStream();

		// re-read the input stream in case of a 204 response
		for (int i = 0; i < 3; i++) {
			if (connection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
				in = connection.getInputStream();
			} else {
				break;
			}
		}

		// A missing Content-Type, or one without a charset parameter, leaves charset empty, and
		// the check below then picks UTF-8. For example, "text/html; charset=ISO-8859-1" yields
		// ISO-8859-1.
		String contentTypeHeader = connection.getHeaderField("Content-Type");

		if (contentTypeHeader != null) {
			
            if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL")) {
                 KonyUtils.print("Response Charset from server:::  "+contentTypeHeader,_headerWriter);
             }
			
			charset = UrlUtil.getCharset(contentTypeHeader);
		}

		if (charset.trim().length() == 0) {
			charset = "UTF-8";
		}
		
        if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL")) {
             KonyUtils.print("Response Charset :::  "+charset,_headerWriter);
         }

		try {
			// An unknown length arrives as -1 and selects the streaming read. An unsupported
			// charset name throws at this point, and the finally block still closes the stream and
			// disconnects.
			return stream2String(in, connection.getContentLength(), charset);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception ignored) {
			}

			if (connection != null) {
				connection.disconnect();
			}
		}
	}
	
	/**
	 * Returns a list of four items: the body, the cookie string built from Set-Cookie headers, the
	 * URL (replaced by the Location header when there is one), and the status code as an Integer.
	 * With prevPage "mr", a 301, 302 or 303 reply is followed by recursing, and the follow-up's
	 * list replaces this one. Proxy host and port go into JVM system properties, so they apply to
	 * every connection the process opens afterwards. The proxy user name is only logged.
	 */
	public static ArrayList urlConnGetMethod(String targetURL, HashMap headers, String prevPage, Integer timeout, BufferedWriter _headerWriter) throws ScraperException {
		ArrayList arListout= new ArrayList();
		String cookie="";
		String origURL = targetURL;
		try{
            if (ScrapperMain.HTTP_PROXY_HOST.length() > 0) {
            System.setProperty("http.proxyHost", ScrapperMain.HTTP_PROXY_HOST);
            System.setProperty("http.proxyPort", Integer.toString(ScrapperMain.HTTP_PROXY_PORT));
            	if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL")) {
                    KonyUtils.print("HTTP_PROXY_HOST : " + ScrapperMain.HTTP_PROXY_HOST + "  HTTP_PROXY_PORT: " + ScrapperMain.HTTP_PROXY_PORT + "  HTTP_PROXY_UNAME: " + ScrapperMain.HTTP_PROXY_UNAME + "  HTTP_PROXY_PASSWD: ******",_headerWriter);
                }
            }
			HttpURLConnection connection = (HttpURLConnection)(new URL(targetURL).openConnection());
			// Only the connect timeout is set; a null timeout fails on unboxing and surfaces as
			// urlutil_ERROR through the generic catch.
			connection.setConnectTimeout(timeout);
			// For any other prevPage, redirects are followed inside the connection, so the headers
			// read below belong to the final reply, and targetURL only changes if that reply
			// carries a Location.
			if("mr".equalsIgnoreCase(prevPage)){
				// For this connection only; the redirect is followed by hand below.
				connection.setInstanceFollowRedirects(false);
			}
			 if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL")) {
	             	KonyUtils.print("header parameters in getMethod of UrlUtil::::"+headers.toString(),_headerWriter);
				 }
			// The HTTPS branch also sets the https proxy properties and the hostname verifier. It
			// differs from the plain branch in one other way: cookie pieces are joined with "; "
			// here and with ";" there. With Set-Cookie "a=1; Path=/" and "b=2", this branch gives
			// "a=1; b=2" while the plain branch gives "a=1;b=2".
			if(connection instanceof HttpsURLConnection){
				if (ScrapperMain.HTTP_PROXY_HOST.length() > 0) {
            System.setProperty("https.proxyHost", ScrapperMain.HTTP_PROXY_HOST);
            System.setProperty("https.proxyPort", Integer.toString(ScrapperMain.HTTP_PROXY_PORT));
		        	if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL")) {
		                KonyUtils.print("HTTP_PROXY_HOST : " + ScrapperMain.HTTP_PROXY_HOST + "  HTTP_PROXY_PORT: " + ScrapperMain.HTTP_PROXY_PORT + "  HTTP_PROXY_UNAME: " + ScrapperMain.HTTP_PROXY_UNAME + "  HTTP_PROXY_PASSWD: ******",_headerWriter);
		            }
		        }
				((HttpsURLConnection)connection).setHostnameVerifier(verify);
				// Passing null args means getContent writes no body, so the request stays a GET.
				String response = UrlUtil.getContent(connection, null, headers, null, _headerWriter);
				arListout.add(response);
                int i=0;
                // Index 0 is the status line: its key is null but its value is not, so the loop
                // only stops at the first index where both are null.
                while(true){
                	String headerName = connection.getHeaderFieldKey(i);
                	String headerValue = connection.getHeaderField(i);
                    if( headerName==null && headerValue==null ) break;
                	if ("Set-Cookie".equalsIgnoreCase(headerName)) {
                		// Only the name=value part before the first ';' is kept, and attributes
                		// such as Path or Expires are dropped. The else branch runs only for a
                		// value made of nothing but semicolons, for which split returns an empty
                		// array.
                		String[] headerCookieParts = headerValue.split(";");
                		if (headerCookieParts.length > 0){
                			cookie = cookie + headerCookieParts[0] + "; ";
                		} else{
                			cookie = cookie + headerValue + "; ";
                		}
                	} 
                	// The match ignores case, and when several Location headers appear the last
                	// one wins.
                	if ("location".equalsIgnoreCase(headerName)) {
                		targetURL = headerValue;
	                }
                	i++;
                }
			} else {
				String response = UrlUtil.getContent(connection, null, headers, null, _headerWriter);
				arListout.add(response);
                int i=0;
                while(true){
                	String headerName = connection.getHeaderFieldKey(i);
                	String headerValue = connection.getHeaderField(i);
                    if( headerName==null && headerValue==null ) break;
                	if ("Set-Cookie".equalsIgnoreCase(headerName)) {
                		String[] headerCookieParts = headerValue.split(";");
                		if (headerCookieParts.length > 0){
                			cookie = cookie + headerCookieParts[0] + ";";
                		} else{
                			cookie = cookie + headerValue + ";";
                		}
                	} 
                	if ("location".equalsIgnoreCase(headerName)) {
    	                targetURL = headerValue;
	                }
    	              i++;
                }
			}
			// Drops the last separator. With "; " joins, the cut removes the trailing "; " as a
			// whole, because the final space comes after the last ';'.
			int lastIndex = cookie.lastIndexOf(";");
			if (lastIndex >= 0 ){
				cookie = cookie.substring(0, lastIndex);
			}
			// Only when the caller already sent a Cookie header is the old value merged with the
			// new cookies and written back into headers. Otherwise headers is left unchanged and
			// the new cookies are only returned.
			if(headers.containsKey("Cookie")){
				String oldCookie = (String) headers.get("Cookie");
				if(oldCookie != null){
					cookie = UrlUtil.getCombinedCookies(oldCookie, cookie);
				}
				headers.put("Cookie", cookie);
			}
			arListout.add(cookie);
			arListout.add(targetURL);
            int responseCode = connection.getResponseCode();
            arListout.add(responseCode);
            // In this method only 302, 301 and 303 are treated as redirects; a 307 is returned as
            // it is.
            if ("mr".equalsIgnoreCase(prevPage) && (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER)) { 
                // Catching manual redirect:
                if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL")) {
          			KonyUtils.print("location param in getMethod()of UrlUtil::::"+targetURL,_headerWriter);
                	KonyUtils.print("new header params for Location in getMethod()of UrlUtil::::"+headers.toString(),_headerWriter);
        		}
             // An absolute Location is used unchanged. A relative one is resolved by extractDomain
             // against origURL, because targetURL has already been overwritten by the Location.
             if (targetURL.toLowerCase().startsWith("http://") || targetURL.toLowerCase().startsWith("https://")) {
             }else{
                      targetURL = UrlUtil.extractDomain( origURL, targetURL );
                   }
             // The recursive call receives the updated headers, so a merged Cookie travels to the
             // next hop. prevPage stays "mr", so each further redirect reply is followed in turn.
             arListout.clear();
             arListout=UrlUtil.urlConnGetMethod(targetURL, headers, prevPage, timeout, _headerWriter);
            }
        } catch (java.io.IOException e) {
        	if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL") || ScrapperMain.DEBUG.equalsIgnoreCase("ERROR")) {
                KonyUtils.print(KonyUtils.getStackTrace(e),_headerWriter);
            }
           // This also covers statuses of 400 and above, which getInputStream reports as
           // IOException; only the message is passed on.
           throw new ScraperException(ScrapperMain.Network_IO_ERROR, e.getMessage());
        } catch (ScraperException e) {
            // A followed redirect's own failure keeps its code.
            throw e;
        } catch (Exception e) {
        	if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL") || ScrapperMain.DEBUG.equalsIgnoreCase("ERROR")) {
                KonyUtils.print(KonyUtils.getStackTrace(e),_headerWriter);
            }
        	throw new ScraperException(ScrapperMain.urlutil_ERROR, e.getMessage());
        }
       
        return arListout;
        
	}
	
	/**
	 * Works like urlConnGetMethod, but the arguments are sent as a form body through getContent,
	 * with content_params placed first. The returned list has the same four items. After a 301,
	 * 302 or 303 in "mr" mode, the follow-up is a GET through urlConnGetMethod, so the form is not
	 * sent again.
	 */
	public static ArrayList urlConnPostMethod(String targetURL, HashMap args, HashMap headers, String mode, HashMap content_params,Integer timeout, BufferedWriter _headerWriter) throws ScraperException{
		ArrayList arListout= new ArrayList();
		String cookie="";
		String origURL = targetURL;
		try {
			if (ScrapperMain.HTTP_PROXY_HOST.length() > 0) {

				System.setProperty("http.proxyHost", ScrapperMain.HTTP_PROXY_HOST);
				System.setProperty("http.proxyPort", Integer.toString(ScrapperMain.HTTP_PROXY_PORT));
				if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL")) {
					KonyUtils.print("HTTP_PROXY_HOST : " + ScrapperMain.HTTP_PROXY_HOST + "  HTTP_PROXY_PORT: "
							+ ScrapperMain.HTTP_PROXY_PORT + "  HTTP_PROXY_UNAME: " + ScrapperMain.HTTP_PROXY_UNAME
							+ "  HTTP_PROXY_PASSWD: ******",_headerWriter);
				}
			}
			HttpURLConnection connection = (HttpURLConnection)(new URL(targetURL).openConnection());
			connection.setConnectTimeout(timeout);
			if("mr".equalsIgnoreCase(mode)){
				connection.setInstanceFollowRedirects(false);
			}
			HashMap new_args = new HashMap();
			// args must not be null. Keys and values are turned into Strings, with a null key or
			// value becoming the text "null", and the caller's map is emptied once the copy is
			// made.
			if(args.size() > 0){
				for (Map.Entry elem : (Set<Map.Entry>)args.entrySet()) {
					String key = "";
					String val = "";
					if (null == elem.getKey()) {
						key = "null";
					} else {
						key = elem.getKey().toString();
					}
					if (null == elem.getValue()) {
						val = "null";
					} else {
						val = elem.getValue().toString();
					}
					new_args.put(key, val);
				}

				// Clear old args
				args.clear();
			}
			if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL")) {
              	KonyUtils.printMap("post parameters in postMethod of UrlUtil::::"
                      ,
                      new_args,_headerWriter);
                KonyUtils.print("header parameters in postMethod of UrlUtil::::"+headers.toString(),_headerWriter);
  		    }
			if (connection instanceof HttpsURLConnection) {
				 if (ScrapperMain.HTTP_PROXY_HOST.length() > 0) {

	                        System.setProperty("https.proxyHost", ScrapperMain.HTTP_PROXY_HOST);
	                        System.setProperty("https.proxyPort", Integer.toString(ScrapperMain.HTTP_PROXY_PORT));
	                        if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL")) {
	                            KonyUtils.print("HTTP_PROXY_HOST : " + ScrapperMain.HTTP_PROXY_HOST + "  HTTP_PROXY_PORT: "
	                                    + ScrapperMain.HTTP_PROXY_PORT + "  HTTP_PROXY_UNAME: " + ScrapperMain.HTTP_PROXY_UNAME
	                                    + "  HTTP_PROXY_PASSWD: ******",_headerWriter);
	                        }
	                    }
				((HttpsURLConnection) connection).setHostnameVerifier(verify);
				// If the copy is empty, getContent writes no body and the request goes out as a
				// GET.
				String response = UrlUtil.getContent(connection, new_args, headers, content_params, _headerWriter);
				arListout.add(response);
                int i=0;
                while(true){
                	String headerName = connection.getHeaderFieldKey(i);
                	String headerValue = connection.getHeaderField(i);
                    if( headerName==null && headerValue==null ) break;
                	if ("Set-Cookie".equalsIgnoreCase(headerName)) {
                		String[] headerCookieParts = headerValue.split(";");
                		if (headerCookieParts.length > 0){
                			cookie = cookie + headerCookieParts[0] + ";";
                		} else{
                			cookie = cookie + headerValue + ";";
                		}
                	} 
                	if ("location".equalsIgnoreCase(headerName)) {
    	                targetURL = headerValue;
	                }
    	              i++;
                }
			} else {
				String response = UrlUtil.getContent(connection, new_args, headers, content_params, _headerWriter);
				arListout.add(response);
                int i=0;
                while(true){
                	String headerName = connection.getHeaderFieldKey(i);
                	String headerValue = connection.getHeaderField(i);
                    if( headerName==null && headerValue==null ) break;
                	if ("Set-Cookie".equalsIgnoreCase(headerName)) {
                		String[] headerCookieParts = headerValue.split(";");
                		if (headerCookieParts.length > 0){
                			cookie = cookie + headerCookieParts[0] + ";";
                		} else{
                			cookie = cookie + headerValue + ";";
                		}
                	} 
                	if ("location".equalsIgnoreCase(headerName)) {
    	                targetURL = headerValue;
	                }
    	              i++;
                }
                
			}
			int lastIndex = cookie.lastIndexOf(";");
			if (lastIndex >= 0) {
				cookie = cookie.substring(0, lastIndex);
			}
			if (headers.containsKey("Cookie")) {
				String oldCookie = (String) headers.get("Cookie");
				if (oldCookie != null) {
					cookie = UrlUtil.getCombinedCookies(oldCookie, cookie);
				}
				headers.put("Cookie", cookie);
			}
			arListout.add(cookie);
			arListout.add(targetURL);
            int responseCode = connection.getResponseCode();
            arListout.add(responseCode);
			// Same redirect codes as urlConnGetMethod, 302, 301 and 303, with mode passed on as
			// prevPage so the chain keeps following redirects.
			if ("mr".equalsIgnoreCase(mode) && (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER)) {
                // Catching manual redirect:
                 if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL")) {
                      KonyUtils.print("location param in getMethod()of UrlUtil::::"+targetURL,_headerWriter);
                      KonyUtils.print("new header params for Location in getMethod()of UrlUtil::::"+headers.toString(),_headerWriter);
                 }
                 if (targetURL.toLowerCase().startsWith("http://") || targetURL.toLowerCase().startsWith("https://")) {
                 } else{
                  targetURL = UrlUtil.extractDomain( origURL, targetURL );
                  }
                 arListout.clear();

                 // The follow-up receives the headers with any merged Cookie, but neither the
                 // arguments nor content_params.
                 arListout = UrlUtil.urlConnGetMethod(targetURL, headers,mode, timeout, _headerWriter);
                }
        } catch (java.io.IOException e) {
           if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL") || ScrapperMain.DEBUG.equalsIgnoreCase("ERROR")) {
              KonyUtils.print(KonyUtils.getStackTrace(e),_headerWriter);
          }
           throw new ScraperException(ScrapperMain.Network_IO_ERROR, e.getMessage());
        } catch (ScraperException e) {
            // A followed redirect's own failure keeps its code.
            throw e;
        } catch (Exception e) {
        	if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL") || ScrapperMain.DEBUG.equalsIgnoreCase("ERROR")) {
	              KonyUtils.print(KonyUtils.getStackTrace(e),_headerWriter);
	          }
        	throw new ScraperException(ScrapperMain.urlutil_ERROR, e.getMessage());
        }
		
        return arListout;
	}
	
	
	/**
	 * Returns body, cookie string, the request URL and the status code. When prevpage is "1" no
	 * request is sent and the list is empty. args, headers and repeatPostParams are all emptied
	 * on every exit.
	 */
	public static ArrayList httpClientPost(String url, HashMap args, HashMap headers,
			String prevpage, ArrayList repeatPostParams, Integer timeout, BufferedWriter _headerWriter) throws ScraperException {
		// The list stays empty when prevpage is "1" and is replaced by the follow-up's list when a
		// redirect is followed.
		ArrayList arListout = new ArrayList();
		DefaultHttpClient httpclient = null;
		HttpPost httpPost = null;
		try
		{
			httpPost = new HttpPost(url);
			// The finally block shuts down this client's connection manager on every exit.
			httpclient = ConnectorUtils.getSingleHttpClient();
			// This applies to this request only. It makes a 3xx reply reach the status check below
			// instead of being followed by the library.
			if("mr".equalsIgnoreCase(prevpage)){
	            httpPost.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
	        }
			// Pairs from args come first, then those from repeatPostParams, whose elements must
			// be NameValuePair.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(args.size()+repeatPostParams.size());
			if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL")) {
              	KonyUtils.print("Size of NameValue Pair to be passed in HTTPPOST  ::: "+ (repeatPostParams.size()+args.size()),_headerWriter);
            }
			String key = "", val = "";
			if(args.size()>0)
			{
				// Keys and values become text, with null turned into "null", and a value
				// containing '`' yields one pair per piece. For example, {k:"a`b"} adds k=a and
				// k=b, while "a`" adds only k=a because split drops trailing empty pieces.
				Iterator args_itr = args.keySet().iterator();
				while (args_itr.hasNext()) {
					Object elem = args_itr.next();
					
					if (null == elem) {
						key = "null";
					} else {
						key = elem.toString();
					}
					if (null == args.get(elem)) {
						val = "null";
					} else {
						val = args.get(elem).toString();
					}
					if (val.contains("`")) {

						String[] vals = val.split("`");

						for (int i = 0; i < vals.length; i++) {

							nameValuePairs.add(new BasicNameValuePair(key, vals[i]));
						}
					} else {
						nameValuePairs.add(new BasicNameValuePair(key, val));
					}
				} 
			}
			if(repeatPostParams.size()>0)
			{
				for (int i = 0; i < repeatPostParams.size(); i++) {
				// An element that is not a NameValuePair fails the cast with ClassCastException,
				// which the outer catch reports as urlutil_ERROR.
				nameValuePairs.add((NameValuePair) repeatPostParams.get(i));
				}
			}
			// No charset is passed, so the entity is encoded with the library's default charset
			// for form content.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			// Header values are cast to String, so any other type throws ClassCastException before
			// the request is sent.
			if (headers.size() > 0) {
				String hdr_key;
				for (Object hdr_keys : headers.keySet()) {
					hdr_key = (String) hdr_keys;
					httpPost.addHeader(hdr_key, (String) headers.get(hdr_key));
				}
			}
	        
	        if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL")) {
					for (int i = 0; i < httpPost.getAllHeaders().length; i++) {
						KonyUtils.print("header parameters passing to httpClientPost in urlutil  ::::"
								+ httpPost.getAllHeaders()[i].getName() + " : "
								+ httpPost.getAllHeaders()[i].getValue(),_headerWriter);
					}
				
				for (int i = 0; i < nameValuePairs.size(); i++) {
					// In the debug log, parameters whose names appear in
					// MiddlewareValidationListener's key list have their values passed through
					// MiddlewareUtils.maskString; all other values are logged as they are.
					if (MiddlewareValidationListener.getKeyList().contains(nameValuePairs.get(i).getName())) {
						KonyUtils.print(
								"Post parameters passing to httpClientPost in urlutil  ::::" + nameValuePairs.get(i).getName() + "="
										+ MiddlewareUtils.maskString(nameValuePairs.get(i).getValue()),_headerWriter);
					} else {
						KonyUtils.print(
								"Post parameters passing to httpClientPost in urlutil  ::::" + nameValuePairs.get(i).getName() + "="
										+ nameValuePairs.get(i).getValue(),_headerWriter);
					}
				}
				}
			// nameValuePairs already holds every pair, so emptying the caller's collections here
			// does not change what is sent; the finally block empties them again.
			repeatPostParams.clear();
			args.clear();
			// The match is exact and case-sensitive. A null prevpage is not "1", so the request is
			// sent.
			if (!"1".equals(prevpage)) {
                try {
                        DataControllerResponse response = new DataControllerResponseImpl();
                        BasicCookieStore cookieStore = new BasicCookieStore();
                        // configMap carries proxy settings only after populateConfigMap has run;
                        // before that it is empty. NTLM settings are the request's own.
                        ConnectorUtils.executeMethodAndRetrieveCookies(httpclient, httpPost, response,getConfigMap(),cookieStore,"UTF-8",null);
                        int statusCode = response.getStatusCode();
                        if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL")) {
                                KonyUtils.print("Response Code of page before SC_NO_CONTENT:::  "
                                                + statusCode,_headerWriter);
                           }
                        // retry while the server answers 204 No Content
                        if (statusCode == HttpStatus.SC_NO_CONTENT) {
                                if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL")) {
                                        KonyUtils.print("HTTP_NO_CONTENT iterate for: "
                                                        + ScrapperMain.HTTPNOCONTENT,_headerWriter);
                                       KonyUtils.print("HTTP_NO_CONTENT_TIMER for each iteration: "
                                                        + ScrapperMain.HTTPNOCONTENTTIMER,_headerWriter);
                                }
                                // Up to HTTPNOCONTENT more tries, each after a sleep of
                                // HTTPNOCONTENTTIMER milliseconds; only a 200 ends the loop early.
                                // With HTTPNOCONTENT set to 3 and replies 204, 500, 200, the
                                // second retry gets 500, the loop goes on, and the third retry
                                // stops at 200. A non-positive HTTPNOCONTENT means no retry.
                                for (int i = 0; i < ScrapperMain.HTTPNOCONTENT; i++) {
                                        if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL")) {
                                                KonyUtils.print("Response Code inside for loop : " + statusCode,_headerWriter);
                                        }
                                        Thread.sleep(ScrapperMain.HTTPNOCONTENTTIMER);
                                        // Each retry gets a fresh response and a fresh cookie
                                        // store, so the body, status and cookies returned are
                                        // those of the last try only.
                                        response = new DataControllerResponseImpl();
                           BasicCookieStore cookieStore1 = new BasicCookieStore();
                                         ConnectorUtils.executeMethodAndRetrieveCookies(httpclient, httpPost,
                                                         response,getConfigMap(),cookieStore1,"UTF-8",null);
                                        statusCode = response.getStatusCode();
                                        if (statusCode == HttpStatus.SC_OK)
                                                break;
                                }
                        }
                        if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL")) {
                                KonyUtils.print("Response Code of page After SC_NO_CONTENT:::  "
                                                + statusCode,_headerWriter);
                        }
                        // Index 2 is the URL that was requested, not the Location, and index 3 is
                        // read from response again, which equals statusCode.
                        arListout.add(response.getResponse());
                        List<Cookie> outputCookie = null;
						String currCookie = ""; 
                        outputCookie = response.getCookies();
                        
                        if (outputCookie != null) {
                        	// The cookies are joined as "name=value" pairs separated by ';'. For
                        	// example, cookies a=1 and b=2 give "a=1;b=2", and an empty list gives
                        	// "".
                        	currCookie = UrlUtil.getCookieStringFromCookieArray(outputCookie);
                        }
                        if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL")) {
							KonyUtils.print("Output Cookie of Active service without addition of previous >> " + currCookie,_headerWriter);
						}
						// Same rule as the urlConn methods: the merged value is written back and
						// returned only when the caller sent a Cookie header.
						if (headers.containsKey("Cookie")) {
							String combinedCookie = "";
							String oldCookie = (String) headers.get("Cookie");

							if (oldCookie != null) {
								combinedCookie = UrlUtil.getCombinedCookies(oldCookie, currCookie);
								currCookie = combinedCookie;
							}
							headers.put("Cookie", currCookie);
						}
						arListout.add(currCookie);
                        arListout.add(url);
                        arListout.add(response.getStatusCode());
                        // Here 307 counts as a redirect too. A null Location fails on toLowerCase
                        // and is reported as urlutil_ERROR.
                        if ("mr".equalsIgnoreCase(prevpage) && (statusCode == HttpStatus.SC_MOVED_TEMPORARILY || statusCode == HttpStatus.SC_MOVED_PERMANENTLY || statusCode == HttpStatus.SC_SEE_OTHER || statusCode == HttpStatus.SC_TEMPORARY_REDIRECT)) {
                                // Catching manual redirect:
                                String targetURLforManualRedirect = url;
                                String targetURL = response.getLocation();
                                
                                if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL")) {
                                        KonyUtils.print("targetURL for manual Redirection:::::"
                                                        + targetURL,_headerWriter);
                                }
                                if (targetURL.toLowerCase().startsWith("http://")
                                                || targetURL.toLowerCase().startsWith("https://")) {
                                } else {
                                        targetURL = UrlUtil.extractDomain(targetURLforManualRedirect, targetURL);
                                }
                                arListout.clear();
                                
                                // The follow-up is always a GET, so the form is not posted again;
                                // it receives the headers holding the merged cookie.
                                arListout = UrlUtil.httpClientGet(targetURL, headers, prevpage, timeout,
                                                _headerWriter);
                        }
                        // After this point the caller's headers are empty, and the cookie carried
                        // forward is the one at index 1 of the returned list. A followed redirect
                        // has already emptied headers in its own finally block.
                        if(headers !=null)
						headers.clear();
                } catch (java.io.IOException e) {
                        if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL")
                                        || ScrapperMain.DEBUG.equalsIgnoreCase("ERROR")) {
                                KonyUtils.print(KonyUtils.getStackTrace(e),_headerWriter);
                        }
                        throw new ScraperException(ScrapperMain.Network_IO_ERROR, e.getMessage());
                } catch (ScraperException e) {
                    // A followed redirect's own failure keeps its code.
                    throw e;
                } catch (Exception e) {

                        if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL")
                                        || ScrapperMain.DEBUG.equalsIgnoreCase("ERROR")) {
                                KonyUtils.print(KonyUtils.getStackTrace(e),_headerWriter);
                        }
                        throw new ScraperException(ScrapperMain.urlutil_ERROR, e.getMessage());
                }
        }}
        catch (ScraperException e) {
        	// Inner failures arrive here as ScraperException and are thrown again as a new
        	// exception with the same code and message.
        	throw new ScraperException(e.getErrorCode(), e.getErrorMessage());
        } catch (Exception e) {
            //Reformat the exception.
            if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL") || ScrapperMain.DEBUG.equalsIgnoreCase("ERROR")) {
                KonyUtils.print(KonyUtils.getStackTrace(e),_headerWriter);
            }
            throw new ScraperException(ScrapperMain.urlutil_ERROR, e.getMessage());
        } finally {
			// All three caller collections are emptied on every exit, whether by return or by
			// exception, so callers must rebuild them before the next request.
			if (headers != null) {
				headers.clear();
			}
			if (args != null) {
				args.clear();
			}
			if (repeatPostParams != null) {
				repeatPostParams.clear();
			}
			try {
				// Clean up parameters to avoid memory leaks
				if (null != httpPost) {
					// Releases the request's connection before the client's manager is shut down
					// below; failures in either step are ignored.
					httpPost.releaseConnection();
				}
			} catch (Exception ignored) {
			}

			try {
				if (null != httpclient) {
					if (null != httpclient.getConnectionManager()) {
						httpclient.getConnectionManager().shutdown();
					}
				}
			} catch (Exception ignored) {
			}
		}

		return arListout;
	}
	
	public static ArrayList httpClientGet(String url, HashMap headers,
			String prevpage, Integer timeout, BufferedWriter _headerWriter) throws ScraperException {
		// Same flow as httpClientPost without a body: headers are copied onto the request, "1"
		// sends nothing and returns an empty list, a 204 is retried, and in "mr" mode a 301, 302,
		// 303 or 307 is followed by recursing with the Location. Unlike the post, cleanup failures
		// are not ignored: they are thrown as urlutil_ERROR, and an exception from finally
		// replaces the method's result or its earlier exception.
		ArrayList arListout = new ArrayList();
		DefaultHttpClient httpclient = null;
		HttpGet httpGet = null;
		try {
			httpGet = new HttpGet(url);
			httpclient = ConnectorUtils.getSingleHttpClient();
			// Redirect handling is turned off for this request only, so the manual follow-up below
			// can see the 3xx reply.
			if("mr".equalsIgnoreCase(prevpage)){
	            httpGet.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
	        }
			if (headers.size() > 0) {
				String hdr_key;
				for (Object hdr_keys : headers.keySet()) {
					hdr_key = (String) hdr_keys;
					httpGet.addHeader(hdr_key, (String) headers.get(hdr_key));
				}
			}
			if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL")) {
					for (int i = 0; i < httpGet.getAllHeaders().length; i++) {
						KonyUtils.print("header parameters passing to httpClientGet in urlutil  ::::"
								+ httpGet.getAllHeaders()[i].getName() + " : "
								+ httpGet.getAllHeaders()[i].getValue(),_headerWriter);
					}
				
				
					}
			// Only the exact string "1" skips sending; the headers are still emptied in the
			// finally block.
			if (!"1".equals(prevpage)) {
                try {
                        DataControllerResponse response = new DataControllerResponseImpl();
                        BasicCookieStore cookieStore = new BasicCookieStore();
                        ConnectorUtils.executeMethodAndRetrieveCookies(httpclient, httpGet,
                                        response, getConfigMap(), cookieStore, "UTF-8", null);
                        int statusCode = response.getStatusCode();
                        if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL")) {
							KonyUtils.print("Response Code of page before:::  " + statusCode,_headerWriter);
						}
                        // retry while the server answers 204 No Content
						if (statusCode == HttpStatus.SC_NO_CONTENT) {
							if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL")) {
	              				KonyUtils.print("HTTP_NO_CONTENT iterate for: " + ScrapperMain.HTTPNOCONTENT,_headerWriter);
	              				KonyUtils.print("HTTP_NO_CONTENT_TIMER for each iteration: " + ScrapperMain.HTTPNOCONTENTTIMER,_headerWriter);
							}
							// Each retry resends the same request after HTTPNOCONTENTTIMER
							// milliseconds, with a fresh response and cookie store, and stops
							// early only on a 200.
							for (int i = 0; i < ScrapperMain.HTTPNOCONTENT; i++) {
	              				if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL")) {
	              					KonyUtils.print("Response Code inside for loop : " + statusCode,_headerWriter);
	              				}
								Thread.sleep(ScrapperMain.HTTPNOCONTENTTIMER);
								response = new DataControllerResponseImpl();
								BasicCookieStore cookieStore1= new BasicCookieStore();
								ConnectorUtils.executeMethodAndRetrieveCookies(httpclient, httpGet,
                                                response, getConfigMap(), cookieStore1, "UTF-8",
                                                null);
								statusCode = response.getStatusCode();
								if (statusCode == HttpStatus.SC_OK)
									break;
							}
						}
						if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL")) {
							KonyUtils.print("Response Code of page After :::  " + statusCode,_headerWriter);
                           }
                        arListout.add(response.getResponse());
                        List<Cookie> outputCookie = null;
                        String currCookie = "";
						outputCookie = response.getCookies();
						if (outputCookie != null) {
							currCookie = UrlUtil.getCookieStringFromCookieArray(outputCookie);
						}
						if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL")) {
							KonyUtils.print("Output Cookie of Active service without addition of previous >> " + currCookie,_headerWriter);
						}
						// As in the post, cookies are merged into the Cookie header only when the
						// caller supplied one.
						if (headers.containsKey("Cookie")) {
							String combinedCookie = "";
							String oldCookie = (String) headers.get("Cookie");

							if (oldCookie != null) {
								combinedCookie = UrlUtil.getCombinedCookies(oldCookie, currCookie);
								currCookie = combinedCookie;
							}
							headers.put("Cookie", currCookie);
						}
						arListout.add(currCookie);
						arListout.add(url);
						arListout.add(response.getStatusCode());
                        
                        // The redirect codes are 302, 301, 303 and 307; the Location must not be
                        // null, or toLowerCase throws and the failure is reported as
                        // urlutil_ERROR.
                        if ("mr".equalsIgnoreCase(prevpage) && (statusCode == HttpStatus.SC_MOVED_TEMPORARILY || statusCode == HttpStatus.SC_MOVED_PERMANENTLY || statusCode == HttpStatus.SC_SEE_OTHER || statusCode == HttpStatus.SC_TEMPORARY_REDIRECT)) {
                                // Catching manual redirect:
                                String targetURLforManualRedirect = url;
                                String targetURL = response.getLocation();
                                
                                if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL")) {
									KonyUtils.print("targetURL for manual Redirection:::::" + targetURL,_headerWriter);
                                }
                                if (targetURL.toLowerCase().startsWith("http://")
                                                || targetURL.toLowerCase().startsWith("https://")) {
                                } else {
                                        targetURL = UrlUtil.extractDomain(targetURLforManualRedirect, targetURL);
                                }
                                arListout.clear();
                                // The recursive call clears headers in its own finally block, so
                                // the clear that follows here finds an empty map.
                                arListout = UrlUtil.httpClientGet(targetURL, headers, prevpage, timeout, _headerWriter);
                        }
                        if(headers !=null)
       						headers.clear();
                } catch (java.io.IOException e) {
					if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL")
							|| ScrapperMain.DEBUG.equalsIgnoreCase("ERROR")) {
						KonyUtils.print(KonyUtils.getStackTrace(e),_headerWriter);
					}
					throw new ScraperException(ScrapperMain.Network_IO_ERROR, e.getMessage());
				} catch (ScraperException e) {
					// A followed redirect's own failure keeps its code.
					throw e;
				} catch (Exception e) {
					if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL")
							|| ScrapperMain.DEBUG.equalsIgnoreCase("ERROR")) {
						KonyUtils.print(KonyUtils.getStackTrace(e),_headerWriter);
					}
					throw new ScraperException(ScrapperMain.urlutil_ERROR, e.getMessage());
				}
			}
		} catch (ScraperException e) {
			// The code and message are kept, but the original stack trace is not attached to the
			// exception thrown here.
			throw new ScraperException(e.getErrorCode(), e.getErrorMessage());
		} catch (Exception e) {
            // Reformat the exception.
			if (ScrapperMain.DEBUG.equalsIgnoreCase("ALL") || ScrapperMain.DEBUG.equalsIgnoreCase("ERROR")) {
                KonyUtils.print(KonyUtils.getStackTrace(e),_headerWriter);
            }
			throw new ScraperException(ScrapperMain.urlutil_ERROR, e.getMessage());
        } finally {
            try {
            	if(headers !=null){
            		
            		headers.clear();
            	}
               
                if(httpGet!=null)
                {
                	httpGet.releaseConnection();
                }	
            } catch (Exception ex) {
            	// An exception thrown here replaces whatever the try block returned or threw.
            	throw new ScraperException(ScrapperMain.urlutil_ERROR, ex.getMessage());
            }
            try {
                if(httpclient !=null && httpclient.getConnectionManager()!=null)
                httpclient.getConnectionManager().shutdown();
            } catch (Exception ex) {
            	throw new ScraperException(ScrapperMain.urlutil_ERROR, ex.getMessage());
            }
        }
		return arListout;
	}

	/**
	 * Joins each cookie as name=value, separating them with ';'. For example, two cookies a=1 and
	 * b=2 give "a=1;b=2". An empty array leaves no ';' to cut at and returns "".
	 */
	private static String getCookieStringFromCookieArray(
			Cookie[] outputCookie) {
		StringBuffer cookieStr = new StringBuffer();
		for (int i = 0; i < outputCookie.length; i++) {
			String name = outputCookie[i].getName();
			String value = outputCookie[i].getValue();
			cookieStr = cookieStr.append(name).append("=").append(value);
			cookieStr = cookieStr.append(";");
		}
		String currCookie = "";
		int lastIndex = cookieStr.lastIndexOf(";");
		if (lastIndex >= 0) {
			currCookie = cookieStr.substring(0, lastIndex);
		}
		return currCookie;
	}
	
	/**
	 * Same output as the array form; this is the overload the httpClient methods use on
	 * response.getCookies().
	 */
	private static String getCookieStringFromCookieArray(
			List<Cookie> outputCookie) {
		StringBuffer cookieStr = new StringBuffer();
		for (int i = 0; i < outputCookie.size(); i++) {
			String name = outputCookie.get(i).getName();
			String value = outputCookie.get(i).getValue();
			cookieStr = cookieStr.append(name).append("=").append(value);
			cookieStr = cookieStr.append(";");
		}
		String currCookie = "";
		int lastIndex = cookieStr.lastIndexOf(";");
		if (lastIndex >= 0) {
			currCookie = cookieStr.substring(0, lastIndex);
		}
		return currCookie;
	}
	
	/**
	 * Splits on ';' and then on the first '=' only, so "a=1; b=x=y" maps "a" to "1" and " b" to
	 * "x=y". Keys are not trimmed, so " b" and "b" are separate entries. A part without '=' maps
	 * to "". A null or empty input gives an empty map.
	 */
	private static HashMap getCookieHashFromString(String cookieInputAsString) {
        HashMap cookieHash = new HashMap();
        if (null != cookieInputAsString && cookieInputAsString.length() > 0) {
            String[] cookieParts = cookieInputAsString.split(";");
            for(String cookiePart: cookieParts) {
                String[] name_val = cookiePart.split("=", 2);
                int nvLen = name_val.length;
                if (nvLen > 0) {
                    String key = name_val[0];
                    String value = "";
                    // With a split limit of 2, this loop runs at most once: it appends one '='
                    // that the next step removes, so the value comes back unchanged.
                    for(int i = 1; i < nvLen; i++) {
                        value = value + name_val[i] + "=";
                    }

                    int lastIndex = value.lastIndexOf("=");
                    if (lastIndex >= 0) {
                        value = value.substring(0, lastIndex);
                    }
                    // When a name repeats, the later value replaces the earlier one.
                    cookieHash.put(key,value);
                }
            }
        }
        return cookieHash;
    }
	
	/**
	 * Entries come out in HashMap order, so the merged cookie does not keep the original order.
	 * Null keys and null values are skipped, and a null or empty map gives "".
	 */
	private static String getCookieStringFromHash(HashMap cookieHash) {
        String cookieString = "";
        if (cookieHash != null) {

            Object keyObj = null;
            String key = "";
            Object valueObj = null;
            String value = null;
            Iterator keys = cookieHash.keySet().iterator();
            while(keys.hasNext()){
            	keyObj = keys.next();
            	if(null != keyObj){
            		key = keyObj.toString();
            		valueObj = cookieHash.get(keyObj);
            		if(null != valueObj){
            			value = valueObj.toString();
            			cookieString = cookieString + key + "=" + value + ";";
            		}
            	}
            }
            int lastIndex = cookieString.lastIndexOf(";");
            if (lastIndex >= 0) {
                cookieString = cookieString.substring(0, lastIndex);
            }
        }
        return cookieString;
    }
	
    /**
     * New cookies replace old ones with the same key. For example, old "a=1;b=2" and current
     * "b=3;c=4" give a=1, b=3 and c=4 in hash order. An empty current cookie returns the old one,
     * written out again.
     */
    private static String getCombinedCookies(String oldCookie, String currCookie) {
        String combinedCookie = "";
        HashMap oldCookieHash = UrlUtil.getCookieHashFromString(oldCookie);
        HashMap currCookieHash = UrlUtil.getCookieHashFromString(currCookie);
        oldCookieHash.putAll(currCookieHash);
        combinedCookie = UrlUtil.getCookieStringFromHash(oldCookieHash);
        return combinedCookie;
    }
	
    /**
     * Sizes the array from file.length() taken before reading. It reads until the array is full or
     * the stream ends, and throws IOException if fewer bytes arrived. Any bytes added to the file
     * after the length was taken are not read. The stream is closed on every exit.
     */
    public static byte[] getBytesFromFile(File file) throws Exception {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
    
            // Get the size of the file
            long length = file.length();
    
            // A byte array can hold at most Integer.MAX_VALUE elements, so a longer file cannot
            // fit.
            if (length > Integer.MAX_VALUE) {
                // File is too large
                throw new Exception("File is too large");
            }
    
            // Create the byte array to hold the data
            byte[] bytes = new byte[(int)length];
    
            // Read in the bytes
            int offset = 0;
            int numRead = 0;
            // read may return fewer bytes than asked for, so the offset moves forward until the
            // array is full; a return of -1 ends the loop early.
            while (offset < bytes.length && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
                offset += numRead;
            }
    
            // Ensure all the bytes have been read in
            if (offset < bytes.length) {
                throw new IOException("Could not completely read file "+file.getName());
            }
        
            return bytes;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
    
    /**
     * When cloud support is off, the path names a local file whose bytes are decoded as UTF-8.
     * Otherwise the same path is passed unchanged to ScraperCloudUtils.getFilefromS3Bucket.
     */
    public static String fileread(String file_path) throws Exception
    {
    	String content = "";
    	if(!MiddlewareValidationListener.isCloudSupport()){
	    	File file = new File(file_path);
	    	content = new String(UrlUtil.getBytesFromFile(file), "UTF-8");
    	}else{
    		content = ScraperCloudUtils.getFilefromS3Bucket(file_path);
    	}
        return content;
    }

    private static String extractDomain(String existingUrl, String targetURL) {
        String http_pref = "https://";
        if (existingUrl.toLowerCase().startsWith("http://")) {
            http_pref = "http://";
        }
        // replace removes every lowercase occurrence, including any inside the path; a scheme in
        // other letter cases is left in place and becomes part of the host.
        existingUrl = existingUrl.replace("http://", "");
        existingUrl = existingUrl.replace("https://", "");

        int startpos = existingUrl.indexOf("/");
        String domain;
        if (startpos >= 0) {
            domain = existingUrl.substring(0, startpos);
        } else {
            domain = existingUrl;
        }
        if (targetURL.startsWith("/")) {
            targetURL = http_pref + domain + targetURL;
        } else {
            targetURL = http_pref + domain + "/" + targetURL;
        }
        return targetURL;
    }
    
    /**
     * Scans every ';'-separated token and keeps the last one that contains "charset". For
     * "text/html; charset=UTF-8" it returns "UTF-8". Quotes around the value are kept, and a token
     * without '=' is returned whole, since indexOf gives -1 and the substring starts at 0.
     */
    private static String getCharset(String contentTypeHeader){
    	String charset = "";
        String[] valueTokens = contentTypeHeader.split(";");
         for(int i=0; i<valueTokens.length; i++){
             if(valueTokens[i].trim().contains("charset")){
                 int index = valueTokens[i].indexOf("=");
                 charset = valueTokens[i].substring(index+1, valueTokens[i].length()).trim();
             }
         }

    	return charset;
    }
    
}
