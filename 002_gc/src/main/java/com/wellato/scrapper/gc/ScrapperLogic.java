/*
 * Turns one scraping request into a map of extracted values. scrapperMain looks up a cached
 * ServiceDSL by app id plus service id and lets it build an input tree from the query parameters.
 * getUrlDataCookie then either reads a local file or fetches each configured URL by GET or POST,
 * returning body, cookie string, final URL and, in URL mode, a status code. The body is parsed
 * into a DOM, and evaluateCommandTree walks the service's output tree to fill a "flds_only" map
 * and a "records" map using DOM XPath, regex or VTD-XML navigation; checkHiddenKeyValue then folds
 * hidden key/value rows into a JSON field. Failures come back as a map whose flds_only holds
 * errmsg and opstatus, and the static separator field is rewritten by every scrapperMain call.
 */
package com.wellato.scrapper.gc;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.dataobject.Param;
import com.solvavo.middleware.dataobject.Record;
import com.solvavo.middleware.registry.vo.Dataset;
import com.ximpleware.AutoPilot;
import com.ximpleware.ElementFragmentNs;
import com.ximpleware.NavException;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;
import com.ximpleware.XPathEvalException;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ScrapperLogic {
     
	/**
	 * Marker xpath for a context: when a context's xpath equals this, its fields are resolved as
	 * ordinary XPaths against the node passed in, instead of as index selectors into a node list
	 * chosen by the context's own xpath.
	 */
	final static String context_reset_id = "{{reset}}";

	

	/**
	 * Used for two messages: a warning when a header value is null, and the error when the app
	 * properties fail to load.
	 */
	final static Logger logger = Logger.getLogger(ScrapperLogic.class);

	/**
	 * Appended after each error message collected in evaluateCommandTree, and its length is used
	 * to cut the trailing copy; it is overwritten from configParam "channel" at the start of every
	 * scrapperMain call.
	 */
	private static String channel_seperator_string = "\n";

	// Pattern for an index selector like [3] into a node list
	
	private final static String reg_index_expr = "\\[(\\d+)\\]";
	
	/*
	 * evaluateField( HashMap hmap1, Object docnode, Boolean issubrecord ) -
	 * hmap1 - tree field or context fields map to identify a field. - docnode
	 * docnode can be a /node/nodeset from which the path will be resolved. -
	 * issubrecord - boolean to represent whether docnode is subrecord or not
	 */

	public static String evaluateField(HashMap hmap1, Object docnode, Boolean issubrecord) throws ScraperException {
		// output element
		String output = "";	
		// Two modes: with issubrecord false, docnode must be a DOM Node and xpath a real XPath;
		// with issubrecord true, docnode must be a NodeList and xpath an index selector such as
		// [2]. A field that matches nothing yields the empty string, not null.
		String xpathstr = (String) hmap1.get("xpath");

		
		
		if (!issubrecord) {
			/* 
			 * Got XPATH for searXhing fields in a document node
			 */
			Object res = null;
			try {
				
				// A precompiled expression from XmlUtils.compiledXpathCache is reused when one
				// exists for this exact string; otherwise the string is compiled and evaluated
				// now, and the result is cast to NodeList below.
				if(XmlUtils.compiledXpathCache.containsKey(xpathstr)) 
					res = XmlUtils.evalCompiledXPath(XmlUtils.compiledXpathCache.get(xpathstr), (Node) docnode);
				else				

				res = XmlUtils.evalXPath(xpathstr, (Node) docnode);
			} catch (Exception e) {
				// Any evaluation failure, including a malformed expression, becomes
				// Xpath_Not_Supported_ERROR with the expression appended to the message.
				throw new ScraperException(ScrapperMain.Xpath_Not_Supported_ERROR, e.toString() + " problem in X-Path : " + xpathstr);
			}
			
			if (res != null) {
				NodeList nodes = (NodeList) res;
				if (nodes != null) {
					if (nodes.getLength() > 0) {
						// Only the first match counts: if three nodes match, the trimmed text of
						// item 0 is returned and the others are ignored.
						output = nodes.item(0).getTextContent().trim();
					}
				}

			}
		} else {

			/*
			 * Got XPATH for fetching a particular subnode
			 */
			xpathstr = xpathstr.trim();
			// A subrecord xpath that does not start with [ is not evaluated at all, so the field
			// stays empty.
			if (xpathstr.startsWith("[")) {
				// index selector - pattern is [digits]
				Pattern p = Pattern.compile(reg_index_expr);
				Matcher m = p.matcher(xpathstr);

				// matches() needs the whole trimmed string to be the selector: [3] gives index 3,
				// while [3]/a or [x] leave the field empty.
				if (m.matches()) {
					int indx = Integer.parseInt(m.group(1));
					// Indices are zero-based and an index past the end leaves the field empty; on
					// a two-node list [1] returns the second node's text and [2] returns "".
					if (indx < ((NodeList) docnode).getLength())
						output = ((NodeList) docnode).item(indx).getTextContent().trim();
				}

			}

		}

		return output;
	}

	/*
	 * evaluateVTDField( HashMap hmap1, VTDParsingNew vvtd, VTDNav vnav ) -
	 * evaluateField .. replacement for vtd - hmap1 map containing xpath for
	 * element .
	 */

	private static String evaluateVTDField(HashMap hmap1, VTDParsingNew vvtd, VTDNav vnav) throws ScraperException {

		String output = "";

		String xpathstr = (String) hmap1.get("xpath");

		try {

			// The VTD cursor vnav is handed to VTDParsingNew as it is; any failure is rethrown as
			// VTD_parser_ERROR carrying the cause's message.
			output = vvtd.getVTDFieldText(vnav, xpathstr);
		} catch (Exception e) {

			throw new ScraperException(ScrapperMain.VTD_parser_ERROR, e.getMessage());

		}

		return output;
	}

	/*
	 * evaluate_context(HashMap cmap1, Object docnode) - cmap1 map for a context
	 * - docnode a object that can be docnode or node
	 */

	private static HashMap evaluate_context(HashMap cmap1, Object docnode) throws ScraperException {

		// Returns fldname to text for every field of the context, all resolved against one base
		// chosen from the context's xpath.
		HashMap output = new HashMap();

		ArrayList farrylst = (ArrayList) cmap1.get("fields");

		// Check XPATH
		String cxpath = (String) cmap1.get("xpath");

		Object gnode;
		Boolean issubrecord = false;

		// With the reset marker, fields run as XPaths on docnode itself; otherwise the context
		// xpath selects a node list and each field is read as an index selector into it
		// (issubrecord true), e.g. field [0] takes the first selected node's text.
		if (cxpath.equals(ScrapperLogic.context_reset_id)) {

			gnode = docnode;

		} else {

			issubrecord = true;
			Object nodelog = null;
			try {
				// This lookup goes straight to XmlUtils.evalXPath and does not consult the
				// compiled-expression cache.
				nodelog = XmlUtils.evalXPath(cxpath, (Node) docnode);
			} catch (Exception e) {
				throw new ScraperException(ScrapperMain.Xpath_Not_Supported_ERROR, " problem in X-Path : " + cxpath);
			}

			gnode = nodelog;

		}

		for (Object hmobj : farrylst) {
			// field name
			String extractData = evaluateField((HashMap) hmobj, gnode, issubrecord);

			// Field names are map keys, so two fields with the same fldname keep the later field's
			// value.
			output.put(((HashMap) hmobj).get("fldname"), extractData);
		}

		return output;
	}

	/*
	 * evaluate_innerrecord(HashMap recmap, Node ndoc) This method create a
	 * arraylist containing list of hash with key , value ..
	 */

	private static ArrayList evaluate_innerrecord(HashMap recmap, Node ndoc) throws ScraperException {

		// Yields a list of plain strings when the inner record has neither fields nor contexts, a
		// list of maps (one per matching node) otherwise, and an empty list when nothing matches.
		ArrayList output = new ArrayList();

		// check for xpath
		String cxpath = (String) recmap.get("xpath");

		NodeList nodes = null;
		try {
			
			if(XmlUtils.compiledXpathCache.containsKey(cxpath)) 
				nodes = XmlUtils.evalCompiledXPath(XmlUtils.compiledXpathCache.get(cxpath), ndoc);
			else

			nodes = XmlUtils.evalXPath(cxpath, ndoc);
		} catch (Exception e) {
			throw new ScraperException(ScrapperMain.Xpath_Not_Supported_ERROR, " problem in X-Path :" + cxpath);
		}

		// With no matching node the fields and contexts lists are never read and the result is
		// empty.
		if (nodes.getLength() > 0) {

			// get fields and context list

			ArrayList farryLst = (ArrayList) recmap.get("fields");
			ArrayList faryctx = (ArrayList) recmap.get("contexts");

			// Both lists empty means the nodes themselves are the values: an xpath matching three
			// li elements yields a list of their three trimmed texts.
			if (farryLst.size() == 0 && faryctx.size() == 0) {

				for (int ctrp = 0; ctrp < nodes.getLength(); ctrp++) {

					output.add(nodes.item(ctrp).getTextContent().trim());
				}

			} else {

				// subrecord
				for (int ctrp = 0; ctrp < nodes.getLength(); ctrp++) {

					HashMap hmsub = new HashMap();

					for (Object hmobj : farryLst) {
						// field name
						String extractData = "";

						// Each field XPath is evaluated with the current matching node as context,
						// so relative paths select within that node.
						extractData = evaluateField((HashMap) hmobj, nodes.item(ctrp), false);

						hmsub.put(((HashMap) hmobj).get("fldname"), extractData);
					}

					for (Object hmobj : faryctx) {

						// Context results are merged after the fields, so a context field sharing
						// a name with a plain field overwrites its value.
						hmsub.putAll(evaluate_context((HashMap) hmobj, nodes.item(ctrp)));
					}

					output.add(hmsub);
				}
			}
		}

		return output;

	}

	/*
	 * evaluate_record( HashMap ) - recmap - record map containing details of
	 * record ndoc- parsed document node for fetching from XPATH
	 * 
	 * This method will extract a list of data
	 */

	private static ArrayList evaluate_record(HashMap recmap, Document ndoc, String filecont) throws ScraperException {

		// Yields one map per node matched by the record xpath, holding its fields, its context
		// fields and, when inner records are declared, an "innerrecord" map keyed by inner recid.
		ArrayList output = new ArrayList();
		// check XPATH
		String cxpath = (String) recmap.get("xpath");
		String extraText = (String) recmap.get("extras");

		NodeList nodes = null;
		try {

			// Unlike the field and inner-record lookups, this evaluates the record xpath without
			// the compiled cache.
			nodes = XmlUtils.evalXPath(cxpath, ndoc);
		} catch (Exception e) {

			throw new ScraperException(ScrapperMain.Xpath_Not_Supported_ERROR, " problem in X-Path : " + cxpath);
		}

		if (nodes != null) {

			if (nodes.getLength() > 0) {

				// check whether any field /context /innerrecord

				ArrayList farryLst = (ArrayList) recmap.get("fields");
				ArrayList faryctx = (ArrayList) recmap.get("contexts");
				ArrayList innrec = (ArrayList) recmap.get("innerrecord");

				// A record with no fields, contexts or inner records yields an empty list even
				// when nodes match, whereas evaluate_innerrecord would return the node texts in
				// that case.
				if (farryLst.size() != 0 || faryctx.size() != 0 || innrec.size() != 0) {
					// extra processing needed

					for (int ctrp = 0; ctrp < nodes.getLength(); ctrp++) {

						// add to map key & field
						HashMap hmsub = new HashMap();

						for (Object hmobj : farryLst) {
							// field name

							String extractData = "";

							extractData = evaluateField((HashMap) hmobj, nodes.item(ctrp), false);

							hmsub.put(((HashMap) hmobj).get("fldname"), extractData);
						}

						for (Object hmobj : faryctx) {

							hmsub.putAll(evaluate_context((HashMap) hmobj, nodes.item(ctrp)));
						}

						int lenrec = innrec.size();

						if (lenrec > 0) {

							// All inner records of one node share this map keyed by recid, so two
							// inner records with the same recid keep only the later list.
							HashMap hminner = new HashMap();
							for (int ctrp_inp = 0; ctrp_inp < lenrec; ctrp_inp++) {

								ArrayList alst1 = evaluate_innerrecord((HashMap) innrec.get(ctrp_inp), nodes.item(ctrp));
								hminner.put((String) ((HashMap) innrec.get(ctrp_inp)).get("recid"), alst1);
								// The put repeats on every pass but stores the same hminner each
								// time, so "innerrecord" ends up holding every inner list of this
								// node.
								hmsub.put("innerrecord", hminner);
							}

						}

						output.add(hmsub);
					}

				}

			}

		}

		return output;

	}

	/**
	 * Converts the record definition into a registry Dataset, lets VTDParsingNew.fillDatasets fill
	 * it from the VTD cursor, and returns whatever that yields as the single element of a list;
	 * evaluateCommandTree stores it under "vtdparsingdataset" plus recid.
	 */
	private static ArrayList evaluateVTDRecord(HashMap recmap, VTDParsingNew vvtd, VTDNav vnav) throws ScraperException {

		ArrayList output = new ArrayList();
		Dataset dst = vvtd.mainConvertHashToDataset(recmap);
		ArrayList<Dataset> arrdata = new ArrayList<Dataset>();
		arrdata.add(dst);
		output.add(vvtd.fillDatasets(arrdata, vnav));

		return output;

	}

	/**
	 * For every dataset whose id equals cmap's recid ignoring case, adds an empty "String" Param
	 * for each declared field a record lacks, and does the same inside the first inner record's
	 * dataset. A record whose param count already equals the field count, say 3 params for 3
	 * fields, is skipped without comparing names.
	 */
	private static void fillMissingParams(ArrayList<com.solvavo.middleware.dataobject.Dataset> output, HashMap cmap) {

		if (output != null)
			for (com.solvavo.middleware.dataobject.Dataset con : output) {
				if (con != null && ((String) cmap.get("recid")).equalsIgnoreCase(con.getId())) {
					ArrayList<Record> recc = (ArrayList<Record>) con.getRecords();
					for (Record er : recc) {

						if (((ArrayList) cmap.get("fields")).size() > 0) {
							if (er.getParams().size() == ((ArrayList) cmap.get("fields")).size())
								continue;

							for (Object obk : (ArrayList) cmap.get("fields")) {

								String cdt = (String) ((HashMap) obk).get("fldname");

								if (er.getParam(cdt) == null)
									er.setParam(new Param(cdt, "", "String"));

							}
						}

						// Only the first entry of the innerrecord list is considered; its dataset
						// is looked up on the record by that entry's recid, and nothing is filled
						// when the record has none.
						if (((ArrayList) cmap.get("innerrecord")).size() > 0) {
							com.solvavo.middleware.dataobject.Dataset icon = er.getDatasetById((String) ((HashMap) ((ArrayList) cmap.get("innerrecord")).get(0)).get("recid"));

							if (icon != null) {

								ArrayList Flst = (ArrayList) ((HashMap) ((ArrayList) cmap.get("innerrecord")).get(0)).get("fields");

								ArrayList<Record> inrc = (ArrayList<Record>) icon.getRecords();
								for (Record innerRecord : inrc) {
									if (innerRecord.getParams().size() == Flst.size())
										continue;

									for (Object cobj : Flst) {
										String cdt = (String) ((HashMap) cobj).get("fldname");

										if (innerRecord.getParam(cdt) == null)
											innerRecord.setParam(new Param(cdt, "", "String"));

									}
								}
							}
						}
					}
				}
			}
	}

	/**
	 * The pattern runs over the whole text case-insensitively, with . matching newlines and ^ and
	 * $ matching at line ends, and group 1 is the value, so the pattern needs a capturing group.
	 * Any extras value other than regex or repregex returns "".
	 */
	private static String evaluate_regex_for_field(String inptregex, String htmlString, String extrastr) {

		String outp = "";

		StringBuffer newstr = new StringBuffer();

		int currentflg = Pattern.MULTILINE | Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;

		Pattern regex = Pattern.compile(inptregex, currentflg);

		Matcher m = regex.matcher(htmlString);

		// "regex" takes group 1 of the first match only; no match gives "".
		if (extrastr.equalsIgnoreCase("regex")) {
			if (m.find()) {
				outp = m.group(1);

			}

		} else if (extrastr.equalsIgnoreCase("repregex")) {
			// "repregex" joins group 1 of every match with backticks: pattern id=(\d+) over "id=4
			// id=7" builds "4`7`", and the last backtick is cut below to give "4`7".
			while (m.find()) {

				newstr.append(m.group(1)).append("`");

			}
			outp = newstr.toString();

			int lstchar = outp.lastIndexOf("`");

			if (lstchar >= 0)
				outp = newstr.substring(0, lstchar);

		}

		return outp;
	}

	/**
	 * Each newline, tab, carriage return, literal &nbsp; or run of two or more whitespace
	 * characters becomes one space. Alternatives are tried in order, so "a\n\nb" becomes "a  b"
	 * (each newline matched alone) while "a   b" and "a \n b" become "a b".
	 */
	public static String replacejunkdata(String inpstr) {

		String outstr = "";
		Pattern p = null;
		Matcher m = null;

		p = Pattern.compile("\\n|\\s{2,}|\\t|\\r|\\&nbsp;");

		m = p.matcher(inpstr);
		outstr = m.replaceAll(" ");

		return outstr;
	}

	/*
	 * evaluateCommandTree( HashMap outputTree, Document document, String htmlString, BufferedWriter br )
	 * 
	 * This method is main method for processing command flow of html
	 */

	private static HashMap evaluateCommandTree(HashMap outputTree, Document document, String htmlString, BufferedWriter br) throws ScraperException {

		// output always gets "flds_only", "records" and "founderror", plus top-level
		// "vtdparsingdataset…" and "newvtdparsingdataset…" entries for non-empty VTD records.
		HashMap output = new HashMap();

		String errstr = "";
		boolean flagfirst = true;

		VTDParsingNew vvtd = new VTDParsingNew();
		// The DOM is serialised back to text and reparsed with VTDGen for the colparsing modes;
		// this runs on every call, whether or not any VTD mode is configured.
		String outbody = vvtd.convertDoc2xml(document).trim();

		VTDGen vgen = new VTDGen();
		String outbody2 = "";

		try {

			// UTF-8, so text outside Latin-1 keeps its characters.
			outbody2 = "<?xml version = \"1.0\" encoding=\"utf-8\"?>"+"\n" + outbody;

			// The declaration says utf-8, so the bytes are encoded as UTF-8 to match; parse(true)
			// turns on namespace awareness.
			vgen.setDoc(outbody2.getBytes("UTF-8"));

			vgen.parse(true);
		} catch (Exception e) {
			throw new ScraperException(ScrapperMain.VTD_parser_ERROR, e.getMessage());

		}

		// This one VTDNav cursor is shared by every colparsing field and record below;
		// evalParamNew brackets its work with push and pop so each evaluation starts from the same
		// position.
		VTDNav vnav = vgen.getNav();

		// processing FLD-ONLY SECTION

		ArrayList aryONLY = (ArrayList) outputTree.get("flds_only");

		HashMap hmfields = new HashMap();
		output.put("flds_only", hmfields);

		// Each flds_only entry is dispatched on its extras value, ignoring case: regex and
		// repregex use the xpath value as a pattern over htmlString, colparsing and colparsingnew
		// use it as a VTD XPath, and anything else is an XPath on the DOM.
		for (Object obj : aryONLY) {
			long startTime = System.currentTimeMillis();
			String extrastr = ((String) ((HashMap) obj).get("extras")).trim();
			
			if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL")){
			KonyUtils.print("EXTRAS :::  " + extrastr, br);
			KonyUtils.print(((HashMap) obj).get("xpath").toString().trim(), br);
			}

			String fieldValue = "";

			if (extrastr.equalsIgnoreCase("regex"))
				fieldValue = evaluate_regex_for_field(((String) ((HashMap) obj).get("xpath")).trim(), htmlString, "regex");
			else if (extrastr.equalsIgnoreCase("repregex")) {

				fieldValue = evaluate_regex_for_field(((String) ((HashMap) obj).get("xpath")).trim(), htmlString, "repregex");

			} else if (extrastr.equalsIgnoreCase("colparsing")) {

				// flagfirst makes the serialised body print at most once per call, shared across
				// fields and records.
				if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL")&& flagfirst){
				KonyUtils.print("================Printing HTML body for colparsing========================", br);
				KonyUtils.print(outbody2,br);
				KonyUtils.print("=================================End of HTML body========================", br);
				 flagfirst = false;
				}
				
				fieldValue = vvtd.getVTDFieldText(vnav, ((String) ((HashMap) obj).get("xpath")).trim());
			}
			
			else if(extrastr.equalsIgnoreCase("colparsingnew")){
				
				if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL")&& flagfirst){
					KonyUtils.print("================Printing HTML body for colparsing========================", br);
					KonyUtils.print(outbody2,br);
					KonyUtils.print("=================================End of HTML body========================", br);
					 flagfirst = false;
					}
				
				// A failing colparsingnew field is logged and stored as "" instead of aborting the
				// tree; a DOM XPath failure in the final branch propagates instead.
				try{
					
				fieldValue = evalParamNew(((String) ((HashMap) obj).get("xpath")).trim(), vnav);
					
				}catch(Exception e){
					fieldValue="";
					KonyUtils.print("Error Evaluating VTD Field", br);
				}
				
				
			} else
				fieldValue = evaluateField((HashMap) obj, document, false);

			long endTime = System.currentTimeMillis();
			String fieldName = (String) ((HashMap) obj).get("fldname");
			if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
			KonyUtils.print("Time to parse Field :::"+fieldName+"  "+(endTime-startTime), br);
			

			// Processing error messages
			if (fieldName.toLowerCase().startsWith(ScrapperMain.ERRORMSG)) {
				// A field whose lowercased name starts with ScrapperMain.ERRORMSG adds its
				// non-empty value plus the separator to errstr, and is still stored below as a
				// normal field.
				if (fieldValue != null && fieldValue.length() > 0) {
					errstr = errstr + fieldValue + ScrapperLogic.channel_seperator_string;
				}

			}

			hmfields.put(fieldName, fieldValue);

		}

		// processing RECORD
		ArrayList aryRec = (ArrayList) outputTree.get("records");

		HashMap hmRecords = new HashMap();
		output.put("records", hmRecords);

		for (Object obj : aryRec) {
			// record id
			String recid = (String) ((HashMap) obj).get("recid");
			String extrastr = (String) ((HashMap) obj).get("extras");
			ArrayList records = null;
			
			long startTime = System.currentTimeMillis();
			
			// colparsing builds a registry dataset, colparsingnew builds hidden key/value maps for
			// a recid ending in hiddenkeyvalue or a middleware Dataset otherwise, and any other
			// extras value is evaluated on the DOM by evaluate_record.
			if(extrastr.equalsIgnoreCase("colparsing")){
				if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL")&& flagfirst){
					KonyUtils.print("================Printing HTML body for colparsing========================", br);
					KonyUtils.print(outbody2,br);
					KonyUtils.print("=================================End of HTML body========================", br);
					flagfirst = false;
					}
				records = evaluateVTDRecord((HashMap) obj, vvtd, vnav);
			}
				
				else if(extrastr.equalsIgnoreCase("colparsingnew")){

					if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL")&& flagfirst){
						KonyUtils.print("================Printing HTML body for colparsing========================", br);
						KonyUtils.print(outbody2,br);
						KonyUtils.print("=================================End of HTML body========================", br);
						flagfirst = false;
						}

					try {
						if ((recid.endsWith("hiddenkeyvalue"))) 
								records = evaluateVTDRecordNew((HashMap) obj, vvtd, vnav);
						else

							records = evaluateVTDRecordNewDataset((HashMap) obj, vvtd, vnav);

					} catch (Exception e) {
						// A failing colparsingnew record becomes an empty list; because the branch
						// below needs a non-empty list, it then lands in hmRecords under its
						// recid.
						records = new ArrayList();
						e.printStackTrace();

					}
				
			}		else
				records = evaluate_record((HashMap) obj, document, htmlString);

			long endTime = System.currentTimeMillis();
			
			if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
			KonyUtils.print("TIME TO evaluate_record :::"+recid+"   "+(endTime-startTime), br);

			// Processing error messages for record
			if (recid.toLowerCase().startsWith(ScrapperMain.ERRORMSG)) {
				if (records != null) {

					if (records.size() > 0) {
						for (int cmptr = 0; cmptr < records.size(); cmptr++) {
							// Every value of every row map is appended, read as a string, the
							// shape evaluate_record builds for plain fields.
							HashMap chm = (HashMap) records.get(cmptr);
							Set myset = chm.keySet();
							Iterator it2 = myset.iterator();
							while (it2.hasNext()) {

								String obj1 = (String) chm.get(it2.next());
								errstr = errstr + obj1 + ScrapperLogic.channel_seperator_string;
							}
						}
					}
				}
			}

			// checking for colparsing

			if (extrastr.equalsIgnoreCase("colparsing") && (records != null && records.size() > 0))	{
				// Non-empty colparsing results go to the top level of output, not into records:
				// recid items gives the key vtdparsingdatasetitems.
				output.put("vtdparsingdataset" + recid, records);
				
			}else if(extrastr.equalsIgnoreCase("colparsingnew") && (records != null && records.size() > 0)){
				
						// Hidden key/value lists stay in records so checkHiddenKeyValue can find
						// them there; other colparsingnew results go top-level under
						// "newvtdparsingdataset" plus recid.
						if ((recid.endsWith("hiddenkeyvalue")))
					hmRecords.put(recid, records);
				  else
				output.put("newvtdparsingdataset" + recid, records);
				
			}else

				hmRecords.put(recid, records);

		}
		
		// Cuts the final separator: with separator "\n" and messages A and B, "A\nB\n" becomes
		// "A\nB". founderror is set on every call, empty when no error field had text.
		if (errstr.trim().length() > 0)
			errstr = errstr.substring(0, errstr.length() - ScrapperLogic.channel_seperator_string.length());
		output.put("founderror", errstr);

		return output;

	}

	/**
	 * Looks for a post parameter key ending in _hiddenjson (the last one met in map iteration
	 * order if several), parses its value as a JSON object of strings, merges those entries into
	 * postparam over any same-named ones, and removes the _hiddenjson key. checkHiddenKeyValue
	 * writes fields of this form. Any failure becomes hidden_param_ERROR.
	 */
	private static HashMap inputHiddenParam(HashMap postparam, String serviceid) throws ScraperException {
		try{
		
		Iterator itmap = postparam.entrySet().iterator();
		
	String resstr = "";
		Object resobj = null;
		String hiddenstr="";
		
		while (itmap.hasNext()) {
			Object obk = ((Map.Entry) itmap.next()).getKey();
			if (null == obk)
				continue;
			hiddenstr = (String) obk;
			
			
			
			if(hiddenstr.endsWith("_hiddenjson")){
				
				resstr = hiddenstr;
			}
			}
		
		
		if(resstr.length()>0){
			
			if(postparam.get(resstr)!=null)
			{
				String jsonText = (String) postparam.get(resstr);
				HashMap<String, String> hidmap = new HashMap<String, String>();
				Gson gson = new Gson();
				hidmap = gson.fromJson(jsonText, new TypeToken<HashMap<String, String>>() {}.getType());
				postparam.putAll(hidmap);
				
			}
			// The marker key is removed even when its value was null and nothing was merged.
			postparam.remove(resstr);
		}
		return postparam;
		
		}catch(Exception e){
			throw new ScraperException(ScrapperMain.hidden_param_ERROR,e.getMessage());
		}
		
		
	}

	/**
	 * Joins the values of all header keys ending in _cookie into one Cookie header and removes
	 * those keys, also dropping any header whose value is null. Values are concatenated with
	 * nothing between them, in the map's iteration order. Any failure becomes cookie_param_ERROR.
	 */
	private static HashMap inputCookieParam(HashMap headerparam, String serviceid, BufferedWriter br) throws ScraperException {
		try{
		Iterator itmap = headerparam.entrySet().iterator();
		boolean isats=false;
		String resstr = "";
		Object resobj = null;
		ArrayList nullkeySetArr = new ArrayList();
		while (itmap.hasNext()) {
			Object obk = ((Map.Entry) itmap.next()).getKey();
			if (null == obk)
				continue;
			
				resobj = headerparam.get((String) obk);
				if(null == resobj){
					logger.warn("Header value for " + obk + " coming null");
					if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
					KonyUtils.print("Header value for " + obk + " coming null", br);
					nullkeySetArr.add(obk);
					continue;
				}
			
			if (((String) obk).endsWith("_cookie") ) {
				resstr = resstr + (String) resobj;
				nullkeySetArr.add(obk);
				
			}
			
		}
		
		// Keys are collected during the walk and removed afterwards, since removing from the
		// HashMap while its entry iterator runs would throw ConcurrentModificationException.
		for(Object nullkeyval:nullkeySetArr){
			headerparam.remove(nullkeyval);
		}
		
		// A Cookie header is written, replacing any existing one, only when at least one _cookie
		// value was found.
		if (!resstr.equals("")) {
			headerparam.put("Cookie", resstr);
		}

		return headerparam;
		}catch(Exception e){
			throw new ScraperException(ScrapperMain.cookie_param_ERROR,e.getMessage());		}
		
		
		
		}

	/**
	 * Returns a list of body, cookie string, final URL and, from the UrlUtil request helpers, a
	 * status code read by scrapperMain at index 3; in file mode only the first three items exist,
	 * with cookie and URL empty.
	 */
	private static ArrayList getUrlDataCookie(HashMap inputTree, HashMap queryParams, String serviceid, String appId, String dynparamstr, String nativepath, String logfolderPath,HashMap hmap, Integer socktime, BufferedWriter br)
			throws ScraperException {
		ArrayList arraydetails = new ArrayList();
		Properties prop = null;
		long startTime = System.currentTimeMillis();
		long endTime = System.currentTimeMillis();
		//Check for file present
		if(inputTree.containsKey("file")){
			String fileBody = null;
			try {
				// The DSL's file name is appended to nativepath by plain concatenation; a read
				// failure becomes file_param_ERROR.
				fileBody = UrlUtil.fileread(nativepath + inputTree.get("file"));
				
			} catch (Exception e) {
				throw new ScraperException(ScrapperMain.file_param_ERROR,e.toString());
			}
			arraydetails.add(fileBody);
			// Empty cookie and final URL
			arraydetails.add("");
			arraydetails.add("");
			return arraydetails;
			
		}
		
	 ArrayList url1Arr = (ArrayList) inputTree.get("urllist");
	 ArrayList arrparamkey = (ArrayList) inputTree.get("paramkey");		
		ArrayList arrheaderkey = (ArrayList) inputTree.get("headerkey");
		ArrayList arrtemparamkey = (ArrayList) inputTree.get("repurlparamkey");
		 ArrayList arrpropkey = (ArrayList) inputTree.get("propkeyname");
		 // Properties are loaded only when the DSL lists propkeyname; the app's properties text
		 // must already be cached in initialiseServiceHashMap under appId + ".properties",
		 // otherwise prop_file_Not_Found_ERROR is raised.
		 if(arrpropkey!= null && arrpropkey.size()>0){
			 if(ScrapperMain.initialiseServiceHashMap.containsKey(appId +".properties")==false){
				 throw new ScraperException(ScrapperMain.prop_file_Not_Found_ERROR, appId+".properties"+ "  not found....");
			 }
			 ByteArrayInputStream bais = null;
			 try {
				 prop = new Properties();
				String strData = (String) ScrapperMain.initialiseServiceHashMap.get(appId +".properties");
				bais = new ByteArrayInputStream(strData.getBytes());
				prop.load(bais);

			} catch (Exception ex) {
				// A load failure is only logged; prop may then be empty or partial, and a
				// placeholder later missing from it raises prop_key_Not_Found_ERROR.
				logger.error(ex.getMessage(), ex);
			}finally{
				try{
					if(bais!=null)
					bais.close(); 
				}catch(Exception excep){}
			}
		}
		 
		ArrayList<BasicNameValuePair> arrpostRepeatParam = null;
		HashMap<String, String> mapRepeatPostParam = null;

		// Repeat post params are sent once per value. The global ScrapperMain.connectionLibrary,
		// not a URL's conlib, picks the form: for urlconnection the raw comma-separated string is
		// passed on in a map; otherwise each trimmed piece becomes its own pair, so ids "1, 2,3"
		// gives ids=1, ids=2, ids=3. A listed key absent from queryParams raises
		// repeatparam_not_found_ERROR.
		if (inputTree.containsKey("repeatpostparamkey")) {

			if (ScrapperMain.connectionLibrary.equals("urlconnection")){
				mapRepeatPostParam = new HashMap<String, String>();
				ArrayList arrrepeaypostpar = (ArrayList) inputTree.get("repeatpostparamkey");

				for (int repcnt = 0; repcnt < arrrepeaypostpar.size(); repcnt++) {

					String repeatkey = (String) arrrepeaypostpar.get(repcnt);
					
					if (queryParams.containsKey(repeatkey)== false){
						throw new ScraperException(ScrapperMain.repeatparam_not_found_ERROR, "Pass comma seperated values for repeatpostparam " + repeatkey);
						
					}
					mapRepeatPostParam.put(repeatkey, (String) queryParams.get(repeatkey));
					// The key is removed from queryParams so later steps no longer see it.
					queryParams.remove(repeatkey);
				}
				
			}else{
				
				arrpostRepeatParam = new ArrayList<BasicNameValuePair>();
				ArrayList arrrepeaypostpar = (ArrayList) inputTree.get("repeatpostparamkey");

				for (int repcnt = 0; repcnt < arrrepeaypostpar.size(); repcnt++) {

					String repeatkey = (String) arrrepeaypostpar.get(repcnt);
					
					if (queryParams.containsKey(repeatkey)== false){
						throw new ScraperException(ScrapperMain.repeatparam_not_found_ERROR, "Pass comma seperated values for repeatpostparam " + repeatkey);
						
					}
					
					String[] arr1 = ((String) queryParams.get(repeatkey)).split(",");
					for (String val : arr1) {
						val = val.trim();
						arrpostRepeatParam.add(new BasicNameValuePair(repeatkey, val));
					}
					
					
					
					queryParams.remove(repeatkey);

				}

				
				}
		}

		// urllist, paramkey, headerkey and repurlparamkey are all read from the input tree here
		// and may be empty lists.
		int urlcontext = url1Arr.size();
		int pktlen = arrparamkey.size();
		int headerlen = arrheaderkey.size();
		int tmppktlen = arrtemparamkey.size();
		

		HashMap postparam = new HashMap();
		     
		// post param

		for (int pktcnt = 0; pktcnt < pktlen; pktcnt++) {
			String pktname = (String) arrparamkey.get(pktcnt);
			
			
			// A paramkey entry is either a name copied from queryParams under the same name, or
			// source`target, which posts the value of source under the name target; uid`userId
			// posts the value of uid as userId. A missing source key raises
			// postdata_key_Not_Found_ERROR.
			String[] arrpktname = pktname.split("`");
			if (arrpktname.length == 1) {
				if (!queryParams.containsKey(pktname)){	
					if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
					KonyUtils.print("Post Param key not found:::" + pktname, br);
					throw new ScraperException(ScrapperMain.postdata_key_Not_Found_ERROR,"Param key " + pktname + " not found");
					
				}
				postparam.put(pktname, queryParams.get(pktname));
			} else {
				if (!queryParams.containsKey(arrpktname[0])){
					
					if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
					KonyUtils.print("Post Param key not found:::" + arrpktname[0], br);
					throw new ScraperException(ScrapperMain.postdata_key_Not_Found_ERROR,"Param key " + arrpktname[0] + " not found in postdata");
					}
				postparam.put(arrpktname[1], queryParams.get(arrpktname[0]));

			}
		}

		// postparamstr names a query parameter holding extra post params as comma-separated items
		// split on ScrapperMain.DYNAMIC_POSTPARAM_DELIMITER, or ':' when that is blank, used as a
		// regular expression by split. "a:1, b" adds a=1 and b=""; an item splitting into three or
		// more parts is dropped.
		if (dynparamstr.trim().length() > 0) {
			String[] cga = ((String) queryParams.get(dynparamstr)).split(",");
			String delimiter = ScrapperMain.DYNAMIC_POSTPARAM_DELIMITER;
			if(delimiter.trim().length()==0)
				delimiter=":";
			KonyUtils.print("Dynamic postparamstr delimiter "+delimiter, br);
			
			
			for (int ck = 0; ck < cga.length; ck++) {
				String[] cga1 = cga[ck].trim().split(delimiter);
				if(cga1.length == 1)
					postparam.put(cga1[0].trim(),"");
				if (cga1.length == 2)
					postparam.put(cga1[0].trim(), cga1[1].trim());
			}
		}

		// Input Hidden parameters
		
		postparam = inputHiddenParam(postparam, serviceid);

		// Optional post params from the DSL are added last, so they override same-named query,
		// dynamic or hidden values.
		postparam.putAll((HashMap) inputTree.get("optionalpostparam"));
		
		//Validating header key
		HashMap headerparam = new HashMap();
		

		// Every listed headerkey must be present in queryParams, and its value is sent under the
		// same name; a missing one raises postdata_key_Not_Found_ERROR.
		for (int headercnt = 0; headercnt < headerlen; headercnt++) {
			String headerkey = (String) arrheaderkey.get(headercnt);
			if (queryParams.containsKey(headerkey)){
						headerparam.put(headerkey,  queryParams.get(headerkey));

			}else{
				if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
				KonyUtils.print("Header key "+headerkey+" not found", br);
				throw new ScraperException(ScrapperMain.postdata_key_Not_Found_ERROR,"Header key "+headerkey+" not found in postdata");
				}

		}
		
		//putting cookie param
		
		headerparam = inputCookieParam(headerparam, serviceid,br);
		//Adding user header param
		headerparam.putAll((HashMap) inputTree.get("optionalheaderparam"));
		if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
		KonyUtils.print("User-Agent Boolean value "+ScrapperMain.USERAGENT, br);
		// With USERAGENT false the fixed browser string always replaces any supplied User-Agent;
		// with it true the fixed string is used only when none, null or a blank one was given.
		if (!ScrapperMain.USERAGENT)
			headerparam.put("User-Agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10_5_5; en-us) AppleWebKit/525.27.1 (KHTML, like Gecko) Version/3.2.1 Safari/525.27.1");
		else{
			if (!headerparam.containsKey("User-Agent") || headerparam.get("User-Agent") == null
					|| headerparam.get("User-Agent").toString().trim().length() == 0)
						headerparam.put("User-Agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10_5_5; en-us) AppleWebKit/525.27.1 (KHTML, like Gecko) Version/3.2.1 Safari/525.27.1");
		}
		
		if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
		KonyUtils.print("Headers ::: "+headerparam, br);
		// URLs are fetched in list order and arraydetails is replaced by each response, so only
		// the last response is returned; header and post param maps are emptied after requests, so
		// later URLs in the list go out with what remains.
		if (urlcontext >= 1) {
			for (int urlcontcnt = 0; urlcontcnt < url1Arr.size(); urlcontcnt++) {
				
				HashMap urlCommand = (HashMap) url1Arr.get(urlcontcnt);
				String strcalltype = (String) urlCommand.get("calltype");

				String strjsswitch = (String) urlCommand.get("javascriptswitch");
				String url1 = (String) urlCommand.get("url");
				String libpack ="";
				if(urlCommand.containsKey("conlib")){
					libpack=(String)urlCommand.get("conlib");
				}
				boolean isEncodingReq =false;
				if(urlCommand.containsKey("encode")){
					if(((String)urlCommand.get("encode")).equalsIgnoreCase("encode"))
						isEncodingReq=true;
				}
				if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
				KonyUtils.print("isEncodingReq ::: "+isEncodingReq, br);

				// Each propkeyname placeholder found in the URL text is replaced everywhere by its
				// value from the app properties; one present in the URL but absent from the
				// properties raises prop_key_Not_Found_ERROR.
				for (int repct = 0; repct < arrpropkey.size(); repct++) {
					String reppropkey = (String) arrpropkey.get(repct);
					reppropkey = reppropkey.trim();

					if (url1.contains(reppropkey)) {
						String key = prop.getProperty(reppropkey);
						if (key == null)
							throw new ScraperException(ScrapperMain.prop_key_Not_Found_ERROR, reppropkey + "   key value pair not find in " + appId + ".properties");
							

						url1 = url1.replace(reppropkey, key);
					}

				}

				for (int repct = 0; repct < tmppktlen; repct++) {
					String reptemparamkey = (String) arrtemparamkey.get(repct);

					reptemparamkey = reptemparamkey.trim();
					// Each repurlparam key found in the URL text is replaced by the query value of
					// the same name, so "/item/{{id}}" with {{id}} mapped to 42 becomes
					// "/item/42"; the key is also dropped from postparam so the value is not
					// posted as well.
					if (url1.contains(reptemparamkey)) {
						if (!queryParams.containsKey(reptemparamkey)){		
							if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
							KonyUtils.print("repurlparam key "+reptemparamkey+" not found", br);

							throw new ScraperException(ScrapperMain.postdata_key_Not_Found_ERROR,"repurlparam key "+reptemparamkey+" not found in postdata");
							
						}
						//Replacing value for repurlparam
						url1 = url1.replace(reptemparamkey, (String) queryParams.get(reptemparamkey));
						postparam.remove(reptemparamkey);
					}

				}
				
				if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
				KonyUtils.print("targetURL :::::"+url1, br);
				//Encoding url data
				if(isEncodingReq){

						try {
							// An encoding failure leaves url1 as it was and is only printed; the
							// request still goes out.
							url1=urlencoder(url1);
						} catch (Exception e) {
							
							if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL") || ScrapperMain.DEBUG.equalsIgnoreCase("ERROR"))
								KonyUtils.print("problem with target URL:::::"+url1 + "   Exception is :" +e.getMessage(), br);
							
						}			
				}
				if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
				KonyUtils.print("targetURL after Encoding:::::"+url1, br);
				
				

				// calltype is compared ignoring case; a value other than get or post sends no
				// request for that URL and leaves the header and post maps untouched.
				if (strcalltype.equalsIgnoreCase("get")) {

					if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
					KonyUtils.print("Enter Inside GET", br);

					arraydetails.clear();

				 startTime = System.currentTimeMillis();
				 // A URL's own conlib overrides ScrapperMain.connectionLibrary: urlconnection
				 // selects UrlUtil.urlConnGetMethod, any other non-empty value
				 // UrlUtil.httpClientGet.
				 if(libpack.equalsIgnoreCase("")){	
					if (ScrapperMain.connectionLibrary.equals("urlconnection")) {
								if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
								KonyUtils.print("Enter Inside urlconnection", br);
						
								arraydetails = UrlUtil.urlConnGetMethod(url1,headerparam,  strjsswitch,socktime,br);
					}
					else{
						if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
						KonyUtils.print("Enter Inside httpclient", br);
						arraydetails = UrlUtil.httpClientGet(url1, headerparam, strjsswitch, socktime,br);
					}
				 }else{
					 if(libpack.equals("urlconnection")) {
								if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
								KonyUtils.print("Enter Inside urlconnection", br);
						
								arraydetails = UrlUtil.urlConnGetMethod(url1,headerparam,  strjsswitch,socktime,br);
					}
					else{
						if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
						KonyUtils.print("Enter Inside httpclient", br);
						arraydetails = UrlUtil.httpClientGet(url1, headerparam, strjsswitch, socktime,br);
					}
					 
				 }
				 endTime = System.currentTimeMillis();
				 
				 // serviceExecTime in the caller's map ends up holding the download time in
				 // milliseconds of the latest request only.
				 if(hmap!= null)
					 hmap.put("serviceExecTime", (endTime-startTime)+"");
				 
				 // Outside cloud mode with DEBUG ALL, the body is saved as serviceid_url_N.html in
				 // logfolderPath, N being the URL's position in the list, and cookies, final URL
				 // and timing are printed; a write failure raises HTML_file_ERROR.
				 if(!MiddlewareValidationListener.isCloudSupport()){
					 if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL")){
				 try{
					 BufferedWriter bw=null;
				 if(logfolderPath !=null){
					 OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(logfolderPath+File.separator+serviceid+"_url_"+urlcontcnt+".html"), "UTF-8");
					 bw =new BufferedWriter(writer);
					 KonyUtils.print(arraydetails.get(0).toString(), bw);
				 }
				 KonyUtils.print("Cookies ::: _url_"+urlcontcnt+"    >>>  "+arraydetails.get(1).toString(), br);
				 KonyUtils.print("TargerUrl output ---->>>>"+arraydetails.get(2), br);
				 KonyUtils.print("TIME DOWNLOAD >>   "+(endTime-startTime), br);
				 if(bw!=null)
				 bw.close();
				 }catch (Exception e) {
					 
					 throw new ScraperException(ScrapperMain.HTML_file_ERROR, e.getMessage());
					
				}
					 }
				}
				// Headers are cleared after each GET, so a later URL in the list is sent without
				// them, User-Agent included.
				headerparam.clear();
				} else if (strcalltype.equalsIgnoreCase("post")) {
					if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL")){
					KonyUtils.print("Enter Inside POST", br);
					KonyUtils.printMap("POST PARAM :::  ",postparam, br);
					}
					arraydetails.clear();

					
				 startTime = System.currentTimeMillis();
				 if(libpack.equalsIgnoreCase("")){	 
				 		if (ScrapperMain.connectionLibrary.equals("urlconnection")) {
						if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
						KonyUtils.print("Enter Inside urlconnection", br);
					arraydetails = UrlUtil.urlConnPostMethod(url1, postparam, headerparam, strjsswitch, mapRepeatPostParam,  socktime,  br);
					}
				else{						
					if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
					KonyUtils.print("Enter Inside httpclient", br);
					// The non-urlconnection path receives the split name/value pairs built above,
					// while the urlconnection path gets the raw repeat-param map.
					arraydetails = UrlUtil.httpClientPost(url1, postparam, headerparam, strjsswitch, arrpostRepeatParam,socktime,br);
				}
				 }else{
					 if (libpack.equals("urlconnection")) {
							if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
							KonyUtils.print("Enter Inside urlconnection", br);
						arraydetails = UrlUtil.urlConnPostMethod(url1, postparam, headerparam, strjsswitch, mapRepeatPostParam,socktime,br);
						}
					else{						
						if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
						KonyUtils.print("Enter Inside httpclient", br);
						arraydetails = UrlUtil.httpClientPost(url1, postparam, headerparam, strjsswitch, arrpostRepeatParam,socktime, br);
					}
					 	 
				 }
			
				 endTime = System.currentTimeMillis();
				 if(hmap!= null)
					 hmap.put("serviceExecTime", (endTime-startTime)+"");
				 // Without a log folder (as in cloud mode) no page file is written.
				 if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL") && logfolderPath != null){
					 try{
						 
					 OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(logfolderPath+File.separator+serviceid+"_url_"+urlcontcnt+".html"), "UTF-8");
					 BufferedWriter bw =new BufferedWriter(writer);
					 
					 KonyUtils.print(arraydetails.get(0).toString(), bw);
					 KonyUtils.print("Cookies ::: _url_"+urlcontcnt+"    >>>  "+arraydetails.get(1).toString(), br);
					 KonyUtils.print("TargerUrl output ---->>>>"+arraydetails.get(2), br);
					 KonyUtils.print("TIME DOWNLOAD >>   "+(endTime-startTime), br);
					 bw.close();
					 }catch (Exception e) {
						 
						 throw new ScraperException(ScrapperMain.HTML_file_ERROR, e.getMessage());
						
					}
					 
				 }
				
				// After a POST both maps are emptied, so a second POST in the same list sends no
				// parameters or headers.
				headerparam.clear();
				postparam.clear();
				}
			}
			
			return arraydetails;

		} else {
			if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
			KonyUtils.print("post param should be 0", br);
			// An empty urllist is rejected with url_param_Not_Found_ERROR.
			throw new ScraperException(ScrapperMain.url_param_Not_Found_ERROR,"pass atleast one url in dsl file");

		}

	}
	
	/**
	 * Percent-encodes, with UTF-8 form encoding, only the value of each name=value pair after the
	 * '?', leaving path, names and bare flags unchanged: a?q=x y&f becomes a?q=x+y&f, the space
	 * turning into +.
	 */
	private static String urlencoder(String url) throws Exception{
		
			String s = "";
			
			if (url.contains("?")){
							
			String[] urlsplit = url.split("\\?");
				
				String paramSplit[]=urlsplit[1].split("&");
				for(int i=0;i<paramSplit.length;i++){
					String param = paramSplit[i];
					// Split at the first '=' only, so a value keeps its own '='; a name without
					// '=' is kept as it is.
					String values[]=param.split("=", 2);
					
					if(values.length==1){
						s=s+param+"&";
					}else{
						s=s+values[0]+"="+URLEncoder.encode(values[1],"UTF-8")+"&";
					}
				}
				
				s = urlsplit[0]+"?"+ s.substring(0, s.length() - 1);
				
			}else
				s=url;
			
			return s;
	}
	
	/**
	 * Finds a record list whose recid ends in hiddenkeyvalue, whose rows hold hiddenkey and
	 * hiddenvalue entries, turns it into a JSON object stored as a flds_only field, and removes
	 * the record from records. It returns right after the first such record, so at most one is
	 * folded per call; any failure becomes gson_parser_ERROR.
	 */
	private static HashMap checkHiddenKeyValue(HashMap hmap, String serviceid)
			throws ScraperException {
		try {
			HashMap<String, String> rowValues = new HashMap<String, String>();
			Set hiddenkeySet = new HashSet();
			
			HashMap recmap = (HashMap) hmap.get("records");
			Iterator itmap = recmap.entrySet().iterator();
			String resstr = "";
			Object resobj = null;
			String hiddenstr = "";
			HashMap hiddenkeyhmap = null;
			ArrayList myset = null;

			while (itmap.hasNext()) {
				Object obk = ((Map.Entry) itmap.next()).getKey();
				if (null == obk)
					continue;
				hiddenstr = (String) obk;
				if (hiddenstr.endsWith("hiddenkeyvalue")) {
					myset = (ArrayList) recmap.get(hiddenstr);

					if (myset != null && myset.size() > 0) {
						for (int i = 0; i < myset.size(); i++) {
							hiddenkeyhmap = (HashMap) myset.get(i);
							// Rows with a blank key are skipped, and a key seen again gets its
							// values joined with a backtick: rows (k,a) and (k,b) give
							// {"k":"a`b"}.
							if (((String) hiddenkeyhmap.get("hiddenkey"))
									.trim().length() == 0)
								continue;
							if (!rowValues.containsKey(hiddenkeyhmap
									.get("hiddenkey"))) {
								rowValues.put((String) hiddenkeyhmap
										.get("hiddenkey"), (String) hiddenkeyhmap
										.get("hiddenvalue"));
							} else {

								String prevvalue = "";

								prevvalue = rowValues.get(hiddenkeyhmap
										.get("hiddenkey"));
								prevvalue = prevvalue + "`"
										+ (String) hiddenkeyhmap
												.get("hiddenvalue");
								rowValues.put((String) hiddenkeyhmap
										.get("hiddenkey"), prevvalue);

							}
						}
					}
					
					hiddenkeySet.add(hiddenstr);

					Gson gson = new Gson();
					String js = gson.toJson(rowValues);

					// The field name is the recid's text before hiddenkeyvalue plus hiddenjson, so
					// login_hiddenkeyvalue gives login_hiddenjson; a recid that is exactly
					// hiddenkeyvalue yields serviceid plus _hiddenjson instead.
					int hiddenkeyindex = hiddenstr.indexOf("hiddenkeyvalue");
					
					if(hiddenkeyindex==0){
						
						((HashMap) hmap.get("flds_only")).put(serviceid+"_hiddenjson", js);
						
						
					}else{
					
					((HashMap) hmap.get("flds_only")).put(
							hiddenstr.substring(0, hiddenkeyindex) + "hiddenjson",
							js);
					}
					// Removing while the entry iterator is open is harmless only because the
					// method returns on the next line without advancing it.
					recmap.remove(hiddenstr);

				return hmap;}

			}

			return hmap;
		} catch (Exception e) {
			throw new ScraperException(ScrapperMain.gson_parser_ERROR, e.getMessage());
		}

	}
	
	
	/**
	 * configParam supplies bufferedwriter, serviceid, nativeapppath, logfolderpath, appid,
	 * sockettimeout and channel; queryParams is consumed and emptied; hmap receives
	 * serviceExecTime. The result is either the evaluated output tree with opstatus "0" or a map
	 * holding only flds_only with errmsg and opstatus.
	 */
	public static HashMap scrapperMain(HashMap configParam, HashMap queryParams,HashMap hmap) throws ScraperException {

		String finalurl = "", htmlString = "" ,inputString="";
		String ck_string = "";
		String httpStatusCode = "-1";
		boolean isNormalSpace =false;
		boolean isNoFileMode = true;
		
		HashMap tree_input = null;

		ServiceDSL servicedsl = null;

		ArrayList arraydetail = null;
		Document document = null;
		String serviceid ="";

		long startTimefinal = 0L, endTimefinal = 0L;
		BufferedWriter br = null;

		try {

			
			br = (BufferedWriter) configParam.get("bufferedwriter");
			
			 serviceid = (String) configParam.get("serviceid");
			
			String nativepath = (String) configParam.get("nativeapppath");
			String logfolderPath = (String) configParam.get("logfolderpath");
			String appId = (String) configParam.get("appid");

			Integer socktime = (Integer) configParam.get("sockettimeout");
			//Getting channel seperator
			ScrapperLogic.channel_seperator_string =(String)configParam.get("channel");
			
			// The ServiceDSL is cached under appId followed directly by serviceid; setInputTree
			// runs first because getInputTree returns the tree it builds from this request's
			// queryParams.
			servicedsl = (ServiceDSL) ScrapperMain.initialiseServiceHashMap.get(appId + serviceid);

			servicedsl.setInputTree(servicedsl.getInputString(), queryParams, br);
			
			tree_input = servicedsl.getInputTree();
			
			
			// In URL mode the first urllist entry alone decides normalspace, and the response
			// carries a status code at index 3 that file mode lacks.
			if(!tree_input.containsKey("file")){
				
				ArrayList ardlr = ( ArrayList ) tree_input.get("urllist");
				if(((HashMap) ardlr.get(0)).containsKey("normalspace")){
					isNormalSpace =true;
				}
				isNoFileMode= false;
			}
			
			if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL")){
			// NTLM password is masked in the log
			HashMap logPostData = new HashMap(queryParams);
			if (logPostData.get("ntlm_pass") != null)
				logPostData.put("ntlm_pass", "****");
			KonyUtils.printMap("POSTDATA FROM MIDDLEWARE  ::::   ", logPostData, br);
			KonyUtils.print("INPUT DSL FILE TREE   "+tree_input, br);
			}
			
			//Initialising NTLM details if passed from postdata; they hold for this request only
			UrlUtil.clearRequestConfigMap();
			// RQ_IS_NTLM must be exactly the string "true"; the ntlm keys are then removed from
			// queryParams so getUrlDataCookie no longer sees them.
			if("true".equals(((String)queryParams.get(ScrapperMain.RQ_IS_NTLM)))){
			
			String 	domain =(String) queryParams.get("ntlm_domain");
			String	host =(String) queryParams.get("ntlm_host");
			String	user =(String) queryParams.get("ntlm_user");
			String	pass =(String) queryParams.get("ntlm_pass");
			UrlUtil.populateRequestConfigMap(domain, host, user, pass);
			 queryParams.remove(ScrapperMain.RQ_IS_NTLM);
			 queryParams.remove("ntlm_domain");
			 queryParams.remove("ntlm_host");
			 queryParams.remove("ntlm_user");
			 queryParams.remove("ntlm_pass");
			 
			 if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL")){
			 KonyUtils.printMap("AFTER REMOVING THE NTLM DETAILS IN POSTDATA FROM MIDDLEWARE  ::::   ",queryParams, br);
			}
			}
			 
			 arraydetail = getUrlDataCookie(tree_input, queryParams, serviceid, appId, (String) tree_input.get("postparamstr"),nativepath, logfolderPath, hmap, socktime, br);
			
			 // Both maps are emptied after the fetch; queryParams is the caller's own map, so the
			 // caller sees it cleared.
			 if (tree_input != null)
				 {
				 tree_input.clear();
				 tree_input = null;
				 }
				 if(queryParams != null){
					 queryParams.clear();
					 queryParams=null;
				 }
				 
			 
		} catch (ScraperException e) {
			// Only ScraperException is caught here; other runtime exceptions from configuration or
			// fetching reach the caller.
			e.printStackTrace();
			
			if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL") ||ScrapperMain.DEBUG.equalsIgnoreCase("ERROR")){
			
			KonyUtils.print(KonyUtils.getStackTrace(e), br);
			
			KonyUtils.print(e.getErrorCode()+" "+e.getErrorMessage(), br);
			
			
			}
			
			HashMap errornode = new HashMap();
			HashMap errorfield  = new HashMap();
			
			errorfield.put("errmsg", e.getErrorMessage());
			errorfield.put("opstatus", e.getErrorCode());
			
			errornode.put("flds_only", errorfield);
			
			return errornode;

		}
		

		htmlString = (String) arraydetail.get(0);
		
		// Regex fields in evaluateCommandTree receive inputString, so with normalspace off their
		// patterns see the text after replacejunkdata, newlines already turned into spaces.
		if(isNormalSpace){
			inputString=(String) arraydetail.get(0);
			if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL") ||ScrapperMain.DEBUG.equalsIgnoreCase("ERROR"))
				KonyUtils.print("NormalSpace flag is enabled: Extraction will be done on Raw data", br);
		}else
			inputString = replacejunkdata((String) arraydetail.get(0));
		
		ck_string = (String) arraydetail.get(1);
		
		finalurl = (String) arraydetail.get(2);
		
		if(!isNoFileMode)
			httpStatusCode = String.valueOf(arraydetail.get(3));

		try {
			// Complete document in a first step
			
			if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
			startTimefinal = System.currentTimeMillis();
			
			// Any parse failure returns String_to_Dom_Conversion_ERROR with the exception text,
			// plus httpStatusCode in URL mode.
			document = XmlUtils.getDocument(inputString);
			
			if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL")){
			endTimefinal = System.currentTimeMillis();
			KonyUtils.print("DOCUMENT FORMATION TIME ---->>>>"+(endTimefinal-startTimefinal), br);
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			
			
			
			if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL") ||ScrapperMain.DEBUG.equalsIgnoreCase("ERROR")){
			
			
			KonyUtils.print(KonyUtils.getStackTrace(e), br);
			// write in log file
			KonyUtils.print("opstatus:11130 "+e.toString(), br);
			}
			HashMap errornode = new HashMap();
			HashMap errorfield  = new HashMap();
			
			errorfield.put("errmsg", e.toString());
			errorfield.put("opstatus", ScrapperMain.String_to_Dom_Conversion_ERROR);
			
			if(!isNoFileMode)
				errorfield.put("httpStatusCode", httpStatusCode);
				
				
				errornode.put("flds_only", errorfield);
			
			return errornode;

		}
		// Processing the tree
		
		try{
		if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
		startTimefinal = System.currentTimeMillis();
		
		// evaluateCommandTree must run before checkHiddenKeyValue, which reads the records map it
		// builds.
		HashMap maindocTree = servicedsl.getOutputTree();
		
		
		HashMap scrapeOutput = null;

		scrapeOutput = evaluateCommandTree(maindocTree, document, inputString, br);
		scrapeOutput = checkHiddenKeyValue(scrapeOutput,serviceid);
		
		if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL")){
		endTimefinal = System.currentTimeMillis();
		KonyUtils.print("Total Time Taken to parse Tree  ::::  "+(endTimefinal - startTimefinal), br);
		}
		String cookie_name ="";
		
		// A declared cookie returns the response cookies as cookie_name + "_cookie", or serviceid
		// + "_cookie" when the name is empty; that suffix is what inputCookieParam collects into a
		// Cookie header on a later request.
		if(maindocTree.containsKey("cookie")){
			
			cookie_name = (String) maindocTree.get("cookie");
			if(cookie_name.equals(""))
				((HashMap)scrapeOutput.get("flds_only")).put(serviceid+"_cookie", ck_string);
			else
				((HashMap)scrapeOutput.get("flds_only")).put(cookie_name+"_cookie", ck_string);
			}
		
		
		
		((HashMap) scrapeOutput.get("flds_only")).put(serviceid+"_url", finalurl);
		((HashMap) scrapeOutput.get("flds_only")).put("opstatus", "0");
		
		// httpStatusCode is added only in URL mode, as file mode has none.
		if(!isNoFileMode)
			((HashMap) scrapeOutput.get("flds_only")).put("httpStatusCode", httpStatusCode);

		return scrapeOutput;
		
		
	} catch (ScraperException e) {
		// Tree evaluation failures also return only flds_only with errmsg and opstatus, so partial
		// results are dropped.
		if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL") ||ScrapperMain.DEBUG.equalsIgnoreCase("ERROR")){
			
			
			KonyUtils.print(KonyUtils.getStackTrace(e), br);
			
			KonyUtils.print(e.getErrorCode()+" "+e.getErrorMessage(), br);
			
			
			}
			
			HashMap errornode = new HashMap();
			HashMap errorfield  = new HashMap();
			
			errorfield.put("errmsg", e.getErrorMessage());
			errorfield.put("opstatus", e.getErrorCode());
			if(!isNoFileMode)
				errorfield.put("httpStatusCode", httpStatusCode);
			errornode.put("flds_only", errorfield);
			
			return errornode;

	}

	}

	
	
	/**
	 * For each node matched by the record xpath, maps each fldname to the text evalParamNew reads
	 * with that node as context. When inner records are declared, the first one's xpath runs from
	 * the current node and each hit becomes a map in a list stored under "innerrecord", keyed by
	 * the inner recid.
	 */
	public static ArrayList evaluateVTDRecordNew(HashMap hmap, VTDParsingNew vvtd, VTDNav vnav) throws Exception{
		
		String recid = (String)hmap.get("recid");
		
		ArrayList fieldkeys = (ArrayList)hmap.get("fields");
		
		ArrayList resultArray = new ArrayList();
		
		HashMap hiddenkeyrecmap  = null;
		if(((ArrayList) hmap.get("innerrecord")).size()>0)
			hiddenkeyrecmap = (HashMap) ((ArrayList) hmap.get("innerrecord")).get(0);
		
		ArrayList subfields = null;
		
		String subrecid ="";
		String subxpath = "";
		
		if(hiddenkeyrecmap!=null && hiddenkeyrecmap.size() >0){
			
			subrecid = (String) hiddenkeyrecmap.get("recid");
			subxpath = (String) hiddenkeyrecmap.get("xpath");
			subfields = (ArrayList)hiddenkeyrecmap.get("fields");
		
		}
		
		String resolvedXPath = (String)hmap.get("xpath");
		
		AutoPilot ap = new AutoPilot();
		ap.bind(vnav);
		// Evaluating with ap moves vnav onto each matching element in turn, which is why field
		// XPaths are read relative to it.
		ap.selectXPath(resolvedXPath);
		
		int i=-1,k=-1;	

		while((i=ap.evalXPath())!=-1){
			HashMap record_hash = new HashMap();
			for(HashMap calhash:(ArrayList<HashMap>) fieldkeys){
				
				String xpath ="";
				
				xpath = (String)calhash.get("xpath");
				
				//Evaluating XPath
				String evalStr = evalParamNew(xpath,vnav);
				
				
				record_hash.put((String)calhash.get("fldname"), evalStr);
				
			}
			if(hiddenkeyrecmap!=null && hiddenkeyrecmap.size() >0){
				
				
				// A fresh AutoPilot per record starts the inner search from the current record
				// element; push and pop keep the cursor on each inner hit while its fields are
				// read.
				AutoPilot apinner = new AutoPilot();
				apinner.bind(vnav);
				apinner.selectXPath(subxpath);
				 k=-1;
				
				ArrayList ay2 = new ArrayList();
				while((k = apinner.evalXPath())!= -1){
					
					vnav.push();
					HashMap recm = new HashMap();
					
					for (HashMap hm2 : (ArrayList<HashMap>)subfields) {
						
					String kval = (String)hm2.get("xpath");
					
					String evalStr = evalParamNew(kval,vnav);
					
					recm.put((String)hm2.get("fldname"), evalStr);
					
					
					
				}
						ay2.add(recm);
					
					vnav.pop();
		}
				
				HashMap subr = new HashMap();
				subr.put(subrecid, ay2);
				
				record_hash.put("innerrecord", subr);
				
				// resetXPath clears the inner AutoPilot's state once its search is done.
				apinner.resetXPath();
		}
			resultArray.add(record_hash);
		}
	
	ap.resetXPath();
	return resultArray;
		
	}
	
	
	/*
	 * 
	 * This method will generate Token value from the given xpath for vtd record
	 */
	
	private static String evalParamNew(String pxpath, VTDNav vnav) throws Exception {
		// Returns the text of the first node the XPath selects from vnav's current position: an
		// attribute's value, a text node's text, or an element's serialised fragment with tags
		// removed. No match, NavException or XPathEvalException gives "".
		String value = "";
		AutoPilot aplocal = new AutoPilot();
		aplocal.bind(vnav);
		aplocal.selectXPath(pxpath);
		int m = 0;
		
		// push here and pop below restore the caller's cursor after the XPath has moved it, so the
		// record loops can call this repeatedly from the same node.
		vnav.push();
		
		try {
			if ((m = aplocal.evalXPath()) != -1) {
				// an attribute name's value is the next token
				if (vnav.getTokenType(m) == VTDNav.TOKEN_ATTR_NAME) {
					value = vnav.toString(m + 1);
				// text of the whole element without markup
				} else if (vnav.getTokenType(m) == VTDNav.TOKEN_STARTING_TAG) {
			
					ElementFragmentNs el = vnav.getElementFragmentNs();
					value = new String(el.toBytes());
					
					// Tags are stripped with a non-greedy pattern, so "<b>Hi</b> <i>there</i>"
					// gives "Hi there"; newline, CR, tab and backspace then become spaces, and
					// entities stay as written.
					value = value.replaceAll("<(.*?)>|</\\w*>|<\\w*/>", "");
					value = value.replaceAll("\n|\r|\t|\b", " ");
					
				} else if (vnav.getTokenType(m) == VTDNav.TOKEN_CHARACTER_DATA) {
					value = vnav.toString(m);
				}
			}
		} catch (NavException nex) {
			nex.printStackTrace();
		} catch (XPathEvalException e) {
			e.printStackTrace();
		}
		
		vnav.pop();
		
		aplocal.resetXPath();
	return value;
	}
	
	
	/**
	 * Same walk as evaluateVTDRecordNew, but builds a middleware Dataset with id recid holding one
	 * Record of String Params per match and, for a declared inner record, a sub-Dataset with id
	 * subrecid on each Record. The result is a one-element list holding that Dataset, stored by
	 * evaluateCommandTree under "newvtdparsingdataset" plus recid.
	 */
	public static ArrayList evaluateVTDRecordNewDataset(HashMap hmap, VTDParsingNew vvtd, VTDNav vnav) throws Exception{
		
		String recid = (String)hmap.get("recid");
		
		com.solvavo.middleware.dataobject.Dataset mdst = new com.solvavo.middleware.dataobject.Dataset();
		mdst.setId(recid);
		
		ArrayList fieldkeys = (ArrayList)hmap.get("fields");
		
		HashMap hiddenkeyrecmap  = null;
		if(((ArrayList) hmap.get("innerrecord")).size()>0)
			hiddenkeyrecmap = (HashMap) ((ArrayList) hmap.get("innerrecord")).get(0);
		
		ArrayList subfields = null;
		
		String subrecid ="";
		String subxpath = "";
		
		if(hiddenkeyrecmap!=null && hiddenkeyrecmap.size() >0){
			
			subrecid = (String) hiddenkeyrecmap.get("recid");
			subxpath = (String) hiddenkeyrecmap.get("xpath");
			subfields = (ArrayList)hiddenkeyrecmap.get("fields");
		
		}
		
		String resolvedXPath = (String)hmap.get("xpath");
		
		AutoPilot ap = new AutoPilot();
		ap.bind(vnav);
		ap.selectXPath(resolvedXPath);
		
		//Converting to DataSet
		int i=-1,k=-1;
		
		
		while((i=ap.evalXPath())!=-1){
			
			Record rsg = new Record();
			for(HashMap calhash:(ArrayList<HashMap>) fieldkeys){
				
				String xpath ="";
				
				xpath = (String)calhash.get("xpath");
				
				String keyname = (String)calhash.get("fldname");
				
				String finalval="";
				

					//Evaluating XPath
					finalval = evalParamNew(xpath,vnav);
				
				
				// An unmatched field still gets a Param with empty value, so each Record carries
				// every declared field, all typed "String".
				rsg.setParam(new Param(keyname, finalval, "String"));
				
			}
			
			if(hiddenkeyrecmap!=null && hiddenkeyrecmap.size() >0){
				
				
				AutoPilot apinner = new AutoPilot();
				apinner.bind(vnav);
				apinner.selectXPath(subxpath);
				 k=-1;
				
				com.solvavo.middleware.dataobject.Dataset subds = new com.solvavo.middleware.dataobject.Dataset();
				subds.setId(subrecid);
				while((k = apinner.evalXPath())!= -1)
				{
					vnav.push();
					Record subrec = new Record();
					for (HashMap hm2 : (ArrayList<HashMap>)subfields) {
						
						String kval = (String)hm2.get("xpath");
						
						String skey = (String)hm2.get("fldname");
						
						String finalval2 = "";
						
							
							//Evaluating XPath
							finalval2 = evalParamNew(kval, vnav);
					
					subrec.setParam(new Param(skey, finalval2, "String"));
					
				}
					subds.setRecord(subrec);
					
					vnav.pop();
				}
			apinner.resetXPath();
			// Each record gets its own sub-dataset, an empty one when the inner XPath matches
			// nothing.
			rsg.setDataset(subds);
		}
			mdst.setRecord(rsg);
			
		}
		
	
	ap.resetXPath();
	
	ArrayList arrdat =new ArrayList(); 
	arrdat.add(mdst);
	
	return arrdat;
		
	}

}
