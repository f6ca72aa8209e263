/*
 * Base for file tasks that holds the file data source. The source is built either from a task
 * message's AGENTID and DATASOURCE, or given directly with an agent ID, as tests do to skip the
 * message.
 */
package com.zoho.agent.datasource.file.task;

import com.zoho.agent.datasource.file.FileDataSource;
import com.zoho.agent.task.AbstractAgentTask;
import com.zoho.agent.task.AgentTaskMessage;

public abstract class AbstractFileTask extends AbstractAgentTask
{
	private FileDataSource fileDataSource = null;

	public AbstractFileTask(AgentTaskMessage taskMessage)
	{
		super(taskMessage.getAgentId());
		fileDataSource = new FileDataSource(taskMessage.getDataSource());
	}

	public AbstractFileTask(long agentId, FileDataSource fileDataSource) throws Exception
	{
		super(agentId);
		this.fileDataSource = fileDataSource;
	}

	public FileDataSource getFileDataSource()
	{
		return fileDataSource;
	}
}
