/*
 * Checked exception for errors tied to a database field, built with or without a message.
 */
package com.common.dblib.exception;

public class DBFieldException extends Exception
{
	private static final long serialVersionUID = -6328047121656335941L;

	public DBFieldException()
	{
		
	}
	
    public DBFieldException(String detailMessage)
    {
        super(detailMessage);
    }
}
