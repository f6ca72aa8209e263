/*
 * Builds a preview of every file in the task's FileDataSource. Each module's file is read up to
 * the credential's sample line limit, and the results are returned as
 * {"PREVIEW":[{"REPORTSTABLENAME":..., "FILESTRING":...}, ...]} in a SuccessTaskResponse. Any
 * failure turns the whole task into a FailureTaskResponse with no partial preview.
 */
package com.zoho.agent.datasource.file.task;

import com.zoho.agent.datasource.file.FileDataSource;
import com.zoho.agent.datasource.file.FileModule;
import com.zoho.agent.datasource.file.FileUtil;
import com.zoho.agent.exception.ZRAgentException;
import com.zoho.agent.exception.errorcode.ZRAgentErrorCodes;
import com.zoho.agent.task.AgentTaskMessage;
import com.zoho.agent.task.FailureTaskResponse;
import com.zoho.agent.task.SuccessTaskResponse;
import com.zoho.agent.task.intrface.AgentTaskResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSampleFileCSVTask extends AbstractFileTask
{
	public GetSampleFileCSVTask(AgentTaskMessage taskMessage)
	{
		super(taskMessage);
	}

	public GetSampleFileCSVTask(long agentId, FileDataSource fileDataSource) throws Exception
	{
		super(agentId, fileDataSource);
	}
	
	@Override
	protected AgentTaskResponse performTask()
	{
		AgentTaskResponse agentTaskResponse = null;
		FileUtil fileUtil = new FileUtil(getFileDataSource().getFileCredential());
		try
		{
			FileDataSource fileDataSource = getFileDataSource();
			JSONArray jsonArray = new JSONArray();
			for(FileModule fileModule : fileDataSource.getFileModules())
			{
				JSONObject resJsonObject = new JSONObject();
				// Reads at most getMaxSampleFetchSize() lines in the default charset; a limit of
				// -1 returns the whole file.
				String csvString = fileUtil.getFileAsString(fileModule.getFilePath(),fileUtil.getMaxSampleFetchSize());
				// The key is left out, not set to null, when the module has no reports table name.
				if(fileModule.getTableNameInReports() != null)
				{
					resJsonObject.put("REPORTSTABLENAME", fileModule.getTableNameInReports());
				}
				resJsonObject.put("FILESTRING",csvString);
				jsonArray.put(resJsonObject);
			}

			JSONObject previewJsonObject = new JSONObject();
			previewJsonObject.put("PREVIEW",jsonArray);
			SuccessTaskResponse successTaskResponse = new SuccessTaskResponse(this);
			successTaskResponse.setResponse(previewJsonObject);
			return successTaskResponse;
		}
		catch (ZRAgentException zr)
		{
			zr.printStackTrace();
			agentTaskResponse = new FailureTaskResponse(this, zr);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Errors other than ZRAgentException are wrapped as UNKNOWN_ERROR with the original
			// kept as the cause, so the failure response always carries a ZRAgentException.
			agentTaskResponse = new FailureTaskResponse(this, new ZRAgentException(ZRAgentErrorCodes.UNKNOWN_ERROR, null, e));
		}
		return agentTaskResponse;
	}
}
