package samples.jndi.external.share;

import java.io.Serializable;

/**
 * A sample bean that implements the Serializable interface. These objects
 * are to be treated as external objects and stored through the external
 * repository.
 */
public class ExternalBean implements Serializable {
	
	/**
	 * The JNDI name of this object
	 */
	private String jndiName = null;

	/**
	 * A sample property
	 */
	private String propertyOne = "Default propertyOne";

	/**
	 * A sample property
	 */
	private int propertyTwo = 0;
	 
	/**
	 * Jndi Name setter method for this object
	 * @param jndiName The jndi name to set
	 */
	public void setJndiName(String jndiName) {
		// The client sets this before storing, so the name is kept with the serialized bean.
		this.jndiName = jndiName;
	}
	 
	/**
	 * Jndi Name getter method for this object
	 * @return String This object's jndi name
	 */
	public String getJndiName() {
		return this.jndiName;
	}
	
	/**
	 * Sets the value of propertyOne
	 */
	public void setPropertyOne(String value) {
		propertyOne = value;
	}
	
	 /**
	 * Sets the value of propertyTwo
	 */
	public void setPropertyTwo(int value) {
		propertyTwo = value;
	}
	
	/**
	 * Gets the value of propertyOne
	 */
	public String getPropertyOne() {
		return propertyOne;
	}

	/**
	 * Gets the value of propertyTwo
	 */
	public int getPropertyTwo() {
		return propertyTwo;
	}
	
	/**
	 * Prints the JNDI name and the properties of this bean
	 */
	public void dumpInfo() {
		// Prints "null" for a bean that was stored without a JNDI name.
		System.out.println("JNDI name is: " + jndiName);
		System.out.println("\tPropertyOne is: " + propertyOne);
		System.out.println("\tPropertyTwo is: " + propertyTwo);
	}
}
