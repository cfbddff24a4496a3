/*
 * Declares what the middleware asks of its deployment environment: gateway and auth settings,
 * queue, health-check and memcache services, accounts and logout URLs, node count and instance id.
 * EnvironmentFactory picks one implementation by reflection (cloud, on-premise or default) and
 * builds it from an EnvironmentConfigBean.
 */
package com.solvavo.middleware.environment;

import com.solvavo.middleware.healthcheck.AppHealthCheck;
import com.solvavo.middleware.metrics.QueueService;

import org.scribe.model.Token;
import org.scribe.oauth.OAuthService;

/**
 * Represents the interface to be implemented for any new Environment
 */
public interface Environment {

	boolean isGatewayEnabled();

	AuthTypeEnum getAuthType();

	QueueService getQueueService();

	AppHealthCheck getAppHealthCheck();

	String getMemcacheCluster();

	String getAccountsBaseUrl(String envUrl);

	String getAccountsOauthUrl(String accountsBaseUrl);

	String getAccountsLoginURL(String accountsAuthUrl);

	String doLogoutProcess(OAuthService oAuthService, Token token, String endpointURL);

	String getLogoutUrl(String envUrl);

	int getNumberOfNodes();

	EnvironmentConfigBean getEnvConfigBean();

	String getWebAppsAPI(String accountsBaseUrl, String envGuid);

	String getInstanceId();

}
