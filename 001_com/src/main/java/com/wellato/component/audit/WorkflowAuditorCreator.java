package com.wellato.component.audit;

/** This is the WorkflowAuditorCreator class which create the WorkflowAuditor object.
 */
public class WorkflowAuditorCreator extends AuditorCreator {

    /**
     * Each call builds a new WorkflowAuditor; the subscriber keeps a single one.
     */
    @Override
    protected Auditor create() {
        return new WorkflowAuditor();
    }

}
