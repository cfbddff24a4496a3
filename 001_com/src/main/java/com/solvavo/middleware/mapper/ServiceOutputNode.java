package com.solvavo.middleware.mapper;

/**
 * The top-level output node of a mapping: a new, empty service result.
 */
class ServiceOutputNode extends ResultNode {
}
