/*
 * Unchecked error for failing to reach SACE or read its reply; the tests expect it for a refused
 * connection and a non-numeric Resultat.
 */
package net.brirono.connectors.sace;

import net.brirono.ctti.canigo.services.exceptions.ExceptionDetails;
import net.brirono.ctti.canigo.services.exceptions.SystemException;

/**
 * Error de comunicaci&oacute; amb SACE. <br/>
 */
public class ConnectionException extends SystemException {

	public ConnectionException(ExceptionDetails exceptionDetails) {
		super(exceptionDetails);
	}

	/**
	 * Keeps the lower-level failure as the cause, alongside the details.
	 */
	public ConnectionException(Throwable cause, ExceptionDetails exceptionDetails) {
		super(cause, exceptionDetails);
	}
}
