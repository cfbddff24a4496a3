package com.wellato.workflow.constants;

/*
 * Stand-in for the workflow engine's kinds of task retry.
 */
public enum WorkflowRetryTypeEnum {
    MANUAL
}
