package com.wellato.scrapper.gc;

import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.dataobject.Param;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * 
 * @ScrapperUtil contains all the common utilities like logging, exception
 *                handling, etc.,
 * 
 */
public final class ScrapperUtil {
	private ScrapperUtil() {

	}

	/**
	 * 
	 * Method to wrap the key, value pair of string type as Param object
	 * 
	 * @param key
	 * @param value
	 * @return Param
	 */
	static Param getKonyParam(String key, String value) {
		return new Param(key, value);
	}

	/**
	 * 
	 * Method to get the stack trace in string format when the exception thrown
	 * 
	 * @param e
	 * @return
	 */
	static String getStackTrace(Exception e) {
		return ExceptionUtils.getStackTrace(e);

	}

	/**
	 * 
	 * Method to print the string in IO stream
	 * 
	 * @param content
	 * @param writer
	 * @throws ScraperException
	 */

	static void print(String content, BufferedWriter writer) throws ScraperException {
		try {
			// A null writer turns printing into a no-op, so callers can pass null to suppress
			// output.
			if (writer != null) {
				writer.write(content);
				writer.newLine();
			}
		} catch (IOException e) {
			// Only the message of the IOException is kept, rethrown under code 11135; the cause
			// and stack are dropped.
			throw new ScraperException(ScrapperMain.print_ERROR, e.getMessage());
		}
	}

	/**
	 * 
	 * Method to print the string contents with masking the sensitive data
	 * 
	 * @param msg
	 * @param inputParamsMap
	 * @param writer
	 * @throws ScraperException
	 */

	static void printMap(String msg, Map<String, String> inputParamsMap, BufferedWriter writer)
			throws ScraperException {
		// Masking works on a copy, so the caller's map keeps its real values.
		Map<String, String> printMap = new HashMap<>(inputParamsMap);
		Iterator<String> maskKeyListItr = MiddlewareValidationListener.getKeyList().iterator();
		while (maskKeyListItr.hasNext()) {
			String key = maskKeyListItr.next();
			// Keys that are absent, or map to null or an empty string, are left alone. Any other
			// value becomes "****".
			if (printMap.get(key) != null && printMap.get(key).length() > 0)
				printMap.put(key, "****");
		}
		print(msg + printMap, writer);
	}

}
