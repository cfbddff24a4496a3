/*
 * Picks the mapper node class that matches the concrete data controller request type. It returns
 * null for a null request or for any other implementation.
 */
package com.solvavo.middleware.mapper;

import com.wellato.mapper.model.Node;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.impl.DataControllerRequestHttpImpl;
import com.solvavo.middleware.controller.impl.DataControllerRequestImpl;
import com.solvavo.middleware.controller.impl.DataControllerRequestJSONImpl;
import com.solvavo.middleware.controller.impl.DataControllerRequestRowImpl;

public final class DCRNodeFactory {

    private DCRNodeFactory() {}

    public static Node getNode(DataControllerRequest dcr) {
        // The first matching instanceof wins, so if one listed type extends another, the subclass
        // must be tested before its parent.
        if (dcr instanceof DataControllerRequestHttpImpl) {
            return new DCRHttpNode((DataControllerRequestHttpImpl) dcr);
        } else if (dcr instanceof DataControllerRequestImpl) {
            return new DCRNode((DataControllerRequestImpl) dcr);
        } else if (dcr instanceof DataControllerRequestJSONImpl) {
            return new DCRJsonNode((DataControllerRequestJSONImpl) dcr);
        } else if (dcr instanceof DataControllerRequestRowImpl) {
            return new DCRRowNode((DataControllerRequestRowImpl) dcr);
        }
        return null;
    }
}
