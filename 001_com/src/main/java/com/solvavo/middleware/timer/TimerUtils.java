/*
 * Static helpers for the timer subsystem: starting the background timer on its own thread,
 * refreshing an app cache after a publish (rebuild resource identifiers, reload jars, initialize
 * data adapters, in that order), and writing a database blob to a jar file. Several steps log and
 * swallow their failures, so a caller that gets no exception cannot assume the step worked.
 */
package com.solvavo.middleware.timer;

import com.wellato.middleware.db.exceptions.DatabaseException;
import com.solvavo.middleware.connectors.dataadapter.DataAdapterUtil;
import com.solvavo.middleware.environment.EnvironmentConfigBean;
import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.registry.DataAdapterCache;
import com.solvavo.middleware.service.DbTimerCacheUpdateServiceImpl;
import com.solvavo.middleware.service.TimerCacheUpdateService;
import com.solvavo.middleware.tenant.WritableTenantEnvManager;
import com.solvavo.middleware.utilities.MiddlewareIOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TimerUtils {

    private static final Logger LOGGER = LogManager.getLogger(TimerUtils.class);

    private TimerUtils() {
        
    }

    /**
     * Returns at once: a new single-thread executor is made per call, and shutdown() right after
     * submit() lets the one task finish before its thread ends. The Future is discarded, so
     * failures show only in the task's own logging.
     */
    public static void createBackgroundTimerInAsync(WritableTenantEnvManager<AppCache> writableTenantEnvManager, EnvironmentConfigBean configBean,
            String isServices, String contextPath) {

        LOGGER.debug("Starting a thread to create timer");
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(() -> createBackgroundTimerAndRun(writableTenantEnvManager, configBean, isServices, contextPath));
        executorService.shutdown();
        LOGGER.debug("Timer creation thread created");
    }

    /**
     * Any Exception is caught and logged here, so none reaches the executor. A null scheduler
     * instance means no timer is scheduled and only an error is logged; otherwise the factory's
     * timer is registered under contextPath.
     */
    private static void createBackgroundTimerAndRun(WritableTenantEnvManager<AppCache> writableTenantEnvManager, EnvironmentConfigBean configBean,
            String isServices, String contextPath) {
        LOGGER.debug("Creating Background Timer");
        try {
            DbTimerCacheUpdateServiceImpl timerCacheService = new DbTimerCacheUpdateServiceImpl(writableTenantEnvManager);
            LOGGER.info("Scheduling Server Timer");

            KonyTimerScheduler scheduler = KonyTimerScheduler.getInstance();
            if (scheduler != null) {
                scheduler.scheduleTimer(contextPath,
                        KonyTimerFactory.getTimer(isServices, configBean, writableTenantEnvManager, timerCacheService));
                LOGGER.info("Successfully started the Kony Timer Scheduler :{}", contextPath);
            } else {
                LOGGER.error("FATAL ERROR : Please check the Kony Timer Scheduler Settings");
            }

        } catch (Exception e) {
            LOGGER.error("Error while scheduling timer", e);
        }

        LOGGER.debug("Finished creating Background Timer");
    }

    /**
     * Logs isDone() for each future without calling get(), so it returns at once whatever their
     * state, then empties the caller's list.
     */
    public static void waitForPreviousThreadsToComplete(List<Future<Void>> futuresList) {

        LOGGER.debug("Waiting for the previously spanned threads to complete.");

        for (Future<Void> future : futuresList) {

            LOGGER.debug("Completion status : {}", future.isDone());
        }

        // remove all futures tracked
        // earlier.
        futuresList.clear();
    }

    /**
     * Resource identifiers are rebuilt first, then jars reloaded, then adapters initialized. The
     * last two log their own failures, so only an exception from build() reaches the caller, and
     * it stops the later steps.
     */
    public static void reloadJarsAndUpdateResourceTracerAndInitializeDataAdapter(AppCache konyAppCache,
            TimerCacheUpdateService timerCacheService)
            throws DatabaseException, IOException, SQLException, MiddlewareException {
        LOGGER.debug("Initializing resource tracer");
        konyAppCache.getFrontendResourceIdentifier().getResourceIdentifierBuilder().build();
        reloadJarsSilently(konyAppCache.getDataAdapterCache(), timerCacheService);
        initializeAdapterAndClearDataAdapterCache(konyAppCache);
    }
    
    /**
     * A null appCache does nothing. The updated-services cache is cleared after success and after
     * an Error, but not after an ordinary Exception; neither is rethrown.
     */
    public static void initializeAdapterAndClearDataAdapterCache(AppCache appCache) {
        if (appCache != null) {
            try {
                DataAdapterUtil.performAdapterIntialization(appCache);
                appCache.getDataAdapterCache().clearUpdatedServicesCache();
            } catch (Error e) {
                appCache.getDataAdapterCache().clearUpdatedServicesCache();
                LOGGER.error("Unexpected error while initializing adapter", e);
            } catch (Exception e) {
                LOGGER.error("Unexpected error while initializing adapter", e);
            }
        }
    }

    /**
     * The jar-refresh flag is set only when reloadJars() returns normally; otherwise it is left
     * unchanged and the error is logged.
     */
    public static void reloadJarsSilently(DataAdapterCache dataAdapterCache, TimerCacheUpdateService timerCacheUpdateService) {
        LOGGER.debug("Reloading classloader");
        try {
            timerCacheUpdateService.reloadJars();
            dataAdapterCache.setJarRefresh(true);
        } catch (Exception e) {
            LOGGER.error("Error in loading jars",e);
        }
    }

    /**
     * A failing path check throws IOException before the blob is read. The target is folderPath +
     * fileName with no separator added, so "/opt/jars/" and "a.jar" give /opt/jars/a.jar, but
     * "/opt/jars" would give /opt/jarsa.jar. An existing file is overwritten.
     */
    public static void copyBlobToFile(Blob blobData, String folderPath, String fileName) throws SQLException, IOException {
        if (!MiddlewareIOUtils.isDirPathValid(folderPath)) {
            LOGGER.error("Invalid jars file path {}", folderPath);
            throw new IOException("Path manipulation - folder path contains malicious text " + folderPath);
        }
        if (!MiddlewareIOUtils.isFilePathValid(fileName)) {
            LOGGER.error("Invalid file name {}", fileName);
            throw new IOException("Path manipulation - file name contains malicious text " + fileName);
        }
        LOGGER.debug("Copying jar {} to folder {} from blob data", fileName, folderPath);
        try (InputStream in = blobData.getBinaryStream()) {
            File parentJarsDir = new File(folderPath);
            // mkdirs() is false both when the directory already exists and when creation fails;
            // the result is only logged.
            LOGGER.debug("Created jar module directory [{}] : [{}]", folderPath, parentJarsDir.mkdirs());
            try (FileOutputStream out = new FileOutputStream(folderPath + fileName)) {
                IOUtils.copy(in, out);
                LOGGER.debug("Finished copying jar {} to folder {} from blob data", fileName, folderPath);
            }
        }
    }
}
