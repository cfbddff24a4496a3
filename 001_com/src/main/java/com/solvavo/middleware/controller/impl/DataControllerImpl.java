/*
 * Serves service requests in two ways. Over HTTP, processHttpRequest resolves tenant, app, version
 * and service, takes the result from the cache or a new connector, and runs the processors. For
 * object operations, the connector's callback runs the processors and informs the caller's
 * handler. Both paths share the processor list of the loaded XML config, which init must set
 * before either runs, and each processor is created anew by reflection for each use. The result
 * reaches the processors as the request attribute results, and the JSON answer is read back from
 * chunkedresults_json.
 */
package com.solvavo.middleware.controller.impl;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.api.RequestAttributesHolder;
import com.solvavo.middleware.cache.CacheUtils;
import com.solvavo.middleware.common.KHttpServletRequestWrapper;
import com.solvavo.middleware.common.TenantEnvManagerFactory;
import com.solvavo.middleware.config.DataControllerConfigDocument;
import com.solvavo.middleware.config.DataControllerConfigDocument.DataControllerConfig.ProcessorConfiguration;
import com.solvavo.middleware.controller.DataController;
import com.solvavo.middleware.connectors.Connector;
import com.solvavo.middleware.connectors.WrapperAsyncConnector;
import com.solvavo.middleware.controller.AsyncHandler;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerRequestFactory;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.datasourcelogs.DeviceResponseData;
import com.solvavo.middleware.entry.utils.RequestForwardUtils;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.exceptions.ControllerException;
import com.solvavo.middleware.exceptions.ControllerInitializationException;
import com.solvavo.middleware.exceptions.ExceptionUtil;
import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.exceptions.ProcessorException;
import com.solvavo.middleware.processor.Processor;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;
import com.solvavo.middleware.registry.impl.ServiceMetadata;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.request.builder.UriContext;
import com.solvavo.middleware.sequence.Sequence;
import com.solvavo.middleware.tenant.ReadableTenantEnvManager;
import com.solvavo.middleware.tenant.TenantException;
import com.solvavo.middleware.utilities.RequestUtils;
import com.solvavo.middleware.utilities.TenantUtilities;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.model.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The data controller: configured from its XML file, it holds the processors the services run
 * through.
 */
public class DataControllerImpl implements DataController {

    private static final Logger LOGGER = LogManager.getLogger(DataControllerImpl.class);
    /** The connector class of each service type. */
    private static final Map<String, String> CONNECTORS = Map.of(
            "java", "com.solvavo.middleware.connectors.JavaConnector2",
            "javascript", "com.solvavo.middleware.connectors.JavaScriptConnector",
            "scraper", "com.solvavo.middleware.connectors.ScraperConnector",
            "json", "com.solvavo.middleware.connectors.json.JsonConnector",
            "soap", "com.solvavo.middleware.connectors.soappackets.WebserviceSoapConnector",
            "orchestration", "com.solvavo.middleware.connectors.OrchestrationConnector");
    /**
     * Kept by init(String) so that init() and reloadConfig() load again from the same place; it is
     * null until init(String) has run.
     */
    private String resourceLocation;
    /**
     * volatile so that request threads see a document that init replaced. It stays null until the
     * first successful load, which is what isInitialized reports.
     */
    private volatile DataControllerConfigDocument config;

    @Override
    public void init() throws ControllerInitializationException {
        init(resourceLocation);
    }

    @Override
    public void init(String location) throws ControllerInitializationException {
        this.resourceLocation = location;
        // If loading throws, the field keeps the previous document, although resourceLocation
        // already holds the new location.
        config = DataControllerConfigDocument.load(location);
        LOGGER.info("Data controller initialised from {} with processors {}", location,
                config.getDataControllerConfig().getProcessorNames());
    }

    @Override
    public boolean isInitialized() {
        return config != null;
    }

    @Override
    public void reloadConfig() throws ControllerInitializationException {
        init(resourceLocation);
    }

    @Override
    public DataControllerResponse processDataRequest(DataControllerRequest dcRequest) throws ControllerException {
        throw new ControllerException("No request pipeline is configured");
    }

