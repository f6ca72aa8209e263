/*
 * Declares no members, so implementing it adds nothing to a class.
 */
package com.zoho.agent.constants;

public interface DBConstants
{
}
