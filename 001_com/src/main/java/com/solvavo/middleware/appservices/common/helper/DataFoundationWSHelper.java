package com.solvavo.middleware.appservices.common.helper;

import com.solvavo.middleware.constants.RequestAndResponseConstants;
import com.solvavo.middleware.controller.DataController;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.wellato.adapter.model.Context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands an object operation's request to the data controller.
 */
public final class DataFoundationWSHelper {

    private DataFoundationWSHelper() {
    }

    /**
     * Keeps the request as the servlet request's attribute dcRequest, then has the data controller
     * run it; the context's handler gets the outcome.
     */
    public static void executeRequest(DataControllerRequest dcr, HttpServletResponse response, Context context) {
        HttpServletRequest request = (HttpServletRequest) dcr.getOriginalRequest();
        request.setAttribute(RequestAndResponseConstants.DC_REQUEST, dcr);
        DataController.InstanceManager.getInstance().processDataRequest(dcr, context);
    }
}
