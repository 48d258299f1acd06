// Substitut (stand-in) del servei d'autenticació SACE, per provar el connector en aquesta màquina.
// S'arrenca amb: java stubs/sace/SaceServer.java [portHttps]   (des de l'arrel del projecte)
// Serveix HTTPS al port donat (8443 per defecte) amb el certificat de stubs/sace.p12, i HTTP al 8080.
// Valida Nif i Password contra stubs/users.properties i respon <Resultat>0</Resultat> si coincideixen.

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class SaceServer implements HttpHandler {

	private static final char[] keystorePassword = "changeit".toCharArray();
	private Properties users = new Properties();

	public static void main(String args[]) throws Exception {
		int httpsPort = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
		SaceServer handler = new SaceServer();
		FileInputStream usersFile = new FileInputStream("stubs/users.properties");
		handler.users.load(usersFile);
		usersFile.close();

		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		FileInputStream keyStoreFile = new FileInputStream("stubs/sace.p12");
		keyStore.load(keyStoreFile, keystorePassword);
		keyStoreFile.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, keystorePassword);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(kmf.getKeyManagers(), null, null);

		InetAddress loopback = InetAddress.getLoopbackAddress();
		HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		https.createContext("/", handler);
		https.start();
		HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 8080), 0);
		http.createContext("/", handler);
		http.start();
		System.out.println("Substitut de SACE: https://localhost:" + httpsPort + "/ i http://localhost:8080/");
	}

	public void handle(HttpExchange exchange) {
		String nif = null;
		int resultat;
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			// authenticate envia XMLIn=<xml codificat>; sendTest envia l'XML tal qual
			if (body.startsWith("XMLIn=")) {
				body = URLDecoder.decode(body.substring("XMLIn=".length()), "UTF-8");
			}
			InputStream xml = new ByteArrayInputStream(body.getBytes("UTF-8"));
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setErrorHandler(null);
			Document doc = builder.parse(xml);
			nif = doc.getElementsByTagName("Nif").item(0).getTextContent();
			String password = doc.getElementsByTagName("Password").item(0).getTextContent();
			resultat = password.equals(users.getProperty(nif)) ? 0 : 1;
		} catch (Exception e) {
			// petició il·legible
			resultat = 2;
		}
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " Nif=" + nif + " Resultat=" + resultat);
		try {
			byte[] reply = ("<XmlSace><Sortida><Resultat>" + resultat + "</Resultat></Sortida></XmlSace>").getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/xml");
			exchange.sendResponseHeaders(200, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		} catch (Exception e) {
			System.out.println("Error en respondre: " + e.getMessage());
		}
	}
}
