/*
 * Stand-in for the ksoap2 library, which no registry here serves: a SOAP request or reply element
 * with named properties, in the order they were added.
 */
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        properties.put(name, value);
        return this;
    }

    /** The property of that name, or null where the element has none. */
    public Object getProperty(String name) {
        // A name not present gives null in this stub, unlike ksoap2, which throws.
        return properties.get(name);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
