/*
 * Serves the middleware's main entry point. init publishes a cache director and a services-manager
 * supplier as context attributes, starts background timers when an admin data source exists, and
 * creates the shared data controller if none exists yet. POST, PUT, DELETE and GET all go through
 * executeRequest. For .html URIs it serves a static page; otherwise DataControllerImpl produces a
 * JSON string, and executeRequest sets the headers and encoding, logs the response for diagnostics
 * and writes the JSON. destroy stops custom servlets and the timer keyed by this context path.
 */
package com.solvavo.middleware.entry;

import com.wellato.api.gateway.util.ServiceType;
import com.wellato.middleware.common.Closer;
import com.wellato.middleware.db.manager.DatabaseManagerFactory;
import com.solvavo.middleware.api.MWSupplier;
import com.solvavo.middleware.cache.CacheUtils;
import com.solvavo.middleware.common.ServerProperties;
import com.solvavo.middleware.common.TenantEnvManagerFactory;
import com.solvavo.middleware.common.TimerProperties;
import com.solvavo.middleware.controller.DataController;
import com.solvavo.middleware.controller.impl.DataControllerImpl;
import com.solvavo.middleware.datasourcelogs.DeviceResponseData;
import com.solvavo.middleware.datasourcelogs.DiagnosticLogService;
import com.solvavo.middleware.environment.Environment;
import com.solvavo.middleware.environment.EnvironmentConfigBean;
import com.solvavo.middleware.environment.EnvironmentFactory;
import com.solvavo.middleware.exceptions.ControllerInitializationException;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.servlet.AbstractServlet;
import com.solvavo.middleware.servlet.KonyCompositeServletManager;
import com.solvavo.middleware.tenant.TenantException;
import com.solvavo.middleware.tenant.WritableTenantEnvManager;
import com.solvavo.middleware.timer.KonyTimerScheduler;
import com.solvavo.middleware.timer.MiddlewareNodeInitializer;
import com.solvavo.middleware.timer.TimerUtils;
import com.solvavo.middleware.utilities.ConfigPathUtil;
import com.solvavo.middleware.utilities.MaskUtils;
import com.solvavo.middleware.utilities.MiddlewareUtils;
import com.solvavo.middleware.utilities.ResponseUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("serial")
public class MWServlet extends AbstractServlet {
	private static final Logger LOGGER = LogManager.getLogger(MWServlet.class);
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so it is shared by every instance of this servlet in the class loader; only an init
	 * that finds it null creates and initializes it.
	 */
	private static com.solvavo.middleware.controller.DataController dc;
	

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		KonyCompositeServletManager.initialize(config);
		config.getServletContext().setAttribute("cacheDirector", CacheUtils.createCacheDirector());
		// Each call of the supplier builds a new services manager for the given request, passing
		// the cache director that CacheUtils looks up for that request.
		config.getServletContext().setAttribute("FABRIC_SERVICES_MANAGER_SUPPLIER", (MWSupplier) request -> MiddlewareUtils
				.createServicesManager(request, null, null, null, CacheUtils.getCacheDirector(request), null, null));
		// Runs before the data controller is created, so timers and node setup are attempted even
		// when dc.init later fails.
		startMiddlewareTimer(config.getServletContext());
		if (dc == null) {
			dc = DataController.InstanceManager.getInstance();
			try {
				dc.init(ConfigPathUtil.getDataControllerConfigFilePath());
			} catch (ControllerInitializationException cie) {
				// Throwing from init keeps the container from putting this servlet into service.
				// dc is unset again, so a later init call retries dc.init.
				dc = null;
				throw new ServletException(cie);
			}
		}
	}

	public void destroy() {
		KonyCompositeServletManager.getInstance().destroyCustomServlets();
		// The timer is keyed by context path, the same value startMiddlewareTimer hands to
		// TimerUtils when creating it.
		KonyTimerScheduler.getInstance().stopTimer(getServletContext().getContextPath());
		// Node teardown runs only when a node id is configured.
		if (TimerProperties.NODE_ID.getFromConfig() != null) {
			MiddlewareNodeInitializer.destroy();
		}
	}

	/**
	 * POST, PUT and DELETE let ServletException and IOException reach the container.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		executeRequest(request, response);
	}

	@Override
	protected void doPut(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		executeRequest(request, response);
	}

	@Override
	protected void doDelete(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		executeRequest(request, response);
	}

	/**
	 * Unlike the other handlers, GET swallows every Throwable after logging it instead of letting
	 * ServletException or IOException propagate; the answer then has status 500.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) {
		try {
			executeRequest(request, response);
		} catch (Throwable t) {
			LOGGER.error("caught throwable at top level", t);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	private void checkForHTMLURI(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		InputStream in = null;
		ServletOutputStream output = null;
		try {
			output = response.getOutputStream();
			byte[] buffer;
			// Only the last path segment, leading slash included, is looked up at the web app
			// root: "/app/pages/login.html" gives index 10 and the resource "/login.html".
			int startIndex = request.getRequestURI().lastIndexOf("/");
			in = request.getSession().getServletContext()
					.getResourceAsStream(request.getRequestURI().substring(startIndex));
			if (in != null) {
				// Read to the end: available() and one read may give only part of the page.
				buffer = in.readAllBytes();
				response.setContentType("text/html");
				response.setContentLength(buffer.length);
				output.write(buffer, 0, buffer.length);
			} else {
				output.write("Sorry the page you are looking for does not exist.".getBytes());
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			}
		} finally {
			Closer.closeQuietly(in);
			Closer.closeQuietly(output);
		}
	}

	private void executeRequest(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		// .html URIs bypass the data controller and diagnostic logging entirely.
		if (request.getRequestURI() != null && request.getRequestURI().endsWith(".html")) {
			checkForHTMLURI(request, response);
			return;
		}
		LOGGER.debug("\n In MWServlet Method POST ------- \n");
		LOGGER.debug("In Post - Length {}", request.getContentLength());

		// Cleared so that processing starts without any value left under these names on this
		// request.
		request.removeAttribute("REQUEST_PAYLOAD");
		request.removeAttribute("REQUEST_PAYLOAD_UPLOAD_FILES");
		try {
			String json = processHttpRequest(request, response);
			// A null result means nothing is written, logged or set here; the response stays as
			// processing left it.
			if (json == null) {
				return;
			}
			// Headers and character encoding are set before getWriter below, because the encoding
			// must be set before the writer is obtained to apply to it.
			updateResponse(request, response, json);
			updateResponseIfSesionDistributed(request, response);
			// Processing must have stored DeviceResLogBean on the request. Without it this line
			// throws, and the catch below logs it and passes it on.
			DeviceResponseData deviceResponseData = (DeviceResponseData) request.getAttribute("DeviceResLogBean");
			deviceResponseData.setBody(json);
			// distinct keeps toMap from throwing on a repeated header name; getHeader gives only
			// the first value of each name.
			deviceResponseData.setHeaders(response.getHeaderNames().stream().distinct()
					.collect(Collectors.toMap(name -> name, response::getHeader)));
			DiagnosticLogService.logDeviceResponseData(deviceResponseData);

			// Send data to client.
			try (PrintWriter pw = response.getWriter()) {
				pw.write(json);
				pw.flush();
			}

		} catch (IOException ex) {
			// Logged and passed on, so the client gets an error and not an empty success.
			MaskUtils.maskTrace("IO Exception encountered", ex);
			throw ex;
		} catch (Exception ex) {
			MaskUtils.maskTrace("Exception encountered in MWServlet", ex);
			throw new ServletException(ex);
		} catch (Throwable t) {
			MaskUtils.maskTrace("Caught throwable at top level", t);
			throw new ServletException(t);
		}
	}

	private String processHttpRequest(HttpServletRequest request, HttpServletResponse response)
			throws ServletException {
		try {
			return DataControllerImpl.processHttpRequest(request, response);
		} catch (ControllerInitializationException ex) {
			// The cause is not attached, so only this generic message reaches the container.
			throw new ServletException("Generic error has occurred");
		}
	}

	private void updateResponse(HttpServletRequest request, HttpServletResponse response, String json)
			throws UnsupportedEncodingException {
		String characterEncoding = getCharacterEncoding(request);
		LOGGER.debug("Setting the response encoding to :{}", characterEncoding);
		response.setCharacterEncoding(characterEncoding);
		// Counted in bytes of the chosen encoding, not characters: "é" is one char but two bytes
		// in utf-8, giving length 2.
		int contentLength = json.getBytes(characterEncoding).length;
		response.setStatus(HttpServletResponse.SC_OK);
		response.setContentLength(contentLength);
		response.setHeader("Content-Length", contentLength + "");
		response.setContentType(MiddlewareUtils.getContentType());
		response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
		response.setHeader("Pragma", "no-cache");
		// custom-response-headers support for services operations
		ResponseUtils.setUserConfiguredResponseHeaders(response,
				ServerProperties.CUSTOM_SERVICE_RESPONSE_HEADERS);
	}

	/**
	 * Cookies and headers come from request attributes that processing may fill, and each is
	 * skipped when absent. This runs after updateResponse, so a header in the map whose name
	 * matches one set there replaces it, since setHeader overwrites.
	 */
	private void updateResponseIfSesionDistributed(HttpServletRequest request, HttpServletResponse response) {
		if (CacheUtils.isSesionDistributed()) {
			LOGGER.debug("Session is distributed");
			List<Cookie> cookies = (List<Cookie>) request.getAttribute("set_response_cookies_list");
			if (cookies != null) {
				cookies.forEach(response::addCookie);
			}
			Map<String, String> headerMap = (Map<String, String>) request
					.getAttribute("set_response_header_map");
			if (headerMap != null) {
				headerMap.forEach(response::setHeader);
			}
		}
	}

	private String getCharacterEncoding(HttpServletRequest request) {
		String characterEncoding = request.getCharacterEncoding();
		LOGGER.debug("Request character encoding :{}", characterEncoding);
		if (characterEncoding == null) {
			// Used both for the response encoding and to count Content-Length bytes, so the two
			// always match.
			characterEncoding = "utf-8";
		}
		return characterEncoding;
	}

	/**
	 * Create and Start a timer if there is DB defined
	 *
	 */
	private static void startMiddlewareTimer(ServletContext servletContext) {
		LOGGER.debug("Initiating the middleware timer.");
		// A null data source disables node initialization and the background timer below, but the
		// environment is still looked up.
		DataSource dataSource = DatabaseManagerFactory.getDatabaseManager().getAdminDataSource();
		EnvironmentConfigBean environmentConfigBean = new EnvironmentConfigBean(dataSource, ServiceType.INTEGRATION);
		// EnvironmentFactory returns the environment cached by an earlier successful call
		// regardless of this bean, and null if instantiation failed.
		Environment environment = EnvironmentFactory.getEnvironmentInstance(environmentConfigBean);
		if (dataSource != null && environment != null && !isSpaWebApp(servletContext)) {
			MiddlewareNodeInitializer.initialize(environment.getInstanceId());
		}
		WritableTenantEnvManager<AppCache> writableTenantManager = null;
		try {
			// On failure the error is only logged and a null manager is passed to the timer.
			writableTenantManager = TenantEnvManagerFactory.getTenantManager();
		} catch (TenantException e) {
			LOGGER.error("Error while initializing tenant manager", e);
		}
		// Node initialization needs a non-SPA app, while the timer runs for a services war or for
		// an SPA app.
		if ((dataSource != null) && (ServerProperties.isServicesWar() || isSpaWebApp(servletContext))) {
			TimerUtils.createBackgroundTimerInAsync(writableTenantManager, environmentConfigBean,
					servletContext.getInitParameter("isServices"), servletContext.getContextPath());
		}
	}
	
	private static boolean isSpaWebApp(ServletContext servletContext) {
		// A missing value, or any value other than "true" (case ignored), counts as an SPA app:
		// null gives Boolean false, so this returns true.
		return !Boolean.valueOf(servletContext.getInitParameter("isServices"));
	}

}
