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
 * On premise environment specific values for  {@link Environment}
 *
 */
public class OnPremiseMobileFabricEnvironment extends AbstractEnvironment {

    private static final Logger LOGGER = LogManager.getLogger(OnPremiseMobileFabricEnvironment.class);

    /**
     * Relative with no leading slash; getWebAppsAPI returns it without any base prefix.
     */
    private static final String WEB_APPS_ADMIN_API = "api/v1/environments/%s/applications";

    public OnPremiseMobileFabricEnvironment() {
    }
    
    public OnPremiseMobileFabricEnvironment(EnvironmentConfigBean configBean) {
        super(configBean);
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AuthTypeEnum getAuthType() {
		return AuthTypeEnum.OAUTH;
	}
	
	/**
     * {@inheritDoc}
	 */
    @Override
    public AppHealthCheck getAppHealthCheck() {
        return new OnPremMobileFabricHealthCheck();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getAccountsBaseUrl(String envUrl) {
        if (null != envUrl && !envUrl.startsWith("http://") && !envUrl.startsWith("https://")) {
            envUrl = "https://" + envUrl;
        }
        envUrl += "/api/v1_0/";
        return envUrl;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLogoutUrl(String envUrl) {
        return this.getAccountsBaseUrl(envUrl) + "logout?slo=true";
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String doLogoutProcess(OAuthService service, Token accessToken, String endpointURL) {
    	HttpPost httpRequest = new HttpPost(endpointURL);
    	String responseString = null;

		// The raw token string is sent as the header value, with no prefix added.
		httpRequest.addHeader("Authorization", accessToken.getToken());
		httpRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");

		// The client and its connections are closed when the call ends.
		try (CloseableHttpClient client = HttpClients.custom()
					.build()) {

            HttpResponse response = client.execute(httpRequest);
			// The status is only logged; the body is returned for any status code.
			int status = response.getStatusLine().getStatusCode();
			responseString = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			LOGGER.info("Response Status : {}", status);
			LOGGER.info("Response: {}", responseString);
		} catch (Exception e) {
			LOGGER.error("Failed to logout user session at Accounts side", e);
		}

		return responseString;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isGatewayEnabled() {
        return true;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public QueueService getQueueService() {
        return InMemoryQueueLogService.getInstance();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getWebAppsAPI(String accountsBaseUrl, String envGuid) {
        // accountsBaseUrl is ignored, so GUID "G" gives "api/v1/environments/G/applications".
        return String.format(WEB_APPS_ADMIN_API, envGuid);
    }

}
