/*
 * Reads text files for the file data source. getFileStream opens a file, hands the stream and an
 * opaque argument to an IPFileStream callback, and closes the stream afterwards. getFileAsString
 * uses that callback to collect the leading lines of a file into one string. A missing file
 * surfaces as a ZRAgentException rather than a FileNotFoundException. The sample line limit comes
 * from the FileCredential passed to the constructor.
 */
package com.zoho.agent.datasource.file;

import com.zoho.agent.datasource.constants.ZROPDSConstants;
import com.zoho.agent.datasource.file.credential.FileCredential;
import com.zoho.agent.datasource.intrface.AbstractDataSource;
import com.zoho.agent.exception.ZRAgentException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtil extends AbstractDataSource
{
	/**
	 * Source of the sample line limit; getMaxSampleFetchSize reads it, so it must be non-null
	 * before that call.
	 */
	private FileCredential fileCred = null;

	public FileUtil(FileCredential fileCredential)
	{
		super(ZROPDSConstants.DsType.FILE);
		fileCred = fileCredential;
	}

	/**
	 * Function to get first "lines" lines of the file as String.
	 * @param filePath
	 * @param lines
	 * @return - file as string
	 * @throws Exception
	 */
	public String getFileAsString(String filePath,int lines) throws Exception
	{
		// Reads in the platform default charset, not UTF-8.
		return getFileAsString(filePath,false,lines);
	}

	/**
	 * Function to get first "numberOfLines" of the file as String.
	 * @param fileName
	 * @param isUTF
	 * @param numberOfLines
	 * @return - file as string
	 * @throws Exception
	 */
	public String getFileAsString(String fileName, boolean isUTF, int numberOfLines) throws Exception
	{
		final StringBuffer sbf = new StringBuffer();
		// The buffer, charset flag and line limit travel through callbackArg as an Object[], and
		// slots 0, 1 and 2 must match the casts inside readFileStream.
		getFileStream(fileName, new IPFileStream() {

			@Override
			public void readFileStream(InputStream is, Object callbackArg)
					throws Exception
			{
				StringBuffer sb = (StringBuffer) ((Object[]) callbackArg)[0];
				boolean isUTF = (Boolean) ((Object[]) callbackArg)[1];
				int numberOfLines = (Integer) ((Object[]) callbackArg)[2];
				// readLine strips \n, \r\n or \r, and lines are re-joined with a single "\n" and
				// no trailing newline; a file "a\r\nb\r\nc" read with a limit of 2 yields "a\nb".
				BufferedReader in = isUTF ? new BufferedReader(new InputStreamReader(is, "UTF-8")) : new BufferedReader(new InputStreamReader(is));
				try {
					String str = null;
					boolean firstLine = true;
					int count = 0;
					while ((str = in.readLine()) != null) {
						if (!firstLine)
						{
							sb.append("\n");
						}
						else {
							firstLine = false;
						}
						sb.append(str);
						count++;
						// A limit of -1 reads every line, and because count is at least 1 here, a
						// limit of 0 or any other negative value also reads the whole file.
						if(numberOfLines != -1 && count == numberOfLines)
						{
							break;
						}
					 }
					} finally {
					in.close();
				}
				
			}
		}, new Object[] {sbf,isUTF,numberOfLines});
		return sbf.toString();
	}

   /**
     * Function to get the file input stream of the file.
     * @param filePath
     * @param streamReader
     * @param callbackArg
     * @throws Exception
     */
  public static void getFileStream(String filePath, IPFileStream streamReader, Object callbackArg) throws Exception
  {
		InputStream is = null;
		try
		{
			is = new FileInputStream(filePath);
			// The callback runs while the stream is open and must finish reading before it
			// returns, because the finally block closes the stream.
			streamReader.readFileStream(is, callbackArg);
		}
		catch (FileNotFoundException fne)
		{
			throw new ZRAgentException(FILE_NOT_FOUND);
		}
	finally
	{
		if (is != null)
		{
			is.close();
		}
	}
}

	public static interface IPFileStream
	{
		/**
		 * To read stream of file
		 * 
		 * @param is - inputstream
		 * @param callbackArg - argument
		 * @throws Exception
		 */
		void readFileStream(InputStream is, Object callbackArg) throws Exception;
	}
	
	
	public int getMaxSampleFetchSize()
	{
		return fileCred.getMaxSampleFetchSize();
	}

}
