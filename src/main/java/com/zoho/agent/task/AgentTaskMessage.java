/*
 * Reads an incoming task JSON; the agent ID is 0 and the data source null when either is absent.
 */
package com.zoho.agent.task;

import org.json.JSONObject;

public class AgentTaskMessage
{
	private JSONObject jsonObject;

	public AgentTaskMessage(JSONObject jsonObject)
	{
		this.jsonObject = jsonObject;
	}

	public long getAgentId()
	{
		return jsonObject.optLong("AGENTID");
	}

	public JSONObject getDataSource()
	{
		return jsonObject.optJSONObject("DATASOURCE");
	}
}
