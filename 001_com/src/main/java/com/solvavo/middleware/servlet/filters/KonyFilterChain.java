package com.solvavo.middleware.servlet.filters;

import com.wellato.mobilefabric.timer.FabricTimer;
import com.wellato.mobilefabric.timer.FabricTimerCategory;
import com.solvavo.middleware.metrics.MWMetricsTimer;
import com.solvavo.middleware.metrics.MetricsBean;
import com.solvavo.middleware.monitoring.MonitoringProperties;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.lang3.time.StopWatch;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * KonyFilterChain manages to call filters in a chain starting with default filter chain provided by servlet container.
 */
public class KonyFilterChain implements FilterChain {

    private final static Logger LOGGER = LogManager.getLogger(KonyFilterChain.class);
    private static final String CUSTOM_FILTER = "Custom Filter";

    private final FilterChain defaultFilterChain;
    private final List<FilterMetadata> filtersToExecute;
    /**
     * Total time of the most recently finished inner call. Each filter's time includes everything
     * after it, so this is subtracted to get its own share. For example, if the rest of the chain
     * takes 50 ms and filter B's total is 70 ms, B's own time is 20 ms. If A's total is then 100
     * ms, A's own time is 30 ms.
     */
    private long allPreviousFiltersExecutionTime;
    // this will keep track of the filters executed that far, so that proceeds to next filter to execute.
    // Next filter to execute is filtersToExecute.get(currentFilterIndex++).
    private int currentFilterIndex;

    public KonyFilterChain(final FilterChain defaultFilterChain, final List<FilterMetadata> filtersToExecute) {
        this.defaultFilterChain = defaultFilterChain;
        this.filtersToExecute = filtersToExecute;
    }

    /**
     * This method basically manages to call the next filter with executing each of them sequentially. High level flow <br>
     * - If there are filters to be executed, executes the next(actual next) filter to be executed by passing 'this' as FilterChain instance to the
     * filter so that he again calls doFilter in this instance which executes subsequent filter in it.<br>
     * - Once all filters are executed executes the rest of the filter chain until it reaches the servlet.
     */
    @Override
    public void doFilter(ServletRequest request, ServletResponse response) throws IOException, ServletException {
        // A null list counts as empty. Once the index passes the last filter, the container's
        // chain runs.
        if ((filtersToExecute != null) && (filtersToExecute.size() > currentFilterIndex)) {
            // The bean may be absent, and then no custom filter duration is added.
            MetricsBean metricsBean = (MetricsBean) request.getAttribute("metricsBean");
            // The index is advanced before the call, so the filter's call back into this chain
            // reaches the next filter. A filter that does not call the chain ends it there.
            FilterMetadata currentFilterMetadata = filtersToExecute.get(currentFilterIndex++);
            measureAndExecute(metricsBean, currentFilterMetadata, () -> {
                currentFilterMetadata.getFilter().doFilter(request, response, this);
            });
        } else {
            // Once all the custom filters are executed, execute the rest of the filter chain
            StopWatch watch = StopWatch.createStarted();
            LOGGER.debug("Executing rest of the filter chain");
            defaultFilterChain.doFilter(request, response);
            watch.stop();
            // Recorded so the innermost custom filter can subtract it from its own measurement.
            allPreviousFiltersExecutionTime = watch.getTime();
            LOGGER.debug("Executed rest of the filter chain in {}", allPreviousFiltersExecutionTime);
        }
    }

    @FunctionalInterface
    private interface FilterAction {
        void action() throws IOException, ServletException;
    }

