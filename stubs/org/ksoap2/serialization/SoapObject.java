// Stand-in for ksoap2's SoapObject: a SOAP call's method and namespace with its string properties,
// kept in the order added. Not the real library.
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {
	final String namespace;
	final String name;
	final ArrayList<String> propertyNames = new ArrayList<String>();
	final ArrayList<String> propertyValues = new ArrayList<String>();

	public SoapObject(String namespace, String name)
	{
		this.namespace = namespace;
		this.name = name;
	}

	public void addProperty(String name, String value)
	{
		propertyNames.add(name);
		propertyValues.add(value);
	}
}
