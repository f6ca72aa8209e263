/*
 * Unchecked, so code may throw it without declaring it; callers and tests compare getMessage()
 * with an error code.
 */
package com.zoho.agent.exception;

/**
 * Error of the agent; its message is the error code.
 */
public class ZRAgentException extends RuntimeException
{
	private Object[] args = null;

	public ZRAgentException(String errorCode)
	{
		super(errorCode);
	}

	public ZRAgentException(String errorCode, Object[] args, Throwable cause)
	{
		super(errorCode, cause);
		this.args = args;
	}
}
