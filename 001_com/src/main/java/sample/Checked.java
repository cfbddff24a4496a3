package sample;

import com.solvavo.middleware.controller.DataControllerRequest;

/**
 * The sample app's pre-processor class that the start checks flag: it keeps a request and a
 * count in fields, which all calls would share.
 */
public class Checked {

    private DataControllerRequest lastRequest;
    private int calls;
}
