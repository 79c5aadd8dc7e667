// Stand-in for the ksoap2-android SOAP client library (no registry here serves it): only what the app calls.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** The method call: its namespace, its name and its properties in the order they were added. */
public class SoapObject {
    final String namespace;
    final String name;
    final List<String[]> properties = new ArrayList<String[]>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        properties.add(new String[] { name, String.valueOf(value) });
        return this;
    }
}
