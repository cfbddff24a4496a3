package com.solvavo.middleware.objservices.metadata;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Metadata for one object; the action string is handed to ActionDto, and every other field stays
 * unset until its setter is called.
 */
@SuppressWarnings("serial")
public class ObjectDto extends ActionDto implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
    private List<String> key;
    private Map<String, List<String>> unique_keys;
    private Map<String, List<String>> indexes;
    /**
     * Kept as a String rather than a boolean, so isOffline returns whatever text was set, or null.
     */
    private String offline;
    private String object_group;
    private String storage;
    /**
     * A primitive long that defaults to 0 when never set, so an unset timeout and an explicit 0
     * look the same.
     */
    private long cache_timeout;
    private String softdelete_field;
    private List<String> duplicate_check_fields;
    private String delta_context_field;
    private List<FieldDto> fields;
    private List<RelationshipDto> relationships;
    private DeleteKeys delete_keys;
    private String conflict_policy;
    private Map<String, SupportedObjectDto> operations;
    
    /**
     * @param action
     */
    public ObjectDto(String action) {
        super(action);
    }

    /**
     * @param name
     * @param action
     */
    public ObjectDto(String action, String name) {
        // Delegates first so the action reaches ActionDto before the name is stored.
        this(action);
        this.name = name;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the key
     */
    public List<String> getKey() {
        // Lists and maps are stored and returned by reference with no copy, so a caller's changes
        // show through in this object.
        return key;
    }

    /**
     * @param key
     *            the key to set
     */
    public void setKey(List<String> key) {
        this.key = key;
    }

    /**
     * @return the unique_keys
     */
    public Map<String, List<String>> getUnique_keys() {
        return unique_keys;
    }

    /**
     * @param unique_keys
     *            the unique_keys to set
     */
    public void setUnique_keys(Map<String, List<String>> unique_keys) {
        this.unique_keys = unique_keys;
    }

    /**
     * @return the offline
     */
    public String isOffline() {
        // Returns the raw String, not a boolean.
        return offline;
    }

    /**
     * @param offline
     *            the offline to set
     */
    public void setOffline(String offline) {
        this.offline = offline;
    }

    /**
     * @return the object_group
     */
    public String getObject_group() {
        return object_group;
    }

    /**
     * @param object_group
     *            the object_group to set
     */
    public void setObject_group(String object_group) {
        this.object_group = object_group;
    }

    /**
     * @return the storage
     */
    public String getStorage() {
        return storage;
    }

    /**
     * @param storage
     *            the storage to set
     */
    public void setStorage(String storage) {
        this.storage = storage;
    }

    /**
     * @return the cache_timeout
     */
    public long getCache_timeout() {
        return cache_timeout;
    }

    /**
     * @param cache_timeout
     *            the cache_timeout to set
     */
    public void setCache_timeout(long cache_timeout) {
        this.cache_timeout = cache_timeout;
    }

    /**
     * @return the softdelete_field
     */
    public String getSoftdelete_field() {
        return softdelete_field;
    }

    /**
     * @param softdelete_field
     *            the softdelete_field to set
     */
    public void setSoftdelete_field(String softdelete_field) {
        this.softdelete_field = softdelete_field;
    }

    /**
     * @return the duplicate_check_fields
     */
    public List<String> getDuplicate_check_fields() {
        return duplicate_check_fields;
    }

    /**
     * @param duplicate_check_fields
     *            the duplicate_check_fields to set
     */
    public void setDuplicate_check_fields(List<String> duplicate_check_fields) {
        this.duplicate_check_fields = duplicate_check_fields;
    }

    /**
     * @return the delta_context_field
     */
    public String getDelta_context_field() {
        return delta_context_field;
    }

    /**
     * @param delta_context_field
     *            the delta_context_field to set
     */
    public void setDelta_context_field(String delta_context_field) {
        this.delta_context_field = delta_context_field;
    }

    /**
     * @return the fields
     */
    public List<FieldDto> getFields() {
        return fields;
    }

    /**
     * @param fields
     *            the fields to set
     */
    public void setFields(List<FieldDto> fields) {
        this.fields = fields;
    }

    /**
     * @return the relationships
     */
    public List<RelationshipDto> getRelationships() {
        return relationships;
    }

    /**
     * @param relationships
     *            the relationships to set
     */
    public void setRelationships(List<RelationshipDto> relationships) {
        this.relationships = relationships;
    }

    /**
     * @return the delete_keys
     */
    public DeleteKeys getDelete_keys() {
        return delete_keys;
    }

    /**
     * @param delete_keys
     *            the delete_keys to set
     */
    public void setDelete_keys(DeleteKeys delete_keys) {
        this.delete_keys = delete_keys;
    }
    
    /**
    *
    * @return indexes
    */
   public Map<String, List<String>> getIndexes() {
       return indexes;
   }

   /**
    * @param indexes
    *            the indexes to set
    */
   public void setIndexes(Map<String, List<String>> indexes) {
       this.indexes = indexes;
   }

	/**
	 * @return the conflict_policy
	 */
	public String getConflict_policy() {
		return conflict_policy;
	}

	/**
	 * @param conflict_policy
	 *            the conflict_policy to set
	 */
	public void setConflict_policy(String conflict_policy) {
		this.conflict_policy = conflict_policy;
	}

	public Map<String, SupportedObjectDto> getOperations() {
		return operations;
	}

	public void setOperations(Map<String, SupportedObjectDto> operations) {
		this.operations = operations;
	}
}
