/*
 * Base of agent tasks: keeps the agent ID for replies, and execute() simply calls the subclass's
 * performTask() and returns its response.
 */
package com.zoho.agent.task;

import com.zoho.agent.task.intrface.AgentTaskResponse;

public abstract class AbstractAgentTask
{
	private long agentId;

	public AbstractAgentTask(long agentId)
	{
		this.agentId = agentId;
	}

	public long getAgentId()
	{
		return agentId;
	}

	/**
	 * Function to run the task.
	 * @return - response of the task
	 */
	public AgentTaskResponse execute()
	{
		return performTask();
	}

	protected abstract AgentTaskResponse performTask();
}
