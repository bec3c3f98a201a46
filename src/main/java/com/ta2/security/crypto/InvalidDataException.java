/*
 * Checked exception that DESUtil throws when the key or the data is empty.
 */
package com.ta2.security.crypto;

public class InvalidDataException extends Exception{

	private static final long serialVersionUID = 1L;

	InvalidDataException() {
		super();
	}
	
	InvalidDataException(String msg) {
		super(msg);
	}
}
