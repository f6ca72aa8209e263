/*
 * Reads one FILES entry: the path is required and throws when missing, and the table name is null
 * when absent.
 */
package com.zoho.agent.datasource.file;

import org.json.JSONObject;

public class FileModule
{
	private JSONObject jsonObject;

	public FileModule(JSONObject jsonObject)
	{
		this.jsonObject = jsonObject;
	}

	public String getFilePath() throws Exception
	{
		return jsonObject.getString("FILEPATH");
	}

	public String getTableNameInReports()
	{
		return jsonObject.optString("REPORTSTABLENAME", null);
	}
}
