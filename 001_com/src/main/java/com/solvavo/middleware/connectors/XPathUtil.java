package com.solvavo.middleware.connectors;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.regex.Pattern;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <p>
 * Util class for XPath related operations. Contains methods related to various
 * xpath and select node related operations. Also contains methods to get the
 * document for the payload we receive.
 * </p>
 *
 */
public final class XPathUtil {
	private static final Logger LOGGER = LogManager.getLogger(XPathUtil.class);
	private static final XPathFactory X_PATH_FACTORY = XPathFactory.newInstance();
	private static final DocumentBuilderFactory BUILDER_FACTORY = DocumentBuilderFactory.newInstance();
	private static final TransformerFactory TRANSFORMER_FACTORY = TransformerFactory.newInstance();
	/**
	 * Matches default namespace declarations together with their leading whitespace. Prefixed
	 * declarations such as xmlns:p are not matched.
	 */
	private static final Pattern XMLNS_PATTERN = Pattern.compile("\\s+xmlns=\"[^\"]*\"");
	static {
		disableExternalEntityInjection(BUILDER_FACTORY);
	}

	private XPathUtil() {
		// private constructor to enforce non-instantiability
	}

	/**
	 * Stops the parser from resolving external entities and from loading external DTDs while
	 * parsing payloads. If a feature is rejected, the exception is logged and the factory is still
	 * used.
	 */
	private static void disableExternalEntityInjection(DocumentBuilderFactory builderFactory) {
		try {
			builderFactory.setNamespaceAware(true);
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * <p>
	 * Create a document for the payload. Default namespace declarations are
	 * stripped from the payload before it is parsed with a new document builder.
	 * </p>
	 *
	 * @param payload
	 * @param encoding
	 *            encoding type. If it is not provided then the default encoding,
	 *            defined by the XML Parser, is implied.
	 * @return returns an instance of <tt>org.w3c.dom.Document</tt> containing the
	 *         input XML document
	 * @throws SAXException
	 *             If any parse errors occur.
	 * @throws IOException
	 *             If any IO errors occur.
	 * @throws ParserConfigurationException
	 *             if a DocumentBuilder cannot be created which satisfies the
	 *             configuration requested.
	 */
	public static Document createDocument(String payload, String encoding)
			throws SAXException, IOException, ParserConfigurationException {

		// Removing the default namespace puts those elements in no namespace, so unprefixed XPath
		// steps match them. For example, <a xmlns="urn:x"><b/></a> becomes <a><b/></a>, and "/a/b"
		// then selects b. This works on the raw text, so a matching string inside text content is
		// removed as well.
		payload = XMLNS_PATTERN.matcher(payload).replaceAll("");

		// A fresh builder is created for each call because a DocumentBuilder is not meant to be
		// shared between threads.
		DocumentBuilder builder = BUILDER_FACTORY.newDocumentBuilder();
		InputSource iSource = new InputSource(new StringReader(payload));

		LOGGER.debug("Parsing with the User Specified Encoding ={}", encoding);
		if (encoding != null)
			iSource.setEncoding(encoding);

		return builder.parse(iSource);

	}

	/**
	 * Prepares a xpath expression so the caller could use it get the nodes. For
	 * invalid xpath expressions return null.
	 *
	 * @param xPathString
	 *            xpath expression which the caller wants to execute.
	 * @return XPathExpression compiled at runtime. Return null if it can't be
	 *         complied.
	 */

	public static XPathExpression prepareXPath(String xPathString, NamespaceContext nsContext) {
		// A new XPath object is created for each call because XPath instances are not meant to be
		// shared between threads.
		XPath xPath = X_PATH_FACTORY.newXPath();

		if (nsContext != null) {
			xPath.setNamespaceContext(nsContext);
		}

		// A compile failure returns null instead of throwing. Callers must check for null.
		try {
			return xPath.compile(xPathString);
		} catch (XPathExpressionException e) {
			LOGGER.warn("The xpath {} doesn't exist.", xPathString);
			return null;
		}
	}

	/**
	 * Compute the Node by passing XPath expression and the type to which the value
	 * is to be casted off.
	 *
	 * @param parent
	 *            node
	 * @param xPathString
	 * @return Node the selected node
	 * @throws XPathExpressionException
	 */
	public static Node evaluateAsNode(Node parent, String xPathString, NamespaceContext nsContext)
			throws XPathExpressionException {
		return evaluate(parent, xPathString, nsContext, XPathConstants.NODE);
	}

	/**
	 * Compute the String by passing XPath expression and the type to which the value
	 * is to be casted off.
	 *
	 * @param parent
	 *            node
	 * @param xPathString
	 * @return the String value of the selected node
	 * @throws XPathExpressionException
	 */
	public static String evaluateAsString(Node parent, String xPathString, NamespaceContext nsContext)
			throws XPathExpressionException {
		return evaluate(parent, xPathString, nsContext, XPathConstants.STRING); // set to String Constant
	}

	/**
	 * Compute the NodeList by passing XPath expression and the type to which the
	 * value is to be casted off.
	 *
	 * @param parent
	 *            node
	 * @param xPathString
	 * @return the NodeList one or more nodes
	 * @throws XPathExpressionException
	 */
	public static NodeList evaluateAsNodeList(Node parent, String xPathString, NamespaceContext nsContext)
			throws XPathExpressionException {
		return evaluate(parent, xPathString, nsContext, XPathConstants.NODESET); // set to nodeset Constant
	}

	public static String getNodeContent(Node node, AbstractNamespaceContext namespaceContext)
			throws TransformerException {
		// Text and attribute nodes have a node value and return it as is. Elements have none and
		// fall through to serialization.
		if (node.getNodeValue() != null) {
			return node.getNodeValue();
		}

		StringWriter stringWriter = new StringWriter();

		// Each child is written separately into the same writer, so the result is the concatenated
		// markup of the children. An element with no children gives an empty string.
		if (node.hasChildNodes()) {
			NodeList children = node.getChildNodes();
			Transformer trans = TRANSFORMER_FACTORY.newTransformer();
			// The declaration is omitted so that writing several children does not repeat it in
			// the middle of the output.
			trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StreamResult streamResult = new StreamResult(stringWriter);
			for (int index = 0; index < children.getLength(); index++) {
				Node child = children.item(index);
				// Element children go through namespaceContext before they are written, so
				// whatever it adds to them appears in the output.
				if (namespaceContext != null && child instanceof Element) {
					Element element = (Element) child;
					namespaceContext.addNamespacesToNode(element);
					child = element;
				}
				DOMSource source = new DOMSource(child);
				trans.transform(source, streamResult);
			}
		}
		return stringWriter.toString();
	}

	/**
	 * An invalid expression returns null instead of throwing. A null from the evaluateAs methods
	 * can therefore mean either no match or a bad expression. Only evaluation errors throw
	 * XPathExpressionException.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T evaluate(Node parent, String xPathString, NamespaceContext nsContext, QName asType)
			throws XPathExpressionException {
		XPathExpression compiledPath = prepareXPath(xPathString, nsContext);
		return compiledPath == null ? null : (T) compiledPath.evaluate(parent, asType);
	}

}
