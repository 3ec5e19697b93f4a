package com.telmerex.util.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One parsed XML element: its name, attributes, trimmed text and child elements.
 */
public class XMLParseResult
{
    private final String name;

    private final Map<String, String> attributes = new LinkedHashMap<String, String>();

    private final List<XMLParseResult> children = new ArrayList<XMLParseResult>();

    private String text = "";

    /**
     * Creates an empty result.
     *
     * @param name the element name
     */
    public XMLParseResult(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Returns the attribute with the given name, or else the trimmed text of the first child
     * element with that name.
     *
     * @param valueName attribute or child element name
     * @return the value, or null when neither exists
     */
    public String getStringValue(String valueName)
    {
        String value = attributes.get(valueName);
        if (value != null)
        {
            return value;
        }
        for (XMLParseResult child : children)
        {
            if (child.getName().equals(valueName))
            {
                return child.text;
            }
        }
        return null;
    }

    /**
     * @param childName the element name
     * @return an iterator over the child elements with that name, in document order
     */
    public XMLParseResultIterator iterator(String childName)
    {
        List<XMLParseResult> matches = new ArrayList<XMLParseResult>();
        for (XMLParseResult child : children)
        {
            if (child.getName().equals(childName))
            {
                matches.add(child);
            }
        }
        return new XMLParseResultIterator(matches);
    }

    void setAttribute(String attributeName, String value)
    {
        attributes.put(attributeName, value);
    }

    void addChild(XMLParseResult child)
    {
        children.add(child);
    }

    void setText(String text)
    {
        this.text = text;
    }
}
