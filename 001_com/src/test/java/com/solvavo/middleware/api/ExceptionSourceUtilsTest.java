/*
 * Checks how ExceptionSourceUtils.getExceptionSource maps an exception to an execution state. For
 * a ConnectorException the type string picks the state, and any other exception counts as a
 * service failure.
 */
package com.solvavo.middleware.api;

import static org.junit.Assert.assertEquals;

import com.solvavo.middleware.api.ExceptionSourceUtils.ServiceExecutionStateEnum;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.exceptions.Opstatus;

import org.junit.Test;

/** The source of a failure from a connector exception's type. */
public class ExceptionSourceUtilsTest {

    @Test
    public void sourceFromTheConnectorType() {
        assertEquals(ServiceExecutionStateEnum.PREPROCESSOR, source(new ConnectorException("PreProcessor",
                Opstatus.CONNECTOR_JAVASCRIPT_NULL)));
        // The wrapped cause does not change the result; only the type string "PostProcessor"
        // selects POSTPROCESSOR.
        assertEquals(ServiceExecutionStateEnum.POSTPROCESSOR, source(new ConnectorException("PostProcessor",
                new IllegalStateException(), Opstatus.CONNECTOR_JAVASCRIPT_NULL)));
        // A connector type other than the processor names falls back to SERVICE.
        assertEquals(ServiceExecutionStateEnum.SERVICE, source(new ConnectorException("Java Connector",
                Opstatus.CONNECTOR_JAVASCRIPT_NULL)));
        // An exception that is not a ConnectorException is also reported as SERVICE.
        assertEquals(ServiceExecutionStateEnum.SERVICE, source(new IllegalStateException("not a connector")));
    }

    private static ServiceExecutionStateEnum source(Exception e) {
        return ExceptionSourceUtils.getExceptionSource(e);
    }
}
