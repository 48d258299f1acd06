package net.brirono.connectors.sace;

import net.brirono.ctti.canigo.services.exceptions.ExceptionDetails;
import net.brirono.ctti.canigo.services.exceptions.SystemException;

/**
 * L'usuari i/o password no s&oacute;n v&agrave;lids a SACE. <br/>
 */
public class AuthenticationException extends SystemException {

	/**
	 * Tests expect the message to name the user and the SACE result.
	 */
	public AuthenticationException(ExceptionDetails exceptionDetails) {
		super(exceptionDetails);
	}
}
