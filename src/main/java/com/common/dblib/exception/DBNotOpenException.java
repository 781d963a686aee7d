/*
 * Checked exception for an operation on a database that is not open, built with or without a
 * message.
 */
package com.common.dblib.exception;

public class DBNotOpenException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DBNotOpenException()
	{
		
	}
	
    public DBNotOpenException(String detailMessage)
    {
        super(detailMessage);
    }
}
