/*
 * Starts an in-memory LDAP server holding the sample's LDIF data, copies the shipped properties
 * with the provider URL pointed at it into a temporary file, and drives the client's main through
 * that file, checking what it prints or reading the directory back. The server, props and
 * propsFile are static state set once before all tests and released after them. Each test that
 * needs the repository runs CREATE itself, so no test relies on the order in which the others run.
 */
package samples.jndi.external.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import javax.naming.BinaryRefAddr;
import javax.naming.Context;
import javax.naming.Reference;
import javax.naming.directory.InitialDirContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import samples.jndi.external.share.ExternalBean;
import samples.jndi.external.share.ExternalRepositoryImpl;
import samples.jndi.external.share.ExternalRepositoryImplFactory;

/**
 * Runs the client's operations, and the repository's rules that they rest on,
 * against an in-memory LDAP directory server on a free loopback port.
 */
class JndiExternalRepositoryAppClientTest {

	/**
	 * Class name given after each JNDI name in STORE's arguments.
	 */
	static final String BEAN = ExternalBean.class.getName();

	static InMemoryDirectoryServer server;

	/**
	 * The shipped properties, pointed at the test's server
	 */
	static Properties props = new Properties();

	/**
	 * Temporary copy of props, so the client reads the test's settings both by path and over HTTP.
	 */
	static Path propsFile;

	@BeforeAll
	static void startServer() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=jndiTest");
		// Port 0 lets the system pick a free port; getListenPort reads the chosen one back when
		// the provider URL is built.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
				InetAddress.getLoopbackAddress(), 0, null));
		// no schema, as the README's server runs
		config.setSchema(null);
		server = new InMemoryDirectoryServer(config);
		// Passing true clears any existing entries before loading, so the directory starts from
		// the LDIF's contents alone.
		server.importFromLDIF(true, "src/main/config/jndiTest.ldif");
		server.startListening();
		try (FileInputStream in = new FileInputStream("src/main/config/external.properties")) {
			props.load(in);
		}
		// Replaced because the shipped file's URL would not name the port chosen above.
		props.setProperty(Context.PROVIDER_URL, "ldap://localhost:" + server.getListenPort() + "/o=jndiTest");
		propsFile = Files.createTempFile("external", ".properties");
		try (FileOutputStream out = new FileOutputStream(propsFile.toFile())) {
			props.store(out, null);
		}
	}

	@AfterAll
	static void stopServer() throws Exception {
		server.shutDown(true);
		Files.delete(propsFile);
	}

	/**
	 * Runs the client's main and returns what it printed
	 */
	static String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush makes everything main prints reach buf; the finally block restores the real
		// System.out even when main throws.
		System.setOut(new PrintStream(buf, true));
		try {
			JndiExternalRepositoryAppClient.main(args);
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	@Test
	void createBindsTheRepository() throws Exception {
		run(propsFile.toString(), "CREATE");
		assertInstanceOf(ExternalRepositoryImpl.class,
				new InitialDirContext(props).lookup("cn=externalRepository"));
	}

	@Test
	void storedBeansAreLookedUp() {
		run(propsFile.toString(), "CREATE");
		// Names and class names are passed in pairs, two beans here under bean1 and bean2.
		run(propsFile.toString(), "STORE", "bean1", BEAN, "bean2", BEAN);
		String out = run(propsFile.toString(), "LOOKUP", "bean1", "bean2");
		assertTrue(out.contains("JNDI name is: bean1"), out);
		assertTrue(out.contains("JNDI name is: bean2"), out);
	}

	@Test
	void lookupOfANameNotStoredSaysSo() {
		run(propsFile.toString(), "CREATE");
		String out = run(propsFile.toString(), "LOOKUP", "nosuch");
		assertTrue(out.contains("Object: nosuch is not stored in this repository"), out);
	}

	@Test
	void propertiesAreReadFromAnHttpUrl() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The file is read afresh on each request and its exact length is sent before the body.
		http.createContext("/external.properties", exchange -> {
			byte[] body = Files.readAllBytes(propsFile);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		try {
			String out = run("http://localhost:" + http.getAddress().getPort() + "/external.properties", "CREATE");
			// The printed URL must be the one from the served file, which shows that the settings
			// came over HTTP.
			assertTrue(out.contains("bound to <cn=externalRepository> at this external factory: <"
					+ props.getProperty(Context.PROVIDER_URL)), out);
		} finally {
			http.stop(0);
		}
	}

	@Test
	void underTwoArgumentsPrintsTheUsage() throws Exception {
		// Runs in a separate JVM so that the exit status, expected to be 1 after a single
		// argument, can be checked without ending the test's own JVM.
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), JndiExternalRepositoryAppClient.class.getName(),
				propsFile.toString()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(1, p.waitFor());
		assertTrue(out.startsWith("Usage: JndiExternalRepositoryAppClient"), out);
	}

	@Test
	void factoryRebuildsOnlyAReferenceOfTheRepositoryWithItsProperties() throws Exception {
		ExternalRepositoryImplFactory factory = new ExternalRepositoryImplFactory();
		// A reference whose class name is not the repository's gives null even when it carries a
		// properties address; the next call gives null for a repository reference with no
		// addresses.
		assertNull(factory.getObjectInstance(new Reference(String.class.getName(),
				new BinaryRefAddr("properties", new byte[0])), null, null, null));
		assertNull(factory.getObjectInstance(new Reference(ExternalRepositoryImpl.class.getName()),
				null, null, null));
	}

	@Test
	void storedMapBecomesTheEntrysAttributes() throws Exception {
		// Each map entry is expected to become an attribute of the new entry cn=described.
		new ExternalRepositoryImpl(props).storeObject(new ExternalBean(), "described",
				Map.of("description", "a described bean"));
		assertEquals("a described bean", new InitialDirContext(props).getAttributes("cn=described")
				.get("description").get());
	}
}
