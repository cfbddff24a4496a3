/*
 * Maps an exception to the execution stage it came from. A ConnectorException whose connector type
 * matches one of the enum's labels gives that stage, and any other exception falls back to
 * SERVICE.
 */
package com.solvavo.middleware.api;

import com.solvavo.middleware.exceptions.ConnectorException;

public final class ExceptionSourceUtils {
	private ExceptionSourceUtils() {

	}

	public enum ServiceExecutionStateEnum {
		PREPROCESSOR("PreProcessor"), SERVICE("Service"), POSTPROCESSOR("PostProcessor");

		private final String sourceType;

		private ServiceExecutionStateEnum(String sourceType) {
			this.sourceType = sourceType;
		}

		public String getSourceType() {
			return sourceType;
		}

		/**
		 * Compares labels exactly and case-sensitively, and returns null when none match,
		 * including for a null argument.
		 */
		public static ServiceExecutionStateEnum getServiceExecutionState(String sourceType) {
			for (ServiceExecutionStateEnum serviceExecuterState : values()) {
				if (serviceExecuterState.getSourceType().equals(sourceType)) {
					return serviceExecuterState;
				}
			}
			return null;
		}
	}

	public static ServiceExecutionStateEnum getExceptionSource(Exception exception) {
		String exceptionSource;
		if (exception instanceof ConnectorException) {
			exceptionSource = ((ConnectorException) exception).getConnectorType();
			ServiceExecutionStateEnum serviceExecutionStatesEnum = ServiceExecutionStateEnum
					.getServiceExecutionState(exceptionSource);
			// An unmatched type such as "Connector" maps to SERVICE, so this method never returns
			// null.
			return serviceExecutionStatesEnum != null ? serviceExecutionStatesEnum : ServiceExecutionStateEnum.SERVICE;
		}
		return ServiceExecutionStateEnum.SERVICE;
	}
}
