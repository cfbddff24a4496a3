/*
 * Builds the configuration map handed to a service call. populateConfigMap starts from the
 * metadata's service config map, or a new map, and adds pass-through flags. It then overlays the
 * service's config params and the app's config params, decrypting password-type values when
 * passwords are marked encrypted. populateAdditionalConfig adds app, version, service, request and
 * session details to such a map. getContentType reads a content type from a map, falling back to a
 * default.
 */
package com.solvavo.middleware.utilities;

import com.wellato.mobilefabric.util.Optionals;
import com.solvavo.middleware.common.EncryptDecryptText;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.registry.impl.ServiceMetadata;
import com.solvavo.middleware.registry.vo.ConfigParam;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.session.Session;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ConfigMapUtils {

    private ConfigMapUtils() {
    }

    private static final Logger LOGGER = LogManager.getLogger(ConfigMapUtils.class);

    public static String getContentType(Map<String, ?> configMap, String defaultContentType) {
        String contentType = null;
        if (configMap != null) {
            // The lowercase key is tried first, with "Content-Type" as the fallback. The default
            // is then applied the same way when both give nothing.
            contentType = Optionals.ofStringBlank((String) configMap.get("content-type"))
                    .orElse((String) configMap.get("Content-Type"));
        }
        contentType = Optionals.ofStringBlank(contentType).orElse(defaultContentType);
        LOGGER.debug("returning content-type = {}", contentType);
        return contentType;
    }

    public static Map<String, Object> populateConfigMap(final Service service, final ServiceMetadata serviceMetadata) {

        if (service == null) {
            return null;
        }

        Map<String, Object> configMap = null;
        try {
            Map<String, ConfigParam> appConfigParams = serviceMetadata != null ? serviceMetadata.getAppConfigParams()
                    : null;

            // Entries are put into whatever map getServiceConfigParamMap returns; a new map is
            // used only without metadata.
            configMap = (serviceMetadata != null) ? serviceMetadata.getServiceConfigParamMap() : new HashMap<>();

            configMap.put("isReqPassThru", String.valueOf(ServiceUtils.isRequestPassThrough(service)));
            configMap.put("isResPassThru", String.valueOf(ServiceUtils.isResponsePassThrough(service)));

            // A blank passwordEncrypted flag counts as true, so decryption is the default. Any
            // value other than "true" (ignoring case) turns it off.
            boolean passEncrypted = StringUtils.isNotBlank(service.getPasswordEncrypted()) ? Boolean
                    .parseBoolean(service.getPasswordEncrypted()) : true;

            // Service params go in first and app params second. An app param therefore overwrites
            // a service param of the same name, unless that key already maps to null.
            updateServiceConfigParam(service, configMap, passEncrypted);

            updateAppConfigParams(configMap, appConfigParams, passEncrypted);

        } catch (Exception e) {
            // Any failure is only traced, and the map is returned as far as it got. It is null if
            // the failure came before the map was chosen, e.g. when getServiceConfigParamMap
            // throws.
            MaskUtils.maskTrace(e.getMessage(), e);
        }

        return configMap;
    }

    public static void populateAdditionalConfig(final ServiceMetadata serviceMetadata,
            final DataControllerRequest request, final Map<String, Object> configMap) {
        // serviceMetadata, its service and the request are dereferenced directly, so none of them
        // may be null.
        String appId = serviceMetadata.getAppId();
        String serviceId = serviceMetadata.getService().getId();
        configMap.put("appID", appId);
        String apiVersion = serviceMetadata.getVersion();
        // With no version on the metadata, the app's runtime version is taken from the app cache.
        if (StringUtils.isBlank(apiVersion)) {
            apiVersion = MiddlewareUtils
                    .getRuntimeVersion(serviceMetadata.getAppMetadata().getAppCache(), appId);
        }
        configMap.put("X-Kony-API-Version", apiVersion);
        configMap.put("serviceID", serviceId);

        Object requestId = request.getAttribute("requestID");
        LOGGER.debug("REQUEST_ID {}", requestId);
        // requestID is looked up on this request first and then on the original servlet request,
        // if there is one.
        if (requestId == null && request.getOriginalRequest() != null) {
            requestId = ((ServletRequest) request.getOriginalRequest())
                    .getAttribute("requestID");
        }
        LOGGER.debug("REQUEST_ID {}", requestId);
        configMap.put("requestID", requestId);

        // channel is stored even when null, unlike the entries added through putIfNotNull.
        configMap.put("channel", request.getParameter("channel"));
        putIfNotNull(configMap, "useragent", request.getHeader("user-agent"));
        Session session = request.getSession(false);
        // With no session, SESSIONID and the device entries are left out of the map.
        if (session != null) {
            LOGGER.debug("Session found for request");
            configMap.put("SESSIONID", session.getId());
            putIfNotNull(configMap, "deviceID", session.getAttribute("deviceID"));
            putIfNotNull(configMap, "deviceWidth", session.getAttribute("deviceWidth"));
            putIfNotNull(configMap, "deviceHeight", session.getAttribute("deviceHeight"));
        }
    }

    private static void updateAppConfigParams(final Map<String, Object> configMap,
            final Map<String, ConfigParam> appConfigParams, final boolean passEncrypted) {
        if (appConfigParams != null && !appConfigParams.isEmpty()) {
            Set<Map.Entry<String, ConfigParam>> configParamSet = appConfigParams.entrySet();
            for (Map.Entry<String, ConfigParam> configParamEntry : configParamSet) {
                ConfigParam param = configParamEntry.getValue();
                // A key that is already present with a null value blocks the app param. For
                // example, a service param whose value is null stays null.
                if (configMap.containsKey(param.getName()) && configMap.get(param.getName()) == null) {
                    continue;
                }
                prepareConfigMap(configMap, passEncrypted, param);
            }
        }
    }

    private static void updateServiceConfigParam(final Service service, final Map<String, Object> configMap,
            final boolean passEncrypted) {
        List<ConfigParam> serviceConfigParams = service.getServiceConfig().getServiceConfig();
        if (serviceConfigParams != null) {
            for (ConfigParam configParam : serviceConfigParams) {
                prepareConfigMap(configMap, passEncrypted, configParam);
            }
        }
    }

    private static void prepareConfigMap(final Map<String, Object> configMap, final boolean passEncrypted,
            final ConfigParam param) {
        if (param != null) {
            String value = param.getValue();
            // The names are matched case-sensitively, so only these four exact names are decrypted
            // and e.g. "PWD" is stored as is.
            if (passEncrypted && (param.getName().equals("pwd") || param.getName().equals("proxypwd")
                    || param.getName().equals("password") || param.getName().equals("proxypassword"))) {
                value = EncryptDecryptText.decryptTextLegacy(value);
            }
            configMap.put(param.getName(), value);
        }
    }

    private static void putIfNotNull(final Map<String, Object> configMap, final String key, final Object value) {
        LOGGER.debug("{} = {}", key, value);
        if (value != null) {
            configMap.put(key, value);
        }
    }
}
