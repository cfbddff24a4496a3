package com.wellato.mobilefabric.rest;

import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * Stand-in for the shared library's index of configured resource URLs: a URL such as
 * /api/customers/{id} with its HTTP verb names a resource; a request URL matches it segment by
 * segment, a {name} segment matching any one segment, which becomes the path param name.
 */
public class ResourceTracer {

    private final List<String[]> resources = new CopyOnWriteArrayList<>();

    /** Adds the resource's configured URL for the verb; a URL and verb already added stay as they are. */
    public void addResource(String resourceName, String configuredUrl, String verb) {
        if (find(configuredUrl, verb, true) == null) {
            resources.add(new String[] { resourceName, configuredUrl, verb });
        }
    }

    /** @return the configured URL the URL and verb match; throws when none does */
    public String identifyConfiguredResourceUrl(String url, String verb) {
        return match(url, verb)[1];
    }

    /** @return the name of the resource the URL and verb match; throws when none does */
    public String getConfiguredResourceName(String url, String verb) {
        return match(url, verb)[0];
    }

    /** @return the path params of the URL by the names of the configured URL's {name} segments */
    public Map<String, String> resolveToPathParamsByConfigUrl(String configuredUrl, String url) {
        Map<String, String> params = new LinkedHashMap<>();
        String[] names = configuredUrl.split("/");
        String[] values = url.split("/");
        for (int i = 0; i < names.length && i < values.length; i++) {
            if (names[i].startsWith("{") && names[i].endsWith("}")) {
                params.put(names[i].substring(1, names[i].length() - 1), values[i]);
            }
        }
        return params;
    }

    private String[] match(String url, String verb) {
        String[] resource = find(url, verb, false);
        if (resource == null) {
            throw new MobileFabricRuntimeException("No resource is configured for " + verb + " " + url, "404");
        }
        return resource;
    }

    private String[] find(String url, String verb, boolean exact) {
        for (String[] resource : resources) {
            if (resource[2].equalsIgnoreCase(verb) && (exact ? resource[1].equals(url) : matches(resource[1], url))) {
                return resource;
            }
        }
        return null;
    }

    private static boolean matches(String configuredUrl, String url) {
        String[] expected = configuredUrl.split("/");
        String[] actual = url.split("/");
        if (expected.length != actual.length) {
            return false;
        }
        for (int i = 0; i < expected.length; i++) {
            boolean param = expected[i].startsWith("{") && expected[i].endsWith("}") && !actual[i].isEmpty();
            if (!param && !expected[i].equals(actual[i])) {
                return false;
            }
        }
        return true;
    }
}
