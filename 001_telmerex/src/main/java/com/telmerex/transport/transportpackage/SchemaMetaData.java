/*
 * Acts as the JAXB root of a Schemas file, keeping Schema entries in a list that initMetaData
 * indexes into a map.
 */
package com.telmerex.transport.transportpackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Schemas")
@XmlAccessorOrder(XmlAccessOrder.UNDEFINED)
@XmlAccessorType(XmlAccessType.FIELD)
public class SchemaMetaData extends MetaDataFile<SchemaKey, Schema> {

    @XmlElement(name = "Schema")
    private List<Schema> schemas;

    @Override
    protected void initMetaData() {
        setMetaData(new HashMap<SchemaKey, Schema>());
        for (Schema schema : schemas) {
            // Each schema is its own key, which the map's type allows because Schema is a
            // SchemaKey; of equal keys the last schema stays.
            getMetaData().put(schema, schema);
        }
    }

    public void addSchema(Schema schema) {
        getSchemas().add(schema);
    }

    public List<Schema> getSchemas() {
        // Created on first use so addSchema works before or without unmarshalling.
        if (schemas == null) {
            schemas = new ArrayList<>();
        }
        return schemas;
    }

}
