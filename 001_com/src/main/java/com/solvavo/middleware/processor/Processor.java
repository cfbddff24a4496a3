package com.solvavo.middleware.processor;

/**
 * A step of the data controller's request pipeline.
 */
public interface Processor {
}
