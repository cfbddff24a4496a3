/*
 * Runs a scraping service by handing the service config and request inputs to ScrapperMain and
 * returning its Result unchanged. Before the scrape, the app cache from the service's metadata is
 * passed to ScrapperMain through a static setter, so that step must stay ahead of the scrape call.
 * Every failure leaves as a ConnectorException: a ScraperException keeps its own error code and
 * message, while any other exception maps to Opstatus.CONNECTOR_SCRAPER_ERROR.
 */
package com.solvavo.middleware.connectors;

import com.wellato.scrapper.gc.ScraperException;
import com.wellato.scrapper.gc.ScrapperMain;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.registry.impl.ServiceMetadata;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.utilities.ServiceUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This Connector helps in creating service which scrapes the data from external source and gives bundled result as the
 * response.
 *
 */
public class ScraperConnector extends JavaConnector {
	private static final Logger LOGGER = LogManager.getLogger(ScraperConnector.class);
	private static final String NAME = "Scraper Connector";

	@Override
	protected Result executeService(Service service, Map<String, Object> config, Map<String, Object> inputParams,
			Result result, DataControllerRequest request, DataControllerResponse response) throws ConnectorException {
		LOGGER.debug("Execute Service Called in " + "Scrapper Connector");
		Result res = null;
		try {
			ServiceMetadata serviceMetadata = ServiceUtils.getServiceMetadata(service);
			ScrapperMain.setAppCache(serviceMetadata.getAppMetadata().getAppCache());
			res = executeScrapper(config, inputParams);
		} catch (ScraperException e) {
			throw new ConnectorException(NAME, e.getErrorCode(), e.getErrorMessage(), -1, e);
		} catch (Exception ex) {
			throw new ConnectorException(NAME, ex, Opstatus.CONNECTOR_SCRAPER_ERROR, ex.getMessage());
		}
		return res;
	}

	private Result executeScrapper(Map<String, Object> config, Map<String, Object> inputParams) throws Exception {
		// The casts require both maps to be HashMap instances. Any other Map type throws
		// ClassCastException, which executeService reports as CONNECTOR_SCRAPER_ERROR. The third
		// argument is a fresh empty map.
		return ScrapperMain.getGenericScrapperData((HashMap) config, (HashMap) inputParams, new HashMap<>());
	}
}
