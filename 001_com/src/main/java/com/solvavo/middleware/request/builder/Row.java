/*
 * Wraps a Gson JsonObject as a mapper node and reads and writes its members in place. getValue
 * wraps each member as a Row, RowList or RowPrimitive, with metadata taken from this row's object
 * metadata. The node form of setValue writes values back after first notifying the row summary
 * strategy held in the row's metadata. setMetadata must be called before getValue or the node
 * setValue, because both dereference metadata.
 */
package com.solvavo.middleware.request.builder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wellato.mapper.model.AbstractNode;
import com.wellato.mapper.model.NodeElement;
import com.wellato.mapper.model.NodeList;
import com.wellato.mapper.model.NodePrimitive;
import com.solvavo.middleware.appservices.common.util.OfflineUtil;
import com.solvavo.middleware.objservices.runtime.metadata.FieldMetadata;
import com.solvavo.middleware.objservices.runtime.metadata.ObjectMetadata;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** 
 * 
 * Extends the functionality of Abstract Node by holding the Json object associated with it.
 *
 */
public class Row extends AbstractNode implements RowElement<RowMetadata> {
	
	private static final Logger LOGGER = LogManager.getLogger(AbstractNode.class);


	/**
	 * The backing object is the one passed to the constructor, and each write changes it directly,
	 * so holders of the same JsonObject see the changes.
	 */
	private JsonObject inputJson;

	private RowMetadata metadata;
	
	private OperationStrategy strategy;

	public Row(JsonObject jsonObject) {
		this.inputJson = jsonObject;
	}

	@Override
	public RowElement<?> getValue(String key) {
		LOGGER.debug(" Inside getValue()");

		JsonElement jsonElement = inputJson.get(key);
		// Absent keys and JSON null both yield null, so callers cannot tell them apart.
		if (jsonElement == null || jsonElement.isJsonNull()) {
			return null;
		}
		// The result is cast below according to the JSON shape: ObjectMetadata for objects and
		// arrays, FieldMetadata for primitives.
		Object rowElementMetadata = RowUtil.getRowElementMetadata(metadata.getObjectMetadata(), key);

		if (jsonElement.isJsonObject()) {
			Row row = new Row(jsonElement.getAsJsonObject());
			row.setMetadata(new RowMetadata((ObjectMetadata) rowElementMetadata,key));
			return row;

		} else if (jsonElement.isJsonArray()) {
			RowList rowList = new RowList(jsonElement.getAsJsonArray());
			rowList.setMetadata(new RowMetadata((ObjectMetadata) rowElementMetadata,key));
			return rowList;

		} else {

			RowPrimitive rowPrimitive = new RowPrimitive(jsonElement.getAsJsonPrimitive());
			rowPrimitive.setMetadata((FieldMetadata) rowElementMetadata);
			return rowPrimitive;
		}

	}

	@Override
	public void setValue(String key, NodeElement value) {

		RowProcessingStrategy rowSummaryStratergy = metadata.getRowSummaryStrategy();

		// Values must be RowList for lists and Row for any other non-primitive node, matching the
		// casts below.
		if (value instanceof NodeList) {
			rowSummaryStratergy.beforeAddingRowListToRow(this,(RowList)value);
			inputJson.add(key, (((RowList) value).getJsonElement()));

		} else if (value instanceof NodePrimitive) {

			rowSummaryStratergy.beforeAddingRowPrimitiveToRow(key,this,(NodePrimitive)value);
			FieldMetadata fieldMetadata = null;
			// A field is written with its declared datatype only when the object metadata lists
			// it; otherwise the value's toString is stored as a JSON string, so 5 becomes "5".
			if (metadata.getObjectMetadata() != null) {
				Map<String, FieldMetadata> fieldMetadataMap = metadata.getObjectMetadata().getFieldMetadataMap();
				fieldMetadata = fieldMetadataMap.get(key);
			}
			if (fieldMetadata != null) {

				// Only fields known to the metadata count toward the response column total.
				getMetadata().incrementNumberOfColumnsInResponse();
				OfflineUtil.addTypedValueToJson(key, ((NodePrimitive) value).getValue(), fieldMetadata.getDatatype(),
						inputJson);
			} else {
				inputJson.addProperty(key, ((NodePrimitive) value).getValue().toString());
			}
		} else {
			JsonElement inputValue = ((Row) value).getJsonElement();
			inputJson.add(key, inputValue);
		}

	}
	
	/**
	 * These overloads write directly, without the summary strategy or column counting.
	 */
	public void setValue(String key, JsonElement value) {
		inputJson.add(key, value);
	}
	
	public void setValue(String key, String value) {
		inputJson.addProperty(key, value);
	}
	
	public void setValue(String key, Long value) {
		inputJson.addProperty(key, value);
	}
	
	public void remove(String key) {
		// intentionally a no-op
	}

	/**
	 * Returns a new set of the current member names; changing the set does not change the row.
	 */
	public Set<String> getKeys() {
		LOGGER.debug(" Inside getKeys()");
		Set<String> paramNames = new HashSet<String>();
		/* convert JsonObject to set of String objects */
		Set<Map.Entry<String, JsonElement>> entries = inputJson.entrySet();
		for (Map.Entry<String, JsonElement> entry : entries) {
			paramNames.add(entry.getKey());
		}
		return paramNames;
	}

	@Override
	public RowMetadata getMetadata() {
		return metadata;
	}

	@Override
	public String toString() {

		return getAsString();
	}

	@Override
	public JsonElement getJsonElement() {
		return this.inputJson;
	}

	public void setMetadata(RowMetadata metadata) {
		this.metadata = metadata;
	}

	@Override
	public OperationStrategy getStrategy() {
		return strategy;
	}

	void setStrategy(OperationStrategy strategy) {
		this.strategy = strategy;
	}

	/**
	 * Serializes the backing object as compact JSON; toString returns the same text.
	 */
	public String getAsString() {

		return inputJson.toString();

	}

	
}
