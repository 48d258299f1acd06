// Substitut (stand-in) del framework sobre el qual es construeix el connector: només els membres que el projecte crida.
package net.brirono.ctti.canigo.services.logging;

/**
 * Log d'una classe. <br/>
 */
public interface Log {

	public void debug(String message);

	public void error(String message);
}