    /**
     * Runs an object operation: the service that the request's params current_appID,
     * current_serviceID and curent_apiVersion name runs through its connector (wrapped in
     * {@link WrapperAsyncConnector}), its result goes through the configured processors, and the
     * context's {@link AsyncHandler} gets the request (its attribute chunkedresults_json holds the
     * JSON) or the failure.
     */
    @Override
    public void processDataRequest(DataControllerRequest dcRequest, Context context) {
        // The caller's context must hold a middleware AsyncHandler. It gets the outcome of the
        // lookup failures here and of the connector's callbacks below.
        AsyncHandler handler = (AsyncHandler) context.getHandler();
        DataControllerResponse dcResponse = new DataControllerResponseImpl();
        try {
            String appId = dcRequest.getParameter("current_appID");
            String serviceId = dcRequest.getParameter("current_serviceID");
            String version = dcRequest.getParameter("curent_apiVersion");
            // The app is looked up in this request's tenant by appID and version. A missing app
            // and a missing service both end as service-not-found.
            ApplicationMetadata app = TenantUtilities.getTenantBeanFromDCRequest(dcRequest).getAppCache()
                    .getAppMetadata(new AppVersion(appId, version));
            ServiceMetadata serviceMetadata = app == null ? null : app.getServiceMetadata(serviceId);
            if (serviceMetadata == null) {
                throw new MiddlewareException(Opstatus.APP_REG_SERVICE_NOT_FOUND, serviceId, appId);
            }
            Context connectorContext = new Context();
            // The connector reports through this adapter handler. dcRequest and dcResponse are
            // shared with it, so the processors work on the same request and response the
            // connector used.
            connectorContext.put("handler", new com.wellato.adapter.handler.AsyncHandler<Result>() {
                @Override
                public void onSuccess(Result result, Context ignored) {
                    // Processors read the connector's result from this attribute, so it must be
                    // set before they run.
                    dcRequest.setAttribute("results", result);
                    try {
                        runProcessors(dcRequest, dcResponse);
                    } catch (ProcessorException e) {
                        // A processor's own failure is passed on as it is. A controller failure,
                        // such as an unknown or uncreatable processor, is wrapped as
                        // result-not-exist.
                        handler.onError(dcRequest, dcResponse, e, context);
                        return;
                    } catch (ControllerException e) {
                        handler.onError(dcRequest, dcResponse,
                                new ProcessorException(e, Opstatus.PROCESSOR_RESULT_NOT_EXIST), context);
                        return;
                    }
                    // Reached only when every processor ran without a checked failure.
                    handler.onSuccess(dcRequest, dcResponse, context);
                }

                @Override
                public void onError(DataAdapterException exception, Context ignored) {
                    // Expects the adapter exception's cause to be a MiddlewareException; that
                    // cause is what the caller's handler receives.
                    handler.onError(dcRequest, dcResponse, (MiddlewareException) exception.getCause(), context);
                }
            });
            // The connector is created for this request from the service type and wrapped for the
            // asynchronous call.
            new WrapperAsyncConnector(getConnector(serviceMetadata.getService())).executeAsync(serviceMetadata,
                    dcRequest, dcResponse, connectorContext, null);
        } catch (MiddlewareException e) {
            LOGGER.error("Object operation failed: {}", e.toString());
            handler.onError(dcRequest, dcResponse, e, context);
        }
    }

    /** Runs the configured processors over the request's result. */
    private void runProcessors(DataControllerRequest dcRequest, DataControllerResponse dcResponse)
            throws ControllerException, ProcessorException {
        // Processors run in the order the config lists them, each on the same request and
        // response, so a later one sees what an earlier one left there.
        for (String name : config.getDataControllerConfig().getProcessorNames()) {
            // A new instance each time. It is configured by its name with no extra settings before
            // it executes.
            Processor processor = getProcessor(name);
            processor.initConfig(name, null);
            processor.execute(dcRequest, dcResponse);
        }
    }

