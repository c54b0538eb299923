package com.miretra.assemblies.seaview.headless;

/**
 * Checked exception for headless runs, which callers must declare or handle.
 */
public class S101HeadlessException extends Exception {

	private static final long serialVersionUID = 1L;

	public S101HeadlessException() {
		super();
	}

	/**
	 * @param message - The message
	 */
	public S101HeadlessException(String message) {
		super(message);
	}

	/**
	 *  @param sourceException - The Exception
	 */
	public S101HeadlessException(Throwable sourceException) {
		super(sourceException);
	}

	/**
	 * @param message - The message
	 * @param sourceException The Exception
	 */
	public S101HeadlessException(String message, Throwable sourceException) {
		super(message, sourceException);
	}

}
