/*
 * Parses two line-based DSLs, whose words are separated by backticks, into nested
 * HashMap/ArrayList trees for the scraper. setInputTree reads the input DSL (url, post-parameter
 * and header-parameter lines) into inputTree, checks each line against a table of minimum word
 * counts, and removes null-valued entries from the caller's parameter map for ignore-type optional
 * parameters. setOutputTree filters and checks the output DSL the same way, then passes the split
 * lines to getCommandTree and validates the result with validateCommandTree. getCommandTree tracks
 * which record, innerrecord and context are currently open, so that each field is nested under the
 * right one. A tree field is replaced only after its parse finishes without a ScraperException, so
 * a failed parse leaves the previous tree in place.
 */
package com.wellato.scrapper.gc;

import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ServiceDSL {
	/**
	 * Set by setInputTree with the keys urllist, paramkey, headerkey, repurlparamkey,
	 * repeatpostparamkey, optionalpostparam, optionalheaderparam, postparamstr and propkeyname,
	 * plus file when a file line was given.
	 */
	public HashMap inputTree; 
	/**
	 * Set by setOutputTree with flds_only (fields outside any record), records, and cookie, which
	 * stays an empty string unless a cookie line was given.
	 */
	public HashMap outputTree; 
	/**
	 * Only stored and returned here; neither tree builder reads it.
	 */
	private String  inputString;
	
	public String getInputString() {
		return inputString;
	}

	public void setInputString(String input) {
		this.inputString = input;
	}

	public HashMap getInputTree() {
		return inputTree;
	}


	/**
	 * Lines are handled in order, so repeated postparamstr or file lines keep the last value,
	 * while list-type lines accumulate. inputParams is both checked and modified, and logwriter is
	 * not used in this method.
	 */
	public void setInputTree(String input , HashMap inputParams, BufferedWriter logwriter) throws ScraperException{
		
		HashMap tree = new HashMap();
		ArrayList urllist = new ArrayList();
		ArrayList paramskey = new ArrayList();
		ArrayList headerkey = new ArrayList();
		ArrayList repurlpramskey = new ArrayList();
		ArrayList repeatpostparamkey = new ArrayList();
		ArrayList propkeyname = new ArrayList();
		HashMap optionalparam = new HashMap();
		HashMap optionalheaderparam = new HashMap();
		// Minimum word count per command, including the command itself; for example, url needs the
		// command, the url and a call type. containsKey is exact-case, so only lowercase command
		// names get past the check, even though the branches below compare ignoring case.
		HashMap inputstr = new HashMap();
		inputstr.put("url", 3);
		inputstr.put("postparam", 2);
		inputstr.put("headerparam", 2);
		inputstr.put("optionalheaderparam", 3);
		inputstr.put("repurlparam", 2);
		inputstr.put("postparamstr", 2);
		inputstr.put("repeatpostparam", 2);
		inputstr.put("optionalpostparam", 3);
		inputstr.put("propkeyname", 2);
		inputstr.put("file", 2);
		String postparamstr = "";
		
		String[] strlist = input.split("\n");
		for (int i = 0; i < strlist.length; i++) {
			// check if the line is blank,ignore them
			if (strlist[i].trim().length() == 0) {
				continue;
			}
			// check if line is comment,ignore them
			if (strlist[i].trim().startsWith("#")) {
				continue;
			}

			// The line is trimmed before it is split, and String.split drops trailing empty
			// strings, so 'postparam`key`' yields two words and takes the key-only path below.
			String[] strwords = strlist[i].trim().split("`");
			int wcount = strwords.length;
			String strcmd = strwords[0].trim();
			
			if(!inputstr.containsKey(strcmd)){
				throw new ScraperException(ScrapperMain.Input_param_not_supported_ERROR,"Scrapper does'nt support :"+strcmd+" as input param");
			}
			
			if(wcount < Integer.parseInt(inputstr.get(strcmd).toString())){
				throw new ScraperException(ScrapperMain.Input_args_not_supported_ERROR,"Expecting "+inputstr.get(strcmd)+" arguments, got "+wcount+" arguments for "+strcmd);
			}
			
			// Words after the call type are optional flags, read by position and total count. With
			// four words, the fourth may be mr, encode, NormalSpace or a connection library. With
			// five, if mr comes first the fifth is read as encode or NormalSpace; otherwise encode
			// is read from the fourth word and NormalSpace from the fifth. With six, the order is
			// mr, then encode or NormalSpace, then the library.
			if (strcmd.equalsIgnoreCase("url")) {
				HashMap urlmap = new HashMap();
				urlmap.put("url", strwords[1].trim());
				urlmap.put("calltype", strwords[2].trim());
				
				if(wcount == 4){
					if (strwords[3].trim().equalsIgnoreCase("mr")) {
						urlmap.put("javascriptswitch", strwords[3].trim());
					} else if(strwords[3].trim().equalsIgnoreCase("encode")) {
						urlmap.put("encode", strwords[3].trim());
					} else if(strwords[3].trim().equalsIgnoreCase("NormalSpace")) {
						urlmap.put("normalspace", strwords[3].trim());
					} 
					
					// Checked separately from the chain above, so the fourth word can set conlib;
					// a word that matches none of the names adds nothing.
					if(strwords[3].trim().equalsIgnoreCase("urlconnection")) {
						urlmap.put("conlib", strwords[3].trim());
					} else if(strwords[3].trim().equalsIgnoreCase("httpclient")) {
						urlmap.put("conlib", strwords[3].trim());
					}
				} else if(wcount == 5){
					if (strwords[3].trim().equalsIgnoreCase("mr")) {
						urlmap.put("javascriptswitch", strwords[3].trim());
						if(strwords[4].trim().equalsIgnoreCase("encode")) {
							urlmap.put("encode", strwords[4].trim());
						} else if(strwords[4].trim().equalsIgnoreCase("NormalSpace")) {
							urlmap.put("normalspace", strwords[4].trim());
						}
					} else {
						if(strwords[3].trim().equalsIgnoreCase("encode")) {
							urlmap.put("encode", strwords[3].trim());
						}
						if(strwords[4].trim().equalsIgnoreCase("NormalSpace")) {
							urlmap.put("normalspace", strwords[4].trim());
						}
					}
					
					// The fifth word also serves as the library slot: 'url`u`GET`mr`httpclient'
					// sets javascriptswitch from mr, matches neither encode nor NormalSpace, and
					// then sets conlib to httpclient.
					if(strwords[4].trim().equalsIgnoreCase("urlconnection")) {
						urlmap.put("conlib", strwords[4].trim());
					} else if(strwords[4].trim().equalsIgnoreCase("httpclient")) {
						urlmap.put("conlib", strwords[4].trim());
					}
				} else if(wcount == 6){
					if (strwords[3].trim().equalsIgnoreCase("mr")) {
						urlmap.put("javascriptswitch", strwords[3].trim());
					}
					if(strwords[4].trim().equalsIgnoreCase("encode")) {
						urlmap.put("encode", strwords[4].trim());
					} else if(strwords[4].trim().equalsIgnoreCase("NormalSpace")) {
						urlmap.put("normalspace", strwords[4].trim());
					} 
					
					if(strwords[5].trim().equalsIgnoreCase("urlconnection")) {
						urlmap.put("conlib", strwords[5].trim());
					} else if(strwords[5].trim().equalsIgnoreCase("httpclient")) {
						urlmap.put("conlib", strwords[5].trim());
					}
				} else{
					// Only a three-word line, or one with more than six words, gets the explicit
					// "0"; lines with four to six words leave javascriptswitch unset unless mr is
					// given.
					urlmap.put("javascriptswitch", "0");
				}
				
				urllist.add(urlmap);
				continue;
			}

			if (strcmd.equalsIgnoreCase("postparam")) {
				// A three-word line is stored as key and value joined by a backtick, e.g.
				// 'postparam`user`login' gives 'user`login'. Any other word count stores just the
				// key.
				if (wcount == 3) {
					String postparamvalue = strwords[2].trim();
					if(postparamvalue.length() > 0){
						paramskey.add(strwords[1].trim()+"`"+postparamvalue);
					}
					else
					paramskey.add(strwords[1].trim());
				} else {
					paramskey.add(strwords[1].trim());
				}
			}
			
			if (strcmd.equalsIgnoreCase("headerparam")) {
				headerkey.add(strwords[1].trim());
			}
			
			// With three words, a value of ignore makes the key mandatory in inputParams. If the
			// key maps to null there, it is removed and no header is added; otherwise it joins
			// headerkey. Any other value becomes the default in optionalheaderparam, where "" or
			// '' written in the DSL means an empty string.
			if (strcmd.equalsIgnoreCase("optionalheaderparam")) {
				if (wcount == 3) {
					String keyvalue = strwords[1].trim();  
					String postparamvalue = strwords[2].trim();
					if (postparamvalue.equals("ignore")) {
						if (!inputParams.containsKey(keyvalue)) {
							throw new ScraperException(ScrapperMain.Optheaderparam_ERROR2,"Please pass optionalheaderparam "+keyvalue+" from ui/servicedef");
						}
						if(null == inputParams.get(keyvalue))
							inputParams.remove(keyvalue);
						else
							headerkey.add(keyvalue);
					} else {
						if(postparamvalue.equalsIgnoreCase("\"\"") || postparamvalue.equalsIgnoreCase("''") )
							optionalheaderparam.put(keyvalue, "");
						else
							optionalheaderparam.put(keyvalue,postparamvalue);
					}
				} else {
					// With four or more words, the fourth word must be ignore; the third word,
					// when non-empty, is appended to the key as 'key`value'.
					String keyvalue = strwords[1].trim(); 
					String postparamvalue = strwords[2].trim();
					String headerparam = strwords[3].trim();
					if (headerparam.equals("ignore")) {
						if (!inputParams.containsKey(keyvalue)) {
							throw new ScraperException(ScrapperMain.Optheaderparam_ERROR2,"Please pass optionalheaderparam "+keyvalue+" from ui/servicedef");
						}
						if(null == inputParams.get(keyvalue))
							inputParams.remove(keyvalue);
						else if(postparamvalue.length() > 0){
							headerkey.add(keyvalue+"`"+postparamvalue);
						}else
							headerkey.add(keyvalue);
					} else {
						throw new ScraperException(ScrapperMain.Optheaderparam_ERROR1,"if optionalheaderparam is ignore type only then scrapper tool support alias, original keys as input");
					}
				}
			}

			if (strcmd.equalsIgnoreCase("repurlparam")) {
				 repurlpramskey.add(strwords[1].trim());
			}

			if (strcmd.equalsIgnoreCase("postparamstr")) {
				postparamstr =strwords[1].trim();
			}
			
			if (strcmd.equalsIgnoreCase("repeatpostparam")) {
				repeatpostparamkey.add(strwords[1].trim());
			}
			
			// Same layout as optionalheaderparam, except that a three-word ignore line whose key
			// is absent from inputParams is skipped without an error; the four-word form still
			// requires the key.
			if (strcmd.equalsIgnoreCase("optionalpostparam")) {
				if (wcount == 3) {
					String keyvalue = strwords[1].trim();  
					String postparamvalue = strwords[2].trim();
					if (postparamvalue.equals("ignore")) {
						if (inputParams.containsKey(keyvalue)) {
							if(null == inputParams.get(keyvalue))
								inputParams.remove(keyvalue);
							else
								paramskey.add(keyvalue);
						}
					} else {
						if(postparamvalue.equalsIgnoreCase("\"\"") || postparamvalue.equalsIgnoreCase("''"))
							optionalparam.put(keyvalue,"");
						else
							optionalparam.put(keyvalue,postparamvalue);
					}
				} else {
					String keyvalue = strwords[1].trim();
					String postparamvalue = strwords[2].trim();
					String postparam = strwords[3].trim();
					if (postparam.equals("ignore")) {
						if (!inputParams.containsKey(keyvalue)) {
							throw new ScraperException(ScrapperMain.Optpostparam_ERROR2,"Please pass optionalpostparam "+keyvalue+" from ui/servicedef");
						}
						if(null == inputParams.get(keyvalue))
							inputParams.remove(keyvalue);
						else if(postparamvalue.length() > 0){
							paramskey.add(keyvalue+"`"+postparamvalue);
						}else
							paramskey.add(keyvalue);
					} else {
						throw new ScraperException(ScrapperMain.Optpostparam_ERROR1,"if optionalpostparam is ignore type only then scrapper tool support 2 keys as input");
					}
				}
			}
			
			if (strcmd.equalsIgnoreCase("propkeyname")) {
				 propkeyname.add(strwords[1].trim());
			}
			
			// file is the only key that is added to the tree only when its line appears.
			if (strcmd.equalsIgnoreCase("file")) {
				tree.put("file", strwords[1].trim());
			}
		}

		// Every list and map is stored even when empty, so readers of inputTree find these keys
		// without the DSL having used them.
		tree.put("urllist", urllist);
		tree.put("paramkey", paramskey);
		tree.put("headerkey", headerkey);
		tree.put("repurlparamkey", repurlpramskey);
		tree.put("repeatpostparamkey", repeatpostparamkey);
		tree.put("optionalpostparam", optionalparam);
		tree.put("optionalheaderparam", optionalheaderparam);
		tree.put("postparamstr", postparamstr);
		tree.put("propkeyname", propkeyname);
		this.inputTree=tree;
	}
	
	public HashMap getOutputTree() {
		return outputTree;
	}
	
	/**
	 * Rejects any context that ended up with no fields unless its xpath is {{reset}}. Only the
	 * lists under each record's contexts key are visited; contexts held in an innerrecord's own
	 * list are not reached by this loop. A record without contexts still holds the empty list it
	 * was created with, so the cast and loop work.
	 */
	private static void validateCommandTree(HashMap outputTree,BufferedWriter logwriter) throws ScraperException  {
		
		ArrayList outputRecords = (ArrayList) outputTree.get("records"); // records is retrieved
		for (int i = 0; i < outputRecords.size(); i++) {
			ArrayList outputContexts = (ArrayList) ((HashMap) outputRecords.get(i)).get("contexts"); // this contains all the context which is present in record i
			for (Object context : outputContexts) {
				ArrayList outputApplicableFlds = (ArrayList) ((HashMap) context).get("fields"); // fileds for context i is retrieved
				String xpath = ((HashMap) context).get("xpath").toString();
				if (outputApplicableFlds.size() == 0 && ! xpath.equals("{{reset}}") ) { // if any of fields is zero then we are not able to generate xpath hence very bad
					//throw exception
					if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
						KonyUtils.print("Empty context not allowed, please provide some value.",logwriter);
					throw new ScraperException(ScrapperMain.Context_Empty_ERROR,"Empty context not allowed, please provide some value.");
				}
			}
		}
	}
	
	/**
	 * Walks the commands as a stream with three pieces of open state: the current record,
	 * innerrecord and context. An empty map (the initial record, or the context created by record
	 * or innerrecord) and a null left by {{reset}} are both read as nothing open. Name sets
	 * enforce uniqueness at each level: record names and fields outside records across the whole
	 * DSL; record fields, contexts and innerrecords within the current record; innerrecord fields
	 * and contexts within the current innerrecord; context fields within the current context.
	 */
	private static HashMap getCommandTree(ArrayList commands,BufferedWriter logwriter) throws ScraperException
	{
		//create tree here
		HashMap tree = new HashMap(); 
		
		ArrayList fields = new ArrayList();// fields outside any record
		tree.put("flds_only",fields);
			
		
		ArrayList records = new ArrayList();
		tree.put("records",records);
		
		// Stays an empty map until the first record command, which is how a field line knows it
		// lies outside any record.
		HashMap record = new HashMap(); 
		HashMap context = new HashMap(); 
		ArrayList rfields = new ArrayList();
		ArrayList rcontexts = new ArrayList();
		ArrayList cfields = new ArrayList();
		ArrayList rinnerrecords = new ArrayList();
		HashMap innerrecord = new HashMap(); 
		ArrayList csfields = new ArrayList();
		tree.put("cookie","");
		int cookieCount = 0;
		HashSet fldnames = new HashSet();
		HashSet recordfldnames = new HashSet();
		HashSet inrecordfldnames = new HashSet();
		HashSet contextfldnames = new HashSet();
		
		HashSet recordnames = new HashSet();
		HashSet contextnames = new HashSet();
		HashSet inrecordnames = new HashSet();
		HashSet incontextnames = new HashSet();
		
		// Example: record`r1`//div, field`f1`./a, context`./span, field`f2`./b gives one record
		// {recid r1, xpath //div, extras "", fields [f1], contexts [{xpath ./span, fields [f2]}],
		// innerrecord []}.
		for (int i = 0; i < commands.size(); i++)
		{
			String[] comlist =  (String[])commands.get(i);
			
			String cmd = comlist[0]; // command name is extracted
			// Missing trailing arguments read as empty strings, so a field without extras gets "".
			// A line can carry at most four words after the command, since args has four slots.
			String[] args = {"","","",""}; // args for command
			
			int wcount = comlist.length;
			int argIndex = 0;
			for(int j=1;j<wcount;j++)
			{
				args[argIndex] = comlist[j];
				argIndex = argIndex+1;
			}
				
			HashMap deffield = new HashMap();
			
			if (cmd.equalsIgnoreCase("field"))
			{
				
				deffield.put("fldname", args[0]); // field name
				deffield.put("xpath", args[1]); // field xpath
				deffield.put("extras", args[2]); 
				
				if (record==null || record.size() == 0){
					//fields outside a record must have unique names
					if(fldnames.contains(args[0])){
						if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
							KonyUtils.print("Individual field names should be unique through out the dsl: "+args[0],logwriter);
						throw new ScraperException(ScrapperMain.Field_record_key_repeat_ERROR,"Individual field names should be unique through out the dsl: "+args[0]);
					}
					fields.add(deffield);
					fldnames.add(args[0]);
				}
				else{
					// Field placement by open state: no innerrecord and no context goes to the
					// record; an open context takes the field whether or not an innerrecord is
					// open; an innerrecord with no context goes to the innerrecord.
					if((innerrecord == null || innerrecord.size()== 0) && (context == null || context.size() == 0) ){
						if(recordfldnames.contains(args[0])){
							if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
								KonyUtils.print("fields name inside record should be unique through out the current record: "+args[0],logwriter);
							throw new ScraperException(ScrapperMain.Field_record_key_repeat_ERROR,"field name inside record should be unique through out the current record: "+args[0]);						
						}
						rfields.add(deffield);
						// Re-put on every field; the first put replaces the shared empty list the
						// record was created with.
						record.put("fields", rfields);
						recordfldnames.add(args[0]);
					}else if ((innerrecord == null || innerrecord.size() == 0) && (context != null && context.size() > 0)){
						if(contextfldnames.contains(args[0])){
							if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
								KonyUtils.print("field name inside context should be unique through out the current context: "+args[0],logwriter);
							throw new ScraperException(ScrapperMain.Field_record_key_repeat_ERROR,"field name inside context should be unique through out the current context: "+args[0]);
						}
						cfields.add(deffield);
						context.put("fields", cfields);
						contextfldnames.add(args[0]);
					}else if((innerrecord != null && innerrecord.size() > 0) && (context == null || context.size() == 0)){
						if(inrecordfldnames.contains(args[0])){
							if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
								KonyUtils.print("fields name inside innerrecord should be unique through out the current innerrecord: "+args[0],logwriter);
							throw new ScraperException(ScrapperMain.Field_record_key_repeat_ERROR,"field name inside innerrecord should be unique through out the current innerrecord: "+args[0]);
						}
						csfields.add(deffield);
						innerrecord.put("fields", csfields);	
						inrecordfldnames.add(args[0]);
					} else if((innerrecord != null && innerrecord.size() > 0) && (context != null && context.size() > 0)){
						if(contextfldnames.contains(args[0])){
							if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
								KonyUtils.print("field name inside context should be unique through out the current context: "+args[0],logwriter);
							throw new ScraperException(ScrapperMain.Field_record_key_repeat_ERROR,"field name inside context should be unique through out the current context: "+args[0]);
						}
						cfields.add(deffield);
						context.put("fields", cfields);
						contextfldnames.add(args[0]);
					}
				}
			}
			else if(cmd.equalsIgnoreCase("record"))
			{
				if(recordnames.contains(args[0])){
					if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
						KonyUtils.print("record name should be unique through out the dsl file: "+args[0],logwriter);
					throw new ScraperException(ScrapperMain.Field_record_key_repeat_ERROR,"record name should be unique through out the dsl file: "+args[0]);
				}
				// New lists and sets are created rather than cleared, so the previous record keeps
				// the fields and contexts already attached to it.
				rfields  = new ArrayList();
				recordfldnames = new HashSet();
				deffield.put("recid", args[0]); // records rid
				deffield.put("xpath", args[1]);
				deffield.put("extras", args[2]);
				
				// fields, contexts and innerrecord start as one shared empty list, and each is
				// replaced by its own list when the first matching command arrives; putAll then
				// adds recid, xpath and extras.
				record = new HashMap(); // new
				ArrayList emptylist = new ArrayList();
				record.put("fields", emptylist);
				record.put("contexts", emptylist);
				record.put("innerrecord", emptylist);
				record.putAll(deffield);
				records.add(record);
				 //this will be cleared for every record
				context = new HashMap(); // this will be cleared for every record
				innerrecord = null; // the fields that follow are this record's, not an earlier record's innerrecord
				contextnames  = new HashSet();
				rcontexts = new ArrayList();
				inrecordnames = new HashSet();
				rinnerrecords = new ArrayList();
				
				recordnames.add(args[0]);
			}
			else if (cmd.equalsIgnoreCase("context"))
			{
				if (record==null || record.size()== 0)
				{
					if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
						KonyUtils.print("Context command - can only be used inside a record",logwriter);
					throw new ScraperException(ScrapperMain.Context_not_inside_Record_ERROR,"Context command - can only be used inside a record");
				}
				else
				{
					
					
					// {{reset}} closes the open context without adding anything to a list; the
					// fields that follow go to the open innerrecord if there is one, otherwise to
					// the record.
					if(args[0].equalsIgnoreCase("{{reset}}")) {
						context = null;
						cfields= null;
					}else{
					context = new HashMap();
					contextfldnames = new HashSet();
					cfields = new ArrayList();
					context.put("xpath", args[0]);
					context.put("fields", cfields);
					// The context is appended before its name is checked, but a duplicate throws,
					// so the partly built tree is never returned.
					rcontexts.add(context);
					
					// Inside an innerrecord, rcontexts is that innerrecord's own list, already
					// stored under its contexts key. Otherwise the list is stored on the record,
					// which replaces the initial shared empty list on the first context.
					if((innerrecord != null && innerrecord.size() > 0)){
						if(incontextnames.contains(args[0])){
							if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
								KonyUtils.print("context name inside innerrecord should be unique through out the current innerrecord: "+args[0],logwriter);
							throw new ScraperException(ScrapperMain.Field_record_key_repeat_ERROR,"context name inside innerrecord should be unique through out the current innerrecord: "+args[0]);
						}
						incontextnames.add(args[0]);						
					}else{
						if(contextnames.contains(args[0])){
							if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
								KonyUtils.print("context name inside record should be unique through out the current record: "+args[0],logwriter);
							throw new ScraperException(ScrapperMain.Field_record_key_repeat_ERROR,"context name inside record should be unique through out the current record: "+args[0]);
						}
						record.put("contexts", rcontexts);
						contextnames.add(args[0]);
					}
				}
				} 
				
			}
			else if (cmd.equalsIgnoreCase("innerrecord"))
			{
				if (record==null || record.size()== 0)
				{
					if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
						KonyUtils.print("innerrecord command - can only be used inside a record or innerrecord",logwriter);
					throw new ScraperException(ScrapperMain.Innerrecord_not_inside_Record_ERROR,"innerrecord command - can only be used inside a record or innerrecord");
				}
				else
				{
					// {{reset}} is the one innerrecord form allowed with a single argument,
					// because setOutputTree lowers its minimum to two words.
					if(args[0].equalsIgnoreCase("{{reset}}")) {
						innerrecord = null;
						// Contexts that follow are the record's again: its own list once it has one.
						rcontexts = contextnames.isEmpty() ? new ArrayList() : (ArrayList) record.get("contexts");
					}else{
					// A new innerrecord while another is open is added as a sibling in the same
					// record's list, not nested inside it.
					if(inrecordnames.contains(args[0])){
						if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
							KonyUtils.print("innerrecord name inside record should be unique through out the current innerrecord: "+args[0],logwriter);
						throw new ScraperException(ScrapperMain.Field_record_key_repeat_ERROR,"innerrecord name inside record should be unique through out the current record: "+args[0]);
					}

					// Unlike record, no extras key is stored for an innerrecord.
					deffield.put("recid", args[0]); // records rid
					deffield.put("xpath", args[1]);
					innerrecord = new HashMap(); // new
					inrecordfldnames = new HashSet();
					csfields = new ArrayList();
					incontextnames = new HashSet();
					rcontexts = new ArrayList();
					innerrecord.put("fields", csfields);
					
					innerrecord.put("contexts", rcontexts);
					
					innerrecord.putAll(deffield);
					rinnerrecords.add(innerrecord);
					record.put("innerrecord", rinnerrecords);
					// An empty context sends the fields that follow to this innerrecord's own
					// fields until a context command opens one.
					context = new HashMap();
					
					inrecordnames.add(args[0]);
				} 
				}
			}
			else if(cmd.equalsIgnoreCase("cookie")){
				// The counter allows exactly one cookie line per DSL; a second one throws even if
				// it repeats the same name.
				if(cookieCount != 0){
					throw new ScraperException(ScrapperMain.Cookie_param_repeat_ERROR,"you can pass only one cookie name in output");
				}
				tree.put("cookie",args[0]);
				cookieCount++;
			}
		
		}
		fldnames.clear();
		recordnames.clear();
		recordfldnames.clear();
		inrecordfldnames.clear();
		inrecordnames.clear();
		contextfldnames.clear();
		incontextnames.clear();
		contextnames.clear();
		return tree;

	}
	
	/**
	 * Every non-blank line that does not start with # is checked before anything is built, so an
	 * unknown command or a short line fails before getCommandTree runs.
	 */
	public void setOutputTree(String outputdsl,BufferedWriter logwriter) throws ScraperException {
		
		HashMap cmdlen = new HashMap();
		
		String[] lines = outputdsl.split("\n");
		ArrayList<String[]> itemList = new ArrayList<String[]>(); // consist of lines without comment n blank lines and converted with list of action done with each line
		
		cmdlen.put("record", 3);
		cmdlen.put("context", 2);
		cmdlen.put("field", 3);
		cmdlen.put("innerrecord", 3);
		cmdlen.put("cookie", 2);

		for (String item : lines)
		{	
			if (item.trim().length() == 0){
				continue;
			}
			if (item.trim().startsWith("#")){
				continue;
			}
			// The line is split first and its words are trimmed afterwards: 'field`name` ' keeps a
			// third word of one space, trimmed to "", and passes the three-word minimum, whereas
			// 'field`name`' gives two words because split drops the trailing empty string.
			String[] item1=item.split("`");
			for(int k=0;k<item1.length;k++){
				item1[k] = item1[k].trim();
			}
			// Exact-case lookup, so only lowercase command names are accepted.
			if(!cmdlen.containsKey(item1[0])){
				//throw invalid input error
				if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
					KonyUtils.print("Please recheck dsl, generic scrapper not support "+item1[0],logwriter);
				throw new ScraperException(ScrapperMain.Output_params_not_supported_ERROR,"Please recheck dsl, generic scrapper not support "+item1[0]);
			}		

			int minWords = Integer.parseInt(cmdlen.get(item1[0]).toString());
			// Only innerrecord`{{reset}} gets the lower minimum; other innerrecord lines still
			// need a name and an xpath.
			if(item1.length == 2&& item1[0].equalsIgnoreCase("innerrecord") && item1[1].equalsIgnoreCase("{{reset}}") ){
				minWords = 2;
			}
			if (item1.length < minWords){ // command arguments count check
				if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
					KonyUtils.print("Command arguments are less than expected for: "+item1[0],logwriter);
				throw new ScraperException(ScrapperMain.Ouput_args_not_supported_ERROR,"Arguments are less than expected for: "+item1[0]);
			}
			itemList.add(item1);
		}

		// getCommandTree can still throw on duplicate names or misplaced commands, and
		// validateCommandTree then rejects empty contexts, both before outputTree is assigned.
		HashMap treetemp = getCommandTree(itemList,logwriter);
		// print for debug
		if(ScrapperMain.DEBUG.equalsIgnoreCase("ALL"))
			KonyUtils.print("FORMED TREE :::  "+treetemp,logwriter);
		// output validation
		validateCommandTree(treetemp,logwriter);
		outputTree = treetemp;
	}
}
