/*
 * Runs one login check against the SACE connector, either as a JUnit test or from main. setUp
 * loads the Spring context to get a log, and testSACE loads it again to fetch the
 * saceAuthentication bean and authenticate the stored user and password. main takes the
 * credentials and the connector's static debug flag from its arguments.
 */
import junit.framework.TestCase;

import net.brirono.connectors.sace.SACEAuthentication;
import net.brirono.ctti.canigo.services.exceptions.SystemException;
import net.brirono.ctti.canigo.services.logging.Log;
import net.brirono.ctti.canigo.services.logging.LoggingService;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class TestSace extends TestCase{
	
	private String user = "usuari";
	private String password = "clau";
	private Log log ;
	/**
	 * Each call builds a new context; if setUp is skipped, log stays null and logError and
	 * logDebug do nothing.
	 */
	public void setUp(){
		BeanFactory context = new ClassPathXmlApplicationContext("applicationContext.xml");
		LoggingService loggingSrv = (LoggingService)context.getBean("loggingService");
		log = loggingSrv.getLog(TestSace.class);
		
	}
	
	protected void logError(String message) {
		if (log!=null) {
			log.error(message);
		}
	}
	
	protected void logDebug(String message) {
		if (log!=null) {
			log.debug(message);
		}
	}
	
	public static void main(String args[]) {
		
		TestSace t = new TestSace();
		t.setUp();
    t.logDebug("Test.main inicio");
    
    // Two arguments turn debug mode on, and three or more turn it off. With fewer than two, the
    // default credentials are used and the static flag keeps its current value.
    if (args.length>=2) {
      t.setUser(args[0]);
      t.setPassword(args[1]);
      if (args.length>2) //Si ponemos un tercer elemento en los argumentos, entonces va en modo real
        SACEAuthentication.setDebugModeOn(false);
      else
        SACEAuthentication.setDebugModeOn(true); 	
    }
    else {
      t.setUser("usuari");
      t.setPassword("clau");
    }		
    
    try {
		t.testSACE();
    }catch(SystemException e) {
 		  t.logDebug("e.getExceptionDetails().getErrorMessage()=>"+e.getExceptionDetails().getErrorMessage());	
    }
    t.logDebug("Test.main fin");	
	}
   
	/**
	 * setUp must run first, because log is used here without a null check.
	 */
	public void testSACE() { 
		try {
			
			BeanFactory context = new ClassPathXmlApplicationContext("applicationContext.xml");
			SACEAuthentication saceAuth = (SACEAuthentication)context.getBean("saceAuthentication");
			saceAuth.authenticate(user,password);
	  		
		}catch(SystemException e) {
			  log.debug(e.getExceptionDetails().getErrorMessage());
			  throw e;
		}
	}
	
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	
	
	
	
}
