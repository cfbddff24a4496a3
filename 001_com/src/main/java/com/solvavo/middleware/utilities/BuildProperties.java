/*
 * Loads the web application's manifest into a Properties object and serves it through one shared
 * instance. The constructor reads /META-INF/MANIFEST.MF from the servlet context. It copies the
 * attributes of every named section first and the main attributes last, so a main attribute
 * overwrites a section attribute with the same key. The Fabric-Version value is converted before
 * it is stored. getBuildVersion reads it back.
 */
package com.solvavo.middleware.utilities;

import com.wellato.middleware.common.Closer;
import com.wellato.mobilefabric.util.FabricVersion;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.servlet.ServletContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BuildProperties {
    private static final Logger LOGGER = LogManager.getLogger(BuildProperties.class);
    private static final String VERSION_LABEL = "Fabric-Version";
    protected static final String MANIFEST_FILENAME = "/META-INF/MANIFEST.MF";

    private final Properties buildProperties = new Properties();
    /**
     * Set by the first getInstance call whose construction succeeds; once set, later calls ignore
     * their servletContext argument.
     */
    private static BuildProperties instance;

    protected BuildProperties(final ServletContext servletContext) throws IOException {
        InputStream in = null;
        try {
            in = servletContext.getResourceAsStream(MANIFEST_FILENAME);
            // With no manifest the properties stay empty, so getBuildVersion returns null.
            if (in != null) {
                final Manifest manifest = new Manifest(in);
                for (final Map.Entry<String, Attributes> entry : manifest.getEntries().entrySet()) {
                    buildPropertiesFromManifest(entry.getValue().entrySet());
                }
                buildPropertiesFromManifest(manifest.getMainAttributes().entrySet());
            }
        } finally {
            Closer.closeQuietly(in);
        }
    }

    public static BuildProperties getInstance(final ServletContext servletContext) {
        if (instance == null) {
            try {
                instance = new BuildProperties(servletContext);
            } catch (final Exception e) {
                LOGGER.error("Error occurred while reading build properties file.", e);
            }
        }
        return instance;
    }

    public String getBuildVersion() {
        return buildProperties.getProperty(VERSION_LABEL);
    }

    /**
     * Returns the internal Properties object itself, so changes made by callers are seen by
     * getBuildVersion.
     */
    public Properties getBuildProperties() {
        return buildProperties;
    }

    private void buildPropertiesFromManifest(final Set<Map.Entry<Object, Object>> propertiesCollection) {
        for (final Map.Entry<Object, Object> entry : propertiesCollection) {
            String manifestKey = entry.getKey().toString();
            String manifestValue = entry.getValue().toString();
            if (VERSION_LABEL.equals(manifestKey)) {
                manifestValue = FabricVersion.convertFabricVersion(manifestValue);
            }
            buildProperties.put(manifestKey, manifestValue);
        }
    }
}
