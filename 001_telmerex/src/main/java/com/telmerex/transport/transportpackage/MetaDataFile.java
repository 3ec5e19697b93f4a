/*
 * Generic keyed store for a metadata file whose map is built lazily: the first getMetaData(key) or
 * iterator call runs initMetaData, which subclasses override to index their unmarshalled lists.
 */
package com.telmerex.transport.transportpackage;

import com.telmerex.util.xml.XMLParseResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.bind.annotation.XmlTransient;

public class MetaDataFile<K extends MetaKey, T> {
    @XmlTransient
    private Map<K, T> metaData;


    /**
     * Package-private, so only code in this package can create instances or declare subclasses.
     */
    MetaDataFile() {
    }

    /** Does nothing by default. */
    public void addEntries(XMLParseResult data) {
    }

    /**
     * Returns null until initMetaData has run.
     */
    protected Map<K, T> getMetaData() {
        return metaData;
    }

    protected void setMetaData(Map<K, T> metaData) {
        this.metaData = metaData;
    }

    public T getMetaData(K key) {
        if (metaData == null) {
            initMetaData();
        }
        return metaData.get(key);
    }

    public Iterator<T> iterator() {
        if (metaData == null) {
            initMetaData();
        }
        return metaData.values().iterator();
    }

    /**
     * The default leaves an empty map, so lookups return null and the iterator is empty.
     */
    protected void initMetaData() {
        setMetaData(new HashMap<K, T>());
    }
}
