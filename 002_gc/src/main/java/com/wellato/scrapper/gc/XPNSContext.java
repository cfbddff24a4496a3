/*
 * Resolves XPath namespace prefixes: "fn" maps to the XPath functions namespace, and every other
 * prefix maps to the URI given to the constructor. The reverse lookups always return null.
 */
package com.wellato.scrapper.gc;

import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;

class XPNSContext implements NamespaceContext {
	private String uri = "";
	private String functionNS = "http://www.w3.org/2005/xpath-functions";

	public XPNSContext(String pURI) {
		uri = pURI;
	}

	@Override
	public String getNamespaceURI(String prefix) {
		String tempuri = "";
		if (prefix.equals("fn")) {
			tempuri = functionNS;
		} else {
			tempuri = uri;
		}
		return tempuri;
	}

	@Override
	public String getPrefix(String namespaceURI) {
		return null;
	}

	@Override
	public Iterator getPrefixes(String namespaceURI) {
		return null;
	}
}
