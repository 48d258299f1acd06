/*
 * Checks, without any server, that SACEAuthentication reports both an unparseable Resultat and a
 * refused connection as ConnectionException, not as an authentication failure.
 */
package net.brirono.connectors.sace;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;

import org.junit.Test;

/**
 * Errors de connexi&oacute; de SACEAuthentication, sense servidor. <br/>
 */
public class SACEAuthenticationTest {

	@Test
	public void resultatNoNumericEsConnectionException() {
		try {
			// "1a" is not an integer, so parsing must fail, and the error message must quote the
			// raw value in brackets.
			new SACEAuthentication().getXMLAuthenticationOutputResultat("<XmlSace><Resultat>1a</Resultat></XmlSace>");
			fail();
		} catch (ConnectionException e) {
			assertTrue(e.getExceptionDetails().getErrorMessage(), e.getExceptionDetails().getErrorMessage().contains("no vàlid: [1a]"));
		}
	}

	@Test
	public void portTancatEsConnectionException() throws Exception {
		// Binding port 0 takes a free port from the OS. Closing it leaves that port with no
		// listener, so the connection is refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		boolean debug = SACEAuthentication.isDebugModeOn();
		SACEAuthentication sace = new SACEAuthentication();
		sace.setHost("http://localhost:" + port + "/SACE/SACE_Logon.aspx?XMLIn=");
		// The user must appear in the message with debug on. The static flag is restored in
		// finally even if the assertion fails.
		SACEAuthentication.setDebugModeOn(true);
		try {
			sace.authenticate("pepe", "password");
			fail();
		} catch (ConnectionException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("usuari pepe"));
		} finally {
			SACEAuthentication.setDebugModeOn(debug);
		}
	}
}
