package com.wellato.mobilefabric.cloudqueue;

/*
 * Stand-in for the cloud message queue client.
 */
public interface CloudQueue {

    void startAsyncThread();

    void prepareQueueForAsyncSendMessage(String body, String id);

    String sendMessage(String body);

    void stopAsyncThread();

    void shutdownClient();
}
