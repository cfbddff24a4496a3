/*
 * Supplies the behaviour shared by the environment variants: an optional config bean fixed at
 * construction, cache URL and node count read from configuration on each call, accounts login and
 * OAuth URLs built by appending fixed path segments, and the host MAC address as the instance id.
 * Subclasses override whichever of these differ.
 */
package com.solvavo.middleware.environment.impl;

import com.wellato.mobilefabric.util.NetworkUtils;
import com.solvavo.middleware.cache.CacheProperties;
import com.solvavo.middleware.common.ServerProperties;
import com.solvavo.middleware.environment.Environment;
import com.solvavo.middleware.environment.EnvironmentConfigBean;

/**
 * 
 * Partial implementation of {@link Environment}
 *
 */
public abstract class AbstractEnvironment implements Environment {
    
    /**
     * Stays null when the no-argument constructor is used, so getEnvConfigBean then returns null.
     */
    private final EnvironmentConfigBean envConfigBean;

    public AbstractEnvironment() {
        this.envConfigBean = null;
    }
    
    public AbstractEnvironment(EnvironmentConfigBean configBean) {
        this.envConfigBean = configBean;
    }
    
    
    /** 
     * {@inheritDoc}
     */
    @Override
    public String getMemcacheCluster() {
        // Read from configuration on every call.
        return CacheProperties.CACHE_URL.getFromConfig();
    }
    
    /** 
     * {@inheritDoc}
     */
    @Override
    public EnvironmentConfigBean getEnvConfigBean() {
        return this.envConfigBean;
    }
    
    /** 
     * {@inheritDoc}
     */
    @Override
    public int getNumberOfNodes() {
        // Read from configuration on every call, with no caching.
        return ServerProperties.NUMBER_OF_NODES.getFromConfig();
    }


    /* (non-Javadoc)
     * @see com.solvavo.middleware.environment.Environment#getAccountsLoginURL(java.lang.String)
     */
    @Override
    public String getAccountsLoginURL(String accountsAuthUrl) {
        // Appends "/login" to the given URL as is, e.g. "A" gives "A/login".
        return accountsAuthUrl + "/" + "login";
    }


    /* (non-Javadoc)
     * @see com.solvavo.middleware.environment.Environment#getAccountsOauthUrl(java.lang.String)
     */
    @Override
    public String getAccountsOauthUrl(String accountsBaseUrl) {
        // Keeps a trailing slash, so "B" gives "B/oauth/".
        return accountsBaseUrl + "/oauth/";
        
    }

    /* (non-Javadoc)
     * @see com.solvavo.middleware.environment.Environment#getInstanceId()
     */
    @Override
    public String getInstanceId() {
        // Uses the MAC address reported by NetworkUtils as the instance id; the cloud variant
        // replaces this with the AWS instance id.
        return NetworkUtils.getMacAddress();
    }
}
