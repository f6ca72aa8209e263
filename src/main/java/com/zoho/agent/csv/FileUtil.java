/*
 * Resolves a name against the working directory and creates missing parent folders, so a later
 * write into a new folder can open the file.
 */
package com.zoho.agent.csv;

import java.io.File;

public class FileUtil
{
	/**
	 * Function to get the CSV file, making its folder when missing.
	 * @param fileName
	 * @return - file
	 */
	public static File getCSVFileObject(String fileName)
	{
		File file = new File(fileName).getAbsoluteFile();
		file.getParentFile().mkdirs();
		return file;
	}
}
