/*
 * Builds name/value parameters for middleware results and routes diagnostic text either to the
 * debug log or to a writer the caller supplies. print picks the destination from the listener's
 * cloud-support flag: in cloud mode the text goes to the logger, and only when debug is enabled;
 * otherwise it is written as one line to the writer. printMap masks sensitive values in a copy of
 * the map before passing it to print.
 */
package com.wellato.scrapper.gc;

import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.dataobject.Param;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class KonyUtils {

	private static final Logger logger = Logger.getLogger(KonyUtils.class);
	/**
	 * Read once at class load, so a later log level change does not affect print.
	 */
	private static final boolean isDebug = logger.isDebugEnabled();

	public KonyUtils() {
		super();
	}

	public static Param getKonyParam(String name, String value) {
		Param param = new Param();
		param.setName(name);
		param.setValue(value);
		return param;
	}

	public static Param getKonyParam(String name, String value, String type) {
		Param param = new Param();
		param.setName(name);
		param.setValue(value);
		param.setType(type);
		return param;
	}

	/**
	 * Renders the exception's full trace, including any causes, into a string instead of writing
	 * it to stderr.
	 */
	public static String getStackTrace(Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw, true);
		e.printStackTrace(pw);
		pw.flush();
		sw.flush();
		return sw.toString();
	}

	public static void print(String msg, BufferedWriter bw) throws ScraperException {
		if (MiddlewareValidationListener.isCloudSupport()) {
			if (isDebug) {
				logger.debug(msg);
			}
		} else {
			try {
				// Outside cloud mode a null writer drops the message silently.
				if (bw != null) {
					bw.write(msg);
					bw.newLine();
				}
			} catch (IOException e) {
				// An I/O failure is rethrown with the print error code and the I/O message.
				throw new ScraperException(ScrapperMain.print_ERROR, e.getMessage());
			}
		}

	}

	public static void printMap(String msg, Map<String, String> map, BufferedWriter bw) throws ScraperException {
		// Masking works on a copy, so the caller's map keeps its real values.
		Map<String, String> tempMap = new HashMap<String, String>(map);
		ArrayList<String> keyList = MiddlewareValidationListener.getKeyList();
		// mask values of sensitive keys before printing
		for (String key : keyList) {
			// Only non-empty values are masked: with both keys listed, pin=1234 becomes pin=****
			// while user= stays empty.
			if (tempMap.get(key) != null && tempMap.get(key).length() > 0) {
				tempMap.put(key, "****");
			}
		}
		KonyUtils.print(msg + tempMap, bw);
	}
}
