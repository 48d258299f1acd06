package net.brirono.connectors.sace;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.brirono.connectors.common.exceptions.ConnectorLayer;
import net.brirono.connectors.common.exceptions.ConnectorSubsystem;
import net.brirono.ctti.canigo.services.exceptions.ExceptionDetails;
import net.brirono.ctti.canigo.services.logging.Log;
import net.brirono.ctti.canigo.services.logging.LoggingService;

/**
 * Validaci&oacute; d'un usuari a SACE. <br/>
 */
public class SACEAuthentication {
	
	private static final String urlDebug = "http://localhost:8080/servletserver/ServletServer?p=Pepe";
	private final static String resultatTagStart = "<Resultat>";
	private final static String resultatTagEnd = "</Resultat>";
	/**
	 * This is the length of "<Resultat>", 10, and it is added to the start tag's index to skip
	 * past the tag.
	 */
	private final static int resultatLength = resultatTagStart.length();
	private final static int BufferSize = 1024; // 1Kb
	
	// Do debug mode on
	private static boolean debugModeOn = false;
	private static ResourceBundle resourceBundle = null;
	
	// Host to connect
	private String host = "https://sace.example/SACE/SACE_Logon.aspx?XMLIn=";
	private String user;
	private String password;
	private LoggingService loggingService = null;
	private Log log = null;
	
	public SACEAuthentication(String user, String password) {
		this.user = user;
		this.password = password;
	}
	
	/**
	 * With this constructor, authenticate() sends empty Nif and Password values unless setUser and
	 * setPassword are called first.
	 */
	public SACEAuthentication() {
		this.user = "";
		this.password = "";
	}
	
	/**
	 * Permet establir un {@link LoggingService}. 
	 * @param logging servei registrat al contenidor que controla els logs.
	 */
	public void setLoggingService(LoggingService logging) {
		loggingService = logging;
		// A null service leaves log as it was. Until a service is set, logError and logDebug do
		// nothing.
		if (loggingService!= null) {
			log = loggingService.getLog(SACEAuthentication.class);
		}
	}
	
	private static ResourceBundle getResourceBundle(){
		if (resourceBundle==null){
			resourceBundle = ResourceBundle.getBundle("application");
		}
		return resourceBundle;
	}
	
	
	/**
	 * Obt&eacute; un missatge del ResourceBundle per que presentar.
	 * @param key clau amb la que s'ha emmagatzemat aquest missatge al ResourceBundle.
	 * @param params par&agrave;metres a substituir al missatge.
	 * @return missatge a mostrar.
	 */
	private static String getMessageFromResource(String key, Object[] params){
		ResourceBundle rb = getResourceBundle();
		String resourceText = null;		
		String strMensaje = "<mensaje no encontrado>";
		if (rb != null){
			 // Placeholders {0} and {1} take errorParams in order, for example the user and the
			 // result code for no_authenticated.
			 resourceText = rb.getString(key);
			if (resourceText!= null) {		
				strMensaje = MessageFormat.format(resourceText, params);
			}			
		}		
		return strMensaje;
	}	
	
	
	   /*
     *  suport per us en protocol https
     * valida els certificats amb el magatzem de confiança per defecte de la plataforma.
     */
    private void useDefaultCertificateValidation() {
        	try {
	            // Installem el trust manager per defecte de la plataforma
	            SSLContext sc = SSLContext.getInstance("SSL");
	            // Null key and trust managers make the context use the platform defaults. The
	            // factory becomes the default for every HttpsURLConnection opened afterwards, not
	            // only those of this class. Any failure here is ignored and the previous default
	            // stays.
	            sc.init(null, null, new SecureRandom());
	            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        	} catch (Exception e) {

        	}
        	// La verificació del nom de host es deixa a la implementació per defecte
        	
        }
    
