/*
 * Checks the file preview task end to end on temporary files. A success reply echoes the agent ID
 * and table name and holds the previewed lines, while a missing file yields a failure reply with
 * only an error code.
 */
package com.zoho.agent.datasource.file.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zoho.agent.datasource.file.FileDataSource;
import com.zoho.agent.task.AgentTaskMessage;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GetSampleFileCSVTaskTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void previewsFirstLinesOfEachFile() throws Exception
	{
		File file = folder.newFile("sales.csv");
		Files.writeString(file.toPath(), "REGION,AMOUNT\nEast,10\nWest,20\n");
		JSONObject dataSource = new JSONObject().put("MAXSAMPLEFETCHSIZE", 2)
				.put("FILES", new JSONArray().put(new JSONObject().put("FILEPATH", file.getPath()).put("REPORTSTABLENAME", "Sales")));
		JSONObject response = new GetSampleFileCSVTask(new AgentTaskMessage(new JSONObject().put("AGENTID", 7).put("DATASOURCE", dataSource))).execute().toJSON();
		assertEquals(7, response.getLong("AGENTID"));
		assertEquals("SUCCESS", response.getString("STATUS"));
		JSONObject preview = response.getJSONObject("RESPONSE").getJSONArray("PREVIEW").getJSONObject(0);
		// A sample size of 2 keeps the header and the first data row, joined by a newline with no
		// trailing one; the West row is left out.
		assertEquals("REGION,AMOUNT\nEast,10", preview.getString("FILESTRING"));
		assertEquals("Sales", preview.getString("REPORTSTABLENAME"));
	}

	@Test
	public void missingFileFailsWithFileNotFound() throws Exception
	{
		JSONObject dataSource = new JSONObject().put("FILES", new JSONArray().put(new JSONObject().put("FILEPATH", folder.getRoot() + "/none.csv")));
		// Builds the task from an agent ID and a data source directly, and sets no sample size.
		JSONObject response = new GetSampleFileCSVTask(3, new FileDataSource(dataSource)).execute().toJSON();
		assertEquals("FAILURE", response.getString("STATUS"));
		assertEquals("FILE_NOT_FOUND", response.getString("ERRORCODE"));
		assertFalse(response.has("RESPONSE"));
	}
}
