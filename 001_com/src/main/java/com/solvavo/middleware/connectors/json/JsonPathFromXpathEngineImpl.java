package com.solvavo.middleware.connectors.json;

import com.solvavo.middleware.connectors.XPathUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.json.JSONTokener;
import org.json.XML;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The default engine: paths are XPath expressions over the answer written as XML. Each key of a
 * JSON object becomes an element, each item of an array an element of the array's name, all under
 * one root element, so {@code customer/name} or {@code //name} select a value and {@code orders}
 * the records of an array. A path that finds nothing gives an empty value.
 */
public class JsonPathFromXpathEngineImpl implements JsonPathEngine {

    private final Node root;

    /** Reads the JSON answer; malformed JSON throws. */
    public JsonPathFromXpathEngineImpl(String json) throws SAXException, IOException, ParserConfigurationException {
        this(XPathUtil.createDocument("<response>" + XML.toString(new JSONTokener(json).nextValue()) + "</response>",
                null).getDocumentElement());
    }

    /** Maps from an XML node, with the paths taken from it. */
    public JsonPathFromXpathEngineImpl(Node root) {
        this.root = root;
    }

    @Override
    public String getValue(Object parent, String path) throws XPathExpressionException {
        return XPathUtil.evaluateAsString(parent == null ? root : (Node) parent, path, null);
    }

    @Override
    public List<Object> getNodes(Object parent, String path) throws XPathExpressionException {
        NodeList list = XPathUtil.evaluateAsNodeList(parent == null ? root : (Node) parent, path, null);
        List<Object> nodes = new ArrayList<>();
        for (int i = 0; list != null && i < list.getLength(); i++) {
            nodes.add(list.item(i));
        }
        return nodes;
    }
}
