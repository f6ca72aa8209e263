/*
 * Runs a query on the given statement after setting its JDBC query timeout, where 0 means no
 * limit; the long timeout is cast to int.
 */
package com.zoho.agent.datasource.sql.util;

import java.sql.ResultSet;
import java.sql.Statement;

public class SelectQuery
{
	/**
	 * Function to run the query within the timeout.
	 * @param stmt
	 * @param query
	 * @param timeout - seconds, 0 for no limit
	 * @return - result set
	 * @throws Exception
	 */
	public static ResultSet executeQuery(Statement stmt, String query, long timeout) throws Exception
	{
		stmt.setQueryTimeout((int) timeout);
		return stmt.executeQuery(query);
	}
}
