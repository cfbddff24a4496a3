package com.solvavo.middleware.servlet.utils;

import com.solvavo.middleware.classloader.MiddlewareClassloaderFactory;
import com.solvavo.middleware.classloader.MiddlewareClassloaderManager;
import com.solvavo.middleware.common.CustomBackendRequestProvider;
import com.solvavo.middleware.servlet.filters.FilterMetadata;
import com.solvavo.middleware.servlet.filters.IntegrationCustomFilter;
import io.github.classgraph.ClassGraph;
import io.github.classgraph.ClassInfo;
import io.github.classgraph.ClassInfoList;
import io.github.classgraph.ScanResult;

import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Finds the filters and servlets the composite filter and servlet manager run, and matches
 * request paths against their patterns. The built-in filters are the classes of the server's
 * packages that carry {@link IntegrationCustomFilter}; the custom servlets, filters and data
 * provider are classes of the middleware class loader's jars.
 */
public final class AnnotationParsingUtil {

    private static final Logger LOGGER = LogManager.getLogger(AnnotationParsingUtil.class);
    private static final String STATIC_RESOURCES = "staticResources";
    private static final String FILTER_PACKAGE = "com.solvavo.middleware";

    private AnnotationParsingUtil() {
    }

    /** @return the request URI without the context path */
    public static String getServletPath(HttpServletRequest request) {
        return request.getRequestURI().substring(request.getContextPath().length());
    }

    /** @return whether the path matches any of the patterns */
    public static boolean isRequestPatternMatchedWithConfigured(String path, String[] patterns) {
        for (String pattern : patterns) {
            if (isRequestPatternMatchedWithConfigured(path, pattern)) {
                return true;
            }
        }
        return false;
    }

    /** @return whether the path matches the servlet-style pattern (exact, /x/*, *.ext, / or /*) */
    public static boolean isRequestPatternMatchedWithConfigured(String path, String pattern) {
        if ("/".equals(pattern) || "/*".equals(pattern)) {
            return true;
        }
        if (pattern.endsWith("/*")) {
            String prefix = pattern.substring(0, pattern.length() - 2);
            return path.equals(prefix) || path.startsWith(prefix + "/");
        }
        if (pattern.startsWith("*.")) {
            return path.endsWith(pattern.substring(1));
        }
        return path.equals(pattern);
    }

    /**
     * Creates and initialises, with the config, the servlets of the middleware class loader's jars
     * that carry {@link WebServlet}, each with its URL patterns.
     */
    public static void loadServletsByAnnotation(Map<Servlet, String[]> servletMap, ServletConfig servletConfig) {
        for (Class<?> type : loadJarClasses(scan -> scan.getClassesWithAnnotation(WebServlet.class.getName()))) {
            WebServlet annotation = type.getAnnotation(WebServlet.class);
            try {
                Servlet servlet = (Servlet) type.getDeclaredConstructor().newInstance();
                servlet.init(servletConfig);
                servletMap.put(servlet, annotation.urlPatterns().length > 0 ? annotation.urlPatterns() : annotation.value());
                LOGGER.info("Loaded custom servlet {}", type.getName());
            } catch (ReflectiveOperationException | ServletException | ClassCastException e) {
                LOGGER.error("Unable to load custom servlet {}", type.getName(), e);
            }
        }
    }

    /** No custom servlet is declared by JSON in this build. */
    public static void loadServletsByJson(Map<Servlet, String[]> servletMap, ServletConfig servletConfig) {
    }

