package com.miretra.assemblies.seaview.headless;

/**
 * Unchecked variant of S101HeadlessException, for failures that need no throws clause.
 */
public class S101HeadlessRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public S101HeadlessRuntimeException() {
		super();
	}

	/**
	 * @param message - The message
	 */
	public S101HeadlessRuntimeException(String message) {
		super(message);
	}

	/**
	 * @param sourceException - The Exception
	 */
	public S101HeadlessRuntimeException(Throwable sourceException) {
		super(sourceException);
	}
	

	/**
	 * @param message - The message
	 * @param sourceException - The source Exception
	 */
	public S101HeadlessRuntimeException(String message, Throwable sourceException) {
		super(message, sourceException);
	}
}
