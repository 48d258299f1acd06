// Substitut (stand-in) del framework sobre el qual es construeix el connector: només els membres que el projecte crida.
package net.brirono.ctti.canigo.services.exceptions;

/**
 * Detalls d'un error: el missatge que es presenta. <br/>
 */
public class ExceptionDetails {

	private String errorMessage;

	// El projecte no llegeix la clau, els paràmetres, la capa ni el subsistema: el substitut no els desa.
	public ExceptionDetails(String key, Object[] params, String layer, String subsystem) {
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
