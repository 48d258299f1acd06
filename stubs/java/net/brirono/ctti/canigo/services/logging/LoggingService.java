// Substitut (stand-in) del framework sobre el qual es construeix el connector: només els membres que el projecte crida.
package net.brirono.ctti.canigo.services.logging;

/**
 * Servei que controla els logs. <br/>
 */
public interface LoggingService {

	public Log getLog(Class clazz);
}
