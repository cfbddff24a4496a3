/*
 * Cloud variant of the environment: OAuth authentication, gateway enabled, an SQS-backed queue
 * singleton, a cloud health check, and settings read through ConfigUtility under S3Config names.
 * Construction with a config bean reads the region and, if it is set, asks AWSUtils whether a load
 * balancer exists for the EBS id. Unless the answer is FALSE, it then loads the node count.
 * getNumberOfNodes serves the cached count, and reloadNumberOfNodes refreshes it from AWS on every
 * 30th call. The count keeps the ServerProperties default until AWS returns a non-null value.
 */
package com.solvavo.middleware.environment.impl;

import com.wellato.mobilefabric.amazonaws.AWSUtils;
import com.solvavo.middleware.common.S3Config;
import com.solvavo.middleware.common.ServerProperties;
import com.solvavo.middleware.environment.AuthTypeEnum;
import com.solvavo.middleware.environment.EnvironmentConfigBean;
import com.solvavo.middleware.healthcheck.AppHealthCheck;
import com.solvavo.middleware.healthcheck.CloudAppHealthCheck;
import com.solvavo.middleware.metrics.QueueService;
import com.solvavo.middleware.metrics.impl.SQSLogService;
import com.solvavo.middleware.utilities.ConfigUtility;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

/**
 * Cloud specific values for {@link Environment}
 * 
 *
 */
public class AmazonMobileFabricEnvironment extends AbstractEnvironment {
    
    private static final Logger LOGGER = LogManager.getLogger(AmazonMobileFabricEnvironment.class);
    
    /**
     * getWebAppsAPI fills %s with the environment GUID and appends the result with no slash of its
     * own, so the base URL should end with '/'.
     */
    private static final String WEB_APPS_ACCOUNTS_API = "environments/%s/applications";

    /**
     * reloadNumberOfNodes calls AWS only when its counter reaches a multiple of this.
     */
    private static final int CLOUD_INSTANCE_API_FREQUENCY = 30;
    
    /**
     * Replaced only when AWSUtils returns a non-null instance count.
     */
    private int numberOfNodes = ServerProperties.NUMBER_OF_NODES.getDefaultValue() ; // default value
    
    /**
     * Three states: null means not yet checked (blank region or no-argument constructor), and TRUE
     * or FALSE is the AWS answer. FALSE is never reassigned, so it stops all further reloads.
     */
    private Boolean isLoadBalancerExists;
    
    /**
     * Counts reload calls since the last refresh and is reset to 0 after each one.
     */
    private int timerCounter;

    public AmazonMobileFabricEnvironment() {
        
    }
    