    /**
     * Executes the next filter, calculates and logs the time taken for its execution.
     * <p>
     * For default filters metrics won't be reported though.
     * </p>
     * <p>
     * Also adds to the metricsBean the time taken by the current filter if it is not default and has {@link IntegrationCustomFilter#filterOrder()} more than 30.
     * </p>
     * 
     * @param metricsBean
     *            metricsBean to use for metrics calculations
     * @param currentFilterMetadata
     *            next filter to be executed
     * @param funcToMeasure
     *            function to be measured which actually executes the next filter.
     */
    private void measureAndExecute(final MetricsBean metricsBean, final FilterMetadata currentFilterMetadata,
            final FilterAction funcToMeasure) throws IOException, ServletException {
        StopWatch watch = StopWatch.createStarted();
        LOGGER.debug("Executing {} filter", currentFilterMetadata);
        boolean isError = true;
        try {
            funcToMeasure.action();
            isError = false;
        } finally {
            watch.stop();
            long currentFilterExecutionTime = watch.getTime() - allPreviousFiltersExecutionTime;
            allPreviousFiltersExecutionTime = watch.getTime();
            LOGGER.debug("Executed {} filter in {}", currentFilterMetadata, currentFilterExecutionTime);
            reportTimeInfo(metricsBean, currentFilterMetadata, currentFilterExecutionTime, isError);
        }
    }

    /**
     * reports the metrics for the filter execution.
     * <p>
     * But for default filters won't be reported.
     * </p>
     * 
     * @param metricsBean
     *            metricsBean to be used for the metrics calculation
     * @param currentFilterMetadata
     *            filter metadata of current executed filter
     * @param currentFilterExecutionTime
     *            total time taken for the current filter execution
     * @param isError flag that tell us if any error occurred while the execution.
     */
    private void reportTimeInfo(final MetricsBean metricsBean, FilterMetadata currentFilterMetadata, final long currentFilterExecutionTime, final boolean isError) {
        LOGGER.debug("Time taken by filter {} is {}", currentFilterMetadata, currentFilterExecutionTime);
        Class<? extends Filter> currentFilterClass = currentFilterMetadata.getFilter().getClass();

        // Default filters are timed and logged, but no metrics are reported for them.
        if (currentFilterMetadata.getFilterAnnotation().defaultFilter()) {
            return;
        }
        final String timerName = currentFilterClass.getName();
        Map<String, String> additionalTimerInfo = prepareTimerInfo(currentFilterClass.getSimpleName());
        // Reported twice, under the service and the backend-request categories, both keyed by the
        // filter's fully qualified class name.
        FabricTimer.manualUpdate(FabricTimerCategory.SERVICE, timerName, "", currentFilterExecutionTime, isError, additionalTimerInfo);
        FabricTimer.manualUpdate(FabricTimerCategory.BACKEND_REQUEST,
                MWMetricsTimer.getTimerName(FabricTimerCategory.BACKEND_REQUEST, timerName), timerName, currentFilterExecutionTime);
        // Only non-default filters with an order above 30 count toward customFilterDur. A filter
        // with order 30 is not counted.
        if ((metricsBean != null) && (currentFilterMetadata.getFilterAnnotation().filterOrder() > 30)) {
            LOGGER.debug("Adding custom filter duration as {} is not a default filter & after MWValidationAndAuthenticationFilter.", timerName);
            metricsBean.incrementParamValue("customFilterDur", currentFilterExecutionTime);
        }
    }

    /**
     * The filter's simple name is used as both service and operation name, with the version fixed
     * at "1.0". Verb, type and category are all "Custom Filter".
     */
    private Map<String, String> prepareTimerInfo(String filterName) {
        Map<String, String> additionalTimerInfo = new HashMap<>();
        additionalTimerInfo.put(MonitoringProperties.SERVICE_NAME.getName(), filterName);
        additionalTimerInfo.put(MonitoringProperties.SERVICE_VERSION.getName(),"1.0");
        additionalTimerInfo.put(MonitoringProperties.OPERATION_NAME.getName(), filterName);
        additionalTimerInfo.put(MonitoringProperties.VERB.getName(), CUSTOM_FILTER);
        additionalTimerInfo.put(MonitoringProperties.SERVICE_TYPE.getName(), CUSTOM_FILTER);
        additionalTimerInfo.put(MonitoringProperties.SERVICE_CATEGORY.getName(), CUSTOM_FILTER);
        return additionalTimerInfo;
    }

}
