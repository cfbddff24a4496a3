/*
 * Runs one scrape request from start to finish. getServiceIdAppId checks the app, service and
 * channel entries in the caller's config and builds a per-request config map with paths, timeout,
 * channel line break and an optional log writer. It then loads the app's properties file into
 * static settings, once per app, and the service's parsed DSL into a shared cache, once per app
 * and service. ScrapperLogic.scrapperMain does the scraping, and its result map is turned into a
 * Result. Exceptions raised while handling the request are returned as an error Result that
 * carries an error code. clearDSLHash empties the caches and resets most settings, so the next
 * request loads them again.
 */
package com.wellato.scrapper.gc;

import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.connectors.ConnectorUtils;
import com.solvavo.middleware.convertions.ResultToJSON;
import com.solvavo.middleware.dataobject.Dataset;
import com.solvavo.middleware.dataobject.Param;
import com.solvavo.middleware.dataobject.Record;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.asset.AssetType;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

public class ScrapperMain {

    /**
     * Shared cache that holds three kinds of entries: the properties text under appID +
     * ".properties", a load marker under appID + "properties", and the parsed ServiceDSL under
     * appID + serviceID. For example, app "swa" with service "flightbill_new" uses
     * "swa.properties", "swaproperties" and "swaflightbill_new". Writes to it happen inside
     * methods synchronized on the class.
     */
    static  HashMap				initialiseServiceHashMap 				= new HashMap();
    static boolean				isPropertiesFile						= false;
    /********************** Values from Properties file *****************/
    /* Default values */
    public static final String	HTTPCLIENT_DEFAULT						= "httpclient";
    /**
     * This field and the settings below are static, so the values last loaded by
     * readPropertiesFile apply to every app in the process until clearDSLHash resets them.
     */
    public static String		connectionLibrary						= HTTPCLIENT_DEFAULT;
    public static final String	DEBUG_DISABLE							= "0";
    public static final String	ALL										= "ALL";
    public static final String	ERROR									= "ERROR";
    /**
     * Only "ALL" and "ERROR", in any case, turn on the per-service log file. Any other value, such
     * as the default "0", leaves logging to the file off.
     */
    public static String		DEBUG									= DEBUG_DISABLE;
    public static String		ERRORMSG = "error";
    public static final int		HTTPNOCONTENT_DEFAULT					= 0;
    public static int			HTTPNOCONTENT							= HTTPNOCONTENT_DEFAULT;
    public static final boolean	USERAGENT_DEFAULT						= false;
    public static boolean		USERAGENT								= USERAGENT_DEFAULT;
    public static final int		HTTPNOCONTENTIMER_DEFAULT				= 0;
    public static int			HTTPNOCONTENTTIMER						= HTTPNOCONTENTIMER_DEFAULT;
    /**
     * Default used when a request carries no usable "sockettimeout". The value is copied into each
     * request's config map rather than changed here.
     */
    public static Integer		SOCKET_TIMEOUT							= 60000;
    public static String		HTTP_PROXY_HOST							= "";
    private static final int	HTTP_PROXY_PORT_DEFAULT					= 80;
    public static int			HTTP_PROXY_PORT							= HTTP_PROXY_PORT_DEFAULT;
    public static String		HTTP_PROXY_UNAME						= "";
    public static String		HTTP_PROXY_PASSWD						= "";
    /**
     * Chooses the directory layout that getServiceIdAppId builds. It is "IDE" after any call with
     * ideMode true and "server" otherwise.
     */
    private static String		MODE									= "server";
    /** The app cache of the service being scraped, set by the scraper connector. */
    private static volatile AppCache appCache;

    /** Sets the app cache of the service being scraped. */
    public static void setAppCache(AppCache cache) {
        // The field is volatile, so a cache set by one thread is visible to requests running on
        // other threads.
        appCache = cache;
    }

    /** @return the DSL file that the app cache holds as a scrapper asset of the app version, or null */
    private static String getDSLAsset(HashMap configParam, String dslFileName) {
        // Reads the volatile field once into a local, so the null check and the lookup use the
        // same cache even if setAppCache runs at the same time.
        AppCache cache = appCache;
        // The version is the API version header that getServiceIdAppId copied into the config map.
        // Without it, the asset lookup is skipped and the caller falls back to the DSL file.
        Object version = configParam.get("apiversion");
        ApplicationMetadata app = cache == null || version == null ? null
                : cache.getAppMetadata(new AppVersion((String) configParam.get("appid"), version.toString()));
        return app == null ? null : (String) app.getAsset(AssetType.SCRAPPER.getType(), dslFileName);
    }
    public static String		DYNAMIC_POSTPARAM_DELIMITER				= "";
    public static String 		RQ_IS_NTLM								= "is_ntlm";
    public static final String	RQ_NT_HOST								= "ntlm_host";
    public static final String	RQ_NT_USER								= "ntlm_user";
    public static final String	RQ_NT_PASS								= "ntlm_pass";
    public static final String	RQ_NT_DOMAIN							= "ntlm_domain";
    public static String		NT_HOST									= "NT_HOST";
    public static String		NT_USER									= "NT_USER";
    public static String		NT_PASS									= "NT_PASS";
    public static String		NT_DOMAIN								= "NT_DOMAIN";
    public static String		NT_MODE									= "NT_MODE";

