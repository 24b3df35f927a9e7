package samples.jndi.external.share;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.naming.BinaryRefAddr;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * A sample implementation of the external repository.
 */
public class ExternalRepositoryImpl implements ExternalRepository,Referenceable
{
	
	/**
	 * The properties that were handed to us to activate the external repository
	 */
	private Properties properties;

	/**
	 * A constructor for the external repository
	 * @param props The JNDI environment properties of the repository
	 */
	public ExternalRepositoryImpl(Properties props)
	{
		// The same Properties object is used for every context this repository opens and is what
		// getReference writes out.
		properties = props;
	}


	/**
	 * The method which returns the reference of the ExternalRepositoryImpl
	 */
	public Reference getReference()
	{
		Reference ref = null;

		try 
		{
			// serialize the properties of this external repository
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			// Written in Properties text format; ExternalRepositoryImplFactory reads it back with
			// Properties.load to rebuild an equal repository.
			properties.store( bos, null );

			// create a new reference of the External Repository
			ref = new Reference(
			 ExternalRepositoryImpl.class.getName(),
			 new BinaryRefAddr("properties",bos.toByteArray()),
			 ExternalRepositoryImplFactory.class.getName(),
			 null );

		}
		catch( Exception e ) 
		{
			// On failure null is returned instead of a Reference.
			e.printStackTrace();
		}
		return ref;
	}



	/**
	 * Stores a Java object as an external object in the JNDI tree
	 *
	 * @param o The object instance to be treated as external
	 * @param name The name to which this object must be bound in JNDI
	 * @param h Any additional attributes that the user wants to store as part of this binding
	 * @throws NamingException when the object can't be stored
	 */
	public void storeObject(Object o, String name, Map h) throws NamingException
	{
		// Each call opens and closes its own context, and names are prefixed with "cn=", so "book"
		// is bound as "cn=book".
		DirContext ctx = null;
		try 
		{
			// get a context for this repository from the properties
			ctx = new InitialDirContext(properties);


			// generate a Basic Attributes from the Map that is passed as argument
			Iterator keys = h.entrySet().iterator();

			// Every map entry becomes one single-valued attribute built from toString of its key
			// and value, and an empty map adds none.
			BasicAttributes attrs = new BasicAttributes();
			while( keys.hasNext() )
			{
				Map.Entry mapEntry = (Map.Entry) keys.next();
				attrs.put( mapEntry.getKey().toString(), mapEntry.getValue().toString() );
			}


			// rebind the Object o to the external root to the corresponding context
			ctx.rebind("cn="+name, o, attrs);
		}
		catch( Exception e ) 
		{
			System.out.println("ExternalRepository::storeObject caught an exception");
			// The exception is passed on after the message, and the context is still closed below.
			throw e;
		}
		finally
		{
			// ctx stays null when creating the context itself failed.
			if( ctx != null )
				ctx.close();
		}
	}


	/**
	 * Retrieves an external object based on the JNDI name.
	 * @throws NamingException when the lookup fails other than for a name not stored
	 */
	public Object retrieveObject(String name) throws NamingException
	{

		Object theObject=null;
		DirContext ctx = null;

		try 
		{
			// get a context for this repository from the properties
			ctx = new InitialDirContext(properties);


			// lookup the object from the JNDI tree
			theObject = ctx.lookup("cn="+name);
		}
		catch( NameNotFoundException ne )
		{
			// A name that is not stored gives null rather than an exception, while other failures
			// are rethrown.
			System.out.println("ExternalRepository::retrieveObject caught a NameNotFoundException");
			System.out.println("Object: " + name + " is not stored in this repository");
		}
		catch( Exception e ) 
		{
			System.out.println("ExternalRepository::retrieveObject caught an exception");
			throw e;
		}
		finally
		{
			if( ctx != null )
				ctx.close();
		}
		return theObject;
	}

}
