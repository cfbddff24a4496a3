/*
 * ranges turns each ByteRange from getStartAndEndPosition into "start-end", printing a missing
 * bound as null. webApp builds a ServletContext through a dynamic proxy. Every method of that
 * proxy returns a new stream over the given manifest text, or null when there is none.
 * BuildProperties is tested on both kinds of context.
 */
package com.solvavo.middleware.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wellato.adapter.model.ByteRange;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;

import org.junit.Test;

/**
 * Range headers into byte ranges and the build properties of the web app's manifest.
 */
public class ByteRangeAndBuildPropertiesTest {

    private static List<String> ranges(String header) {
        List<String> ranges = new ArrayList<>();
        for (ByteRange range : ByteRangeUtil.getStartAndEndPosition(header)) {
            ranges.add(range.getStart() + "-" + range.getEnd());
        }
        return ranges;
    }

    @Test
    public void rangeHeadersGiveTheirRanges() {
        assertEquals(List.of("0-99", "200-null"), ranges("bytes=0-99, 200-"));
        assertEquals(List.of("null-500"), ranges("bytes=-500"));
        // Every comma-separated part is kept in header order, even when both of its bounds are
        // missing.
        assertEquals(List.of("null-null", "0-1", "null-null"), ranges("bytes=-,0-1,-"));
        // A unit other than bytes gives no ranges.
        assertEquals(List.of(), ranges("items=0-5"));
    }

    private static ServletContext webApp(String manifest) {
        return (ServletContext) Proxy.newProxyInstance(ServletContext.class.getClassLoader(),
                new Class<?>[] { ServletContext.class }, (proxy, method, args) -> manifest == null ? null
                        : new ByteArrayInputStream(manifest.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void buildPropertiesComeFromTheManifest() throws Exception {
        BuildProperties properties = new BuildProperties(webApp(
                "Manifest-Version: 1.0\nFabric-Version: 1.0-SNAPSHOT\nBuild: 42\n\nName: part\nBuild: 41\n"));
        assertEquals("1.0-SNAPSHOT", properties.getBuildVersion());
        assertEquals("42", properties.getBuildProperties().getProperty("Build"));
        // Without a manifest, the version is null and the properties are empty rather than an
        // error.
        BuildProperties none = new BuildProperties(webApp(null));
        assertNull(none.getBuildVersion());
        assertTrue(none.getBuildProperties().isEmpty());
    }
}
