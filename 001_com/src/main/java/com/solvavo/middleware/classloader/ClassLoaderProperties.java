/*
 * Declares typed configuration keys, each pairing a lookup name with a value type and a default
 * value, used to choose and tune class loading. The constructor is private and the class is final,
 * so the public constants here are the only instances. MiddlewareClassloaderFactory reads
 * CLASS_LOADER to decide which manager implementation to build.
 */
package com.solvavo.middleware.classloader;

import com.solvavo.middleware.config.ConfigProperty;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class ClassLoaderProperties<T extends Comparable<T>> extends ConfigProperty<T> {
	
	/**
	 * The factory tests this value with StringUtils.isNotBlank, so a blank value sends it to
	 * MiddlewareDefaultClassloaderManager instead of a reflectively created class.
	 */
	public static final ClassLoaderProperties<String> CLASS_LOADER = new ClassLoaderProperties<String>(
            "MIDDLEWARE_CLASS_LOADER", String.class, "");

    /**
     * Both isolation flags default to false when no configured value overrides them.
     */
    public static final ClassLoaderProperties<Boolean> IS_ISOLATED_CLASSLOADER = new ClassLoaderProperties<Boolean>(
            "KONY_SERVER_ISOLATED_CLASSLOADER", Boolean.class, false);
    public static final ClassLoaderProperties<Boolean> IS_SERVICE_LEVEL_ISOLATION_ENABLED = new ClassLoaderProperties<Boolean>(
            "KONY_SERVER_SERVICE_LEVEL_CLASSLOADING_ISOLATION", Boolean.class,
            false);
    /**
     * These keys have a null default, so a read with no configured value has no fallback string.
     */
    public static final ClassLoaderProperties<String> DEFAULT_MODULE_NAME = new ClassLoaderProperties<>("default",
            String.class, null);
    public static final ClassLoaderProperties<String> JAR_MODULES_PAYLOAD_KEY = new ClassLoaderProperties<>(
            "jar_modules", String.class, null);
    public static final ClassLoaderProperties<String> MODULE_PAYLOAD_KEY = new ClassLoaderProperties<>("module_name",
            String.class, null);
    
    // Constants
    public static final ClassLoaderProperties<Boolean> BASE_PACKAGE_SCAN = new ClassLoaderProperties<>("kony.server.basepackage.scan", Boolean.class, false);
    public static final ClassLoaderProperties<String> BASE_PACKAGE_LIST = new ClassLoaderProperties<>("kony.server.basepackage.list", String.class, null);
    /**
     * A plain set of package names rather than a config key; membership is by exact string
     * equality, so a subpackage of a listed name is not itself a member.
     */
    public static final Set<String> CODEBASED_ADAPTERS_BASEPACKAGE = new HashSet<>(Arrays.asList(
    																"com.wellato.adapter.mongodb",
                                                                    "com.wellato.rdbms",
                                                                    "com.wellato.adapter.raml",
                                                                    "com.wellato.adapter.swagger",
                                                                    "com.wellato.integration",
                                                                    "com.wellato.adapter.salesforce",
                                                                    "com.wellato.adapter.jms.wmq",
                                                                    "com.wellato.adapter.jms.activemq",
                                                                    "com.wellato.fsa",
                                                                    "com.wellato.adapter.sapjco"));

    /**
     * Passes the name, value type and default straight to ConfigProperty.
     */
    private ClassLoaderProperties(String name, Class<T> cls, T defaultValue) {
        super(name, cls, defaultValue);
    }
}
