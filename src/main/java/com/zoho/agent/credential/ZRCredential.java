package com.zoho.agent.credential;

/**
 * The account an exported file is uploaded to; the upload is not part of this library.
 */
public class ZRCredential
{
}
