// Substitut (stand-in) del framework sobre el qual es construeix el connector: només els membres que el projecte crida.
package net.brirono.ctti.canigo.services.exceptions;

/**
 * Detalls d'un error: clau del missatge, par&agrave;metres, capa i subsistema on s'ha produ&iuml;t. <br/>
 */
public class ExceptionDetails {

	private String key;
	private Object[] params;
	private String layer;
	private String subsystem;
	private String errorMessage;

	public ExceptionDetails(String key, Object[] params, String layer, String subsystem) {
		this.key = key;
		this.params = params;
		this.layer = layer;
		this.subsystem = subsystem;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
