/*
 * Exposes the connection settings and query templates of a SQL source, read live from one JSON
 * object each time a getter is called. Missing string keys come back as empty strings, except the
 * password, which is null; missing flags come back false and the fetch size 0. The select and
 * sample templates, as the tests use them, carry <TABLENAME> and <SCHEMANAME> placeholders, and
 * the schema variants are used once a module names a schema.
 */
package com.zoho.agent.datasource.sql.credential;

import org.json.JSONArray;
import org.json.JSONObject;

public class SQLCredential
{
	private JSONObject jsonObject;

	public SQLCredential(JSONObject jsonObject)
	{
		this.jsonObject = jsonObject;
	}

	/**
	 * Returns the backing object itself, so edits to it change what every getter reads.
	 */
	public JSONObject getDbtypeJson()
	{
		return jsonObject;
	}

	public String getDbtype()
	{
		return jsonObject.optString("DBTYPE");
	}

	public String getUserName()
	{
		return jsonObject.optString("USERNAME");
	}

	public String getPassword()
	{
		return jsonObject.optString("PASSWORD", null);
	}

	public String getDriverClassName()
	{
		return jsonObject.optString("DRIVERCLASSNAME");
	}

	public String getJDBCUrl()
	{
		return jsonObject.optString("JDBCURL");
	}

	public String getSelectQuery()
	{
		return jsonObject.optString("SELECTQUERY");
	}

	public String getSelectQueryWithSchema()
	{
		return jsonObject.optString("SELECTQUERYWITHSCHEMA");
	}

	public String getSampleQuery()
	{
		return jsonObject.optString("SAMPLEQUERY");
	}

	public String getSampleQueryWithSchema()
	{
		return jsonObject.optString("SAMPLEQUERYWITHSCHEMA");
	}

	public Boolean getSchemaReq()
	{
		return jsonObject.optBoolean("SCHEMAREQ");
	}

	/**
	 * Function to get the table types listed.
	 * @return - TYPEARGS, or null for all types
	 */
	public String[] getTypeArgs()
	{
		// Returns null rather than an empty array when TYPEARGS is absent; non-string elements
		// become their string form.
		JSONArray types = jsonObject.optJSONArray("TYPEARGS");
		if (types == null)
		{
			return null;
		}
		String[] typeArgs = new String[types.length()];
		for (int i = 0; i < typeArgs.length; i++)
		{
			typeArgs[i] = types.optString(i);
		}
		return typeArgs;
	}

	public boolean sendUserNameForTableList()
	{
		return jsonObject.optBoolean("SENDUSERNAMEFORTABLELIST");
	}

	public boolean sendDbNameAsSchemaPatternForTableList()
	{
		return jsonObject.optBoolean("SENDDBNAMEASSCHEMAPATTERN");
	}

	public boolean sendDbNameAsCatalogTableList()
	{
		return jsonObject.optBoolean("SENDDBNAMEASCATALOG");
	}

	public int getMinFetchSize()
	{
		return jsonObject.optInt("MINFETCHSIZE");
	}

	public boolean isUserNameRequiredToGetTables()
	{
		return jsonObject.optBoolean("USERNAMEREQUIREDFORTABLES");
	}
}
