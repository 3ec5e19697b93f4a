/*
 * Indexes the binaries listed under a Binaries XML element for lookup by key. On the first lookup,
 * initMetaData splits them: binaries with a real id go into a map keyed by BinaryKey, while those
 * whose id equals TCMURI.NULL_URI go into a separate list of unmanaged binaries. Lookups with a
 * null-id key consume that list in order, and getUnmanagedBinary finds one by path without
 * removing it.
 */
package com.telmerex.transport.transportpackage;

import com.telmerex.util.TCMURI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Meta data about binaries contained in a transport package.
 */
@XmlRootElement(name = "Binaries")
@XmlAccessorOrder(XmlAccessOrder.UNDEFINED)
@XmlAccessorType(XmlAccessType.FIELD)
public class BinaryMetaData extends MetaDataFile<BinaryKey, Binary>
{
    @XmlElement(name = "Binary")
    private List<Binary> binaries;

    @XmlTransient
    private List<Binary> binaryArrayList = new ArrayList<Binary>();

    @Override
    public Binary getMetaData(BinaryKey key)
    {
        if (getMetaData() == null)
        {
            initMetaData();
        }

        Binary binary = null;

        if (!TCMURI.NULL_URI.equals(key.getId()))
        {
            binary = getMetaData().get(key);
        }
        else
        {
            // Each null-id lookup removes and returns the next unmanaged binary in the order of
            // the binaries list, and returns null once the list is empty.
            if (binaryArrayList.size() > 0)
            {
                binary = binaryArrayList.remove(0);
            }
        }

        return binary;
    }

    /**
     * The list is empty until initMetaData has run, so calling this before any lookup returns
     * null.
     */
    public Binary getUnmanagedBinary(String path)
    {
        if (path != null)
        {
            path = path.replace('\\', '/');
            for (Binary binary : binaryArrayList)
            {
                if (binary.getPath().equals(path))
                {
                    return binary;
                }
            }
        }
        return null;
    }

    @Override
    protected void initMetaData()
    {
        // Rebuilds both structures. Binaries added afterwards are not indexed until it runs again,
        // and a repeated key replaces the earlier binary in the map.
        setMetaData(new HashMap<BinaryKey, Binary>());
        binaryArrayList = new ArrayList<Binary>();
        for (Binary binary : getBinaries())
        {
            TCMURI binaryURI = binary.getKey().getId();

            if (!TCMURI.NULL_URI.equals(binaryURI))
            {
                getMetaData().put(binary.getKey(), binary);
            }
            else
            {
                binaryArrayList.add(binary);
            }
        }
    }

    public void addBinary(Binary binary)
    {
        getBinaries().add(binary);
    }

    public List<Binary> getBinaries()
    {
        if (binaries == null)
        {
            binaries = new ArrayList<Binary>();
        }

        return binaries;
    }

}