    @Override
    public Processor getProcessor(String processorName) throws ControllerException {
        ProcessorConfiguration configuration = getProcessorConfiguration(processorName);
        try {
            // getDeclaredConstructor needs a no-argument constructor. An unknown class, a missing,
            // inaccessible or throwing constructor, or a class that is not a Processor all become
            // a ControllerException.
            return (Processor) Class.forName(configuration.getClassName()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new ControllerException("Processor " + processorName + " cannot be created: " + e);
        }
    }

    @Override
    public ProcessorConfiguration getProcessorConfiguration(String processorName) throws ControllerException {
        // Before init, or for a name the config does not hold, this fails with the same
        // no-processor error.
        ProcessorConfiguration configuration = config == null ? null
                : config.getDataControllerConfig().getProcessorConfiguration(processorName);
        if (configuration == null) {
            throw new ControllerException("No processor " + processorName);
        }
        return configuration;
    }

    @Override
    public Sequence getSequence(String sequenceName) throws ControllerException {
        throw new ControllerException("No sequence " + sequenceName);
    }

    /**
     * Serves a service request: the app and service a frontend URL resolved to (with its path
     * params as inputs), else named by the path (services path setting, then appID/serviceID) or by
     * the params appID and serviceID; the version a frontend URL resolved to, else by the header
     * X-Kony-API-Version or else the app's runtime version. The service's result (from the result
     * cache, else from the connector of its type) goes through the configured processors, which
     * give the JSON body. A pass-through answer (a stream under the response attribute
     * chunkedresults_json or the request attribute passThruResults) is streamed to the client
     * instead. Errors give the error JSON.
     *
     * @return the JSON answer, or null when a pass-through answer was sent
     */
    public static String processHttpRequest(HttpServletRequest request, HttpServletResponse response)
            throws ControllerInitializationException {
        // The static entry point uses the shared controller instance. It must be initialised, and
        // it is later cast to this class to run its processors.
        DataController controller = DataController.InstanceManager.getInstance();
        if (!controller.isInitialized()) {
            throw new ControllerInitializationException("The data controller is not initialised", null);
        }
        request.setAttribute("DeviceResLogBean", new DeviceResponseData());
        DataControllerResponse dcResponse = new DataControllerResponseImpl();
        try {
            RequestAttributesHolder holder = RequestUtils.getAttributeHolder(request);
            UriContext frontendUriContext = (UriContext) holder.get("frontend_uri_context");
            // A frontend URL's resolved params take precedence over the path and the query. Either
            // way the array is read as [appID, serviceID].
            String[] ids = frontendUriContext != null ? frontendUriContext.getUriParams() : getServiceIds(request);
            // isAnyBlank treats a null element as blank, so a missing or empty appID or serviceID
            // stops the request here.
            if (StringUtils.isAnyBlank(ids)) {
                throw new MiddlewareException(Opstatus.PROCESSOR_APPID_MISSING);
            }
            ReadableTenantEnvManager<AppCache> tenants = TenantEnvManagerFactory.getTenantManager()
                    .getReadableTenantEnvManager();
            // The tenant, and with it the app cache, comes from the server name of the request.
            String tenantId = tenants.getTenantIdentifierFromServerName(request.getServerName());
            AppCache appCache = tenants.getTenantBean(tenantId).getAppCache();
            // Version order is the frontend URL's resolved value, then the request header, then
            // the app's runtime version. For example, a blank holder value with a header of 2.0
            // gives 2.0 whatever the runtime version is.
            String version = StringUtils.defaultIfBlank((String) holder.get("X-Kony-API-Version"), StringUtils
                    .defaultIfBlank(request.getHeader("X-Kony-API-Version"), appCache.getRuntimeVersion(ids[0])));
            Map<String, String> serviceParams = new HashMap<>();
            @SuppressWarnings("unchecked")
            Map<String, String> pathParams = (Map<String, String>) holder.get("frontend_path_params");
            if (pathParams != null) {
                // Path params go in first, so the three ids put below overwrite any path param of
                // the same name.
                serviceParams.putAll(pathParams);
            }
            serviceParams.put("current_appID", ids[0]);
            serviceParams.put("current_serviceID", ids[1]);
            serviceParams.put("curent_apiVersion", version);
            // The connector and processors read the ids from these params, as the asynchronous
            // path also does.
            DataControllerRequest dcRequest = DataControllerRequestFactory.newInstance(
                    KHttpServletRequestWrapper.getKHttpServletRequestWrapper(request, false), serviceParams);
            dcRequest.setAttribute("requestID", RequestUtils.getRequestId(request));
            dcRequest.setAttribute("tenantIdentifier", tenantId);
            CacheUtils.addCacheDirectorToRequest(request, request.getServletContext());
            dcRequest.setAttribute("cacheDirector", CacheUtils.getCacheDirector(request));
            request.setAttribute("dcRequest", dcRequest);

            // Unlike the asynchronous path, a missing app and a missing service give distinct
            // errors here.
            ApplicationMetadata app = appCache.getAppMetadata(new AppVersion(ids[0], version));
            if (app == null) {
                throw new MiddlewareException(Opstatus.APP_REG_APP_VERSION_NOT_FOUND, ids[0], version);
            }
            ServiceMetadata serviceMetadata = app.getServiceMetadata(ids[1]);
            if (serviceMetadata == null) {
                throw new MiddlewareException(Opstatus.APP_REG_SERVICE_NOT_FOUND, ids[1], ids[0]);
            }
            Map<String, Object> inputMap = new HashMap<>();
            // The same input map is passed to both cache calls, so the lookup and the insert see
            // the same inputs.
            dcRequest.getParameterNames().forEachRemaining(name -> inputMap.put(name, dcRequest.getParameter(name)));
            // A null from the cache means a miss. Only then does a new connector of the service's
            // type run, and its result is handed to the cache.
            Object result = CacheUtils.getResultFromCache(dcRequest, dcResponse, serviceMetadata, inputMap, null);
            if (result == null) {
                Service service = serviceMetadata.getService();
                result = getConnector(service).execute(service, dcRequest, dcResponse);
                CacheUtils.insertResultsIntoCache(dcRequest, dcResponse, serviceMetadata, inputMap, result, null);
            }
            dcRequest.setAttribute("results", result);
            // A connector that streams its answer leaves an InputStream under chunkedresults_json
            // on the response. Copying it to passThruResults before the processors run puts it
            // where it is read again after they finish.
            if (dcResponse.getAttribute("chunkedresults_json") instanceof InputStream) {
                dcRequest.setAttribute("passThruResults", dcResponse.getAttribute("chunkedresults_json"));
            }
            ((DataControllerImpl) controller).runProcessors(dcRequest, dcResponse);
            // Device headers are set before either answer path, so they reach the client with both
            // JSON and streamed answers.
            dcResponse.getDeviceHeaders().forEach(response::setHeader);
            InputStream passThrough = dcRequest.getAttribute("passThruResults");
            // A stream wins over any JSON the processors produced. The null return tells the
            // caller the answer was already written.
            if (passThrough != null) {
                writePassThrough(passThrough, dcResponse, response);
                return null;
            }
            // The processors' JSON, or null if none of them set it.
            return dcRequest.getAttribute("chunkedresults_json");
        } catch (TenantException e) {
            LOGGER.error("Service request failed: {}", e.toString());
            // Tenant failures are reported with their own opstatus code.
            return ExceptionUtil.getErrorMsg(e.getOpstatus().getCode(), e.getMessage());
        } catch (MiddlewareException e) {
            LOGGER.error("Service request failed: {}", e.toString());
            return ExceptionUtil.getErrorMsg(e);
        } catch (ControllerException e) {
            LOGGER.error("Service request failed: {}", e.toString());
            // Controller failures, such as an unknown processor, carry no opstatus, so -1 is used
            // as the code.
            return ExceptionUtil.getErrorMsg(-1, e.getMessage());
        }
    }

    /** Streams a pass-through answer to the client with its status, headers and encoding. */
    private static void writePassThrough(InputStream body, DataControllerResponse dcResponse,
            HttpServletResponse response) {
        // try-with-resources closes the stream whether or not the copy succeeds.
        try (InputStream in = body) {
            // Status and headers are set before any body byte is written, since the copy may
            // commit the response.
            response.setStatus(dcResponse.getStatusCode());
            dcResponse.getHeaders().forEach(response::setHeader);
            if (dcResponse.getCharsetEncoding() != null) {
                response.setCharacterEncoding(dcResponse.getCharsetEncoding());
            }
            in.transferTo(response.getOutputStream());
        } catch (IOException e) {
            // A failed copy is only logged. The caller still returns null, so no error JSON
            // follows a partly sent body.
            LOGGER.error("The pass-through answer could not be sent: {}", e.toString());
        }
    }

    /** @return [appID, serviceID] from the path below the services path, else from the params */
    private static String[] getServiceIds(HttpServletRequest request) {
        // The path is taken relative to the context path so that the services path prefix can be
        // matched.
        String path = request.getRequestURI().substring(request.getContextPath().length());
        String prefix = RequestForwardUtils.getServicesPath() + "/";
        if (path.startsWith(prefix)) {
            String[] parts = path.substring(prefix.length()).split("/");
            // Exactly two segments are required. With a services path of /svc, both /svc/A/B and
            // /svc/A/B/ give [A, B], since split drops the trailing empty part. /svc/A and
            // /svc/A/B/C fall back to the params, and /svc//B gives a blank appID that is rejected
            // later.
            if (parts.length == 2) {
                return parts;
            }
        }
        // Either param may be null; processHttpRequest rejects that as a missing appID.
        return new String[] { request.getParameter("appID"), request.getParameter("serviceID") };
    }

    /** @return a new connector of the service's type */
    public static Connector getConnector(Service service) throws ConnectorException {
        // Type matching ignores case, so JSON and json both find the json entry. A null type
        // becomes the string null, which matches nothing.
        String className = CONNECTORS.get(String.valueOf(service.getServiceType()).toLowerCase());
        Exception cause = null;
        if (className != null) {
            try {
                // A new connector is created on each call; its class needs a no-argument
                // constructor.
                return (Connector) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                cause = e;
            }
        }
        // An unknown type throws with no cause, and a class that cannot be created throws with the
        // reflection failure as its cause; both are reported as type-not-supported.
        throw new ConnectorException("Connector", cause, Opstatus.CONNECTOR_TYPE_NOT_SUPPORTED,
                service.getServiceType(), service.getId());
    }
}
