package com.solvavo.middleware.request.builder;

/**
 * URI context of an object's binary content.
 */
public class BinaryUriContext extends ObjectServiceUriContext {

    public BinaryUriContext(String[] uriParams) {
        super(uriParams);
    }

    @Override
    public boolean isBinary() {
        return true;
    }
}