    /* Values */
    final static String			dsl_delimiter							= "`";
    final static String			context_reset_id						= "{{reset}}";
    final static String			user_agent								= "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10_5_5; en-us) AppleWebKit/525.27.1 (KHTML, like Gecko) Version/3.2.1 Safari/525.27.1";
    /**
     * Root of every DSL, properties and log path. It comes from the system property
     * middleware.home, with a fixed install directory as the default.
     */
    final static String			SCRAPPER_HOME							= System.getProperty("middleware.home", "/home/core/install");
    final static String			HTTPCLIENT								= "httpclient";
    final static String			URLCONNECTION							= "urlconnection";
    final static String			REGEX									= "regex";
    final static String			REPREGEX								= "repregex";
    final static String			COLPARSING								= "colparsing";
    final static String			COLPARSINGB								= "colparsingnew";
    final static String			NormalSpace								= "NormalSpace";

    /* KONY ERROR CODES */
    final static String	appID_ERROR 						= "11101";
    final static String	serviceID_ERROR 					= "11102";
    final static String	channel_ERROR 						= "11103";
    final static String	path_ERROR 							= "11104";
    final static String	NativePath_ERROR					= "11105";
    final static String	seperater_ERROR						= "11106";
    final static String	prop_key_Not_Found_ERROR			= "11107";
    final static String	prop_file_Not_Found_ERROR			= "11110";
    final static String	Input_param_not_supported_ERROR		= "11111";
    final static String	Input_args_not_supported_ERROR		= "11112";
    final static String	Optheaderparam_ERROR1				= "11113";
    final static String	Optheaderparam_ERROR2				= "11114";
    final static String Optpostparam_ERROR1					= "11115";
    final static String Optpostparam_ERROR2					= "11116";
    final static String	repeatparam_not_found_ERROR			= "11117";
    final static String	postdata_key_Not_Found_ERROR		= "11118";
    final static String	url_param_Not_Found_ERROR			= "11119";
    final static String	file_param_ERROR					= "11120";
    final static String	Output_params_not_supported_ERROR	= "11121";
    final static String	Field_record_key_repeat_ERROR		= "11123";
    final static String	Ouput_args_not_supported_ERROR		= "11122";
    final static String	Context_not_inside_Record_ERROR		= "11124";
    final static String	Innerrecord_not_inside_Record_ERROR	= "11125";
    final static String	Cookie_param_repeat_ERROR			= "11126";
    final static String	Context_Empty_ERROR					= "11127";
    final static String String_to_Dom_Conversion_ERROR		= "11130";
    final static String Xpath_Not_Supported_ERROR			= "11131";
    final static String html2xml_Conversion_ERROR			= "11132";
    final static String VTD_Dataset_fill_ERROR				= "11133";
    final static String gson_parser_ERROR					= "11134";
    final static String print_ERROR							= "11135";

    final static String	hidden_param_ERROR					= "11136";
    final static String	cookie_param_ERROR					= "11137";
    final static String	VTD_parser_ERROR					= "11140";
    final static String	HTML_file_ERROR						= "11142";
    final static String	Log_file_ERROR						= "11143";
    final static String	Network_IO_ERROR					= "9001";
    final static String	Http_Exception_ERROR				= "9000";
    final static String	urlutil_ERROR						= "11138";



    /**
     * Code returned for any failure that is not a ScraperException, for example a
     * NumberFormatException from a non-numeric socket timeout.
     */
    final static String	 UNKNOWN_ERRORS						= "11143";

    final static Logger logger = Logger.getLogger(ScrapperMain.class);

    /** Charsets for parsing requests and responses; blank means the document's own. */
    static String REQ_CHARSET_ENCODING;
    static String RES_CHARSET_ENCODING;

