package com.wellato.adapter.criteria;

/*
 * Stand-in for the adapter library's query criteria.
 */
public interface Criteria {

    /** @return the value the criteria's filter gives the key, or null */
    String getFilterValueByKey(String key);
}
