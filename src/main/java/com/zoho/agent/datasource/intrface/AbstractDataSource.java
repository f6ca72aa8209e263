/*
 * Records a source's kind and, by implementing the error-code interface, lets subclasses use error
 * codes unqualified.
 */
package com.zoho.agent.datasource.intrface;

import com.zoho.agent.datasource.constants.ZROPDSConstants;
import com.zoho.agent.exception.errorcode.ZRAgentErrorCodes;

public abstract class AbstractDataSource implements ZRAgentErrorCodes
{
	private ZROPDSConstants.DsType dsType = null;

	public AbstractDataSource(ZROPDSConstants.DsType dsType)
	{
		this.dsType = dsType;
	}
}
