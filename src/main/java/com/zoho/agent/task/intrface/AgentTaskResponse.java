/*
 * Common shape of task replies, turned into JSON for sending back.
 */
package com.zoho.agent.task.intrface;

import org.json.JSONObject;

public interface AgentTaskResponse
{
	/**
	 * Function to get the response as it is sent back.
	 * @return - response json
	 */
	JSONObject toJSON();
}
