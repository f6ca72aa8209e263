/*
 * Exercises SQL against an in-memory H2 database holding one ITEMS table, plus a MySQL URL on a
 * closed port for connection failures. Each test builds a fresh SQL object from a credential with
 * select and sample templates, and failures are checked by the error code carried as the exception
 * message.
 */
package com.zoho.agent.datasource.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zoho.agent.csv.UploadCSVFile;
import com.zoho.agent.datasource.sql.credential.SQLCredential;
import com.zoho.agent.exception.ZRAgentException;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SQLTest
{
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after connections close, so the table
	 * made once before the tests is still there for every new connection.
	 */
	private static final String URL = "jdbc:h2:mem:sqltest;DB_CLOSE_DELAY=-1";
	/**
	 * Expected CSV: column labels as the header, the timestamp in day/month/year form, and the
	 * name holding a comma and quotes wrapped in quotes with its own quotes doubled. The null
	 * timestamp is an empty field, and a newline follows every line.
	 */
	private static final String ROWS = "ID,NAME,ADDED\n1,plain,05/03/2024 14:07:09\n2,\"a,\"\"b\"\"\",\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void createTable() throws Exception
	{
		try (Connection conn = DriverManager.getConnection(URL, "sa", ""))
		{
			conn.createStatement().execute("CREATE TABLE ITEMS(ID INT, NAME VARCHAR(20), ADDED TIMESTAMP)");
			conn.createStatement().execute("INSERT INTO ITEMS VALUES (1, 'plain', '2024-03-05 14:07:09'), (2, 'a,\"b\"', NULL)");
		}
	}

	private static SQL sql(String driver, String url) throws Exception
	{
		return new SQL(new SQLCredential(new JSONObject().put("DRIVERCLASSNAME", driver).put("JDBCURL", url).put("USERNAME", "sa")
				.put("SCHEMAREQ", true).put("SENDDBNAMEASSCHEMAPATTERN", true)
				.put("SELECTQUERY", "SELECT * FROM <TABLENAME>").put("SELECTQUERYWITHSCHEMA", "SELECT * FROM <SCHEMANAME>.<TABLENAME>")
				.put("SAMPLEQUERY", "SELECT * FROM <TABLENAME> LIMIT 10").put("SAMPLEQUERYWITHSCHEMA", "SELECT * FROM <SCHEMANAME>.<TABLENAME> LIMIT 10")));
	}

	private static SQL h2() throws Exception
	{
		return sql("org.h2.Driver", URL);
	}

	@Test
	public void listsDatabases() throws Exception
	{
		// H2 reports the catalog in upper case, so the lower-case name in the URL shows up as
		// SQLTEST.
		assertTrue(h2().getDatabases().contains("SQLTEST"));
	}

	@Test
	public void listsTablesWithSchema() throws Exception
	{
		JSONArray tables = h2().getTables("PUBLIC");
		assertEquals(1, tables.length());
		assertEquals("PUBLIC", tables.getJSONObject(0).getString("SCH_NAME"));
		assertEquals("ITEMS", tables.getJSONObject(0).getString("TBL_NAME"));
	}

	@Test
	public void writesQueryIntoCSVString() throws Exception
	{
		// A lower-case select after leading spaces still passes the SELECT check.
		assertEquals(ROWS, h2().writeQueryResultSetIntoString("  select * FROM ITEMS ORDER BY ID"));
	}

	@Test
	public void writesQueryIntoJsonArrayWithOneEmptyRowWhenNoResult() throws Exception
	{
		JSONArray rows = h2().writeQueryResultSetIntoJsonArr("SELECT ID, NAME FROM ITEMS WHERE ID = 1", "SQLTEST");
		assertEquals(1, rows.length());
		assertEquals("plain", rows.getJSONObject(0).getString("NAME"));
		// A query with no rows gives one row of empty strings per column, not an empty array.
		JSONObject empty = h2().writeQueryResultSetIntoJsonArr("SELECT ID, NAME FROM ITEMS WHERE ID = 0", "SQLTEST").getJSONObject(0);
		assertEquals("", empty.getString("ID"));
		assertEquals("", empty.getString("NAME"));
	}

	@Test
	public void exportsCSVFileWithDateFormatOverride() throws Exception
	{
		// The new folder does not exist yet, so the export has to create it; the table has a
		// timestamp column, which sets the date-format override.
		UploadCSVFile upload = h2().writeTableDataIntoCSV("ITEMS", "PUBLIC", "SQLTEST", folder.getRoot() + "/new/items.csv", null);
		assertEquals(ROWS, Files.readString(upload.getFile().toPath()));
		assertEquals("dddd/MM/yyyy HH:mm:ss", upload.getOverriddenParams().get("ZOHO_DATE_FORMAT"));
		// With no date column the override becomes Milli instead.
		upload = h2().writeQueryResultSetIntoCSV("SELECT ID FROM ITEMS", "SQLTEST", folder.getRoot() + "/ids.csv", null);
		assertEquals("Milli", upload.getOverriddenParams().get("ZOHO_DATE_FORMAT"));
	}

	@Test
	public void moduleQueriesAndImportParams() throws Exception
	{
		SQL sql = h2();
		// OBJID and the empty MATCHINGCOLS do not reach the import params, which hold only the
		// three asserted entries.
		DBModule table = new DBModule(DBModule.ModuleType.TABLE, new JSONObject().put("CLOUDSOURCETABLENAME", "ITEMS").put("OBJID", 42)
				.put("SCHEDULEIMPORTTYPE", "APPEND").put("DATEFORMAT", "dd/MM/yyyy").put("ZOHO_CREATE_TABLE", "true").put("MATCHINGCOLS", ""));
		assertEquals("SELECT * FROM ITEMS", table.getSelectQuery(sql));
		assertEquals("SELECT * FROM ITEMS LIMIT 10", table.getSampleQuery(sql));
		Map<String, String> params = table.getImportParams();
		assertEquals(3, params.size());
		assertEquals("true", params.get("ZOHO_CREATE_TABLE"));
		assertEquals("dd/MM/yyyy", params.get("ZOHO_DATE_FORMAT"));
		assertEquals("APPEND", params.get("ZOHO_IMPORT_TYPE"));
		// Edits the module's live JSON, which switches both queries to the schema templates.
		table.getJsonObject().put("CLOUDSOURCESCHEMANAME", "PUBLIC");
		assertEquals("SELECT * FROM PUBLIC.ITEMS", table.getSelectQuery(sql));
		assertEquals("SELECT * FROM PUBLIC.ITEMS LIMIT 10", table.getSampleQuery(sql));
		DBModule query = new DBModule(DBModule.ModuleType.QUERY, new JSONObject().put("QUERYTOEXECUTE", "SELECT ID FROM ITEMS"));
		assertEquals("SELECT ID FROM ITEMS", query.getSelectQuery(sql));
		// A query module returns its query unchanged for both select and sample; no row limit is
		// added.
		assertEquals("SELECT ID FROM ITEMS", query.getSampleQuery(sql));
	}

	@Test
	public void refusesQueryThatIsNotSelect() throws Exception
	{
		assertFails("INVALID_SELECT_QUERY", () -> h2().writeQueryResultSetIntoString("DELETE FROM ITEMS"));
	}

	@Test
	public void closedPortFailsWithConnectionRefused() throws Exception
	{
		int port;
		// Binding port 0 gets a free port, which is closed again so nothing listens there and the
		// connection is refused.
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		SQL mysql = sql("com.mysql.jdbc.Driver", "jdbc:mysql://localhost:" + port + "/none");
		assertFails("DB_CONN_ERR_CONN_REFUSED", () -> mysql.getTables("none"));
	}

	/**
	 * Like Runnable but allowed to throw checked exceptions, so test lambdas can call SQL methods.
	 */
	private interface Job
	{
		void run() throws Exception;
	}

	/**
	 * fail() throws an AssertionError, which the catch does not take, so a job that succeeds fails
	 * the test; other exception types propagate too.
	 */
	private static void assertFails(String errorCode, Job job) throws Exception
	{
		try
		{
			job.run();
			fail("expected " + errorCode);
		}
		catch (ZRAgentException e)
		{
			assertEquals(errorCode, e.getMessage());
		}
	}
}
