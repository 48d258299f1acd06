// Substitut (stand-in) del framework sobre el qual es construeix el connector: només els membres que el projecte crida.
package net.brirono.ctti.canigo.services.exceptions;

/**
 * Excepci&oacute; de sistema amb els detalls de l'error. <br/>
 */
public class SystemException extends RuntimeException {

	private ExceptionDetails exceptionDetails;

	public SystemException(ExceptionDetails exceptionDetails) {
		this(null, exceptionDetails);
	}

	public SystemException(Throwable cause, ExceptionDetails exceptionDetails) {
		super(exceptionDetails.getErrorMessage(), cause);
		this.exceptionDetails = exceptionDetails;
	}

	public ExceptionDetails getExceptionDetails() {
		return exceptionDetails;
	}
}
