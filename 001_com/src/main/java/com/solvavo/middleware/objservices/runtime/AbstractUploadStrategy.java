/*
 * Empty base type for classes that implement UploadRowStrategy.
 */
package com.solvavo.middleware.objservices.runtime;

import com.solvavo.middleware.request.builder.UploadRowStrategy;

public abstract class AbstractUploadStrategy implements UploadRowStrategy {

}
