/*
 * Records incoming requests to disk. prepareRequest turns a servlet request into a JSON string
 * holding the method, the URI, the query string if any, and a payload. The payload is the parsed
 * rawJson param when present, or else body parameters rebuilt as key=value text.
 * recordRequestAndReturnFilePath hashes that string, builds a path under the recording location
 * from the app and either the service or the object and method, and writes a pretty-printed
 * _inputs.json there unless it already exists. createRecordingResponseWrapper, when recording is
 * on, stores a RecordingDetails in the request and wraps the response with it.
 */
package com.solvavo.middleware.tool;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvavo.middleware.common.ServerProperties;
import com.solvavo.middleware.request.parser.RequestData;
import com.solvavo.middleware.response.RecordingResponseWrapper;
import com.solvavo.middleware.utilities.ConfigUtility;
import com.solvavo.middleware.utilities.JsonUtil;
import com.solvavo.middleware.utilities.MiddlewareIOUtils;
import com.solvavo.middleware.utilities.RequestUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class RecordingUtils {

    private RecordingUtils() {
    }

    private static final Logger LOGGER = LogManager.getLogger(RecordingUtils.class);
    public static final String RAW_JSON = "rawJson";
    public static final String RECORDING_DETAILS = "RECORDING_DETAILS";

    /**
     * This method prepares the request to store in a file
     * Http Method, URL, Query String parameters and payload
     *
     * @param request the incoming request
     * @param requestData the parsed request data
     * @return String by combing all details related to request
     */
    public static String prepareRequest(final ServletRequest request, final RequestData requestData) {
        // The cast assumes an HTTP request; any other ServletRequest type fails here with
        // ClassCastException.
        HttpServletRequest httpServletRequest = (HttpServletRequest) request;
        JsonObject inputMetadata = new JsonObject();

        JsonObject testMetadata = new JsonObject();
        testMetadata.addProperty("httpMethod", (httpServletRequest.getMethod()));
        testMetadata.addProperty("requestURL", (httpServletRequest.getRequestURI()));
        String queryString = httpServletRequest.getQueryString();
        if (queryString != null) {
            testMetadata.addProperty("queryString", queryString);
        }
        inputMetadata.add("testMetadata", testMetadata);

        // When rawJson is present the payload is added as a JSON object. Otherwise it is a
        // key=value string, and it is left out entirely when blank.
        JsonObject rawJson = (JsonObject) requestData.getParam(RAW_JSON);
        if (rawJson != null) {
            removeNotRequiredProperties(rawJson);
            inputMetadata.add("payload", rawJson);
        } else {
            String requestPayload = getPayloadFromRequestBodyAndParams(httpServletRequest, queryString);
            if (StringUtils.isNotBlank(requestPayload)) {
                inputMetadata.addProperty("payload", requestPayload);
            }
        }

        return inputMetadata.toString();
    }

    private static String getPayloadFromRequestBodyAndParams(final HttpServletRequest httpServletRequest,
            final String queryString) {
        Gson gson = new Gson();
        Map<String, String[]> paramMap = httpServletRequest.getParameterMap();
        // A null map means no payload, so prepareRequest then adds no payload property.
        if (paramMap == null) {
            return null;
        }
        // Gson turns each String[] into a JSON array, e.g. {"a":["1"],"b":["2","3"]}, which
        // convertJsonToKeyValuePair later flattens into one pair per value.
        JsonObject json = (JsonObject) new JsonParser().parse(gson.toJson(paramMap));

        if (queryString != null) {
            // Keys seen in the query string are dropped so only body parameters remain: for
            // "a=1&b&c=x=y&d=" all of a, b, c and d are removed.
            String[] parameters = queryString.split("&");
            // Remove duplicate query string parameters captured in input stream, if exist
            for (String parameter : parameters) {
                json.remove(parameter.split("=", 2)[0]);
            }
        }

        // Routing keys are dropped here as well, so the rebuilt payload and the rawJson payload
        // leave out the same three keys.
        removeNotRequiredProperties(json);
        return convertJsonToKeyValuePair(json);
    }

    /**
     * Removes appID, serviceID and channel from the given object in place, so they stay out of the
     * recorded payload and its hash; a key that is absent is simply ignored.
     */
    public static void removeNotRequiredProperties(final JsonObject payload) {
        payload.remove("appID");
        payload.remove("serviceID");
        payload.remove("channel");
    }

    /**
     * Joins entries in the object's order without URL-encoding, e.g. {"x":"1","y":["2","3"]} gives
     * "x=1&y=2&y=3". An empty object gives an empty string.
     */
    public static String convertJsonToKeyValuePair(final JsonObject json) {
        StringBuilder keyValueString = new StringBuilder();

        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            // An array value, a parameter sent more than once, gives one pair per element.
            for (JsonElement value : entry.getValue().isJsonArray() ? entry.getValue().getAsJsonArray()
                    : List.of(entry.getValue())) {
                if (keyValueString.length() > 0) {
                    keyValueString.append("&");
                }
                // getAsString needs a primitive element, so a nested object, or an array inside an
                // array, throws here instead of being written.
                keyValueString.append(entry.getKey()).append("=").append(value.getAsString());
            }
        }

        return keyValueString.toString();
    }

    /**
     * Write data to file, unless the file already exists
     *
     * @param dataToWrite
     * @param filePath
     * @param extension
     * @throws IOException
     */
    public static void writeDataToFile(final String dataToWrite, final String filePath, final String extension)
            throws IOException {
        File file = MiddlewareIOUtils.getFileForFileNameAndExtension(filePath, extension);
        // An existing file means a request with the same hash was recorded before, so the first
        // recording is kept and never overwritten.
        if (file.exists()) {
            LOGGER.debug("Request already recorded, so skipping writing to file");
            return;
        }
        file.createNewFile();
        LOGGER.debug("Writing data to file {}", file.getPath());
        // This FileUtils overload has no charset argument and writes with the platform default
        // encoding.
        FileUtils.writeStringToFile(file, dataToWrite.toString());
    }

    public static String recordRequestAndReturnFilePath(final ServletRequest request) throws IOException {
        // Expects the parsed RequestData under the "requestdata" attribute; prepareRequest
        // dereferences it, so a missing attribute fails with NullPointerException.
        RequestData requestData = (RequestData) request.getAttribute("requestdata");
        String requestDataToRecord = prepareRequest(request, requestData);
        // Identical method, URI, query and payload give the same hash and so the same path; a
        // negative hash keeps its sign, e.g. "-1234".
        final String hashCode = String.valueOf(requestDataToRecord.hashCode());
        String filePath = getRecordFolderPathByRequestData(requestData, hashCode);
        // The hash is taken from the compact string before pretty-printing, so formatting never
        // changes the path.
        writeDataToFile(JsonUtil.getPrettyJsonIfValid(requestDataToRecord), filePath, "_inputs.json");
        return filePath;
    }

    /**
     * Joins the sanitized appId, the sanitized service or object/method part, and the hash with
     * underscores. For example, app "A", service "S" and hash "42" give "A_S_42" when sanitizing
     * leaves them unchanged.
     */
    public static String getFileNameToWriteRequestAndResponse(final String hashCode, final RequestData requestData,
            final StringBuilder serviceIdOrObjectID) {
        return MiddlewareIOUtils.sanitizeFolderName(requestData.getAppId()) + "_" +
                MiddlewareIOUtils.sanitizeFolderName(serviceIdOrObjectID.toString()) + "_" + hashCode;
    }

    /**
     * Get folder path from RequestData, format is as follows
     * with service: FileLocation/RecordedFiles/App/Service/FileName/FileName
     * without service: FileLocation/RecordedFiles/App/[Object/]Method/FileName/FileName
     *
     * @param requestData
     * @param hashCode
     * @return folderPath
     */
    public static String getRecordFolderPathByRequestData(final RequestData requestData, final String hashCode) {
        // Collects the name part used by getFileNameToWriteRequestAndResponse. It holds the
        // service id, or "objectID_method", or just the method.
        StringBuilder serviceIdOrObjectID = new StringBuilder();
        StringBuilder folderPath = new StringBuilder();
        folderPath.append(getRecordFileLocation());
        folderPath.append(File.separatorChar);
        folderPath.append(MiddlewareIOUtils.sanitizeFolderName(requestData.getAppId()));
        folderPath.append(File.separatorChar);

        // Use the service id when present, otherwise the object and method.
        if (StringUtils.isNotBlank(requestData.getServiceId())) {
            folderPath.append(MiddlewareIOUtils.sanitizeFolderName(requestData.getServiceId()));
            serviceIdOrObjectID.append(requestData.getServiceId());
        } else {
            // Object operation
            if (requestData.getParam("objectID") != null) {
                String objectId = (String) requestData.getParam("objectID");
                objectId = MiddlewareIOUtils.sanitizeFolderName(objectId);
                folderPath.append(objectId);
                folderPath.append(File.separatorChar);
                serviceIdOrObjectID.append(objectId);
                serviceIdOrObjectID.append("_");
            }
            folderPath.append(requestData.getRequestedMethod());
            serviceIdOrObjectID.append(requestData.getRequestedMethod());
        }
        folderPath.append(File.separatorChar);
        // The same name serves as the leaf folder and as the file stem inside it, e.g.
        // root/A/S/A_S_42/A_S_42; writeDataToFile then adds the "_inputs.json" extension.
        folderPath.append(getFileNameToWriteRequestAndResponse(hashCode, requestData, serviceIdOrObjectID));
        folderPath.append(File.separatorChar);
        folderPath.append(getFileNameToWriteRequestAndResponse(hashCode, requestData, serviceIdOrObjectID));
        return folderPath.toString();
    }

    public static HttpServletResponse createRecordingResponseWrapper(final HttpServletRequest request,
            final HttpServletResponse response) {
        boolean isRecordingEnabled = ServerProperties.RECORD_SERVICES.getFromConfig();
        // When recording is off, the original response comes back unchanged and no
        // RECORDING_DETAILS attribute is set.
        if (isRecordingEnabled) {
            LOGGER.debug("Recording is enabled, so creating the recording response wrapper.");
            RecordingDetails recordingDetails = new RecordingDetails();
            RequestUtils.setAttribute(request, RECORDING_DETAILS, recordingDetails);
            return new RecordingResponseWrapper(response, recordingDetails);
        }
        return response;
    }

    private static String getRecordFileLocation() {
        String folderLocation = ServerProperties.RECORD_FILE_LOCATION.getFromConfig();
        // A blank setting falls back to the user.home property, so the default root is that
        // directory plus "RecordedFiles".
        if (StringUtils.isBlank(folderLocation)) {
            folderLocation = ConfigUtility.getProperty("user.home");
        }
        return folderLocation + File.separatorChar + "RecordedFiles";
    }
}
