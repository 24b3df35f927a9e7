package samples.jndi.external.client;

import java.beans.Beans;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;

import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import samples.jndi.external.share.ExternalBean;
import samples.jndi.external.share.ExternalRepository;
import samples.jndi.external.share.ExternalRepositoryImpl;

/**
 * JndiExternalRepositoryAppClient is used to create, store objects into and/or
 * lookup objects from a repository that is hosted in a JNDI service provider,
 * depending on the properties passed to it as the first command line argument.
 * 
 * This sample demonstrates the usage of an external repository for JNDI. The 
 * actual storage and retrieval capabilities are completely left up to the 
 * implementation of a bean. JNDI here provides an easy and simple way to invoke
 * methods on this bean.
 */
public class JndiExternalRepositoryAppClient {

	/**
	 * The main method of the JndiExternalRepositoryAppClient
	 * 
	 * @param args
	 *            Command line arguments:
	 *            <i>PropertiesLocation Operation [Names...]</i>
     * <br>where <i>PropertiesLocation</i>
	 *            is a file path or an http URL of the JNDI properties and
	 *            <i>Operation</i> is STORE (followed by name/class pairs),
	 *            LOOKUP (followed by names) or CREATE.
	 * <p>
	 * The properties specify the JNDI provider and the name under which the
	 * external repository is bound (<i>external.repository.name</i>).
	 */
	public static void main(String[] args) {

		// Both the properties location and an operation are required; otherwise the usage is
		// printed and the program exits with status 1.
		if (args.length < 2) {
			System.out	
					.println("Usage: JndiExternalRepositoryAppClient  <URL> STORE [name class]...");
			System.out
					.println("Usage: JndiExternalRepositoryAppClient  <URL> LOOKUP [name] ...");
			System.out
					.println("Usage: JndiExternalRepositoryAppClient  <URL> CREATE [name] ...");
			System.exit(1);
		}

		String url = args[0];
		Properties props = new Properties();

		// Any location starting with "http" (so "https" too) is opened as a URL and anything else
		// as a file path; the stream is closed after loading either way.
		try (InputStream in = url.startsWith("http") ? new URL(url).openStream()
				: new FileInputStream(url)) {
			props.load(in);
		} catch (Exception e) {
			// A properties file that cannot be read ends the program before any JNDI call is made.
			e.printStackTrace();
			System.exit(1);
		}

		// Operations are matched case-sensitively, and an unknown operation does nothing and exits
		// normally.
		String action = args[1];
		if (action.equals("LOOKUP"))
			lookupObjects(props, args);
		else if (action.equals("STORE"))
			storeObjects(props, args);
		else if (action.equals("CREATE"))
			bindExternalRepository(props);
	}

	/**
	 * Obtains the external repository and convenience methods are used to look
	 * up objects in the external repository.
	 */
	public static void lookupObjects(Properties p, String[] args) {

		try {
			DirContext ctx = new InitialDirContext(p);
			ExternalRepository repository = (ExternalRepository) ctx
					.lookup(p.getProperty("external.repository.name"));
			// Closing here does not affect the repository, since ExternalRepositoryImpl opens its
			// own context from its own properties on every call.
			ctx.close();
			for (int i = 2; i < args.length; i++) {
				System.out.println("Looking up: " + args[i]);
				Object o = repository.retrieveObject(args[i]);
				// Names not stored come back as null and are skipped, as is any object that is not
				// an ExternalBean.
				if (o != null && o instanceof ExternalBean) {
					ExternalBean eb = (ExternalBean) o;
					eb.dumpInfo();
				}
			}
		} catch (Exception e) {
			System.out.println("JndiExternalRepositoryAppClient::"
					+ "lookupObjects: caught an exception");
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Obtains the external repository and convenience methods are used to store
	 * objects in the external repository.
	 */
	private static void storeObjects(Properties p, String[] args) {

		try {
			DirContext ctx = new InitialDirContext(p);
			ExternalRepository repository = (ExternalRepository) ctx
					.lookup(p.getProperty("external.repository.name"));
			ctx.close();
			// Arguments after the operation are read as name/class pairs; an odd count throws on
			// args[i + 1] and exits after the earlier pairs were already stored.
			for (int i = 2; i < args.length; i += 2) {

				System.out.println("Storing <" + args[i + 1] + "> as "
						+ args[i]);
				// The class must be loadable here, and its own class loader is then used to
				// instantiate it.
				Object o = Beans.instantiate(Class.forName(args[i + 1])
						.getClassLoader(), args[i + 1]);
				// The name is set before storing so that the stored bean carries it and dumpInfo
				// shows it after a lookup.
				if (o != null && o instanceof ExternalBean) {
					((ExternalBean) o).setJndiName(args[i]);
				}
				repository.storeObject(o, args[i], new HashMap());
			}
		} catch (Exception e) {
			System.out.println("JndiExternalRepositoryAppClient::"
					+ "storeObjects: caught an exception");
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Bind the external repository java object to the JNDI service provider
	 * using the external.repository.name property from the properties
	 * specified on the command line.
	 */
	private static void bindExternalRepository(Properties props) {

		try {
			// create a Context Object based on the properties
			DirContext ctx = new InitialDirContext(props);

			// get external repository impl
			ExternalRepositoryImpl impl = new ExternalRepositoryImpl(props);

			// bind the external repository impl object (impl instance)
			// using the external.repository.name
			String name = props.getProperty("external.repository.name");
			// rebind replaces any existing binding under this name, so running CREATE again is
			// allowed.
			ctx.rebind(name, impl, null);
			System.out.println("External repository bound to <" + name
					+ "> at this external factory: <"
					+ props.getProperty("java.naming.provider.url"));

			ctx.close();

		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

}
