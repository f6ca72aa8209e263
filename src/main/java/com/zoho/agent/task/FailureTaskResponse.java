/*
 * Builds a failure reply holding the agent ID, STATUS FAILURE and the exception's message as
 * ERRORCODE, with no RESPONSE key. toJSON copies the map, so each call returns a new object.
 */
package com.zoho.agent.task;

import com.zoho.agent.exception.ZRAgentException;
import com.zoho.agent.task.intrface.AgentTaskResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FailureTaskResponse implements AgentTaskResponse
{
	private Map<String, Object> response = new HashMap<String, Object>();

	public FailureTaskResponse(AbstractAgentTask task, ZRAgentException exception)
	{
		response.put("AGENTID", task.getAgentId());
		response.put("STATUS", "FAILURE");
		response.put("ERRORCODE", exception.getMessage());
	}

	@Override
	public JSONObject toJSON()
	{
		return new JSONObject(new HashMap<String, Object>(response));
	}
}
