package com.solvavo.middleware.common;

/**
 * Names of the cloud settings.
 */
public enum S3Config {
    SQS_QUEUE_URL, EVENTS_MAXSIZE_BYTES, JOB_NOTIFICATION_SQS_QUEUE_URL, ENV_REGION, AMAZON_EBS_ID, MEMCACHE_CLUSTER
}
