package com.solvavo.middleware.registry.impl;

import java.io.Serializable;

/**
 * An object of an app, as an app diff holds it.
 */
public class ObjectBean implements Serializable {

    private static final long serialVersionUID = 1L;
}
