/*
 * Reads two timeouts from JVM system properties and falls back to 0 (no limit) when a property is
 * unset or not a valid long; the query timeout is in seconds, the file-write timeout in
 * milliseconds.
 */
package com.zoho.agent.CommunicationUtil;

public class ZRAgentCommunicationUtil
{
	/**
	 * Function to get the query timeout.
	 * @return - seconds from the system property zragent.querytimeout, 0 for no limit
	 */
	public static long getQueryTimeOut()
	{
		return Long.getLong("zragent.querytimeout", 0);
	}

	/**
	 * Function to get the timeout for writing a CSV file.
	 * @return - milliseconds from the system property zragent.filewritetimeout, 0 for no limit
	 */
	public static long getFileWriteTimeOut()
	{
		return Long.getLong("zragent.filewritetimeout", 0);
	}
}
