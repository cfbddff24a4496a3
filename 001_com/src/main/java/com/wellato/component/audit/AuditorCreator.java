package com.wellato.component.audit;

/**
 * Creates an auditor.
 */
public abstract class AuditorCreator {

    protected abstract Auditor create();
}