    /**
     * Returns a map whose only key is "dslcontent". The DSL name is the service id plus ".dsl", so
     * nativeapppath "/a/swa/" and serviceid "flightbill_new" read "/a/swa/flightbill_new.dsl". Any
     * failure while looking up the asset or reading the file becomes a ScraperException with
     * path_ERROR.
     */
    private static HashMap getDSLContent(HashMap configParam,BufferedWriter bw)
    throws ScraperException {
        String dslContentforThread = null;
        String dslPath = null;
        String dslDirPath = null;
        String dslFileName = null;
        HashMap serviceIDseviceDSLContent = new HashMap();
        String serviceID = null;

        if (configParam.containsKey("nativeapppath")) {
            dslDirPath = configParam.get("nativeapppath").toString();
            serviceID = configParam.get("serviceid").toString();
            dslFileName = serviceID + ".dsl";
            dslPath = dslDirPath + dslFileName;
            try {
                // A DSL published as an asset of the app wins over the file.
                dslContentforThread = getDSLAsset(configParam, dslFileName);
                if (dslContentforThread == null) {
                    dslContentforThread = UrlUtil.fileread(dslDirPath + dslFileName);
                }
                serviceIDseviceDSLContent.put("dslcontent", dslContentforThread);
                if (DEBUG.equalsIgnoreCase(ALL)) {
                    KonyUtils.print("DSL FILE CONTENT :::::  " + dslContentforThread, bw);
                }
            } catch (Exception e) {
                if (DEBUG.equalsIgnoreCase(ALL)) {
                    KonyUtils.print(KonyUtils.getStackTrace(e), bw);
                    KonyUtils.print("DSL file path not correct.....", bw);
                }
                throw new ScraperException(path_ERROR,e.toString());
            }
        }

        else {
            // The request fails with NativePath_ERROR when the config map has no native path entry
            // at all.
            throw new ScraperException(NativePath_ERROR,"nativeapppath not found in serviceIdAppId");
        }
        return serviceIDseviceDSLContent;
    }

    /**
     * Loads the properties only once per app: the marker written in the finally block makes later
     * calls skip the whole body. Because it is synchronized on the class, it never runs at the
     * same time as loadInitializeDSLs or clearDSLHash.
     */
    private static synchronized void readPropertiesFile (String appID, String nativePath)
    {
        String propkey = appID+".properties";
        ByteArrayInputStream is = null;
        if (!initialiseServiceHashMap.containsKey(appID+"properties")) {
            try
            {
                // For appID "swa" this reads nativePath + "swa.properties". If the read throws,
                // the outer catch swallows it, the current settings stay as they are, and the file
                // is not read again until clearDSLHash clears the marker.
                String propBuff = UrlUtil.fileread(nativePath+propkey);
                initialiseServiceHashMap.put(propkey, propBuff);
                Properties props = new Properties();
                is = new ByteArrayInputStream(propBuff.getBytes());
                props.load(is);
                // Each key is handled in its own try blocks, so one bad value, such as a
                // non-numeric port, is logged and does not stop the keys after it from loading.
                // Keys are matched without regard to case.
                for (Iterator it = props.keySet().iterator(); it.hasNext();) {
                    String key = (String) it.next();
                    try
                    {
                        String val = ((String)props.get(key)).trim();
                        try {
                            // A blank value resets DEBUG to "0", which turns off file logging for
                            // every app.
                            if (key.equalsIgnoreCase("debug")) {
                                if (val != null && val.trim().length() != 0) {
                                    DEBUG = val;
                                } else {
                                    DEBUG = DEBUG_DISABLE;
                                }
                            }

                        }catch (Exception e){logger.error(e.getMessage(),e);}

                        try
                        {
                            if (key.equalsIgnoreCase("connlib")) {
                                if (val != null && val.trim().length() != 0) {
                                    connectionLibrary = val;
                                } else {
                                    connectionLibrary = HTTPCLIENT_DEFAULT;
                                }
                            }
                        }catch (Exception e){logger.error(e.getMessage(),e);}


                        try {
                            if (key.equalsIgnoreCase("httpnocontent")) {
                                if (val != null && val.trim().length() > 0) {
                                    // A value that does not parse as an int is caught below, and
                                    // the setting falls back to its default of 0.
                                    HTTPNOCONTENT = Integer.parseInt(val);
                                }
                            }
                        }catch (Exception e){logger.error(e.getMessage(),e);
                        HTTPNOCONTENT = HTTPNOCONTENT_DEFAULT;}


                        try {
                            if (key.equalsIgnoreCase("httpnocontenttimer")) {
                                if (val != null && val.trim().length() > 0) {
                                    HTTPNOCONTENTTIMER = Integer.parseInt(val);
                                }
                            }
                        }catch (Exception e){logger.error(e.getMessage(),e);
                        HTTPNOCONTENTTIMER = HTTPNOCONTENTIMER_DEFAULT;}


                        try {
                            if (key.equalsIgnoreCase("user-agent")) {
                                if (val != null) {
                                    // Boolean.parseBoolean gives true only for "true", so "yes" or
                                    // "1" turn the setting off.
                                    USERAGENT = Boolean.parseBoolean(val.toLowerCase());
                                }
                            }
                        }catch (Exception e){logger.error(e.getMessage(),e);
                        USERAGENT = USERAGENT_DEFAULT;}


                        try {
                            if (key.equalsIgnoreCase("http.proxyhost")) {
                                if (val != null && val.trim().length() != 0) {
                                    HTTP_PROXY_HOST = val;
                                } else {
                                    HTTP_PROXY_HOST = "";
                                }
                            }
                        }catch (Exception e){logger.error(e.getMessage(),e);}


                        try {
                            if (key.equalsIgnoreCase("http.proxyport")) {
                                if (val != null && val.trim().length() > 0) {
                                    // A non-numeric port such as "80a" makes the catch below
                                    // restore the default port 80.
                                    HTTP_PROXY_PORT = Integer.parseInt(val);
                                }
                            }
                        }catch (Exception e){logger.error(e.getMessage(),e);
                        HTTP_PROXY_PORT = HTTP_PROXY_PORT_DEFAULT;}


                        try {
                            if (key.equalsIgnoreCase("http.proxyuser")) {
                                if (val != null && val.trim().length() != 0) {
                                    HTTP_PROXY_UNAME = val;
                                } else {
                                    HTTP_PROXY_UNAME = "";
                                }
                            }
                        }catch (Exception e){logger.error(e.getMessage(),e);}


                        try {
                            if (key.equalsIgnoreCase("http.proxypassword")) {
                                if (val != null && val.trim().length() != 0) {
                                    HTTP_PROXY_PASSWD = val;
                                } else {
                                    HTTP_PROXY_PASSWD = "";
                                }
                            }
                        }catch (Exception e){logger.error(e.getMessage(),e);}


                        try {
                            if (key.equalsIgnoreCase("ntlm.domain")) {
                                if (val != null && val.trim().length() != 0) {
                                    NT_DOMAIN = val;
                                } else {
                                    NT_DOMAIN = "";
                                }
                            }
                        }catch (Exception e){logger.error(e.getMessage(),e);}

                        try {
                            if (key.equalsIgnoreCase("ntlm.host")) {
                                if (val != null && val.trim().length() != 0) {
                                    NT_HOST = val;
                                } else {
                                    NT_HOST = "";
                                }
                            }
                        }catch (Exception e){logger.error(e.getMessage(),e);}


                        try {
                            if (key.equalsIgnoreCase("dynamic.postparam.delimiter")) {
                                if (val != null && val.trim().length() != 0) {
                                    DYNAMIC_POSTPARAM_DELIMITER = val;
                                } else {
                                    DYNAMIC_POSTPARAM_DELIMITER = "";
                                }
                            }
                        }catch (Exception e){logger.error(e.getMessage(),e);}

                    }catch(Exception e){
                        logger.error(e.getMessage(),e);
                    }
                }

            }catch(Exception e){
            } finally {
                // mark the properties of this app as loaded, even when reading failed
                initialiseServiceHashMap.put(appID+"properties","");
                try {
                    if( is != null ){
                        is.close();
                    }
                }
                catch(Exception ex) {}
            }

            // Runs after every first load of an app's properties, including a load whose read
            // failed.
            UrlUtil.populateConfigMap();
        }
    }


