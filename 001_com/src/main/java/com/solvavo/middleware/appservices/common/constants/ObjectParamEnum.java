package com.solvavo.middleware.appservices.common.constants;

import com.solvavo.middleware.appservices.common.dataaccess.dto.ResponseDto;
import com.solvavo.middleware.objservices.metadata.ObjectDto;

/**
 * Enum of Object parameters  and their names 
 *
 */
public enum ObjectParamEnum {
    
    /** The storage */
    storage {
        @Override
        public void setInObjectDto(ObjectDto objectDto, String objectParamValue) {
            objectDto.setStorage(objectParamValue);
        }
    },
    
    /** The cacheTimeOut */
    cache_timeOut { 
        @Override
        public void setInObjectDto(ObjectDto objectDto, String objectParamValue) {
            // Long.parseLong throws NumberFormatException for null or non-numeric text.
            objectDto.setCache_timeout(Long.parseLong(objectParamValue));
        }
    },
    
    /** The offline */
    offline {
        @Override
        public void setInObjectDto(ObjectDto objectDto, String objectParamValue) {
            // A null value is stored as "false". Any other text is stored as given, without
            // checking that it is a boolean.
            objectDto.setOffline((objectParamValue != null)? objectParamValue: "false");
        }
        
        @Override
        public void setInResponseDto(ResponseDto responseDto, String objectParamValue) {
            // Unlike the ObjectDto path, null is passed to the ResponseDto as is.
            responseDto.setOffline(objectParamValue);
        }
    },
    
    /** The softdeleteField */
    softdelete_field,
    
    /** The delta_contextField */
    delta_context_field,
    
    /** The conflict_policy */
    conflict_policy {
        @Override
        public void setInObjectDto(ObjectDto objectDto, String objectParamValue) {
            objectDto.setConflict_policy(objectParamValue);
        }
        
        @Override
        public void setInResponseDto(ResponseDto responseDto, String objectParamValue) {
            responseDto.setConflict_policy(objectParamValue);
        }
    },
    
    /**
     * Property to determine an alternate class to be used for processing the conflict policy
     */
    conflict_policy_class,
    
    /** The uploadCache */
    uploadCache {
        @Override
        public void setInResponseDto(ResponseDto responseDto, String objectParamValue) {
            responseDto.setUploadCache(objectParamValue);
        }
    };

    /**
     * Sets the Object DTO property
     *
     * @param objectDto the object dto
     * @param objectParamValue the object param value
     */
    public void  setInObjectDto(ObjectDto objectDto, String objectParamValue) {}

    /**
     * Sets the ResponseDto property
     *
     * @param responseDto the response dto
     * @param objectParamValue the object param value
     */
    public void  setInResponseDto(ResponseDto responseDto, String objectParamValue) {}

    /**
     * Gets the object param by value.
     *
     * @param objectParamName the object param name
     * @return the object param by value
     */
    public static ObjectParamEnum getObjectParamByValue(String objectParamName) {
        // Exact, case-sensitive match on the constant name, so "cache_timeOut" must keep its
        // underscore and capital O. Unknown or null names give null. Constants without overrides
        // (softdelete_field, delta_context_field, conflict_policy_class) resolve but set nothing.
        for (ObjectParamEnum field : ObjectParamEnum.values()) {
            if (field.name().equals(objectParamName)) {
                return field;
            }
        }
        // Wrong value passed
        return null;
    }
}
