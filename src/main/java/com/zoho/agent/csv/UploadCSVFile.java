/*
 * Bundles the exported CSV file with the upload credential and a map of import params that
 * override the module's own; the file stays null until set, and setting a key twice keeps the last
 * value.
 */
package com.zoho.agent.csv;

import com.zoho.agent.credential.ZRCredential;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A CSV file ready for upload, with the import params that override the module's.
 */
public class UploadCSVFile
{
	private ZRCredential zrCredential = null;
	private File file = null;
	private Map<String, String> overriddenParams = new HashMap<String, String>();

	public UploadCSVFile(ZRCredential zrCredential)
	{
		this.zrCredential = zrCredential;
	}

	public File getFile()
	{
		return file;
	}

	public void setFile(File file)
	{
		this.file = file;
	}

	public Map<String, String> getOverriddenParams()
	{
		return overriddenParams;
	}

	public void setOverriddenParams(String key, String value)
	{
		overriddenParams.put(key, value);
	}
}
