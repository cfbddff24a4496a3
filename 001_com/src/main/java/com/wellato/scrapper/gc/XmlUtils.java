package com.wellato.scrapper.gc;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import nu.validator.htmlparser.common.XmlViolationPolicy;
import nu.validator.htmlparser.dom.HtmlDocumentBuilder;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlUtils {
	private static final Logger LOGGER = LogManager.getLogger(XmlUtils.class);

	/**
	 * Creates Document object of response
	 * 
	 * @param inreader
	 * @return Document
	 */
	public static Document getDocument(Reader inreader) {
		HtmlDocumentBuilder bldr = new HtmlDocumentBuilder(XmlViolationPolicy.ALTER_INFOSET);
		bldr.setIgnoringComments(true);
		InputSource input = new InputSource(inreader);
		// The request charset is applied only when it is not blank.
		if (StringUtils.isNotBlank(ScrapperMain.REQ_CHARSET_ENCODING)) {
			input.setEncoding(ScrapperMain.REQ_CHARSET_ENCODING);
		}
		Document doc = null;
		// Parse failures are logged and swallowed, so callers get null instead of an exception and
		// must check for it.
		try {
			doc = bldr.parse(input);
		} catch (SAXException e) {
			LOGGER.error(e, e);
		} catch (IOException e) {
			LOGGER.error(e, e);
		}
		return doc;
	}

	/**
	 * 
	 * Creates Document object of response with parsing
	 * 
	 * @param inreader
	 * @param writer
	 * @return
	 * @throws ScraperException
	 */
	public static Document getDocument(Reader inreader, BufferedWriter writer) throws ScraperException {
		HtmlDocumentBuilder bldr = new HtmlDocumentBuilder(XmlViolationPolicy.ALTER_INFOSET);
		bldr.setIgnoringComments(true);
		InputSource input = new InputSource(inreader);
		// Unlike the Reader-only overload, this uses the response charset and also writes it to
		// the writer.
		if (StringUtils.isNotBlank(ScrapperMain.RES_CHARSET_ENCODING)) {
			ScrapperUtil.print("response charset encoding " + ScrapperMain.RES_CHARSET_ENCODING, writer);
			input.setEncoding(ScrapperMain.RES_CHARSET_ENCODING);
		}
		Document doc = null;
		try {
			doc = bldr.parse(input);
		} catch (SAXException e) {
			LOGGER.error(e, e);
		} catch (IOException e) {
			LOGGER.error(e, e);
		}
		return doc;
	}

	/**
	 * 
	 * creates Document object with parser for writing
	 * 
	 * @param s
	 * @param writer
	 * @return
	 * @throws Exception
	 */
	public static Document getDocument(String s, BufferedWriter writer) throws Exception {
		return getDocument(new StringReader(s), writer);
	}

	/**
	 * 
	 * creates Document object with out parser
	 * 
	 * @param s
	 * @return
	 * @throws Exception
	 */
	public static Document getDocument(String s) throws Exception {
		return getDocument(new StringReader(s));
	}

	/**
	 * Compiled expressions are cached by their text for the life of the class, in a map that
	 * concurrent requests share. The namespace context taken from the first document that compiled
	 * an expression is reused for every later document.
	 */
	static final Map<String, XPathExpression> compiledXpathCache = new ConcurrentHashMap<String, XPathExpression>();
	private static XPathFactory factory = XPathFactory.newInstance();

	/**
	 * 
	 * Evaluates the given Xpath
	 * 
	 * @param xpstr
	 * @param startNode
	 * @return
	 * @throws Exception
	 */
	public static NodeList evalXPath(String xpstr, Node startNode) throws Exception {
		XPathExpression expr = null;

		if (compiledXpathCache.containsKey(xpstr)) {
			expr = compiledXpathCache.get(xpstr);
		} else {
			XPath xpath = factory.newXPath();

			Document doc = null;
			if (startNode instanceof Document) {
				doc = (Document) startNode;
			} else {
				// startNode must belong to a document with a root element, or the namespace lookup
				// below throws.
				doc = startNode.getOwnerDocument();
			}

			String namespaceUri = doc.getDocumentElement().getNamespaceURI();
			XPNSContext xpctx = new XPNSContext(namespaceUri);
			xpath.setNamespaceContext(xpctx);

			expr = xpath.compile(xpstr);
			compiledXpathCache.put(xpstr, expr);
		}
		return evalCompiledXPath(expr, startNode);
	}

	/**
	 * 
	 * Method to evaluate compiled xpath
	 * 
	 * @param expr
	 * @param startNode
	 * @return
	 * @throws Exception
	 */
	static NodeList evalCompiledXPath(XPathExpression expr, Node startNode) throws Exception {
		// The cast holds because NODESET was requested. An expression whose result is not a node
		// set fails in evaluate instead. A compiled expression is not thread-safe, so one request
		// at a time evaluates it.
		Object result;
		synchronized (expr) {
			result = expr.evaluate(startNode, XPathConstants.NODESET);
		}
		return (NodeList) result;
	}

	/** @return the value with the XML 1.0 special characters escaped; null stays null */
	public static String escapeXmlResponse(String value) {
		return StringEscapeUtils.escapeXml10(value);
	}
}
