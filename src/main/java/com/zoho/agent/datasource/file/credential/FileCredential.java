/*
 * Reads file settings from the data-source JSON; the sample size is also 0 when MAXSAMPLEFETCHSIZE
 * holds something that is not a number.
 */
package com.zoho.agent.datasource.file.credential;

import org.json.JSONObject;

public class FileCredential
{
	private JSONObject jsonObject;

	public FileCredential(JSONObject jsonObject)
	{
		this.jsonObject = jsonObject;
	}

	/**
	 * Function to get the number of lines read for a preview.
	 * @return - MAXSAMPLEFETCHSIZE, or 0 (every line) when absent
	 */
	public int getMaxSampleFetchSize()
	{
		return jsonObject.optInt("MAXSAMPLEFETCHSIZE");
	}
}
