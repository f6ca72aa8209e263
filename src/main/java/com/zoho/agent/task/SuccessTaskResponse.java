/*
 * Builds a success reply with the agent ID and STATUS SUCCESS. setResponse adds the RESPONSE
 * payload, and a later call replaces it; toJSON returns a new object on each call.
 */
package com.zoho.agent.task;

import com.zoho.agent.task.intrface.AgentTaskResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SuccessTaskResponse implements AgentTaskResponse
{
	private Map<String, Object> response = new HashMap<String, Object>();

	public SuccessTaskResponse(AbstractAgentTask task)
	{
		response.put("AGENTID", task.getAgentId());
		response.put("STATUS", "SUCCESS");
	}

	public void setResponse(JSONObject responseJson)
	{
		response.put("RESPONSE", responseJson);
	}

	@Override
	public JSONObject toJSON()
	{
		return new JSONObject(new HashMap<String, Object>(response));
	}
}
