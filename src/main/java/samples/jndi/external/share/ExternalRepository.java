package samples.jndi.external.share;

import java.util.Map;

import javax.naming.NamingException;

/**
 * The external repository: stores and retrieves Java objects as external
 * objects in a JNDI service provider.
 */
public interface ExternalRepository {

	/**
	 * Stores a Java object as an external object in the JNDI tree
	 *
	 * @param o The object instance to be treated as external
	 * @param name The name to which this object must be bound in JNDI
	 * @param h Any additional attributes to store as part of this binding
	 * @throws NamingException when the object can't be stored
	 */
	public void storeObject(Object o, String name, Map h) throws NamingException;

	/**
	 * Retrieves an external object based on the JNDI name.
	 *
	 * @param name The name to which the object is bound
	 * @return Object The object, or null when it is not stored
	 * @throws NamingException when the lookup fails other than for a name not stored
	 */
	public Object retrieveObject(String name) throws NamingException;
}