    /**
     * Builds and caches the parsed DSL once per app and service pair. The cache key is appID +
     * serviceID, so "swa" and "flightbill_new" give "swaflightbill_new".
     */
    private static synchronized void loadInitializeDSLs(String appID, String serviceID, HashMap configParam,BufferedWriter bw) throws ScraperException {

        if (!initialiseServiceHashMap.containsKey(appID+serviceID)) {
            String serviceDSLContent = (String) getDSLContent(configParam,bw).get("dslcontent");
            // String.split drops trailing empty strings. So "A-----B-----C" gives three parts and
            // only A and B are used, while "A-----" gives one part and fails with seperater_ERROR.
            String splitDSLData[] = serviceDSLContent.split("-----");
            int splitDSLDataLength = splitDSLData.length;
            if (splitDSLDataLength < 2) {
                if (DEBUG.equalsIgnoreCase(ALL)) {
                    KonyUtils.print("splitDSLDataLength ::  " + splitDSLDataLength, bw);
                }
                throw new ScraperException(seperater_ERROR, "splitDSLDataLength is " + splitDSLDataLength + " please seperate input and xpath by -----");
            } else {
                String dslInputString = splitDSLData[0];
                String outputTreeStructure = splitDSLData[1];
                ServiceDSL serDsl = new ServiceDSL();
                serDsl.setInputString(dslInputString);
                // The input part must be set before the output tree. The object is put into the
                // cache only after both calls return, so a parse failure leaves nothing cached and
                // the next request tries again.
                serDsl.setOutputTree(outputTreeStructure,bw);
                initialiseServiceHashMap.put(appID+serviceID, serDsl);
            }

        }



    }


    /**
     * Accepts a single name that cannot leave its directory when it is joined into a path. "swa"
     * passes, while ".", "..", "a/b", "a\b" and names containing NUL fail. A null name and the
     * empty string both pass.
     */
    private static boolean isPathElement(String name) {
        if (name == null) {
            return true;
        }
        return !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.indexOf(File.separatorChar) < 0
                && name.indexOf('\0') < 0;
    }

