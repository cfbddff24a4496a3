/*
 * Copies application-level config parameters onto a ResponseDto. Each constant looks up one
 * parameter in the ApplicationMetadata and writes its value through the matching setter.
 * setObjectServiceConfigToResponseDto runs every constant in declaration order against the same
 * dto, so the dto must already exist and the metadata must be non-null.
 */
package com.solvavo.middleware.objservices.metadata;

import com.solvavo.middleware.appservices.common.constants.ObjectParamEnum;
import com.solvavo.middleware.appservices.common.dataaccess.dto.ResponseDto;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;
import com.solvavo.middleware.registry.vo.ConfigParam;

public enum ObjectServiceConfig {

	conflict_policy {
		@Override
		public void setObjectServiceConfig(ResponseDto responseDto, ApplicationMetadata appMetadata) {
			// Looked up by a literal string here, while the other constants derive the parameter
			// name from an enum name.
			ConfigParam conflictConfigParam = appMetadata.getConfigParamByParamName("conflict_policy");
			if (conflictConfigParam != null) {
				responseDto.setConflict_policy(conflictConfigParam.getValue());
			}
		}
	},
	offline {
		@Override
		public void setObjectServiceConfig(ResponseDto responseDto, ApplicationMetadata appMetadata) {
			ConfigParam offlineConfigParam = appMetadata.getConfigParamByParamName(ObjectParamEnum.offline.name());
			// Unlike the other constants, a missing parameter still writes a value, the string
			// "false".
			String offlineParamValue = offlineConfigParam != null ? offlineConfigParam.getValue() : "false";
			responseDto.setOffline(offlineParamValue);
		}
	},
	uploadCache {
		@Override
		public void setObjectServiceConfig(ResponseDto responseDto, ApplicationMetadata appMetadata) {
			ConfigParam uploadCacheConfigParam = appMetadata.getConfigParamByParamName(ObjectParamEnum.uploadCache.name());
			if (uploadCacheConfigParam != null) {
				responseDto.setUploadCache(uploadCacheConfigParam.getValue());
			}
		}
	},
	fileStorage {
		@Override
		public void setObjectServiceConfig(ResponseDto responseDto, ApplicationMetadata appMetadata) {
			// name() is this constant's own name, so the lookup key is "fileStorage".
			ConfigParam fileStorageConfigParam = appMetadata.getConfigParamByParamName(name());
			if (fileStorageConfigParam != null) {
				responseDto.setFileStorage(fileStorageConfigParam.getValue());
			}
		}
	};

	public abstract void setObjectServiceConfig(ResponseDto responseDto, ApplicationMetadata appMetadata);

	public static void setObjectServiceConfigToResponseDto(ResponseDto responseDto, ApplicationMetadata appMetadata) {
		// Adding a constant is enough to include its parameter in the response.
		for (ObjectServiceConfig objectServiceConfig : ObjectServiceConfig.values()) {
			objectServiceConfig.setObjectServiceConfig(responseDto, appMetadata);
		}
	}
}
