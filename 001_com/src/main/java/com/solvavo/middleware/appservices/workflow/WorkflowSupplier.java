/*
 * Singleton giving workflow code access to per-tenant services, all reached through a
 * ServletContext that must be supplied via setServletContext before any getter is called; until
 * then the getters throw NullPointerException. The getters chain from the servlet context to the
 * tenant environment manager, then to the current tenant bean, and from there to server-to-server
 * communication, workflow metadata and gateway configuration. Nothing is cached here: each call
 * resolves the tenant bean again.
 */
package com.solvavo.middleware.appservices.workflow;

import com.wellato.adapter.email.engine.EmailConfigurationProvider;
import com.wellato.api.gateway.GatewayConfig;
import com.wellato.api.gateway.GatewayException;
import com.wellato.middleware.email.engine.impl.EmailConfigProviderImpl;
import com.wellato.mobilefabric.cache.director.CacheDirector;
import com.wellato.workflow.metadata.WorkFlowMetadata;
import com.solvavo.middleware.emailengine.ServerToServerCommunication;
import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.mbaas.MBAASGateWayWrapper;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.ReadableTenantEnvManager;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.utilities.IdentityUtils;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import javax.servlet.ServletContext;

public final class WorkflowSupplier {
	private static final WorkflowSupplier THIS_INSTANCE = new WorkflowSupplier();

	/**
	 * Stays null until setServletContext runs; shared by every caller of the singleton.
	 */
	private ServletContext servletContext;

	private WorkflowSupplier() {
	}

	public static WorkflowSupplier getInstance() {
		return THIS_INSTANCE;
	}

	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	public CacheDirector getCacheDirector() {
		// Returns whatever was stored under the "cacheDirector" attribute, or null if nothing was.
		return (CacheDirector) servletContext.getAttribute("cacheDirector");
	}

	public ReadableTenantEnvManager<AppCache> getReadableTenantEnvManager() {
		return MiddlewareUtils.getReadableTenantEnvManager(servletContext);
	}

	public TenantBean<AppCache> getTenantBean() throws MiddlewareException {
		ReadableTenantEnvManager<AppCache> readableTenantEnvManager = getReadableTenantEnvManager();

		// Passes a null server name, leaving the manager to decide which tenant identifier that
		// resolves to.
		return readableTenantEnvManager.getTenantBean(readableTenantEnvManager
				.getTenantIdentifierFromServerName(null));
	}

	public ServerToServerCommunication getServerToServerCommunication()
			throws MiddlewareException {
		return getTenantBean().getServerToServerCommunication();
	}

	public EmailConfigurationProvider getEmailConfigProvider()
			throws MiddlewareException {
		// Builds a new provider on each call around the current tenant's server-to-server
		// communication.
		return new EmailConfigProviderImpl(getServerToServerCommunication());
	}

	public WorkFlowMetadata getWorkFlowMetadata(String workflowName)
			throws MiddlewareException {
		return getTenantBean().getWorkflowMetadataManager()
				.getWorkflowMetadataByName(workflowName);
	}

	public GatewayConfig getGatewayConfig() throws MiddlewareException {
		// The tenant bean builds its gateway configuration using the cache director from the
		// servlet context.
		return getTenantBean().getGatewayConfig(getCacheDirector());
	}

	public MBAASGateWayWrapper getGatewayWrapper(String authToken,
			String xKonyRequestId) throws GatewayException,
			MiddlewareException {
		// The request id is passed through with the token so the gateway wrapper is tied to that
		// request.
		return IdentityUtils.getGatewayWrapper(authToken,
				xKonyRequestId, getGatewayConfig());
	}

}
