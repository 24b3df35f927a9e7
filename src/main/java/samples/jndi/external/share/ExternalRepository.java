package samples.jndi.external.share;

import java.util.Map;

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
	 */
	public void storeObject(Object o, String name, Map h);

	/**
	 * Retrieves an external object based on the JNDI name.
	 *
	 * @param name The name to which the object is bound
	 * @return Object The object, or null when it is not stored
	 */
	public Object retrieveObject(String name);
}