    public AmazonMobileFabricEnvironment(EnvironmentConfigBean configBean) {
        super(configBean);
        String region = ConfigUtility.getProperty(S3Config.ENV_REGION.name());
        LOGGER.info("ENV_REGION value : {}", region);
        final String awsEBSId = ConfigUtility.getProperty(S3Config.AMAZON_EBS_ID.name());
        // With a blank region no AWS call is made, so the load-balancer flag stays null and the
        // count stays at its default until a reload.
        if (StringUtils.isNotBlank(region)) {
            this.isLoadBalancerExists = AWSUtils.isLoadBalancerExists(awsEBSId);
            // Loads the count when the answer is TRUE or null; only FALSE skips it.
            if (Boolean.FALSE != this.isLoadBalancerExists) {
                this.loadNumberOfNodes();
            }
        } else {
            LOGGER.error("ENV_REGION is not set in this environment");
        }   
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
    public QueueService getQueueService() {
        return SQSLogService.getInstance();
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public String getMemcacheCluster() {
        String memCacheCluster = ConfigUtility.getProperty(S3Config.MEMCACHE_CLUSTER.name());
        if(memCacheCluster != null) {
            // Pipes become spaces and the ends are trimmed, e.g. "h1:11211|h2:11211" becomes
            // "h1:11211 h2:11211"; a null setting is returned as null.
            memCacheCluster = StringUtils.replace(memCacheCluster, "|", " ").trim();
        }
        return memCacheCluster;
    }
    
    /** 
     * {@inheritDoc}
     */
    @Override
    public AppHealthCheck getAppHealthCheck() {
        return new CloudAppHealthCheck();
    }
    
    /* (non-Javadoc)
     * @see com.solvavo.middleware.environment.Environment#getAccountsBaseUrl()
     */
    @Override
    public String getAccountsBaseUrl(String envUrl) {
        if (null != envUrl && !envUrl.startsWith("http") && !envUrl.startsWith("https")) {
            envUrl = "https://" + envUrl;
        }
        return envUrl;
    }

    /* (non-Javadoc)
     * @see com.solvavo.middleware.environment.Environment#getLogoutUrl()
     */
    @Override
    public String getLogoutUrl(String envUrl) {
        String baseUrl = this.getAccountsBaseUrl(envUrl);
        return baseUrl != null && baseUrl.endsWith("/") ? baseUrl + "logout" : baseUrl + "/" + "logout";
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public String doLogoutProcess(OAuthService service, Token accessToken, String endpointURL) {

        LOGGER.info("Calling URL: {}", endpointURL);
        String result = null;

        try {
            // The GET request is signed with the access token through the scribe service, and the
            // response body is returned; any exception is logged and null is returned.
            OAuthRequest request = new OAuthRequest(Verb.GET, endpointURL);
            service.signRequest(accessToken, request);
            Response response = request.send();
            result = response.getBody();
        } catch (Exception e) {
            LOGGER.error("Failed to do logout", e);
        }

        return result;

    }
 
    @Override
    public boolean isGatewayEnabled() {
        return true;
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public int getNumberOfNodes() {
        // Returns the cached value without calling AWS; it changes only in the constructor or in
        // reloadNumberOfNodes.
        return this.numberOfNodes;
    }

    /**
     * Refreshes the number of nodes from AWS on every
     * {@value #CLOUD_INSTANCE_API_FREQUENCY}th call, unless no load balancer exists.
     */
    public void reloadNumberOfNodes() {
        if (Boolean.FALSE != this.isLoadBalancerExists) {
            // Calls 1 to 29 only increment the counter; call 30 refreshes and resets it, so the
            // next refresh comes on call 60.
            this.timerCounter++;
            if (this.timerCounter % CLOUD_INSTANCE_API_FREQUENCY  == 0) {
                // If the load-balancer state is still unknown, it is checked first, before the
                // count is loaded.
                if (this.isLoadBalancerExists == null) {
                    this.isLoadBalancerExists = AWSUtils.isLoadBalancerExists(ConfigUtility.getProperty(S3Config.AMAZON_EBS_ID.name()));
                }
                this.loadNumberOfNodes();
                this.timerCounter = 0;
            }
        }
    }
    
    private void loadNumberOfNodes() {
        // The EBS id is re-read from configuration each time; a null result keeps the previous
        // count.
        final Integer numberOfNodesObj = AWSUtils.getNumberOfCloudInstances(ConfigUtility.getProperty(S3Config.AMAZON_EBS_ID.name()));
        if (numberOfNodesObj != null) {
            this.numberOfNodes = numberOfNodesObj.intValue();
        }
    }

    /* (non-Javadoc)
     * @see com.solvavo.middleware.environment.Environment#getWebAppsAPI(java.lang.String, java.lang.String)
     */
    @Override
    public String getWebAppsAPI(String accountsBaseUrl, String envGuid) {
        // Base "X/" and GUID "G" give "X/environments/G/applications".
        return accountsBaseUrl.concat(String.format(WEB_APPS_ACCOUNTS_API, envGuid));
    }
    
    /* (non-Javadoc)
     * @see com.solvavo.middleware.environment.impl.AbstractEnvironment#getInstanceId()
     */
    @Override
    public String getInstanceId(){
        return AWSUtils.getInstanceId();
    }
}
