/*
 * Drives the library from the command line in two modes. With preview, it wraps each file path
 * into an agent task message and prints the sample task's JSON reply. Any other first argument
 * loads a SQL credential from a JSON file, then prints the databases, the tables, a sample of one
 * table as CSV, and the result of exporting that table to a CSV file.
 */
import com.zoho.agent.credential.ZRCredential;
import com.zoho.agent.csv.UploadCSVFile;
import com.zoho.agent.datasource.file.task.GetSampleFileCSVTask;
import com.zoho.agent.datasource.sql.DBModule;
import com.zoho.agent.datasource.sql.SQL;
import com.zoho.agent.datasource.sql.credential.SQLCredential;
import com.zoho.agent.task.AgentTaskMessage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs the library's jobs the way an agent calls them.
 * Usage: Example.java preview FILE... | Example.java db CREDENTIAL.json DATABASE TABLE
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		if ("preview".equals(args[0]))
		{
			JSONArray files = new JSONArray();
			for (int i = 1; i < args.length; i++)
			{
				// Strips only the last extension to name the table: a path ending in
				// archive.tar.gz gives archive.tar, and a name without a dot stays as it is.
				String tableName = new File(args[i]).getName().replaceFirst("\\.[^.]*$", "");
				files.put(new JSONObject().put("FILEPATH", args[i]).put("REPORTSTABLENAME", tableName));
			}
			JSONObject dataSource = new JSONObject().put("MAXSAMPLEFETCHSIZE", 5).put("FILES", files);
			JSONObject message = new JSONObject().put("AGENTID", 1).put("DATASOURCE", dataSource);
			System.out.println(new GetSampleFileCSVTask(new AgentTaskMessage(message)).execute().toJSON());
		}
		else
		{
			SQL sql = new SQL(new SQLCredential(new JSONObject(Files.readString(Path.of(args[1])))));
			System.out.println(sql.getDatabases());
			System.out.println(sql.getTables(args[2]));
			DBModule module = new DBModule(DBModule.ModuleType.TABLE, new JSONObject().put("CLOUDSOURCETABLENAME", args[3]));
			System.out.print(sql.writeQueryResultSetIntoString(module.getSampleQuery(sql)));
			// Passes a null schema and an empty credential; the printed params show which import
			// settings the export overrides.
			UploadCSVFile upload = sql.writeTableDataIntoCSV(args[3], null, args[2], args[3] + ".csv", new ZRCredential());
			System.out.println(upload.getFile() + " " + upload.getOverriddenParams());
		}
	}
}