    /**
     * Builds the per-request config map with the keys appid, apiversion, serviceid, nativeapppath,
     * logfolderpath and sockettimeout. It adds bufferedwriter when file logging is on, and channel
     * on success. The checks run in this order: appID, serviceID, properties and log setup, then
     * channel. The first one that fails throws its own error code.
     */
    private static HashMap getServiceIdAppId(HashMap config,HashMap initialiseServiceHashMap) throws ScraperException {

        String serviceID = "";
        String appID = "";
        String channelPath = "\n";
        HashMap configMap = null;
        BufferedWriter bw=null;
        String nativeappPath = "";
        String logfolderPath = "";
        if (config.containsKey("appID")) {
            configMap = new HashMap();
            appID = (String) config.get("appID");
            if (!isPathElement(appID)) {
                throw new ScraperException(appID_ERROR, "appID param is not a valid name ");
            }
            configMap.put("appid", appID);
            configMap.put("apiversion", config.get("X-Kony-API-Version"));
            if (config.containsKey("serviceID")) {
                serviceID = (String) config.get("serviceID");
                if (!isPathElement(serviceID)) {
                    throw new ScraperException(serviceID_ERROR, "serviceID param is not a valid name ");
                }
                configMap.put("serviceid", serviceID);
                if(MODE.equalsIgnoreCase("IDE")){
                    // In IDE mode, with home "/h" and app "swa", the DSL directory is
                    // "/h/swa/services/webconnector/dsl/" and the logs go to
                    // "/h/temp/swa/scraper/logs".
                    nativeappPath = SCRAPPER_HOME + File.separator + appID + File.separator + "services" + File.separator + "webconnector" + File.separator + "dsl" + File.separator;
                    logfolderPath = SCRAPPER_HOME    + File.separator + "temp" + File.separator + appID + File.separator + "scraper" + File.separator + "logs";
                }
                else {
                    // In server mode, with home "/h" and app "swa", the DSL directory is
                    // "/h/genericscrapper/swa/" and the logs go to "/h/genericscrapper/swa/logs".
                    nativeappPath = SCRAPPER_HOME + File.separator + "genericscrapper" + File.separator + appID + File.separator;
                    logfolderPath = nativeappPath + "logs";
                }

                // With cloud support, the native path becomes the relative
                // "swa/services/webconnector/" when the S3 config property is set, and null when
                // it is not. The log folder is always null, so no log file is opened.
                if(MiddlewareValidationListener.isCloudSupport())
                {
                    String awsPropsFile = System.getProperty("SERVERAPPS_AMAZON_S3_CONFIG");
                    if(awsPropsFile != null){
                        awsPropsFile = appID + File.separator + "services" + File.separator + "webconnector" + File.separator;
                    }
                    nativeappPath =awsPropsFile;
                    KonyUtils.print(nativeappPath + "cloud native path setting <<<< ::::::: >>>>" + nativeappPath, bw);
                    logfolderPath =null;
                }

                configMap.put("nativeapppath", nativeappPath);
                configMap.put("logfolderpath", logfolderPath);

                int socketTimeout = SOCKET_TIMEOUT;
                if(config.containsKey("sockettimeout"))
                {
                    String timeout=(String)config.get("sockettimeout");
                    if(timeout!=null && timeout.length()>0)
                    {
                        // The value holds for this request only. A non-numeric value throws
                        // NumberFormatException, which the caller reports as UNKNOWN_ERRORS.
                        socketTimeout=Integer.parseInt(timeout);
                    }
                }
                // The map holds an Integer: either the static default or the request's parsed
                // value.
                configMap.put("sockettimeout", socketTimeout);
                // Must run before the DEBUG check below, because the app's properties file is what
                // sets DEBUG.
                readPropertiesFile(appID, nativeappPath);
                if ((logfolderPath !=null) &&(DEBUG.equalsIgnoreCase(ALL) || DEBUG.equalsIgnoreCase(ERROR)))
                {
                    try
                    {
                        File logDir = new File(logfolderPath);
                        logDir.mkdirs();
                        // Opens the file in append mode as one file per service, for example
                        // "logs/flightbill_new.log", so runs of the same service add to the same
                        // file.
                        OutputStreamWriter logWriter = new OutputStreamWriter(new FileOutputStream(logfolderPath+File.separator+serviceID+".log",true), "UTF-8");

                        if(bw==null) {
                            bw = new BufferedWriter(logWriter);
                        }
                        Date date=new Date();
                        bw.newLine();
                        KonyUtils.print(date.toString()+" <<<< ::::::: >>>>"+serviceID, bw);
                        if(DEBUG.equalsIgnoreCase(ALL)) {
                            KonyUtils.print("CONFIG PARAM  FROM MIDDLEWARE ::: "+config, bw);
                        }
                        // The writer travels in the config map, so getGenericScrapperData can take
                        // it out and close it when the request ends.
                        configMap.put("bufferedwriter", bw);

                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        throw new ScraperException(Log_file_ERROR,e.getMessage());
                    }

                }
                // The channel check runs only after the properties load and log setup, so a
                // missing channel opens the log file, which is closed before failing.
                if(config.containsKey("channel")) {
                    String channel= (String) config.get("channel");
                    // "tc" and "wap" use an HTML line break. "rc" and any other value keep the
                    // default newline, so channel "xyz" also gives "\n".
                    if ("tc".equalsIgnoreCase(channel)) {
                        channelPath  =  "<br>";
                    } else if ("rc".equalsIgnoreCase(channel)) {
                        channelPath  =  "\n";
                    }else if ("wap".equalsIgnoreCase(channel)) {
                        channelPath  =  "<br>";
                    }
                    configMap.put("channel", channelPath);
                }else {
                    try {
                        if (bw != null) {
                            bw.close();
                        }
                    }catch (Exception e){logger.error(e.getMessage(),e);}
                    throw new ScraperException(channel_ERROR, "channel param not found in config parameters ");
                }

            } else {
                throw new ScraperException(serviceID_ERROR, "serviceID param not found in config parameters ");
            }
        } else {
            throw new ScraperException(appID_ERROR, "appID param not get in config parameters ");
        }

        return configMap;
    }