    /**
     * Reads the filter's init parameters: each names a servlet with its path pattern, and
     * {@code staticResources} lists patterns (comma separated) that MWServlet does not serve.
     */
    public static void readServletsUsingInitParamsAndPutIntoCache(FilterConfig filterConfig,
            Map<String, String> servletMap, List<String> staticResourcesList) {
        Enumeration<String> names = filterConfig.getInitParameterNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            String value = filterConfig.getInitParameter(name);
            if (STATIC_RESOURCES.equals(name)) {
                for (String pattern : value.split(",")) {
                    staticResourcesList.add(pattern.trim());
                }
            } else {
                servletMap.put(name, value.trim());
            }
        }
    }

    /** Creates the built-in filters and files them by order. */
    public static void parseFiltersAndAddFiltersAnnotationsMapAndFiltersOrderMap(
            Map<String, FilterMetadata> filterMetadataMap, TreeMap<Integer, List<Filter>> filterOrderMap) {
        try (ScanResult scan = new ClassGraph().enableAnnotationInfo().acceptPackages(FILTER_PACKAGE)
                .overrideClassLoaders(AnnotationParsingUtil.class.getClassLoader()).scan()) {
            for (ClassInfo classInfo : scan.getClassesWithAnnotation(IntegrationCustomFilter.class.getName())) {
                addFilter(classInfo.loadClass(), filterMetadataMap, filterOrderMap);
            }
        }
    }

    private static void addFilter(Class<?> type, Map<String, FilterMetadata> filterMetadataMap,
            TreeMap<Integer, List<Filter>> filterOrderMap) {
        if (!Filter.class.isAssignableFrom(type)) {
            LOGGER.warn("{} is not a filter; ignored", type.getName());
            return;
        }
        try {
            IntegrationCustomFilter annotation = type.getAnnotation(IntegrationCustomFilter.class);
            Filter filter = (Filter) type.getDeclaredConstructor().newInstance();
            filterMetadataMap.put(type.getName(), new FilterMetadata(filter, annotation));
            filterOrderMap.computeIfAbsent(annotation.filterOrder(), k -> new ArrayList<>()).add(filter);
        } catch (ReflectiveOperationException e) {
            LOGGER.error("Unable to create filter {}", type.getName(), e);
        }
    }

    /** Creates the filters of the middleware class loader's jars and files them by order. */
    public static void parseCustomFilter(TreeMap<Integer, List<Filter>> filterOrderMap,
            Map<String, FilterMetadata> filterMetadataMap) {
        for (Class<?> type : loadJarClasses(
                scan -> scan.getClassesWithAnnotation(IntegrationCustomFilter.class.getName()))) {
            addFilter(type, filterMetadataMap, filterOrderMap);
        }
    }

    /**
     * @return a new instance of the class of the middleware class loader's jars that implements
     *         {@link CustomBackendRequestProvider}, or null when the jars hold none
     */
    public static CustomBackendRequestProvider loadCustomDataProviderByAnnotation() {
        for (Class<?> type : loadJarClasses(
                scan -> scan.getClassesImplementing(CustomBackendRequestProvider.class.getName()))) {
            try {
                CustomBackendRequestProvider provider = (CustomBackendRequestProvider) type.getDeclaredConstructor()
                        .newInstance();
                LOGGER.info("Loaded custom data provider {}", type.getName());
                return provider;
            } catch (ReflectiveOperationException e) {
                LOGGER.error("Unable to create custom data provider {}", type.getName(), e);
            }
        }
        return null;
    }

    /** @return the classes the query picks among the middleware class loader's jars, loaded by it */
    private static List<Class<?>> loadJarClasses(Function<ScanResult, ClassInfoList> query) {
        MiddlewareClassloaderManager manager = MiddlewareClassloaderFactory.getClassLoaderManager();
        List<URL> jars = manager.getResourceUrls(null);
        List<Class<?>> classes = new ArrayList<>();
        if (jars.isEmpty()) {
            return classes;
        }
        try (ScanResult scan = new ClassGraph().enableClassInfo().enableAnnotationInfo().overrideClasspath(jars)
                .scan()) {
            for (String name : query.apply(scan).getNames()) {
                try {
                    classes.add(Class.forName(name, true, manager.getMiddlewareLibClassLoader()));
                } catch (ClassNotFoundException | LinkageError e) {
                    LOGGER.error("Unable to load class {} of the jars", name, e);
                }
            }
        }
        return classes;
    }

    /**
     * Initialises the filters in order.
     *
     * @return the filters that initialised, in order
     */
    public static List<Filter> fetchFiltersInOrderAndExecuteInit(FilterConfig filterConfig,
            TreeMap<Integer, List<Filter>> filterOrderMap, Map<String, FilterMetadata> filterMetadataMap) {
        List<Filter> filters = new ArrayList<>();
        for (List<Filter> sameOrder : filterOrderMap.values()) {
            for (Filter filter : sameOrder) {
                try {
                    filter.init(filterConfig);
                    filters.add(filter);
                } catch (ServletException e) {
                    LOGGER.error("Filter {} failed to initialise", filter.getClass().getName(), e);
                    filterMetadataMap.remove(filter.getClass().getName());
                }
            }
        }
        return filters;
    }

    /** @return the filters of the map in ascending order */
    public static List<Filter> getFiltersAsList(Map<String, FilterMetadata> filterMetadataMap) {
        List<FilterMetadata> metadata = new ArrayList<>(filterMetadataMap.values());
        metadata.sort(Comparator.comparingInt(m -> m.getFilterAnnotation().filterOrder()));
        List<Filter> filters = new ArrayList<>();
        metadata.forEach(m -> filters.add(m.getFilter()));
        return filters;
    }

    /** @return the filter's URL patterns */
    public static String[] getUrlPatterns(IntegrationCustomFilter annotation, Filter filter) {
        return annotation.urlPatterns();
    }

    /**
     * @return whether MWServlet serves the path: it matches MWServlet's pattern and neither a
     *         static resource pattern nor another servlet's pattern
     */
    public static boolean findExecutingServletForTheRequestIsMWServlet(String path, Map<String, String> servletMap,
            List<String> staticResourcesList) {
        for (String pattern : staticResourcesList) {
            if (isRequestPatternMatchedWithConfigured(path, pattern)) {
                return false;
            }
        }
        for (Map.Entry<String, String> servlet : servletMap.entrySet()) {
            if (!"MWServlet".equals(servlet.getKey())
                    && isRequestPatternMatchedWithConfigured(path, servlet.getValue())) {
                return false;
            }
        }
        String pattern = servletMap.get("MWServlet");
        return pattern != null && isRequestPatternMatchedWithConfigured(path, pattern);
    }
}
