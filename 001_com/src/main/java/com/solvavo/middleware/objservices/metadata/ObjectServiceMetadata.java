/*
 * Builds an app's object-service metadata answer. getObjectServiceMetadata first lets
 * ObjectServiceConfig put the app's config on a new ResponseDto, then converts each selected
 * ObjectDefinition with getObjectDto, in the order the app lists them. getObjectDto copies the
 * name and key and applies each object param and each field param through the enum constant whose
 * value equals the param's name.
 */
package com.solvavo.middleware.objservices.metadata;

import com.solvavo.middleware.appservices.common.constants.FieldParamEnum;
import com.solvavo.middleware.appservices.common.constants.ObjectParamEnum;
import com.solvavo.middleware.appservices.common.dataaccess.dto.ResponseDto;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;
import com.solvavo.middleware.registry.vo.ObjectDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * The object-service metadata of an app as its definition gives it: the app's object-service
 * config, and its objects (or the one object asked for) with their key, params and fields.
 */
public class ObjectServiceMetadata implements IObjectServiceMetadata {

    private final String objectId;

    /** @param objectId the one object to give, or null for all */
    public ObjectServiceMetadata(String objectId) {
        this.objectId = objectId;
    }

    @Override
    public ResponseDto getObjectServiceMetadata(ApplicationMetadata appMetadata) {
        ResponseDto responseDto = new ResponseDto();
        ObjectServiceConfig.setObjectServiceConfigToResponseDto(responseDto, appMetadata);
        List<ObjectDto> objects = new ArrayList<>();
        for (ObjectDefinition object : appMetadata.getObjectDefinitions()) {
            // The match is exact and case-sensitive. An id that names no object gives an empty
            // list, not an error, and several definitions with that name are all included.
            if (objectId == null || objectId.equals(object.getName())) {
                objects.add(getObjectDto(object));
            }
        }
        responseDto.setObjects(objects);
        return responseDto;
    }

    private static ObjectDto getObjectDto(ObjectDefinition object) {
        ObjectDto objectDto = new ObjectDto(null, object.getName());
        objectDto.setKey(object.getKey());
        object.getParams().forEach((name, value) -> {
            ObjectParamEnum objectParam = ObjectParamEnum.getObjectParamByValue(name);
            // A param name with no matching enum constant is skipped and leaves the dto unchanged.
            if (objectParam != null) {
                objectParam.setInObjectDto(objectDto, value);
            }
        });
        List<FieldDto> fields = new ArrayList<>();
        for (ObjectDefinition.Field field : object.getFields()) {
            // The definition's datatype becomes the type; the other properties stay at their
            // defaults unless a param below sets them.
            FieldDto fieldDto = new FieldDto(field.getName(), field.getDatatype());
            field.getParams().forEach((name, value) -> {
                FieldParamEnum fieldParam = FieldParamEnum.getFieldParamByValue(name);
                if (fieldParam != null) {
                    fieldParam.setFieldDtoValue(fieldDto, value);
                }
            });
            // Fields keep the order the definition gives them.
            fields.add(fieldDto);
        }
        objectDto.setFields(fields);
        return objectDto;
    }
}
