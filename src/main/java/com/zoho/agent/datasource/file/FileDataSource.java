/*
 * Wraps a data-source JSON whose FILES array lists the files to read; the same object also
 * supplies the file credential, so the sample size sits beside FILES.
 */
package com.zoho.agent.datasource.file;

import com.zoho.agent.datasource.file.credential.FileCredential;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileDataSource
{
	private JSONObject jsonObject;

	public FileDataSource(JSONObject jsonObject)
	{
		this.jsonObject = jsonObject;
	}

	public FileCredential getFileCredential()
	{
		return new FileCredential(jsonObject);
	}

	/**
	 * Function to get a module for each file in FILES.
	 * @return - file modules
	 * @throws Exception
	 */
	public List<FileModule> getFileModules() throws Exception
	{
		List<FileModule> fileModules = new ArrayList<FileModule>();
		// Throws a JSONException when FILES is missing; an empty array gives an empty list.
		JSONArray files = jsonObject.getJSONArray("FILES");
		for (int i = 0; i < files.length(); i++)
		{
			fileModules.add(new FileModule(files.getJSONObject(i)));
		}
		return fileModules;
	}
}
