package com.solvavo.middleware.appservices.servlet;

import com.wellato.adapter.model.Context;
import com.solvavo.middleware.request.builder.Row;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * Callback Handler Interface that gets called after each row is processed.
 */
public interface RowUploadHandler extends AppServicesAsyncHandler<Row> {

    /**
     * Call back function on failure of a row upload.
     * 
     * @param request - {@link HttpServletRequest}
     * @param response - {@link HttpServletResponse}
     * @param data - {@link Row}
     * @param context - {@link Context}
     */
    void onFailure(HttpServletRequest request, HttpServletResponse response, Row data, Context context);

}
