/*
 * Lists the two kinds of data source: files and SQL databases.
 */
package com.zoho.agent.datasource.constants;

public interface ZROPDSConstants
{
	public enum DsType
	{
		FILE, SQL
	}
}
