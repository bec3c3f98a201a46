/*
 * Result codes with integer ids; GooglePay compares server statusCode against getId.
 */
package com.ta2.channel;

public  enum ErrorCode
{
	ErrorCode_Success(0),
	ErrorCode_Failed(1),
	ErrorCode_Error(-1);

	private int id = 0;

	ErrorCode(int id)
	{
		this.id = id;
	}
	public int getId()
	{
		return this.id;
	}
}
