import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringWriter;

import net.brirono.connectors.sace.AuthenticationException;
import net.brirono.connectors.sace.SACEAuthentication;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Els treballs del connector i de TestSace contra el substitut de SACE (stubs/sace/SaceServer.java). <br/>
 */
public class SaceStandInTest {

	private boolean debug;
	private StringWriter logs;
	private WriterAppender appender;

	@BeforeClass
	public static void arrencaSubstitut() throws Exception {
		// main returns after starting the HTTPS and HTTP listeners, which keep serving for the
		// rest of the JVM.
		SaceServer.main(new String[0]);
	}

	@Before
	public void capturaLogs() {
		// The debug flag is static and the tests change it, so it is saved here and put back in
		// restaura.
		debug = SACEAuthentication.isDebugModeOn();
		logs = new StringWriter();
		appender = new WriterAppender(new SimpleLayout(), logs);
		Logger.getRootLogger().addAppender(appender);
	}

	@After
	public void restaura() {
		Logger.getRootLogger().removeAppender(appender);
		SACEAuthentication.setDebugModeOn(debug);
	}

	@Test
	public void autenticaAmbElBeanEnModeRealIDebug() {
		SACEAuthentication sace = (SACEAuthentication) new ClassPathXmlApplicationContext("applicationContext.xml").getBean("saceAuthentication");
		// Every case runs once in each mode, so both code paths are checked.
		for (boolean mode : new boolean[] { false, true }) {
			SACEAuthentication.setDebugModeOn(mode);
			sace.authenticate("usuari", "clau");
			sace.authenticate("especial", "a&b<c");
			try {
				sace.authenticate("usuari", "dolenta");
				fail();
			} catch (AuthenticationException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("usuari usuari") && e.getMessage().contains("resultat 1"));
			}
		}
	}

	@Test
	public void testSaceMain() {
		TestSace.main(new String[] { "usuari", "clau" });
		assertTrue(logs.toString(), logs.toString().contains("Resultat=[0]") && logs.toString().contains("Test.main fin"));
	}

	@Test
	public void sendTest() {
		SACEAuthentication sace = (SACEAuthentication) new ClassPathXmlApplicationContext("applicationContext.xml").getBean("saceAuthentication");
		sace.sendTest();
		assertTrue(logs.toString(), logs.toString().contains("<Resultat>0</Resultat>"));
	}
}
