/*
 * Fallback environment without OAuth and without a gateway: default form authentication, the
 * on-premise health check and the in-memory queue singleton. Every accounts URL builder here
 * (base, OAuth, login, web apps) returns null, which replaces the concatenation inherited for
 * login and OAuth. The logout URL is a fixed local path. doLogoutProcess sends a plain POST to the
 * given endpoint and returns the response body. Cache cluster, node count and instance id come
 * unchanged from AbstractEnvironment.
 */
package com.solvavo.middleware.environment.impl;

import com.solvavo.middleware.environment.AuthTypeEnum;
import com.solvavo.middleware.environment.EnvironmentConfigBean;
import com.solvavo.middleware.healthcheck.AppHealthCheck;
import com.solvavo.middleware.healthcheck.OnPremMobileFabricHealthCheck;
import com.solvavo.middleware.metrics.QueueService;
import com.solvavo.middleware.metrics.impl.InMemoryQueueLogService;

import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.scribe.model.Token;
import org.scribe.oauth.OAuthService;

/**
 * 
 * Default implementation of {@link Environment}
 *
 */
public class DefaultEnvironment extends AbstractEnvironment {

    private static final Logger LOGGER = LogManager.getLogger(DefaultEnvironment.class);

    public DefaultEnvironment() {
    }
    
    public DefaultEnvironment(EnvironmentConfigBean configBean) {
        super(configBean);
    }

    @Override
    public boolean isGatewayEnabled() {
        // With no gateway, this variant reports the gateway as disabled.
        return false;
    }
    
    /**
     * In default environment, OAuth authentication won't be available. 
     * Hence, default form based authentication would be used 
     */
    @Override
    public AuthTypeEnum getAuthType() {
        return AuthTypeEnum.DEFAULT;
    }


    /* (non-Javadoc)
     * @see com.solvavo.middleware.environment.Environment#getAppHealthCheck()
     */
    @Override
    public AppHealthCheck getAppHealthCheck() {
        return new OnPremMobileFabricHealthCheck();
    }


    /* (non-Javadoc)
     * @see com.solvavo.middleware.environment.Environment#getAccountsBaseUrl()
     */
    @Override
    public String getAccountsBaseUrl(String envUrl) {
        // Returns null for any input, so callers get no accounts base URL in this environment.
        return null;
    }


    /* (non-Javadoc)
     * @see com.solvavo.middleware.environment.Environment#getQueueService()
     */
    @Override
    public QueueService getQueueService() {
        // Uses the same in-memory queue singleton as the on-premise variant.
        return InMemoryQueueLogService.getInstance();
    }


    /* (non-Javadoc)
     * @see com.solvavo.middleware.environment.Environment#getAccountsOauthUrl()
     */
    @Override
    public String getAccountsOauthUrl(String accountsBaseUrl) {
        // Replaces the inherited "/oauth/" concatenation with null.
        return null;
    }


    /* (non-Javadoc)
     * @see com.solvavo.middleware.environment.Environment#getLogoutUrl()
     */
    @Override
    public String getLogoutUrl(String envUrl) {
        // A fixed context-relative path; envUrl is ignored.
        return "/j_spring_security_logout";
    }


    /* (non-Javadoc)
     * @see com.solvavo.middleware.environment.Environment#doLogoutProcess(org.scribe.oauth.OAuthService, org.scribe.model.Token, java.lang.String)
     */
    @Override
    public String doLogoutProcess(OAuthService service, Token accessToken, String endpointURL) {
        // The POST is sent unsigned, and the service and accessToken arguments are not used. The
        // body is decoded as UTF-8. Any exception from executing the request or reading the body
        // is logged, and null is returned.
        HttpPost httpRequest = new HttpPost(endpointURL);
        String responseString = null;

        // The client and its connections are closed when the call ends.
        try (CloseableHttpClient client = HttpClients.custom()
                   .build()) {

            HttpResponse response = client.execute(httpRequest);
            responseString = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOGGER.error("Failed to logout user session at Accounts side", e);
        }

        return responseString;
    }


    /* (non-Javadoc)
     * @see com.solvavo.middleware.environment.Environment#getAccountsLoginURL()
     */
    @Override
    public String getAccountsLoginURL(String accountsAuthUrl) {
        // Replaces the inherited "/login" concatenation with null.
        return null;
    }


    /* (non-Javadoc)
     * @see com.solvavo.middleware.environment.Environment#getWebAppsAPI(java.lang.String, java.lang.String)
     */
    @Override
    public String getWebAppsAPI(String accountsBaseUrl, String envGuid) {
        // Returns null whatever the base URL and GUID are.
        return null;
    }
}
