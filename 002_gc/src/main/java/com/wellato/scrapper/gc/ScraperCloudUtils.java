/*
 * Reads configuration files from an S3 bucket whose name and access key pair come from JVM system
 * properties, read once at class load. A client is built from those keys, or null is returned.
 * getFilefromS3Bucket fetches one object with that client and converts its content to text through
 * getStringFromInputStream.
 */
package com.wellato.scrapper.gc;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.iterable.S3Objects;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public class ScraperCloudUtils {

	private static Logger logger = Logger.getLogger(ScraperCloudUtils.class);
	private static boolean isDebug = logger.isDebugEnabled();
	/**
	 * These are system properties, not environment variables; when one is absent no client is
	 * built.
	 */
	private static final String ACCESS_KEY_ID = System.getProperty("AWS_ACCESS_KEY_ID");
	private static final String SECRET_KEY = System.getProperty("AWS_SECRET_KEY");
	private static final String S3_CONFIG_BUCKET_NAME = System.getProperty("SERVERAPPS_AMAZON_S3_CONFIG");

	public static AmazonS3Client getAmazonS3Client() {
		AmazonS3Client client = null;
		try {
			// Both keys must be present; if either is null, an error is logged and null is
			// returned.
			if (ACCESS_KEY_ID != null && SECRET_KEY != null) {
				BasicAWSCredentials awsCreds = new BasicAWSCredentials(ACCESS_KEY_ID, SECRET_KEY);
				client = new AmazonS3Client(awsCreds);
				return client;
			} else {
				logger.error("FATAL ERROR : AWS credentials are null");

			}
		} catch (Exception ex) {
			// Any failure while building the client is logged and also yields null.
			logger.error("FATAL ERROR : AWS credentials are null or invalid", ex);
		}
		return null;
	}

	public static S3Objects getAllFilesfromS3Bucket() {
		AmazonS3Client client = getAmazonS3Client();
		String fileName = null;
		S3Objects inBucket = S3Objects.inBucket(client, S3_CONFIG_BUCKET_NAME);
		// This loop only logs each key at debug level; the S3Objects itself is returned for the
		// caller to walk.
		for (S3ObjectSummary objectSummary : inBucket) {
			fileName = objectSummary.getKey();
			if (isDebug) {
				logger.debug("S3 file name " + fileName);
			}
		}
		return inBucket;
	}

	public static String getFilefromS3Bucket(String fileName) {
		// Starts empty, so a null name, a missing client or a client error returns "" rather than
		// null.
		String confFileContent = "";
		try {
			if (fileName != null) {
				AmazonS3 client = getAmazonS3Client();
				S3Object object = null;
				if (client != null) {
					object = client.getObject(S3_CONFIG_BUCKET_NAME, fileName);
					if (object != null) {
						confFileContent = getStringFromInputStream(object.getObjectContent());
					}

				}
			}

		} catch (AmazonClientException e) {
			// Only client-side SDK errors are caught; they are logged and "" is returned.
			logger.error(e.getMessage());
		}
		return confFileContent;
	}

	/**
	 * Uses the platform default charset and appends "\n" after every line, so "a\r\nb" becomes
	 * "a\nb\n"; a null stream gives "".
	 */
	public static String getStringFromInputStream(InputStream is) {
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
		String line;
		if (is != null) {
			try {
				br = new BufferedReader(new InputStreamReader(is));
				while ((line = br.readLine()) != null) {
					sb.append(line + "\n");
				}
			} catch (IOException e) {
				// A read error prints its trace and returns the lines read before it.
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						// Closing the reader also closes the wrapped S3 content stream.
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return sb.toString();
	}

}
