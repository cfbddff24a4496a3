/*
 * Wraps the AppServices service call with workflow handling. Before the filter chain runs, it
 * obtains an executor from WorkflowExecutorFactory and runs the pre step. After the chain, it
 * reads the DataControllerRequest, builds a GlobalContext, and runs the post step with the
 * instance the pre step returned. A WorkflowException from either step is turned by the handler
 * registered in init into an error payload. Because the pre step runs first, a failing pre step
 * means the chain and the backend service never run.
 */
package com.solvavo.middleware.appservices.workflow;

import com.google.gson.JsonObject;
import com.wellato.component.GlobalContext;
import com.wellato.workflow.dao.entity.WorkflowInstanceInfo;
import com.wellato.workflow.exception.WorkflowException;
import com.solvavo.middleware.api.MWSupplier;
import com.solvavo.middleware.api.processor.PayloadHandler;
import com.solvavo.middleware.api.processor.impl.IdentityHandlerImpl;
import com.solvavo.middleware.api.processor.manager.FabricResponseManager;
import com.solvavo.middleware.common.AbstractFilter;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.objservices.runtime.metadata.ObjectMetadata;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.request.builder.RequestContext;
import com.solvavo.middleware.service.registry.ServiceRegistry;
import com.solvavo.middleware.servlet.filters.IntegrationCustomFilter;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.utilities.RequestUtils;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Custom filter to initiate workflow. Filter will execute the workflow filters on content after invoking the services.
 *
 * <p>
 * Following chain will be followed during execution.
 * </p>
 * <ul>
 * <li>Content filters as part of core fabric.</li>
 * <li>App services filters.</li>
 * <li>Workflow filter to trigger the workflow for the specific request</li>
 * </ul>
 *
 *
 */
@IntegrationCustomFilter(filterOrder = 50, servletNames = { "AppServices", "AppMetadataServices" }, defaultFilter = true)
public class WorkflowFilter extends AbstractFilter {

    @Override
    public void init(FilterConfig config) throws ServletException {

        super.init(config);
        // Writes errmsg and a numeric opstatus into the response payload; for example, error code
        // "700005" becomes opstatus 700005. The error code must be a numeric string, and
        // RESPONSE_MANAGER must already be on the request.
        addExceptionHandler(WorkflowException.class, (request, response, error) -> {
            WorkflowException ex = (WorkflowException) error;
            FabricResponseManager responseManager = (FabricResponseManager) RequestUtils.getAttribute(request,
                    "RESPONSE_MANAGER");
            PayloadHandler payloadHandler = responseManager.getPayloadHandler();
            JsonObject errorPayload = new JsonObject();
            errorPayload.addProperty("errmsg", ex.getMessage());
            errorPayload.addProperty("opstatus", Integer.parseInt(ex.getErrorCode()));
            payloadHandler.updatePayloadAsJson(errorPayload);

        });

        // Done once in init so that the task execution service and the servlet context are
        // available to workflow code outside this filter.
        ServiceRegistry.registerService(WorkflowTaskExecutionServiceImpl.class);
        WorkflowSupplier.getInstance().setServletContext(getServletContext());

    }

    @Override
    protected void doFilterCore(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws Exception {

        // The request context must already be on the request when this filter runs; object
        // metadata is resolved from it by object id.
        RequestContext reqContext = (RequestContext) RequestUtils.getAttribute(request, "requestcontext");
        ObjectMetadata objectMetadata = reqContext.getAppMetadata().getObjectMetadata(reqContext.getObjectId());

        MWSupplier supplier = (MWSupplier) getServletContext().getAttribute("FABRIC_SERVICES_MANAGER_SUPPLIER");
        TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);

        WorkflowExecutor workflowExecutor = WorkflowExecutorFactory.getWorkflowExecutor(request, objectMetadata, reqContext,
                supplier);
        // The executor and instance are held in locals so that the same objects carry state across
        // chain.doFilter into the post step.
        WorkflowInstanceInfo instanceInfo = workflowExecutor.executePreWorkflow();

        chain.doFilter(request, response);

        // Read only after the chain, because the post step refreshes the workflow node from this
        // request's response.
        DataControllerRequest dcRequest = (DataControllerRequest) RequestUtils.getAttribute(request, "dcRequest");

        // Built per request after the service call, with the email config provider and the request
        // id.
        GlobalContext globalContext = prepareGlobalContext(tenantBean, reqContext);
        workflowExecutor.executePostWorkflow(globalContext, instanceInfo, dcRequest);

    }

    private GlobalContext prepareGlobalContext(TenantBean<AppCache> tenantBean, RequestContext reqContext) {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("FABRIC_EMAIL_CONFIG_PROVIDER", WorkflowUtils.getEmailConfigProvider(tenantBean));
        attributes.put("X-Kony-RequestId", reqContext.getRequestId());

        // The gateway wrapper, identity handler and auth token are added only when the request has
        // a gateway wrapper; otherwise the context holds just the two entries above.
        if (reqContext.getGateWayWrapper() != null) {
            attributes.put("gatewaywrapperobject", reqContext.getGateWayWrapper());
            attributes.put("IDENTITY_HANDLER", new IdentityHandlerImpl(reqContext.getGateWayWrapper().getGateway()));
            attributes.put("AUTH_TOKEN", reqContext.getGateWayWrapper().getAuthToken());

        }
        return new GlobalContext(attributes);
    }

}
