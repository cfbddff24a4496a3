package com.solvavo.middleware.sequence;

/**
 * A configured order of processors.
 */
public interface Sequence {
}
