package net.brirono.connectors.common.exceptions;

/**
 * Capes dels connectors per als detalls de les excepcions. <br/>
 */
public class ConnectorLayer {
	/**
	 * Matches the layer parameter of the ExceptionDetails constructor.
	 */
	public static final String CONNECTORS = "connectors";
}