    /**
     * Sets the static mode and then hands the request to the three-argument overload.
     */
    public static Result getGenericScrapperData(HashMap config,HashMap queryParams, HashMap postData, boolean ideMode) throws Exception {
        if(ideMode){
            // MODE is static and nothing sets it back to "server". After one call with ideMode true,
            // every later call in this process uses the IDE paths.
            MODE = "IDE";
        }
        return getGenericScrapperData(config, queryParams, postData);
    }


    /**
     * Runs the whole request and never throws out of its try block: a ScraperException returns its
     * own code, and any other exception returns UNKNOWN_ERRORS. The isDebugLog flag makes sure the
     * log writer is closed exactly once, whichever path finishes the request.
     */
    public static Result getGenericScrapperData(HashMap config,HashMap queryParams, HashMap postData) throws Exception {
        BufferedWriter bw = null;
        boolean isDebugLog=true;
        try {

            HashMap configParam = getServiceIdAppId(config,initialiseServiceHashMap);
            // The writer is null unless DEBUG was "ALL" or "ERROR" and a log folder exists.
            bw = (BufferedWriter)configParam.get("bufferedwriter");
            String serviceID = (String) configParam.get("serviceid");
            String appID = (String) configParam.get("appid");
            System.out.println("ServiceID= "+serviceID + " AppID = "+ appID);
            // Must run after getServiceIdAppId, because that call loads the properties that set
            // DEBUG and fills in the native path that the DSL read uses.
            loadInitializeDSLs(appID, serviceID, configParam,bw);
            HashMap finalOutput = ScrapperLogic.scrapperMain(configParam, queryParams, postData);
            if(configParam != null) {
                // Clearing the map does not close the writer, because the local bw still refers to
                // it.
                configParam.clear(); configParam = null;
            }
            Result result = new Result();
            for (String fldRecKey : (Set<String>)finalOutput.keySet()) {
                // The other name prefix does not start with "vtdparsingdataset", so the two
                // branches never match the same key. Each of these keys holds a list that must
                // wrap exactly one list of Datasets, and every Dataset in that inner list is
                // added.
                if(finalOutput.get(fldRecKey) != null && fldRecKey.startsWith("vtdparsingdataset")) {
                    ArrayList datasetLists = (ArrayList) finalOutput.get(fldRecKey);
                    if(datasetLists.size() != 1) {
                        throw new Exception("Error in internal processing of VTD data");
                    }
                    ArrayList <Dataset> rd = (ArrayList<Dataset>) datasetLists.get(0);
                    int rd_size = rd.size();
                    for(int zz=0; zz<rd_size; zz++) {
                        result.setDataSet(rd.get(zz));
                    } 
                }else if (finalOutput.get(fldRecKey) != null && fldRecKey.startsWith("newvtdparsingdataset")) {
                    ArrayList <Dataset> rd = (ArrayList<Dataset>) finalOutput.get(fldRecKey);
                    // Only the first Dataset in the list is added, and an empty list throws into
                    // the UNKNOWN_ERRORS path.
                    result.setDataSet(rd.get(0));
                }
            }

            /**   Start Processing fields_only **/
            HashMap flds_only = (HashMap)finalOutput.get("flds_only");
            // The scrape output must contain "flds_only". Null values become "", and "opstatus"
            // and "httpStatusCode" are typed "int" while other fields use the default type.
            if(flds_only.size() > 0 ) {
                for (String fldsOnlyKey : (Set<String>) flds_only.keySet()) {
                    String opValue ="";
                    if(flds_only.get(fldsOnlyKey) != null ) {
                        opValue = (String) flds_only.get(fldsOnlyKey);
                    }
                    if(fldsOnlyKey.equalsIgnoreCase("opstatus")) {
                        result.setParam(KonyUtils.getKonyParam(fldsOnlyKey,opValue,"int"));
                    } else if (fldsOnlyKey.equalsIgnoreCase("httpStatusCode")) {
                        result.setParam(KonyUtils.getKonyParam(fldsOnlyKey,opValue,"int"));
                    } else {
                        result.setParam(KonyUtils.getKonyParam(fldsOnlyKey,opValue));
                    }

                }
            }
            /** End Processing fields_only **/

            /**   Start Processing records **/
            String recOPStatus = (String)flds_only.get("opstatus");
            // "flds_only" must hold "opstatus", otherwise this call throws and the request returns
            // UNKNOWN_ERRORS. Records are added only when the status is "0".
            if (recOPStatus.equalsIgnoreCase("0")) {
                if(finalOutput.containsKey("records")) {
                    HashMap records = (HashMap) finalOutput.get("records");
                    if(records.size() > 0) {    
                        // Each key becomes a Dataset of that id, and each map in its list becomes
                        // a Record. For example, {"flights": [{"no": "12", "innerrecord": {"legs":
                        // [{"from": "A"}]}}]} gives Dataset flights with one Record, which holds
                        // param no = 12 and a nested Dataset legs with one Record, from = A.
                        for (String recKey : (Set<String>)records.keySet()) {
                            Dataset rs = new Dataset();
                            rs.setId(recKey);
                            ArrayList rd = (ArrayList) records.get(recKey);
                            /** Start tracking records */
                            int rd_size = rd.size();
                            if (rd_size > 0) {
                                for(int zz=0; zz<rd_size; zz++) {
                                    Record recIn = new Record();
                                    HashMap recInVal = (HashMap) rd.get(zz);
                                    for (String recInKey : (Set<String>)recInVal.keySet()) {
                                        if (recInKey.equals("innerrecord")) {
                                            HashMap innerRecHash = (HashMap)recInVal.get(recInKey);
                                            if (innerRecHash.size() > 0) {
                                                for (String innerDsKey : (Set<String>) innerRecHash.keySet()) {
                                                    Dataset ds = new Dataset();
                                                    ds.setId(innerDsKey);

                                                    ArrayList innerRecArr = (ArrayList) innerRecHash.get(innerDsKey);
                                                    int innerRecArrSize = innerRecArr.size();
                                                    if (innerRecArrSize > 0) {
                                                        for (int zxz=0; zxz<innerRecArrSize; zxz++) {
                                                            Record rds = new Record();																	
                                                            HashMap  innerRecArrval = (HashMap) innerRecArr.get(zxz);
                                                            for (String innerRecKey : (Set<String>)innerRecArrval.keySet()) {

                                                                // Nesting goes only one level deep: the values
                                                                // inside an inner record are cast to String, so a
                                                                // further map at that depth throws a
                                                                // ClassCastException.
                                                                rds.setParam(KonyUtils.getKonyParam(innerRecKey, (String)innerRecArrval.get(innerRecKey)));
                                                            }
                                                            ds.setRecord(rds);
                                                        }
                                                    }
                                                    recIn.setDataset(ds);
                                                }

                                            }
                                        } else {
                                            recIn.setParam(KonyUtils.getKonyParam(recInKey, (String)recInVal.get(recInKey)));
                                        }

                                    }
                                    rs.setRecord(recIn);
                                }
                            }
                            result.setDataSet(rs);
                        }
                    }
                }
            }
            /** End Processing records **/

            if(finalOutput.containsKey("founderror")) {
                // A non-blank error text overrides a successful status. It adds errmsg and sets
                // the opstatus param, which the fields pass above must already have added, to "1".
                String foundError = ((String)finalOutput.get("founderror")).trim();
                if (foundError.length() != 0){
                    result.setParam(KonyUtils.getKonyParam("errmsg", foundError));
                    result.findParam("opstatus").setValue("1");
                }
            }

            if (DEBUG.equalsIgnoreCase(ALL)) {
                // resCopy holds copies of the params, so the "****" masking below changes only the
                // log and not the values returned to the caller.
                Result resCopy = new Result();
                for (Param param : result.getParamList()) {
                    resCopy.setParam(new Param(param.getName(), param.getValue(), param.getType()));
                }
                resCopy.addAllDatasets(result.getDataSetList());
                resCopy.addAllRecords(result.getRecordList());
                List paramList = resCopy.getParamList();
                // Only top-level params whose names appear in the key list are masked. Datasets
                // and records are shared with the result and are logged as they are.
                ArrayList keyList = MiddlewareValidationListener.getKeyList();
                int keyListSize = keyList.size();
                for (int i = 0; i < keyListSize; i++) {
                    String keyValues = (String) keyList.get(i);
                    int paramListCnt = paramList.size();
                    for (int k = 0; k < paramListCnt; k++) {
                        Param evntParam = (Param)paramList.get(k);
                        String evntParamName = evntParam.getName();
                        if (keyValues.equals(evntParamName)) {
                            evntParam.setValue("****");
                        }
                    }
                }

                if(bw!=null  && isDebugLog)
                {
                    // The result is written to the log as JSON, after which the writer is closed
                    // and the flag set, so the finally block does not close it again.
                    KonyUtils.print("Final JSON RESULT :::  " + ResultToJSON.convert(resCopy), bw);
                    bw.close();
                    isDebugLog=false;
                }


            }

            if(finalOutput != null) {
                finalOutput.clear();
                finalOutput = null;
            }
            return result;
        }catch (ScraperException e) {
            logger.error(e.getMessage(),e);
            if((DEBUG.equalsIgnoreCase(ALL) || DEBUG.equalsIgnoreCase(ERROR))  && (bw !=null)  && isDebugLog)
            {
                KonyUtils.print(KonyUtils.getStackTrace(e), bw);
                KonyUtils.print(e.getErrorCode()+" "+e.getErrorMessage(), bw);
                bw.close();
                isDebugLog=false;
            }
            // Turns the exception's code and message into an error Result for the caller instead
            // of throwing it.
            return new ReadException(e.getErrorCode(),e.getErrorMessage(),"int").getException();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            if((DEBUG.equalsIgnoreCase(ALL) || DEBUG.equalsIgnoreCase(ERROR)) && (bw !=null)  && isDebugLog)
            {
                KonyUtils.print(KonyUtils.getStackTrace(e), bw);
                KonyUtils.print(UNKNOWN_ERRORS+" "+e.getMessage(), bw);
                bw.close();
                isDebugLog=false;
            }
            return new ReadException(UNKNOWN_ERRORS, e.getMessage(), "int").getException();
        }
        finally
        {
            // This closes the writer only if neither the success path nor a catch block has
            // already closed it, whatever DEBUG is by now.
            if((bw !=null)  && isDebugLog)
            {
                KonyUtils.print("finally block of main method", bw);
                bw.close();
                isDebugLog=false;
            }
        }

    }

