package com.solvavo.middleware.request.validator;

/**
 * Checks a bulk upload to an object: the app and the object exist.
 */
public class BulkOperationRequestValidator extends ObjectServiceRequestValidator {
}
