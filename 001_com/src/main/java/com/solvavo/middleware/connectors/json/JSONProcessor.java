/*
 * Serializes the request's Result into a JSON string after a call, unless pass-through results are
 * present. execute reads the "results" attribute. It converts a ResultRow with RowToJSON and any
 * other Result with ResultToJSON. The text is then stored in the "chunkedresults_json" request
 * attribute.
 */
package com.solvavo.middleware.connectors.json;

import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.convertions.ResultToJSON;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.exceptions.ProcessorException;
import com.solvavo.middleware.processor.Configuration;
import com.solvavo.middleware.processor.Processor;
import com.solvavo.middleware.request.builder.ResultRow;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JSONProcessor implements Processor {
	private static final Logger LOGGER = LogManager.getLogger(JSONProcessor.class);
	
	private boolean initialized;
	private String processorName;
	
	@Override
	public void initConfig(String processorName, Configuration config) {
		// Only the first call sets the name; later calls with another name or config are ignored.
		if (!initialized) {
			this.processorName = processorName;
			this.initialized = true;
		}
	}

	@Override
	public void execute(DataControllerRequest request,
			DataControllerResponse response) throws ProcessorException {
		LOGGER.debug("Processor Name: {}", processorName);
		// When pass-through results exist, nothing is converted or stored.
		if(request.getAttribute("passThruResults") != null) {

			LOGGER.debug("Pass through result is not null.");

		} else {
			Result result =(Result)request.getAttribute( "results" );
			if(result == null) {
				throw new ProcessorException(Opstatus.PROCESSOR_RESULT_NOT_EXIST);
			}
			
			String jsonString = null;
			try {
				// The row form has its own serializer; all other results go through ResultToJSON
				// together with the response.
				if (result instanceof ResultRow) {
					jsonString = RowToJSON.convert((ResultRow)result);
				} else {
					jsonString = ResultToJSON.convert(result, response);
				}
			} catch(Exception je) {
				// Any conversion failure is reported as a JSON syntax error.
				throw new ProcessorException(je, Opstatus.PROCESSOR_JSON_SYNTAX_ERROR);
			}
			
			request.setAttribute("chunkedresults_json",jsonString);
		}
	}

}
