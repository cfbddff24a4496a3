package com.solvavo.middleware.connectors;

import javax.xml.namespace.NamespaceContext;

import org.w3c.dom.Element;

/**
 * The prefixes of an XPath evaluation, which can also be declared on an element so that the
 * element keeps them when it is written out on its own.
 */
public abstract class AbstractNamespaceContext implements NamespaceContext {

    /** Declares this context's namespaces on the element. */
    public abstract void addNamespacesToNode(Element element);
}
