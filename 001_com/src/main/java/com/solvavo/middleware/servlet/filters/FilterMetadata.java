/*
 * Pairs a filter instance with its IntegrationCustomFilter annotation, so the filter chain can
 * read its order, default flag and mappings. toString formats these for logging.
 */
package com.solvavo.middleware.servlet.filters;

import javax.servlet.Filter;

public class FilterMetadata {

    private final Filter filter;
    private final IntegrationCustomFilter filterAnnotation;

    public FilterMetadata(Filter filter, IntegrationCustomFilter filterAnnotation) {
        this.filter = filter;
        this.filterAnnotation = filterAnnotation;
    }

    public Filter getFilter() {
        return filter;
    }

    public IntegrationCustomFilter getFilterAnnotation() {
        return filterAnnotation;
    }

    @Override
    public String toString() {
        // Both fields must be non-null here, because both are dereferenced.
        return String.format("Filter Class: %s, Order: %d, and default: %b", filter.getClass(),
                filterAnnotation.filterOrder(), filterAnnotation.defaultFilter());
    }

}
