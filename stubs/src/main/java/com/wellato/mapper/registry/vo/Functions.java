package com.wellato.mapper.registry.vo;

/*
 * Stand-in for the mapper library's named functions of an app.
 */
public class Functions {
}
