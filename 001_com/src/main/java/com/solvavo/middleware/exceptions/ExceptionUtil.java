package com.solvavo.middleware.exceptions;

import com.google.gson.JsonObject;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * The error answers of the server.
 */
public final class ExceptionUtil {

    /** The HTTP status an error answer carries. */
    public static final int ERROR_HTTP_STATUS = 500;

    private ExceptionUtil() {
    }

    /** @return the error JSON: opstatus, errmsg and httpStatusCode */
    public static String getErrorMsg(int opstatus, String errmsg) {
        JsonObject json = new JsonObject();
        json.addProperty("opstatus", opstatus);
        json.addProperty("errmsg", errmsg);
        json.addProperty("httpStatusCode", ERROR_HTTP_STATUS);
        return json.toString();
    }

    /** @return the error JSON of a middleware failure, with its code */
    public static String getErrorMsg(MiddlewareException e) {
        String code = e instanceof ConnectorException ? ((ConnectorException) e).getErrorCode()
                : e.getOpstatus().getCodeAsString();
        return getErrorMsg(NumberUtils.toInt(code, -1), e.getMessage());
    }

    /** Sets the status's code as the result's opstatus and its message as errmsg. */
    public static void addErrorAttributes(Result result, Opstatus opstatus, Object... args) {
        result.addOpstatusParam(opstatus.getCode());
        result.addErrMsgParam(opstatus.getMessage(args));
    }

    /** Answers the error JSON with the error HTTP status. */
    public static void sendResponse(String errorJson, HttpServletResponse response) throws IOException {
        byte[] body = errorJson.getBytes(StandardCharsets.UTF_8);
        response.setStatus(ERROR_HTTP_STATUS);
        response.setContentType(MiddlewareUtils.getContentType());
        response.setCharacterEncoding("utf-8");
        response.setContentLength(body.length);
        response.getOutputStream().write(body);
        response.flushBuffer();
    }
}
