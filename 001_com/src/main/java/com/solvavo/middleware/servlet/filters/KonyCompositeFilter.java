package com.solvavo.middleware.servlet.filters;

import com.solvavo.middleware.classloader.MiddlewareClassloaderFactory;
import com.solvavo.middleware.classloader.MiddlewareClassloaderObserver;
import com.solvavo.middleware.servlet.utils.AnnotationParsingUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * KonyCompositeFilter implements Servlet Filter interface. It is responsible to create filter chain based on the request. This class will not hold
 * any filter specific to the request, it will hold all filter to be executed for all types of request.
 */
public class KonyCompositeFilter implements Filter {

    private static final Logger LOGGER = LogManager.getLogger(KonyCompositeFilter.class);

    /**
     * Initialize filters available at that time. Provide filter config object to filters to configure them accordingly.
     * 
     * @param filterConfig
     *            - this is filter config object
     */
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        LOGGER.info("initializing filters");
        KonyFilterFactory konyFilterFactory = KonyFilterFactory.getInstance();
        konyFilterFactory.filterConfig = filterConfig;
        konyFilterFactory.intializeConfiguredFiltersAndPutIntoCache(filterConfig);
        AnnotationParsingUtil.readServletsUsingInitParamsAndPutIntoCache(filterConfig, konyFilterFactory.servletMap,
                konyFilterFactory.staticResourcesList);
        MiddlewareClassloaderFactory.getClassLoaderManager().register(konyFilterFactory);
    }

    /**
     * Create filter chain based on the request and execute filter chain for filters to be executed for the request.
     * 
     * @param request
     *            - httpservlet request
     * @param response
     *            - httpservlet response
     * @param filterChain
     *            - filterchain object
     */
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException {
        LOGGER.info("doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)");
        try {
            KonyFilterChain konyFilterChain = KonyFilterFactory.getInstance()
                    .createAndFetchFilterChainAddFiltersTobeExecuted(filterChain, (HttpServletRequest) request);
            konyFilterChain.doFilter(request, response);
        } catch (Exception e) {
            // Logged and passed on, so the container and the client see the failure.
            LOGGER.error("Exception occurred while executing filters", e);
            throw e;
        }
    }

    /**
     * Invoke destroy method of all filters. This should be called once.
     */
    @Override
    public void destroy() {
        LOGGER.info("Invoking destroy");
        KonyFilterFactory.getInstance().destroy();
        MiddlewareClassloaderFactory.getClassLoaderManager().unregister(KonyFilterFactory.getInstance());
        KonyFilterFactory.clear();
        KonyFilterFactory.getInstance().filterConfig = null;
        KonyFilterFactory.konyFilterFactoryInstance = null;
    }

    /**
     * Filter factory is serving filters for KonyCompositeFilter and making them available for filter chain. It also returns available filter chain for
     * the request being served. Filter Chain creation will require to loop through all the available filters for that composite filter in order.
     * Instead of looping each time it is better to hold all filter in an order inside an array or list and filters which are subset of the filters to
     * be executed can be added to the filter chain and can be executed.
     */
    private static class KonyFilterFactory implements MiddlewareClassloaderObserver {

        /**
         * Created eagerly. getInstance recreates it after destroy has set it to null.
         */
        private static KonyFilterFactory konyFilterFactoryInstance = new KonyFilterFactory();

        /**
         * Every active filter in execution order. Copy-on-write lets request threads iterate a
         * stable snapshot while reloads replace the contents.
         */
        private final List<Filter> allFiltersInOrder = new CopyOnWriteArrayList<>();
        /**
         * Only the filters added through onInit. These are the only ones onDestroy destroys, while
         * filters set up in init stay.
         */
        private final List<Filter> customFiltersInOrder = new CopyOnWriteArrayList<>();
        /**
         * Keyed by filter class name, so two filters of the same class share one entry.
         */
        private final Map<String, FilterMetadata> filterWithAnnotationMap = new ConcurrentHashMap<>();
        /**
         * Per servlet path, the filters that matched, including empty lists. It must be cleared
         * whenever the filter set changes, or requests keep running stale filters.
         */
        private final Map<String, List<FilterMetadata>> filterCacheByUri = Collections.synchronizedMap(new WeakHashMap<>());
        /**
         * Servlet name to path, plus static resource entries. Both are filled once during init and
         * read without locking afterwards.
         */
        private final Map<String, String> servletMap = new HashMap<>();
        private final List<String> staticResourcesList = new ArrayList<>();

        private FilterConfig filterConfig;

        @Override
        public void onInit() {
            intializeCustomFilters(filterConfig);
            // Chains cached before the load would never run the new custom filters.
            filterCacheByUri.clear();
        }

        @Override
        public void onDestroy() {
            LOGGER.debug("Received destroy event.");
            try {
                destroyFiltersAndRemoveFromFilterMap(customFiltersInOrder);
                // Clearing the cache after the custom filters are removed stops cached chains from
                // still calling destroyed filters.
                konyFilterFactoryInstance.customFiltersInOrder.clear();

                // Clear the cached filters per URI.
                konyFilterFactoryInstance.filterCacheByUri.clear();
            } catch (Exception e) {
                LOGGER.error("Exception while destroying the filters.", e);
            }
        }

        private static KonyFilterFactory getInstance() {
            if (konyFilterFactoryInstance == null) {
                konyFilterFactoryInstance = new KonyFilterFactory();
            }
            return konyFilterFactoryInstance;
        }

        private static void clear() {
            konyFilterFactoryInstance.filterWithAnnotationMap.clear();
            konyFilterFactoryInstance.allFiltersInOrder.clear();
            konyFilterFactoryInstance.filterCacheByUri.clear();
        }

        /**
         * A filter whose destroy throws is logged, and the rest are still destroyed.
         */
        private void destroy() {
            for (Filter filter : allFiltersInOrder) {
                try {
                    filter.destroy();
                } catch (Exception e) {
                    LOGGER.error("Exception occurred while destroying filter", e);
                }
            }
        }

        /**
         * Each filter is removed from allFiltersInOrder and the annotation map only after its
         * destroy succeeds. A filter whose destroy throws stays in both.
         */
        private void destroyFiltersAndRemoveFromFilterMap(List<Filter> filtersInOrder) {
            for (Filter filter : filtersInOrder) {
                try {
                    filter.destroy();
                    allFiltersInOrder.remove(filter);
                    filterWithAnnotationMap.remove(filter.getClass()
                            .getName());
                } catch (Exception e) {
                    LOGGER.error("Exception occurred while destroying filter", e);
                }
            }
        }

        /**
         * The contents are replaced and the list object is kept, so references to it stay valid.
         */
        private void setFiltersInOrder(final List<Filter> sourceList, final List<Filter> newList) {
            sourceList.clear();
            sourceList.addAll(newList);
        }

        private void intializeConfiguredFiltersAndPutIntoCache(FilterConfig customFilterConfig) throws ServletException {
            LOGGER.info("looking up for the configured filters");
            // The TreeMap keys are filter orders, so filters come out in ascending order. For
            // example, orders 10, 30 and 50 run in that order.
            TreeMap<Integer, List<Filter>> allFilterOrderMap = new TreeMap<>();
            List<Filter> filterList;

            try {
                AnnotationParsingUtil.parseFiltersAndAddFiltersAnnotationsMapAndFiltersOrderMap(filterWithAnnotationMap, allFilterOrderMap);

                filterList = AnnotationParsingUtil.fetchFiltersInOrderAndExecuteInit(customFilterConfig, allFilterOrderMap, filterWithAnnotationMap);
                setFiltersInOrder(allFiltersInOrder, filterList);
            } catch (Throwable e) {
                // The composite filter must not run without its configured filters, so init fails.
                LOGGER.error("Exception occurred while parsing filters", e);
                throw new ServletException(e);
            }
        }

        /**
         * This method iterates through all filters and refers the configured mappings to check whether the request is
         * executable by that filter or not. The executable filters are added to the filter chain returned for the request.
         * 
         * @param filterChain
         *            - filter chain for the request
         * @param request
         *            - httpservlet request
         * @return Filter chain for the request.
         */
        private KonyFilterChain createAndFetchFilterChainAddFiltersTobeExecuted(FilterChain filterChain, HttpServletRequest request) {
            LOGGER.info("Inside createAndFetchFilterChainAddFiltersTobeExecuted()");
            List<FilterMetadata> filtersNeedToBeExecuted = new ArrayList<>();
            String requestServletPath = AnnotationParsingUtil.getServletPath(request);

            List<FilterMetadata> cachedFilters = filterCacheByUri.get(requestServletPath);
            if (cachedFilters != null) {
                LOGGER.info("Found filter in cache");
                return new KonyFilterChain(filterChain, cachedFilters);
            }
            try {
                MiddlewareClassloaderFactory.getClassLoaderManager().acquireReadLock();
                LOGGER.info("Acquiring lock on classLoaderManager in createAndFetchFilterChainAddFiltersTobeExecuted()");
                for (Filter filter : allFiltersInOrder) {
                    FilterMetadata filterMetadata = filterWithAnnotationMap.get(filter.getClass()
                            .getName());
                    // Every filter in allFiltersInOrder needs an entry in filterWithAnnotationMap.
                    // Without one, the scan stops in the catch below.
                    IntegrationCustomFilter filterAnnotation = filterMetadata.getFilterAnnotation();
                    // A servlet-name match adds the filter and skips its URL patterns. If names
                    // are configured but none match, the URL patterns are still tried.
                    if ((filterAnnotation.servletNames().length > 0) && isServletPathFromRequestMatchesConfiguredPathForFilter(
                            requestServletPath, filterMetadata, servletMap, staticResourcesList)) {
                        filtersNeedToBeExecuted.add(filterMetadata);
                        // continue processing next filter
                        continue;
                    }

                    String[] urlPatterns = AnnotationParsingUtil.getUrlPatterns(filterAnnotation, filter);
                    for (String configuredUrlPattern : urlPatterns) {
                        if ("/*".equalsIgnoreCase(configuredUrlPattern)) {
                            LOGGER.info("Filter is mapped with any request pattern so added the filter: {}", filter.getClass()
                                    .getName());
                            filtersNeedToBeExecuted.add(filterMetadata);
                            break;
                        }
                        if (AnnotationParsingUtil.isRequestPatternMatchedWithConfigured(requestServletPath, configuredUrlPattern)) {
                            LOGGER.info("Filter pattern matched with request url pattern {}", filter.getClass()
                                    .getName());
                            filtersNeedToBeExecuted.add(filterMetadata);
                            break;
                        }
                    }
                }
                // The result is cached even when no filters matched the request, but only once the
                // scan has gone through every filter.
                filterCacheByUri.put(requestServletPath, filtersNeedToBeExecuted);
            } catch (Throwable e) {
                LOGGER.error("Exception occurred while fetching required filters to be invoked", e);
            } finally {
                MiddlewareClassloaderFactory.getClassLoaderManager().releaseReadLock();
                LOGGER.info("Released lock on classLoaderManager in createAndFetchFilterChainAddFiltersTobeExecuted()");
            }
            
            return new KonyFilterChain(filterChain, filtersNeedToBeExecuted);
        }

        /**
         * Custom filters are added to the shared annotation map. allFiltersInOrder is then rebuilt
         * from that whole map, so it holds configured and custom filters together.
         */
        private void intializeCustomFilters(FilterConfig customFilterConfig) {
            TreeMap<Integer, List<Filter>> customFilterTreeMap = new TreeMap<>();
            List<Filter> customFilterList;

            try {
                AnnotationParsingUtil.parseCustomFilter(customFilterTreeMap, filterWithAnnotationMap);

                customFilterList = AnnotationParsingUtil.fetchFiltersInOrderAndExecuteInit(customFilterConfig, customFilterTreeMap,
                        filterWithAnnotationMap);
                setFiltersInOrder(customFiltersInOrder, customFilterList);
                setFiltersInOrder(allFiltersInOrder, AnnotationParsingUtil.getFiltersAsList(filterWithAnnotationMap));
            } catch (Exception e) {
                LOGGER.error("Exception occurred while parsing filters", e);
            }
        }

        /**
         * Determines whether the request path matches the path of any servlet the filter is mapped to by name.
         */

        private static boolean isServletPathFromRequestMatchesConfiguredPathForFilter(String requestServletPath, FilterMetadata filterMetadata,
                Map<String, String> servletMap, List<String> staticResourcesList) {
            LOGGER.info("Inside addFilterIfServletPathFromRequestMatchesConfigured()");
            String configuredServeltPath;
            String[] servletNames = filterMetadata.getFilterAnnotation()
                    .servletNames();
            for (String servletName : servletNames) {
                configuredServeltPath = servletMap.get(servletName);
                if ("MWServlet".equals(servletName)) {
                    if (AnnotationParsingUtil.findExecutingServletForTheRequestIsMWServlet(requestServletPath,
                            servletMap, staticResourcesList)) {
                        LOGGER.info("Found the filter is mapped to MWServlet: {}", filterMetadata.getFilter().getClass()
                                .getName());
                        return true;
                    }
                    continue;
                }
                if (StringUtils.isNotBlank(configuredServeltPath) && AnnotationParsingUtil.isRequestPatternMatchedWithConfigured(requestServletPath,
                        configuredServeltPath)) {
                    LOGGER.info("Request pattern matched with configured url pattern : {}", filterMetadata.getFilter().getClass()
                            .getName());
                    return true;
                }
            }
            return false;
        }

    }

}
