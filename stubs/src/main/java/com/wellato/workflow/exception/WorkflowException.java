package com.wellato.workflow.exception;

/*
 * Stand-in for the workflow engine's checked exception: a message and a numeric error code.
 */
public class WorkflowException extends Exception {

    private static final long serialVersionUID = 1L;
    private final String errorCode;

    public WorkflowException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