    // clear the hashmap and variables
    public static synchronized void clearDSLHash() {
        // After this, the next request for any app reads its properties file and DSL again. It is
        // synchronized, so it cannot run in the middle of a properties or DSL load.
        initialiseServiceHashMap.clear();

        // The NTLM host and domain, the post-param delimiter, the socket timeout and MODE are not
        // reset here and keep their last values.
        DEBUG = DEBUG_DISABLE;
        connectionLibrary = HTTPCLIENT_DEFAULT;
        HTTPNOCONTENT = HTTPNOCONTENT_DEFAULT;
        USERAGENT = USERAGENT_DEFAULT;
        HTTPNOCONTENTTIMER = HTTPNOCONTENTIMER_DEFAULT;
        HTTP_PROXY_HOST=	"";
        HTTP_PROXY_PORT=	HTTP_PROXY_PORT_DEFAULT;
        HTTP_PROXY_UNAME=	"";
        HTTP_PROXY_PASSWD=	"";
    }

    public static void main(final String args[]) throws Exception {
        // Initialise the connectors first, then run a sample request with channel "tc", no query
        // params and null postData, and print the result as JSON.
        ConnectorUtils.initialize();
        HashMap queryParams = new HashMap();

        HashMap config = new HashMap();


        config.put("appID", "swa");
        config.put("channel", "tc");
        config.put("serviceID", "flightbill_new");

        Result result = getGenericScrapperData(config, queryParams, null);
        System.out.println("swa result :" + ResultToJSON.convert(result));
    }