    private void getHttpsServerCertificate() {

        try {
            int port = 443;
            String hostname = host;
            SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
            // The whole host field is passed as hostname. Handshake and I/O failures are only
            // logged, so authentication goes on regardless.
            SSLSocket socket = (SSLSocket) factory.createSocket(hostname, port);
            socket.startHandshake();
            socket.getSession().getPeerCertificates();

            socket.close();
        } catch (SSLPeerUnverifiedException e) {
          logError(e.getMessage());
        } catch (IOException e) {
        	logError(e.getMessage());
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
	
	/**
	 * 
	 * Authentica l'usuari i password especificats a l'objecte. <br/>
	 * L'usuari i password es passen al constructor o mitjançant els mètodes
	 * setUser i setPassword. <br/>
	 * Genera una excepcio AuthenticationException o ConnectionException per notificar errors
	 * 
	 */
	public void authenticate() {
		authenticate(this.user, this.password);
	}
	
	 /**
     * Loguejar un missatge d'error
     * 
     * @param message missatge a loguejar
     */
    protected void logError(String message) {
    	if (log != null) {
    		log.error(message);
    	}
    }
    
    /**
     * Loguejar un missatge de debug
     * 
     * @param message missatge a loguejar
     */
    protected void logDebug(String message) {
    	if (log != null) {
    		log.debug(message);
    	}
    }
    
    /*
     * Construeix el tag de dades del tipus:
     * 						<XmlSace>
                     			<Entrada>
                      			<CodiOperacio>2</CodiOperacio>
                     			<CodiIntern></CodiIntern>
                      			<Nif>test</Nif>
                           		<Password>test</Password>
                       			<NovaPassword></NovaPassword>
                       			<UrlRetorn></UrlRetorn>
                     		</Entrada>
                   		   </XmlSace>
     */
    protected static String getXmlAuthenticationInputData(String user, String password) {
    	StringBuffer sb = new StringBuffer();
    	// The request always carries CodiOperacio 2 and empty CodiIntern, NovaPassword and
    	// UrlRetorn elements; only Nif and Password vary.
    	sb.append("<XmlSace>").append("<Entrada>").append("<CodiOperacio>2</CodiOperacio>")
    	  .append("<CodiIntern></CodiIntern>")
    	  .append("<Nif>").append(escapeXml(user)).append("</Nif>")
    	  .append("<Password>").append(escapeXml(password)).append("</Password>")
    	  .append("<NovaPassword></NovaPassword>")
    	  .append("<UrlRetorn></UrlRetorn>")
    	  .append("</Entrada>").append("</XmlSace>");
    	return sb.toString();
    }

    /*
     * Escapa els caràcters especials XML d'un valor de text.
     */
    private static String escapeXml(String value) {
    	// A null value yields null, which StringBuffer.append then writes as the text "null". For
    	// example, "a&b" becomes "a&amp;b".
    	if (value == null) {
    		return null;
    	}
    	StringBuffer sb = new StringBuffer();
    	for (int i = 0; i < value.length(); i++) {
    		char c = value.charAt(i);
    		switch (c) {
    			case '&': sb.append("&amp;"); break;
    			case '<': sb.append("&lt;"); break;
    			case '>': sb.append("&gt;"); break;
    			case '"': sb.append("&quot;"); break;
    			case '\'': sb.append("&apos;"); break;
    			default: sb.append(c);
    		}
    	}
    	return sb.toString();
    }
	
    /*
     * extreu el numero entre els tags <Resultat></Resultat>
     */
    protected int getXMLAuthenticationOutputResultat(String data) {
    	// For "<Resultat>0</Resultat>" the start is 0 and the end is 11, so substring(10, 11) is
    	// "0". Si falta algun dels tags, el resultat queda buit i no és un número.
    	int resultatTagStartPosition = data.indexOf(resultatTagStart);
    	int resultatTagEndPosition = data.indexOf(resultatTagEnd);
    	String strResultat = "";
    	if (resultatTagStartPosition != -1 && resultatTagEndPosition >= resultatTagStartPosition+resultatLength)
    		strResultat = data.substring(resultatTagStartPosition+resultatLength, resultatTagEndPosition);
    	int resultat = -1;
    	try {
    		// parseInt does not trim, so a value with spaces or any non-digit text becomes a
    		// ConnectionException, not an AuthenticationException.
    		resultat = Integer.parseInt(strResultat);
    	} catch(NumberFormatException e) {
    		String str = new StringBuffer("SACEAuthentication.getXMLAuthenticationOutputResultat: Resultat NO es un n\u00famero [").append(strResultat).append("] ").toString();
    		logError(str);
    		String errorParams[] = new String[]{strResultat};
    		throw new ConnectionException(SACEAuthentication.createExceptionDetail("canigo.connectors.sace.resultat_no_valido", errorParams));
    	}
    	return resultat;
    }
    
	/**
	 * 
	 * Authentica l'usuari i password especificats com a argument. <br/>
	 * 
	 * @param user nom de l'usuari a autenticar a SACE.
	 * @param password password de l'usuari especificat.
	 * @throws AuthenticationException si l'usuari i/o password no es valid o no es autoritza. <br/>
	 * En aquest cas l'exception conté el resultat d'operació retornat per SACE.
	 * @throws ConnectionException si durant l'operació d'autenticació es produeix un error d'I/O.
	 */
	public void authenticate(String user, String password) {
		this.logDebug("validate() debugModeOn? "+isDebugModeOn());
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			
		    URL u = null;
		    // In debug mode no handshake is made and the default socket factory is left as it is,
		    // so a plain http host can be used.
		    if (!isDebugModeOn()) { // Si no estem en debug, cridem el servidor directament
		    	this.getHttpsServerCertificate();
				this.useDefaultCertificateValidation();	    
		    }
		    u = new URL(host);
		    
	
			if (isDebugModeOn())
			    connection = (HttpURLConnection)u.openConnection();
			else
				connection = (HttpsURLConnection)u.openConnection();

		    connection.setDoOutput(true);
		    out = connection.getOutputStream();
		    OutputStreamWriter wout = new OutputStreamWriter(out,"UTF-8");
		    
		    // The XML is escaped first and then URL-encoded, so the server must URL-decode the
		    // body before parsing it. For example, '<' is sent as %3C and a space as '+'.
		    wout.write(URLEncoder.encode("XMLIn", "UTF-8") + "=" + URLEncoder.encode(getXmlAuthenticationInputData(user, password), "UTF-8"));
		    wout.flush();
		    
		    in = connection.getInputStream();
		    StringBuffer sbInput = new StringBuffer();
		    InputStreamReader reader = new InputStreamReader(in, "UTF-8");
		    char[] buffer = new char[BufferSize];
		    // Desem en el stream i en string
		    int size;
		    while ((size = reader.read(buffer, 0, BufferSize)) != -1) {
		    	// El lector descodifica en UTF-8, també els caràcters partits entre dos blocs.
		    	sbInput.append(buffer, 0, size);
		    }
		    logDebug(new StringBuffer("SACEAuthentication.authenticate XMLOut=").append(sbInput.toString()).toString());
		    
		    int resultat = getXMLAuthenticationOutputResultat(sbInput.toString());
		    logDebug(new StringBuffer("SACEAuthentication.authenticate Resultat=[").append(resultat).append("]").toString());
		    
		    // Closing the writer also closes out. The finally block closes out again, and when an
		    // earlier step fails it is the only close.
		    wout.close();
		    
		    // Only 0 counts as success. Any other code becomes an AuthenticationException carrying
		    // the user and the code.
		    if (resultat != 0) {
		    	String errorParams[] = new String[]{user, String.valueOf(resultat)};
		    	throw new AuthenticationException(SACEAuthentication.createExceptionDetail("canigo.connectors.sace.no_authenticated", errorParams));
		    }
		}catch(IOException e) {
			String errorParams[] = new String[]{user};
			logError(new StringBuffer("SACEAuthentication.authenticate. IOException: ").append(e.getMessage()).toString());
			throw new ConnectionException(e, SACEAuthentication.createExceptionDetail("canigo.connectors.sace.error_authenticating", errorParams));
		}finally{
			// Close failures are raised only after both streams have been tried, and the last one
			// wins. The ConnectionException thrown here replaces any exception already leaving the
			// try block.
			IOException ex=null;
			if(connection != null)
				connection.disconnect();
			try {
				if(in!=null)
					in.close();
			}catch(IOException e) {
				logError(e.getMessage());
				ex = e;
			}
			try {
				if(out!=null)
					out.close();
			}catch(IOException e) {
				logError(e.getMessage());
				ex = e;
			}
			if (ex!=null) {
				String strError[] = new String[]{ex.getMessage()};
				throw new ConnectionException(ex,createExceptionDetail("canigo.connectors.sace.error",strError));
			}
		}
		
	}
	
	private static ExceptionDetails createExceptionDetail(String claveMsj, String[] errorParams) {
		String msj = getMessageFromResource(claveMsj, errorParams);
		ExceptionDetails exceptionDetails = new ExceptionDetails(claveMsj, errorParams, ConnectorLayer.CONNECTORS, ConnectorSubsystem.SACE_CONNECTOR);
		exceptionDetails.setErrorMessage(msj);
		return exceptionDetails;
	}
	
	/**
	 * The flag is static, so setDebugModeOn affects every instance in the JVM.
	 */
	public static boolean isDebugModeOn() {
		return debugModeOn;
	}
	public static void setDebugModeOn(boolean debugModeOn) {
		SACEAuthentication.debugModeOn = debugModeOn;
	}
	
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	
	public void sendTest() {
	    try {
	    	logDebug("sendTest() v3");
		    URL u = new URL(urlDebug);
		    HttpURLConnection connection = (HttpURLConnection)u.openConnection();
		    connection.setDoOutput(true);
		    connection.setRequestMethod("POST");
		    connection.setRequestProperty("Content-Type", "text/xml");
		    OutputStream out = connection.getOutputStream();
		    OutputStreamWriter wout = new OutputStreamWriter(out,"UTF-8");
		    wout.write("<Entrada>");
		    wout.write("<Nif>NIFPepe2005</Nif>");
		    wout.write("<Password>pepe2005</Password>");
		    wout.write("</Entrada>");
		    wout.flush();
		    out.close();
		    InputStream in = connection.getInputStream();
		    StringBuffer resultat = new StringBuffer();
		    int c;
		    while((c = in.read()) != -1) {
		    	resultat.append((char)c);
		    }
		    logDebug(resultat.toString());
		    in.close();
		    out.close();
		    connection.disconnect();		
	    }catch(IOException e) {
	    	logDebug(e.getMessage());
	    }
	}

	public void connectionTest() {
		try{
			// Create a URL for the desired page
			URL u = new URL("https://www.sun.com");
			
			HttpsURLConnection huc = (HttpsURLConnection)u.openConnection();
			huc.connect();
			InputStream is = huc.getInputStream();
			int code = huc.getResponseCode();
			if (code>=200 && code<300) {
				
				int c;
				do {
					c = is.read();
					if (c !=-1) {
						System.out.print((char)c);
					} else {
						logDebug("---");
					}
				} while (c !=-1);
			}
			huc.disconnect();
		} catch (IOException e) {
			logDebug(e.getMessage());
		}
	}
	
	/**
	 * No logging service is set here, so the logDebug calls produce no output.
	 */
	public static void main(String args[]) {
		if (args.length<2) {
			args = new String[2];
			args[0] = "pepe";
			args[1] = "password";
		}
		
		SACEAuthentication sace = null;
		try {
			sace = new SACEAuthentication(args[0], args[1]);
			sace.logDebug("Inicio SACEAuthentication.main");
			sace.authenticate();
			sace.logDebug("Inicio LDAPValidation.sendTest();");
			sace.logDebug("Fin LDAPValidation.sendTest();");
		} catch(Exception e) {
			if (sace != null) {
				sace.logDebug(e.getMessage());
			}
		}
	}
}
