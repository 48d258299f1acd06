// Substitut (stand-in) del framework sobre el qual es construeix el connector: passa cada crida a reload4j.
package net.brirono.ctti.canigo.services.logging;

import org.apache.log4j.Logger;

/**
 * {@link LoggingService} que escriu amb el Logger de log4j de cada classe. <br/>
 */
public class Log4jLoggingService implements LoggingService {

	public Log getLog(Class clazz) {
		final Logger logger = Logger.getLogger(clazz);
		return new Log() {
			public void debug(String message) {
				logger.debug(message);
			}
			public void error(String message) {
				logger.error(message);
			}
		};
	}
}
