/*
 * Registers the custom template functions with the JSON data generator and fills
 * StubRequestContextHolder with headers and input params. It then renders templates through
 * JsonDataGeneratorImpl, so each function's output reflects what the holder holds at render time.
 */
package com.solvavo.middleware.dataprovider.stub;

import static org.junit.Assert.assertEquals;

import com.github.vincentrussell.json.datagenerator.impl.JsonDataGeneratorImpl;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;

/**
 * The mock-data template functions, registered in the data generator, over the holder's maps.
 */
public class MockDataTemplatesTest {

    @Test
    public void templatesRenderFromTheHolder() throws Exception {
        // Registration comes first, so the renders below know requestBody, requestHeader and
        // countries.
        RegisterCustomDataTypeStub.registerCustomDataTypeStub();
        StubRequestContextHolder.setHeaders(Map.of("X-Tenant", "acme"));
        StubRequestContextHolder.setInputParams(Map.of("name", "Bob"));
        // Compared as parsed JSON, so spacing does not matter. A body key that is absent renders
        // as the text null, and countries() inserts the contents of the countries.json resource.
        assertEquals(JsonParser.parseString("{'n':'Bob','t':'acme','z':'null','c':" + countries() + "}"),
                JsonParser.parseString(render("{\"n\": \"{{requestBody(\"name\")}}\", \"t\": \"{{requestHeader(\"X-Tenant\")}}\","
                        + " \"z\": \"{{requestBody(\"zzz\")}}\", \"c\": {{countries()}}}")));
        // New params change the very next render, so the function reads the holder on each call.
        StubRequestContextHolder.setInputParams(Map.of("name", "Eve"));
        assertEquals("Eve", render("{{requestBody(\"name\")}}"));
    }

    private static String render(String template) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The generator writes into the byte stream, which is read back as UTF-8.
        new JsonDataGeneratorImpl().generateTestDataJson(template, out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static String countries() throws Exception {
        return new String(MockDataTemplatesTest.class.getResourceAsStream("/countries.json").readAllBytes(),
                StandardCharsets.UTF_8);
    }
}
