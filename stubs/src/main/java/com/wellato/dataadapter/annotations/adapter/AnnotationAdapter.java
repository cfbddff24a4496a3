package com.wellato.dataadapter.annotations.adapter;

/*
 * Stand-in for the data adapter library's adapter type.
 */
public interface AnnotationAdapter {
}
