/*
 * Loads an XML file from the class path into an insertion-ordered map from processor name to class
 * name. Callers call load, then use getDataControllerConfig to look up a class by name or to list
 * the names in file order.
 */
package com.solvavo.middleware.config;

import com.solvavo.middleware.exceptions.ControllerInitializationException;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The data controller's configuration file: {@code <dataControllerConfig>} with
 * {@code <processor name="..." class="..."/>} elements.
 */
public final class DataControllerConfigDocument {

    private final DataControllerConfig dataControllerConfig;

    private DataControllerConfigDocument(DataControllerConfig dataControllerConfig) {
        this.dataControllerConfig = dataControllerConfig;
    }

    /** Reads the configuration from the class path resource. */
    public static DataControllerConfigDocument load(String resourceLocation) throws ControllerInitializationException {
        // The stream comes from this class's class loader and is closed by the try block on every
        // path; it is null when no resource has that location.
        try (InputStream in = DataControllerConfigDocument.class.getClassLoader().getResourceAsStream(resourceLocation)) {
            if (in == null) {
                throw new ControllerInitializationException("No data controller configuration " + resourceLocation, null);
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Any DOCTYPE makes parsing fail, so the file cannot declare entities; that failure,
            // like a parser that does not support the feature, becomes the invalid-configuration
            // exception.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            // Matches processor elements at any depth in document order, not only children of the
            // root.
            NodeList processors = factory.newDocumentBuilder().parse(in).getElementsByTagName("processor");
            DataControllerConfig config = new DataControllerConfig();
            for (int i = 0; i < processors.getLength(); i++) {
                Element processor = (Element) processors.item(i);
                // A missing attribute is stored as an empty string. A repeated name replaces the
                // class but keeps its first position, so processors a, b, a list as a, b with the
                // last a's class.
                config.processors.put(processor.getAttribute("name"),
                        new DataControllerConfig.ProcessorConfiguration(processor.getAttribute("class")));
            }
            return new DataControllerConfigDocument(config);
        } catch (ControllerInitializationException e) {
            // Rethrown as is, so the missing-resource message is not rewrapped as an invalid file.
            throw e;
        } catch (Exception e) {
            throw new ControllerInitializationException("Invalid data controller configuration " + resourceLocation, e);
        }
    }

    public DataControllerConfig getDataControllerConfig() {
        return dataControllerConfig;
    }

    /** The configured processors by name. */
    public static final class DataControllerConfig {

        private final Map<String, ProcessorConfiguration> processors = new LinkedHashMap<>();

        /** @return the processor's configuration, or null */
        public ProcessorConfiguration getProcessorConfiguration(String name) {
            return processors.get(name);
        }

        /** @return the names of the configured processors */
        public Set<String> getProcessorNames() {
            // The set is a live view of the map, not a copy.
            return processors.keySet();
        }

        /** A processor's class. */
        public static final class ProcessorConfiguration {

            private final String className;

            ProcessorConfiguration(String className) {
                this.className = className;
            }

            public String getClassName() {
                return className;
            }
        }
    }
}
