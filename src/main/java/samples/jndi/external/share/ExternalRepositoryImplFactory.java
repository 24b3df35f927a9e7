package samples.jndi.external.share;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.BinaryRefAddr;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 *  Factory for the external repository
 */
public class ExternalRepositoryImplFactory implements ObjectFactory
{

	/**
	 * Returns an instance of the ExternalRepositoryImpl 
	 * using the reference provided
	 */
	public Object getObjectInstance(
			Object refObj, 
			Name name, 
			Context nameCtx,
			Hashtable environment) throws Exception 
	{

		// check if the object is an instance of the correct type
		if (refObj instanceof Reference) 
		{
			// Only references naming ExternalRepositoryImpl with a binary "properties" address are
			// turned into repositories.
			Reference ref  = (Reference)refObj;

			// check if the reference is for the correct class
			if( ref.getClassName().equals( ExternalRepositoryImpl.class.getName() ))
			{
				// get the properties 
				RefAddr propertiesRef = ref.get("properties");

				if( propertiesRef != null && propertiesRef instanceof BinaryRefAddr )
				{
					byte[] propBytes = (byte[])propertiesRef.getContent();

					ByteArrayInputStream bais = new ByteArrayInputStream(propBytes);

					Properties props = new Properties();

					// The bytes are in the format written by ExternalRepositoryImpl.getReference.
					props.load( bais );


					// return a new instance of ExternalRepositoryImpl
					return new ExternalRepositoryImpl(props);
				}
			}
		}
		
		// Returning null tells JNDI that this factory cannot build the object.
		return null;
	}

}