    /**
     * Builds a Dataset with no id from the list of maps stored under key. String values become
     * "String"-typed params, and an "innerrecord" map becomes nested Datasets through
     * getInnerRecord; values of any other type are skipped. The two methods call each other, so
     * nesting can go to any depth.
     */
    public static Dataset addDatasetsToResult(HashMap recordsMap, String key) {
        Dataset ds = new Dataset();
        for (HashMap recVal : (ArrayList<HashMap>) recordsMap.get(key)) {
            Record rec = new Record();
            for (String recKey : (Set<String>) recVal.keySet()) {
                Object value = recVal.get(recKey);
                if (value instanceof String) {
                    rec.setParam(new Param(recKey, (String) value, "String"));
                } else if (value instanceof HashMap && recKey.equalsIgnoreCase("innerrecord")) {
                    for (Dataset innerDs : getInnerRecord((HashMap) value)) {
                        rec.setDataset(innerDs);
                    }
                }
            }
            ds.setRecord(rec);
        }
        return ds;
    }

    private static ArrayList<Dataset> getInnerRecord(HashMap innerRecHash) {
        ArrayList<Dataset> datasets = new ArrayList<Dataset>();
        for (String innerKey : (Set<String>) innerRecHash.keySet()) {
            // Only list values are turned into Datasets, each given its map key as its id, and
            // other values under the inner record are ignored.
            if (innerRecHash.get(innerKey) instanceof ArrayList) {
                Dataset ds = addDatasetsToResult(innerRecHash, innerKey);
                ds.setId(innerKey);
                datasets.add(ds);
            }
        }
        return datasets;
    }
}
