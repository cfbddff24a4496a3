package com.wellato.mobilefabric.amazonaws;

/*
 * Stand-in for the cloud provider's helper: no cloud is reached, so no load balancer exists,
 * the instance count is unknown and the instance id is this machine's.
 */
public final class AWSUtils {

    private AWSUtils() {
    }

    public static Boolean isLoadBalancerExists(String environmentId) {
        return Boolean.FALSE;
    }

    public static Integer getNumberOfCloudInstances(String environmentId) {
        return null;
    }

    public static String getInstanceId() {
        return com.wellato.mobilefabric.util.NetworkUtils.getMacAddress();
    }
}
