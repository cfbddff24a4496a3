/*
 * Sets up the timer, event-timer and memory reporters at startup, and stops all three on destroy.
 * Setup runs only when the deployment is not multi-tenant. Each reporter's switches and intervals
 * come from MonitoringProperties and go into the matching Fabric config before any reporter
 * starts. The reporters are handed the database manager's admin DataSource along with a table name
 * prefix. Without a database manager the configs are still set but no reporter starts and only a
 * warning is logged.
 */
package com.solvavo.middleware.monitoring;

import com.wellato.middleware.db.manager.DatabaseManager;
import com.wellato.middleware.db.manager.DatabaseManagerFactory;
import com.wellato.mobilefabric.memory.FabricMemoryConfig;
import com.wellato.mobilefabric.memory.FabricMemoryReporterController;
import com.wellato.mobilefabric.timer.FabricTimerConfig;
import com.wellato.mobilefabric.timer.FabricTimerReporterController;
import com.wellato.mobilefabric.timer.event.FabricEventTimerReporterController;
import com.solvavo.middleware.utilities.TenantUtilities;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class MonitoringInitializer {

    private static final Logger LOGGER = LogManager.getLogger(MonitoringInitializer.class);

    private MonitoringInitializer() {
    }

    public static void initialize(String instanceId) {
        boolean isMultiTenant = TenantUtilities.isMultiTenant();
        LOGGER.debug("Initializing monitoring properties - isMultiTenant = {}", isMultiTenant);

        // In a multi-tenant deployment nothing is configured or started here.
        if (!isMultiTenant) {
            initializeFabricTimerConfigAndStartReporter(instanceId);
            initializeFabricMemoryConfigAndStartReporter(instanceId);
        }
    }

    public static void destroy() {
        // All three reporters are stopped, even those that initialize never started.
        FabricTimerReporterController.stopFabricTimerReporter();
        FabricEventTimerReporterController.stopFabricEventTimerReporter();
        FabricMemoryReporterController.stopFabricMemoryReporter();
    }

    private static void initializeFabricTimerConfigAndStartReporter(String instanceIdentifier) {
        LOGGER.debug("Initializing timer config for instance {}", instanceIdentifier);

        // Defaults are enabled, a 100 ms threshold and a 1 minute reporting interval.
        boolean enablePerfMeasure = MonitoringProperties.ENABLE_PERF_MEASUREMENT.getFromConfig();
        int perfThreshold = MonitoringProperties.THRESHOLD_FOR_PERF_MEASUREMENT.getFromConfig();
        int reportingInterval = MonitoringProperties.REPORTING_INTERVAL_FOR_PERF_MEASUREMENT.getFromConfig();

        // The config is set before the null check below, so it takes effect even when no reporter
        // is started.
        FabricTimerConfig.setEnabled(enablePerfMeasure);
        FabricTimerConfig.setThresholdInMilliSeconds(perfThreshold);
        FabricTimerConfig.setReporterPollingPeriodInMinutes(reportingInterval);

        DatabaseManager databaseManager = DatabaseManagerFactory.getDatabaseManager();
        if (databaseManager != null) {
            DataSource adminDataSource = databaseManager.getAdminDataSource();
            FabricTimerReporterController.startFabricTimerReporter(instanceIdentifier, adminDataSource,
                    MonitoringProperties.SERVER_TIMER_METRICS_TABLE_NAME_PREFIX.getName(), true);
            // The event timer reporter starts together with the timer reporter and shares its
            // admin DataSource and null check.
            FabricEventTimerReporterController.startFabricEventTimerReporter(instanceIdentifier, adminDataSource,
                    MonitoringProperties.SERVER_EVENT_METRICS_TABLE_NAME_PREFIX.getName(), true);

            LOGGER.debug("Initialized timer config - enabled = {} for instance {}", enablePerfMeasure, instanceIdentifier);
        } else {
            LOGGER.warn("Database manager is null. Not starting timer reporter.");
        }
    }

    private static void initializeFabricMemoryConfigAndStartReporter(String instanceIdentifier) {
        LOGGER.debug("Initializing memory config for instance {}", instanceIdentifier);

        // Defaults are enabled with a 1 minute reporting interval.
        boolean enableEnvMonitoring = MonitoringProperties.ENABLE_ENVIRONMENT_MONITORING.getFromConfig();
        int envMonitoringReportingInterval = MonitoringProperties.ENVIRONMENT_MONITORING_REPORTING_INTERVAL.getFromConfig();

        FabricMemoryConfig.setEnabled(enableEnvMonitoring);
        FabricMemoryConfig.setReporterPollingPeriodInMinutes(envMonitoringReportingInterval);

        DatabaseManager databaseManager = DatabaseManagerFactory.getDatabaseManager();
        if (databaseManager != null) {
            // Memory metrics go to the same admin DataSource as the timer reporters, under their
            // own table prefix.
            FabricMemoryReporterController.startFabricMemoryReporter(
                    instanceIdentifier, databaseManager.getAdminDataSource(),
                    MonitoringProperties.SERVER_ENVIRONMENT_METRICS_TABLE_NAME_PREFIX.getName());

            LOGGER.debug("Initialized memory config - enabled = {} for instance {}", enableEnvMonitoring, instanceIdentifier);
        } else {
            LOGGER.warn("Database manager is null. Not starting memory reporter.");
        }
    }
}
