package net.brirono.connectors.common.exceptions;

/**
 * Subsistemes dels connectors per als detalls de les excepcions. <br/>
 */
public class ConnectorSubsystem {
	/**
	 * Matches the subsystem parameter of the ExceptionDetails constructor.
	 */
	public static final String SACE_CONNECTOR = "sace";
}
