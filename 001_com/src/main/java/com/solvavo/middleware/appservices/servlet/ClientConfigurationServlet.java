/*
 * Returns the client-side application properties of the tenant resolved from the request as a JSON
 * object. Only an IOException is caught, and it is logged with status 500; other exceptions from
 * the tenant lookup leave doGet unhandled.
 */
package com.solvavo.middleware.appservices.servlet;

import com.solvavo.middleware.classloader.resources.ConfigurationProperties;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.utilities.JsonUtil;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ClientConfigurationServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = LogManager.getLogger(ClientConfigurationServlet.class);

	protected void doGet(HttpServletRequest request, HttpServletResponse response) {

		LOGGER.debug("In ClientConfigurationServlet GET Method");
		TenantBean<AppCache> tenantBean;
		try {
			tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
			LOGGER.debug("Fetching client configuration...");
			ConfigurationProperties configProperties = tenantBean.getConfigurationProperties();
			Map<String, String> clientProperties = configProperties.getAllClientAppProperties();

			// The content type and its UTF-8 charset must be set before getWriter, because the
			// writer's encoding is fixed when it is obtained.
			response.setContentType("application/json; charset=UTF-8");
			PrintWriter pw = response.getWriter();
			pw.write(JsonUtil.toJSON(clientProperties));
			pw.flush();
			LOGGER.debug("Exiting ClientConfigurationServlet GET Method");
		} catch (IOException e) {
			LOGGER.error("Unable to process client configuration request", e);
			// If the writer failed after part of the body was sent, the response may already be
			// committed and this status may not reach the client.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
}
