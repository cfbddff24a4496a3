package com.solvavo.middleware.request.builder;

/**
 * The strategy of a delete: the answer keeps the deleted row's primary key.
 */
public class DeleteOperationStrategy extends CreateOperationStrategy {
}
