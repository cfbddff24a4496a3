/*
 * Singleton that publishes metrics JSON to a cloud queue and, when configured, job notifications
 * to a second queue. The constructor reads its settings, creates the metrics queue and starts its
 * asynchronous sender. It creates the job queue only for a non-blank URL. pushMessage hands each
 * message to that sender under a random base-36 id. splitEventsIntoBatches applies the configured
 * byte limit, and shutdown stops the sender before closing both clients.
 */
package com.solvavo.middleware.metrics.impl;

import com.wellato.mobilefabric.cloudqueue.CloudQueue;
import com.wellato.mobilefabric.cloudqueue.impl.AWSCloudQueue;
import com.solvavo.middleware.common.S3Config;
import com.solvavo.middleware.metrics.MetricsUtils;
import com.solvavo.middleware.utilities.ConfigUtility;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SQSLogService extends AbstractQueueService {

    private static final Logger LOGGER = LogManager.getLogger(SQSLogService.class);

    /**
     * Holder idiom: the instance is created the first time getInstance touches this class, and JVM
     * class initialization guarantees it is created once, even across threads.
     */
    private static class SQSLogServiceHolder {

        private static SQSLogService instance = new SQSLogService();
    }

    /**
     * Field initializers run before the constructor body, so this URL is already set when the
     * metrics queue is built from it.
     */
    private final String sqsQueueUrl = ConfigUtility.getProperty(S3Config.SQS_QUEUE_URL.name());
    private final CloudQueue metricsQueue;
    /**
     * Not final because it is assigned only when a job notification URL is configured; otherwise
     * it stays null.
     */
    private CloudQueue jobNotifcationQueue;
    private final long batchSizeInBytes;

    private SQSLogService() {
        String size = ConfigUtility.getProperty(S3Config.EVENTS_MAXSIZE_BYTES.name());
        // NumberUtils.toLong returns 204800 when the property is missing or not a number.
        batchSizeInBytes = NumberUtils.toLong(size, 204800L);

        metricsQueue = new AWSCloudQueue(sqsQueueUrl);
        metricsQueue.startAsyncThread();

        String jobNotificationSQSUrl = ConfigUtility.getProperty(S3Config.JOB_NOTIFICATION_SQS_QUEUE_URL.name());
        if (StringUtils.isNotBlank(jobNotificationSQSUrl)) {
            jobNotifcationQueue = new AWSCloudQueue(jobNotificationSQSUrl);
        }

    }

    public static SQSLogService getInstance() {
        return SQSLogServiceHolder.instance;
    }

    @Override
    public boolean isJobsNotificationQueueConfigured() {
        return jobNotifcationQueue != null;
    }

    @Override
    public boolean pushMessage(JSONObject message) {
        try {
            // Each message gets a fresh id drawn from a random UUID.
            String requestId = getMetricsBatchEntryId(UUID.randomUUID());
            String body = message.toString();
            LOGGER.debug("service reporting pushing into MessageQueue with requestid : {} and message : {}", requestId,
                    body);
            metricsQueue.prepareQueueForAsyncSendMessage(body, requestId);
        } catch (Exception e) {
            LOGGER.error("Error while pushing message into queue with name {}", sqsQueueUrl, e);
        }
        // Returns true in every case; a failure while enqueuing is only logged.
        return true;
    }

    @Override
    protected List<JSONArray> splitEventsIntoBatches(JSONArray events) {
        return MetricsUtils.splitEventsIntoBatches(events, batchSizeInBytes);
    }

    @Override
    public void pushJobNotificationMessage(String jobNotification) {
        try {
            LOGGER.debug("Job Notification Message : {}", jobNotification);

            // Sent synchronously, unlike metrics messages; any exception is logged and not
            // rethrown.
            String messageId = jobNotifcationQueue.sendMessage(jobNotification);
            if (StringUtils.isNotBlank(messageId)) {
                LOGGER.debug("Successfully placed your message and message id : {}", messageId);
            }
        } catch (Exception e) {
            LOGGER.error("Error while pushing job notification message to job queue ", e);
        }
    }

    @Override
    public void shutdown() {
        // The async sender is stopped before the metrics client is shut down.
        metricsQueue.stopAsyncThread();
        metricsQueue.shutdownClient();

        if (jobNotifcationQueue != null) {
            jobNotifcationQueue.shutdownClient();
        }
    }

    /*
     * Builds a batch entry id from the GUID: its 128 bits written in base 36
     * and left-padded with zeros to 25 characters.
     */
    static String getMetricsBatchEntryId(UUID guid) {
        int base36 = 36;
        String str36 = getBigIntegerFromUUID(guid).toString(base36);
        // A 128-bit value needs at most 25 base-36 digits, because 36^25 exceeds 2^128, so padding
        // always yields exactly 25 characters. For example, a value of 35 becomes 24 zeros
        // followed by "z".
        return StringUtils.leftPad(str36, 25, "0");
    }

    /**
     * Writes the high 64 bits and then the low 64 bits in big-endian order. Signum 1 keeps the
     * result non-negative even when the top bit is set.
     */
    private static BigInteger getBigIntegerFromUUID(UUID guid) {
        final int size = 16;
        ByteBuffer buffer = ByteBuffer.wrap(new byte[size]);
        buffer.putLong(guid.getMostSignificantBits());
        buffer.putLong(guid.getLeastSignificantBits());
        return new BigInteger(1, buffer.array());
    }
}
