/*
 * Entry point the middleware calls with a method ID. "getGenericScrapperData" goes to
 * ScrapperMain's static method; any other ID gets an empty Result.
 */
package com.wellato.scrapper.gc;

import com.solvavo.middleware.common.JavaService;
import com.solvavo.middleware.dataobject.Result;

import java.util.HashMap;

import org.apache.log4j.Logger;

//CHECKSTYLE:OFF
public class ScrapperJavaService implements JavaService {

	static Logger logger = Logger.getLogger("com.wellato.scrapper.gc.ScrapperJavaService");

	ScrapperMain pp = new ScrapperMain();

	// CHECKSTYLE:OFF
	public Object invoke(String methodID, Object[] inputArray) throws Exception {

		Result result = null;
		HashMap overrides = null;
		logger.debug("JavaService::" + methodID + "Method ID found");
		// CHECKSTYLE:ON
		if ("getGenericScrapperData".equals(methodID)) {
			// Overrides are taken only when exactly three arguments arrive, otherwise null is
			// passed. The first two arguments must be HashMaps, or the casts below fail.
			if (inputArray.length == 3) {
				overrides = (HashMap) inputArray[2];
			}
            // CHECKSTYLE:OFF
			result = ScrapperMain.getGenericScrapperData((HashMap) inputArray[0], (HashMap) inputArray[1], overrides);
			// CHECKSTYLE:ON
		} else {
			logger.debug("JAvaService::" + methodID + "Method ID  found");
			result = new Result();
		}
		return result;
	}
}
//CHECKSTYLE:ON
