/*
 * Helpers shared by the SQL code: counting a result set's columns and refusing queries that do not
 * start with SELECT.
 */
package com.zoho.agent.datasource.sql.util;

import com.zoho.agent.exception.ZRAgentException;
import com.zoho.agent.exception.errorcode.ZRAgentErrorCodes;

import java.sql.ResultSet;

public class SQLUtil
{
	public static int getColCountFromRS(ResultSet rs) throws Exception
	{
		return rs.getMetaData().getColumnCount();
	}

	/**
	 * Function to refuse a query that is not a SELECT.
	 * @param query
	 * @throws ZRAgentException - INVALID_SELECT_QUERY
	 */
	public static void validateSelectQuery(String query)
	{
		// Trims leading spaces and compares the first six letters ignoring case, so "  select *
		// ..." passes; a query shorter than six characters fails.
		if (!query.trim().regionMatches(true, 0, "SELECT", 0, 6))
		{
			throw new ZRAgentException(ZRAgentErrorCodes.INVALID_SELECT_QUERY);
		}
	}
}
