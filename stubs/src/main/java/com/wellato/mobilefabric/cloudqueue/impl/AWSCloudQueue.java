package com.wellato.mobilefabric.cloudqueue.impl;

import com.wellato.mobilefabric.cloudqueue.CloudQueue;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * Stand-in for the cloud message queue: messages go to an in-memory queue that a daemon thread
 * drains into the log; no cloud is reached.
 */
public class AWSCloudQueue implements CloudQueue {

    private static final Logger LOGGER = LogManager.getLogger(AWSCloudQueue.class);
    private final String url;
    private final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
    private Thread sender;

    public AWSCloudQueue(String url) {
        this.url = url;
    }

    @Override
    public synchronized void startAsyncThread() {
        sender = new Thread(() -> {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    sendMessage(messages.take());
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, "cloud-queue");
        sender.setDaemon(true);
        sender.start();
    }

    @Override
    public void prepareQueueForAsyncSendMessage(String body, String id) {
        messages.add(body);
    }

    @Override
    public String sendMessage(String body) {
        String id = UUID.randomUUID().toString();
        LOGGER.info("Queue {} message {}: {}", url, id, body);
        return id;
    }

    @Override
    public synchronized void stopAsyncThread() {
        if (sender != null) {
            sender.interrupt();
        }
    }

    @Override
    public void shutdownClient() {
        messages.clear();
    }
}
