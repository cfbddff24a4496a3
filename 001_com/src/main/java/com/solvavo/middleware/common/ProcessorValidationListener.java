/*
 * Checks, once at web application start-up, the processor classes named in every registered
 * application's service configuration, and logs a warning for each field those classes declare.
 * contextInitialized reads the registry cache from the servlet context and walks each
 * application's services and their config params. A param naming a preprocessor, postprocessor,
 * URL provider or class name has its value passed to reflection, and each field found is
 * classified by its type. Fields typed as the request, response, result or session classes get a
 * critical warning, and any other field gets a plain one. The static classesList is shared across
 * all applications, and nothing is blocked, only logged.
 */
package com.solvavo.middleware.common;

import com.wellato.mobilefabric.util.ReflectionUtils;
import com.solvavo.middleware.registry.impl.KonyAppCache;
import com.solvavo.middleware.registry.vo.Application;
import com.solvavo.middleware.registry.vo.ConfigParam;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.registry.vo.Services;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProcessorValidationListener implements ServletContextListener
{
    private static final Logger LOGGER = LogManager.getLogger(ProcessorValidationListener.class);
    private static final String REQUEST = "com.solvavo.middleware.controller.DataControllerRequest";
    private static final String RESPONSE = "com.solvavo.middleware.controller.DataControllerResponse";
    private static final String RESULT = "com.solvavo.middleware.dataobject.Result";
    private static final String SESSION = "com.solvavo.middleware.session.Session";
    private static final String PREPROCESSOR = "preprocessorname";
    private static final String POSTPROCESSOR = "postprocessorname";
    private static final String CLASSNAME = "className";
    private static final String SCRAPPERCLASS = "com.wellato.scrapper.gc.ScrapperJavaService";
    private static final String URLPROVIDER = "urlprovider";

    /**
     * Class names already handed to validateProcessor. It is shared by every instance and kept for
     * the life of the class, so a processor used by several applications or services is reflected
     * over only once.
     */
    private static List<String> classesList = new ArrayList<String>();

    @Override
    public void contextDestroyed(ServletContextEvent sce) {

    }

    @Override
    @SuppressWarnings("rawtypes")
    public void contextInitialized(ServletContextEvent sce) {
        // An exception from any step below ends validation of all remaining applications and is
        // only logged at debug level, so start-up goes on.
        try {
            KonyAppCache appCache = (KonyAppCache) sce.getServletContext().getAttribute("appregistry_Cache");
            // When no registry cache is stored under appregistry_Cache, nothing is validated.
            if (appCache != null) {
                Set<Application> apps = appCache.getAllApps();
                for (Application app : apps) {
                    LOGGER.debug(" validating {}.xml", app.getId());
                    validateApplication(app);
                }
            }
        } catch (Exception e) {
            LOGGER.debug("ERROR: Error occurred while validating Global variables {}", e.getMessage());
        }
    }

    private void validateApplication(Application app) {
        Services services =  app.getServices();
        if (services != null) {
            for (Service service : services.getService()) {
                loopOverConfigParams(service.getServiceConfig().getServiceConfig());
            }
        }
    }

    private void loopOverConfigParams(ArrayList<ConfigParam> configParams) {
        // iterate over all config props
        if (configParams != null) {
            for (ConfigParam configParam : configParams) {
                // Empty values and class names already examined are skipped before the param name
                // is looked at.
                if (StringUtils.isNotEmpty(configParam.getValue()) && !classesList.contains(configParam.getValue())) {
                    if (PREPROCESSOR.equalsIgnoreCase(configParam.getName()) ||
                            POSTPROCESSOR.equalsIgnoreCase(configParam.getName()) ||
                            URLPROVIDER.equalsIgnoreCase(configParam.getName())) {
                        validateProcessor(configParam.getValue());
                    } else if (CLASSNAME.equalsIgnoreCase(configParam.getName()) && !SCRAPPERCLASS.equalsIgnoreCase(configParam.getValue())) {
                        validateProcessor(configParam.getValue());
                    }
                }
            }
        }
    }

    private void validateProcessor(String processorName) {
        // The name is recorded before reflection, so a class counts as seen even if it yields no
        // fields.
        classesList.add(processorName);
        // iterate over all global variables in processor class
        Field fields[] = ReflectionUtils.getAllFields(processorName);
        if (fields != null && fields.length > 0) {
            // call validation method
            validateGlobalFields(fields, processorName);
        }
    }

    private void validateGlobalFields(Field fields[], String processorName) {
        String qualifiedFieldName = null;
        String fieldTokens[] = null;
        String fieldClassName = null;
        if (fields != null) {
            for (Field field : fields) {
                qualifiedFieldName = field.toString();
                fieldTokens = qualifiedFieldName.split(" ");
                // Field.toString() is the modifiers, the type and the qualified field name,
                // separated by spaces, so the second-to-last token is the type. For example,
                // "private com.solvavo.middleware.dataobject.Result p.Pre.res" gives the Result
                // class name.
                fieldClassName = fieldTokens[fieldTokens.length - 2];

                // fieldClassName is the fully qualified type, for example java.lang.String, while
                // field.getName() is the bare field name.
                validateClassName(fieldClassName, field.getName(), processorName);
            }
        }
    }

    private void validateClassName(String fieldClassName, String fieldName, String processorName) {
        // The four type constants are compared ignoring case against the fully qualified type, so
        // a field of type java.lang.String takes the else branch and gets the plain warning.
        if (fieldClassName != null && fieldName != null && processorName != null) {
            // If class name equal to DCR, DCRes, Result(Dataobject) or Session (Any of these classes used in processor as global class fields LOG them to log file)
            if (fieldClassName.equalsIgnoreCase(REQUEST) ||
                    fieldClassName.equalsIgnoreCase(RESPONSE) ||
                    fieldClassName.equalsIgnoreCase(RESULT) ||
                    fieldClassName.equalsIgnoreCase(SESSION)) {
                //LOG WARN
                logWarnForGlobalVariableUse(fieldClassName, fieldName, processorName);
            } else {
                //LOG WARN
                LOGGER.warn("WARN: Global variable ({} {}) used in {}. Please do not use global variables instead use method scoped variables as preprocessor and postprocessor are singleton objects.",
                        fieldClassName, fieldName, processorName);
            }
        } else {
            // Reached only when one of the three arguments is null.
            LOGGER.debug("Input params invalid to validateClassName");
        }
    }

    /**
     * Protected, so a subclass can change how critical warnings are reported; the type name is
     * passed twice because the message names it in two places.
     */
    protected void logWarnForGlobalVariableUse(String fieldClassName, String fieldName, String processorName) {
        LOGGER.warn("CRITICAL WARNING: Global variable ({} {}) used in {}. Please do not create global instance of {} as preprocessor and postprocessor are singleton objects.",
                fieldClassName, fieldName, processorName, fieldClassName);
    }
}
