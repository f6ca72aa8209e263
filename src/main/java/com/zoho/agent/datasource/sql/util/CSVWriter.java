/*
 * Streams a JDBC result set as CSV, either to a string or to a UTF-8 file: first a header of
 * column labels, then one line per row. Fields holding the delimiter, the quote or a line break
 * are quoted, dates use the configured format and nulls become empty fields. While writing the
 * header it also notes whether any column is a date, time or timestamp type, which file callers
 * read afterward.
 */
package com.zoho.agent.datasource.sql.util;

import com.zoho.agent.exception.ZRAgentException;
import com.zoho.agent.exception.errorcode.ZRAgentErrorCodes;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class CSVWriter
{
	private String delimiter = null;
	private String quote = null;
	private SimpleDateFormat dateFormat = null;
	private boolean colHasDateType = false;

	private CSVWriter(Properties props)
	{
		delimiter = props.getProperty(CSVUtil.DELIMITER);
		quote = props.getProperty(CSVUtil.QUOTE);
		dateFormat = new SimpleDateFormat(props.getProperty(CSVUtil.DATEFORMAT));
	}

	/**
	 * Function to write the result set as CSV text.
	 * @param rs
	 * @param props
	 * @return - CSV text
	 * @throws Exception
	 */
	public static String createCSVString(ResultSet rs, Properties props) throws Exception
	{
		StringWriter out = new StringWriter();
		// Passes a zero timeout, so building a string never times out.
		new CSVWriter(props).write(rs, out, 0);
		return out.toString();
	}

	/**
	 * Function to write the result set into a CSV file.
	 * @param file
	 * @param rs
	 * @param props
	 * @param fileWriteTimeout - milliseconds, 0 for no limit
	 * @return - the writer, which tells whether a column holds dates
	 * @throws Exception - DATA_FETCH_SCHEDULE_TIMEOUT_ERROR once the timeout has passed
	 */
	public static CSVWriter createCSV(File file, ResultSet rs, Properties props, long fileWriteTimeout) throws Exception
	{
		CSVWriter csvWriter = new CSVWriter(props);
		// Try-with-resources closes the file even when writing fails or times out, leaving the
		// lines written so far.
		try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)))
		{
			csvWriter.write(rs, out, fileWriteTimeout);
		}
		return csvWriter;
	}

	public boolean isColHasDateType()
	{
		return colHasDateType;
	}

	private void write(ResultSet rs, Writer out, long timeout) throws Exception
	{
		long deadline = System.currentTimeMillis() + timeout;
		ResultSetMetaData rsMetaData = rs.getMetaData();
		int colCount = SQLUtil.getColCountFromRS(rs);
		String[] values = new String[colCount];
		for (int i = 1; i <= colCount; i++)
		{
			int type = rsMetaData.getColumnType(i);
			// Stays true once any column matches; only the header pass sets it.
			colHasDateType |= type == Types.DATE || type == Types.TIME || type == Types.TIMESTAMP;
			values[i - 1] = rsMetaData.getColumnLabel(i);
		}
		writeLine(out, values);
		while (rs.next())
		{
			// Checked before each data row, so a timeout stops midway through the rows rather than
			// before the header.
			if (timeout > 0 && System.currentTimeMillis() > deadline)
			{
				throw new ZRAgentException(ZRAgentErrorCodes.DATA_FETCH_SCHEDULE_TIMEOUT_ERROR);
			}
			for (int i = 1; i <= colCount; i++)
			{
				Object value = rs.getObject(i);
				// A null becomes an empty field. java.util.Date values, including the java.sql
				// Date, Time and Timestamp subclasses, use the date format, and anything else uses
				// getString.
				values[i - 1] = value == null ? "" : value instanceof Date ? dateFormat.format(value) : rs.getString(i);
			}
			writeLine(out, values);
		}
	}

	private void writeLine(Writer out, String[] values) throws Exception
	{
		for (int i = 0; i < values.length; i++)
		{
			String value = values[i];
			// An empty value is never quoted, so null and an empty string write the same. A value
			// a,"b" becomes "a,""b""" with its inner quotes doubled.
			if (value.contains(delimiter) || value.contains(quote) || value.contains("\n") || value.contains("\r"))
			{
				value = quote + value.replace(quote, quote + quote) + quote;
			}
			out.write(i == 0 ? value : delimiter + value);
		}
		// Ends each line with a bare newline, never a carriage return.
		out.write("\n");
	}
}
