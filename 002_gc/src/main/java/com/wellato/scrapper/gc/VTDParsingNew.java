/*
 * Turns scraped HTML into nested Dataset, Record and Param objects by running XPath expressions
 * from dataset definitions over a VTD-XML navigator. convertHTML2XML first rewrites HTML as
 * well-formed XML, and mainConvertHashToDataset builds the definitions from maps. fillDatasets
 * runs each definition's XPath and calls fillParamsForDataset for each match. Both use
 * getParentOrder to find the ancestor index that groups values and inner datasets into records.
 * All of these share one VTDNav cursor, and getParentOrder saves and restores it so that an XPath
 * loop already running is not moved.
 */
package com.wellato.scrapper.gc;

import com.solvavo.middleware.dataobject.Record;
import com.solvavo.middleware.registry.vo.Dataset;
import com.solvavo.middleware.registry.vo.Param;
import com.ximpleware.AutoPilot;
import com.ximpleware.NavException;
import com.ximpleware.VTDNav;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import nu.validator.htmlparser.common.XmlViolationPolicy;
import nu.validator.htmlparser.sax.HtmlParser;
import nu.validator.htmlparser.sax.XmlSerializer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class VTDParsingNew {

	
	public static final String ENCODING_UTF8 		= "UTF-8";
	private static final String EMPTY_STRING        = "";
	public static final String ENCODING_ISO8859_1 	= "ISO-8859-1";
	
	public VTDParsingNew(){		
	}

	/**
	 * Returns the text of the last match, or an empty string if nothing matches. For an attribute
	 * match it is the attribute's value, for a text node the text itself, and for an element its
	 * first text child, or empty if it has none. Errors are printed and the text found so far is
	 * returned.
	 */
	public String getVTDFieldText(VTDNav vtdNav, String reqxpath) {
		String tempText = EMPTY_STRING;
		try {
			/*	
			 * Handling Text data
			 */
			@SuppressWarnings("deprecation")
			AutoPilot ap = new AutoPilot(vtdNav);

			int text = 0;
			int ft = 0;

			ap.selectXPath(reqxpath);

			while ((ft = ap.evalXPath()) != -1) {
				if (vtdNav.getTokenType(ft) == VTDNav.TOKEN_ATTR_NAME) {

					int tempindex = vtdNav.getAttrVal(vtdNav.toString(ft));
					tempText = vtdNav.toString(tempindex);
				} else if (vtdNav.getTokenType(ft) == VTDNav.TOKEN_CHARACTER_DATA) {
					tempText = vtdNav.toString(ft);
				} else {
					text = vtdNav.getText();
					if (text == -1)
						tempText = EMPTY_STRING;
					else
						tempText = vtdNav.toString(text);
				}
			}
			ap.resetXPath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempText;
	}

	/**
	 * Each XPath match of a definition becomes one dataset carrying the definition's id. Any
	 * failure inside a definition is rethrown as ScraperException, which ends the whole call.
	 */
	public ArrayList<com.solvavo.middleware.dataobject.Dataset> fillDatasets(ArrayList<Dataset> datasets, VTDNav htmlNav) throws ScraperException {
		com.solvavo.middleware.dataobject.Dataset dataset = null;
		String xpath = null;
		int i = 0;
		ArrayList<com.solvavo.middleware.dataobject.Dataset> dsList = new ArrayList<com.solvavo.middleware.dataobject.Dataset>();
		AutoPilot ap = new AutoPilot();
		try{
			ap.bind(htmlNav);
			for (Dataset ds : datasets) {
				xpath = ds.getSource();
				String id = ds.getId();
				try {
					int xpathDepth = 0;
					// The segment count is the number of levels getParentOrder climbs, plus one;
					// "//div/span" splits into "", "div" and "span", giving 3 and so two steps up
					// from each span.
					String paramsExpSplit[] = xpath.split("/+");
					if (paramsExpSplit != null) {
						xpathDepth = paramsExpSplit.length;
					}
					ap.selectXPath(xpath);
					int token = 0;
					int order = 0;
					while ((token = ap.evalXPath()) != -1) {
						// Matches that share the same ancestor get the same index, so their inner
						// datasets end up in the same record.
						order = getParentOrder(htmlNav, xpathDepth);
						dataset = new com.solvavo.middleware.dataobject.Dataset();
						dataset.setId(id);
						dataset.index = order;
						ArrayList<Param> params = ds.getParams();
						if (params.size() > 0) {
							fillParamsForDataset(dataset, params, htmlNav);
						}
						ArrayList<Dataset> innerDatasets = ds.getDatasets();
						if (innerDatasets.size() > 0) {
							for (Dataset innerDataSet : innerDatasets) {
								ArrayList<Dataset> innerds = new ArrayList<Dataset>();
								innerds.add(innerDataSet);
								// Each inner definition is filled on its own through this same
								// method. Each result is then put into the record whose order
								// equals the result's index, and that record is created when it
								// does not exist yet.
								ArrayList<com.solvavo.middleware.dataobject.Dataset> iDSs = fillDatasets(innerds, htmlNav);
								if (iDSs != null && iDSs.size() > 0) {
									for (com.solvavo.middleware.dataobject.Dataset iDS : iDSs) {
										Record rcrd = dataset.getRecordOrder(iDS.index);
										if (rcrd == null) {
											rcrd = new Record();
											rcrd.order = iDS.index;
											dataset.setRecord(rcrd);
										}
										rcrd.setDataset(iDS);
			
									}
								}
							}
						}
						if (dataset != null) {
							dsList.add(dataset);
						}
						
						i++;
					}
					// Resetting lets the same AutoPilot take the next definition's XPath.
					ap.resetXPath();
				} catch (Exception e) {
					throw new ScraperException(ScrapperMain.VTD_Dataset_fill_ERROR, e.getMessage());
				}
			}
		}finally{
			ap.resetXPath();
		}
		return dsList;
	}

	/**
	 * Climbs depth-1 parents from the cursor and returns the index of the last element it reaches.
	 * With depth 1 the current element's own index is used. If the first climb fails at the root,
	 * the result stays 0. The push/pop pair puts the cursor back in place, and the evalXPath loops
	 * of the callers depend on that.
	 */
	private int getParentOrder(VTDNav vn, int depth) {
		int order = 0;
		vn.push();
		if (depth - 1 == 0) {
			order = vn.getCurrentIndex();
		} else {
			for (int i = 0; i < depth - 1; i++) {
				try {
					if (vn.toElement(VTDNav.PARENT)){
						order = vn.getCurrentIndex();
					}
				} catch (NavException e) {
					e.printStackTrace();
				}
			}
		}
		vn.pop();
		return order;
	}

	/**
	 * For each param definition, every match gives a value and an ancestor order. The value is
	 * added as a Param to the record with that order, and the record is created on first use.
	 * Several matches with the same order therefore add several params to one record.
	 */
	private void fillParamsForDataset(com.solvavo.middleware.dataobject.Dataset ds, ArrayList<Param> params, VTDNav vn) throws Exception {
		com.solvavo.middleware.dataobject.Param param = null;
		AutoPilot ap = new AutoPilot();
		int pslen = 0;
		int i = 0;
		String xpath = "";
		Record record = null;
		String orgxpath = "";
		int xdepth = vn.getCurrentDepth();
		String value = null;
		int index1 = 0, index2 = 0;
		ap.bind(vn);
		int order = 0;
		for (Param p : params) {
			String xpat = p.getSource();
			String name = p.getName();
			orgxpath = xpat;
			String paramsExpSplit[] = null;
			if (xpat == null) {
				ap.selectXPath(xpat);
				if (xpat != null) {
					paramsExpSplit = xpat.split("/+");
				}
			} else {
				ap.selectXPath(xpat);
				paramsExpSplit = orgxpath.split("/+");
			}
			int xpathDepth = 0;
			if (paramsExpSplit != null) {
				xpathDepth = paramsExpSplit.length;
			}
			int token = 0;
			int i1 = 0;
			while ((token = ap.evalXPath()) != -1) {
				// Values are read by the same three token cases as getVTDFieldText.
				if (vn.getTokenType(token) == VTDNav.TOKEN_ATTR_NAME) {
					int k = vn.getAttrVal(vn.toString(token));
					value = vn.toString(k);
					order = getParentOrder(vn, xpathDepth);
				} else if (vn.getTokenType(token) == VTDNav.TOKEN_CHARACTER_DATA) {
					value = vn.toString(token);
					order = getParentOrder(vn, xpathDepth);
				} else {
					index1 = vn.getText();
					if (index1 == -1)
						value = "";
					else
						value = vn.toString(index1);
					order = getParentOrder(vn, xpathDepth);
				}
				record = ds.getRecordOrder(order);
				if (record == null) {
					record = new Record();
					record.order = order;
					ds.setRecord(record);
				}
				param = new com.solvavo.middleware.dataobject.Param(name, value, p.getDataType(),p.getFormat(), p.getFormatvalue());
				record.setParam(param);
				i1++;
			}
			ap.resetXPath();
			
		}
		// Records are put in the natural order of Record after all params have been added.
		Collections.sort(ds.getRecords());
	}

	/**
	 * Adds only one level of nesting. The maps in "innerrecord" are converted without looking at
	 * their own "innerrecord".
	 */
	public Dataset mainConvertHashToDataset(HashMap recs) {
		Dataset ds = convertHashToDataset(recs);
		if (recs.containsKey("innerrecord")) {
			ArrayList<HashMap> inrcrd = (ArrayList<HashMap>) recs.get("innerrecord");
			ArrayList<Dataset> dss = new ArrayList<Dataset>();
			int len = inrcrd.size();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					HashMap temp = inrcrd.get(i);
					dss.add(convertHashToDataset(temp));
				}
				ds.setDatasets(dss);
			}
		}
		return ds;
	}

	/**
	 * The keys "recid", "xpath" and "fields" must be present, and each field map must hold
	 * "fldname" and "xpath". A missing key ends in a NullPointerException from toString. An empty
	 * fields list leaves the params unset.
	 */
	public Dataset convertHashToDataset(HashMap recs) {
		Dataset ds = null;
		String id = recs.get("recid").toString();
		ds = new Dataset();
		ds.setSource(recs.get("xpath").toString());
		ds.setId(id);
		ArrayList<HashMap> fields = (ArrayList<HashMap>) recs.get("fields");
		int len = fields.size();
		if (len > 0) {
			ArrayList<Param> params = new ArrayList<Param>();
			for (int i = 0; i < len; i++) {
				HashMap flds = fields.get(i);
				params.add(getKonyParam(flds.get("fldname").toString(), flds.get("xpath").toString()));
			}
			ds.setParams(params);
		}
		return ds;
	}

	/**
	 * Only the name and source are set; the data type and format stay at Param's defaults.
	 */
	private Param getKonyParam(String pname, String pxpath) {
		Param p = new Param();
		p.setName(pname);
		p.setSource(pxpath);
		return p;
	}	
	/**
	 * ALTER_INFOSET changes constructs that XML does not allow, so the serialized output is
	 * well-formed. Any parse failure is rethrown as ScraperException.
	 */
	public String convertHTML2XML(String responseData) throws ScraperException {
		InputStream is = null;
		ByteArrayOutputStream os = null;
		HtmlParser p=null;
		try{
			is = new ByteArrayInputStream(responseData.getBytes(ENCODING_UTF8));
			os = new ByteArrayOutputStream();
			XmlSerializer x = new XmlSerializer(os);
			p = new HtmlParser(XmlViolationPolicy.ALTER_INFOSET);
			p.setContentHandler(x);
			// Registering the serializer as lexical handler also passes comments, CDATA and DTD
			// events through to the output.
			p.setProperty("http://xml.org/sax/properties/lexical-handler", x);
			// The bytes are the text as UTF-8, whatever charset a meta tag of the page declares.
			InputSource source = new InputSource(is);
			source.setEncoding(ENCODING_UTF8);
			p.parse(source);
                        return new String(os.toByteArray(), ENCODING_UTF8);
		}catch(Exception e){
			try{
				if(is!=null){
					is.close();
				}
				if(os!=null){
					os.flush();
					os.close();
				}
			}catch(Exception ee){}
                        throw new ScraperException(ScrapperMain.html2xml_Conversion_ERROR, e.getMessage());
		}finally{
			try{
				if(is!=null){
					is.close();
				}
				if(os!=null){
					os.flush();
					os.close();
				}
			}catch(Exception e){}
		}
	}

	/**
	 * Serializes only the first body element, without an XML declaration. Any error is printed and
	 * an empty string is returned.
	 */
	public String convertDoc2xml(Document doc){
		String xml = "";
		try{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); // to omit XML declaration: <?xml version="1.0" encoding="UTF-8"?>

			Node xmlNode = doc.getElementsByTagName("body").item(0);

			StringWriter stringWriter = new StringWriter();
			StreamResult streamResult = new StreamResult(stringWriter);

			transformer.transform(new DOMSource(xmlNode), streamResult);

			xml = stringWriter.toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		return xml;
	}
	
}
