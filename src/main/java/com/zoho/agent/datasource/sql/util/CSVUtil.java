/*
 * Supplies the property keys CSVWriter reads and their defaults: a comma delimiter, double-quote
 * quoting and a day-first date format with seconds. Each call builds a new Properties, so callers
 * may change it freely.
 */
package com.zoho.agent.datasource.sql.util;

import java.util.Properties;

public class CSVUtil
{
	public static final String DELIMITER = "DELIMITER";
	public static final String QUOTE = "QUOTE";
	public static final String DATEFORMAT = "DATEFORMAT";

	/**
	 * Function to get the properties CSVWriter writes with.
	 * @return - delimiter, quote and date format
	 */
	public static Properties getDefaultProps()
	{
		Properties props = new Properties();
		props.setProperty(DELIMITER, ",");
		props.setProperty(QUOTE, "\"");
		props.setProperty(DATEFORMAT, "dd/MM/yyyy HH:mm:ss");
		return props;
	}
}
