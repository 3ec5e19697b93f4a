package com.telmerex.configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One configuration element: a name, attributes in insertion order, a text content and child
 * elements in document order.
 */
public class Configuration
{
    private final String name;

    private final Map<String, String> attributes = new LinkedHashMap<String, String>();

    private final List<Configuration> children = new ArrayList<Configuration>();

    private String content = "";

    /**
     * Creates an empty element.
     *
     * @param name the element name
     */
    public Configuration(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /**
     * @return the text content of this element, never null unless set to null
     */
    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    /**
     * Appends a child element.
     *
     * @param child the child to append
     */
    public void addConfiguration(Configuration child)
    {
        children.add(child);
    }

    /**
     * @return the child elements in document order (unmodifiable)
     */
    public List<Configuration> getChildren()
    {
        return Collections.unmodifiableList(children);
    }

    /**
     * @param childName the element name
     * @return the children with the given name, empty when there are none
     */
    public List<Configuration> getChildrenByName(String childName)
    {
        List<Configuration> result = new ArrayList<Configuration>();
        for (Configuration child : children)
        {
            if (child.getName().equals(childName))
            {
                result.add(child);
            }
        }
        return result;
    }

    /**
     * @param childName the element name
     * @return the first child with the given name, or null when there is none
     */
    public Configuration getChild(String childName)
    {
        for (Configuration child : children)
        {
            if (child.getName().equals(childName))
            {
                return child;
            }
        }
        return null;
    }

    public boolean hasChild(String childName)
    {
        return getChild(childName) != null;
    }

    /**
     * @param attributeName the attribute name
     * @return the attribute value
     * @throws ConfigurationException when the attribute is missing
     */
    public String getAttribute(String attributeName) throws ConfigurationException
    {
        String value = attributes.get(attributeName);
        if (value == null)
        {
            throw new ConfigurationException("Attribute " + attributeName + " is missing on element " + name);
        }
        return value;
    }

    /**
     * @param attributeName the attribute name
     * @param defaultValue returned when the attribute is missing
     * @return the attribute value or the default
     */
    public String getAttribute(String attributeName, String defaultValue)
    {
        String value = attributes.get(attributeName);
        return value == null ? defaultValue : value;
    }

    /**
     * @param attributeName the attribute name
     * @param defaultValue returned when the attribute is missing
     * @return the attribute value as an int
     * @throws ConfigurationException when the value is not a number
     */
    public int getAttributeAsInt(String attributeName, int defaultValue) throws ConfigurationException
    {
        String value = attributes.get(attributeName);
        if (value == null)
        {
            return defaultValue;
        }
        try
        {
            return Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            throw new ConfigurationException("Attribute " + attributeName + " on element " + name + " is not a number: " + value, e);
        }
    }

    /**
     * @param attributeName the attribute name
     * @return the attribute value as a long
     * @throws ConfigurationException when the attribute is missing or not a number
     */
    public long getAttributeAsLong(String attributeName) throws ConfigurationException
    {
        String value = getAttribute(attributeName);
        try
        {
            return Long.parseLong(value.trim());
        }
        catch (NumberFormatException e)
        {
            throw new ConfigurationException("Attribute " + attributeName + " on element " + name + " is not a number: " + value, e);
        }
    }

    /**
     * @param attributeName the attribute name
     * @param defaultValue returned when the attribute is missing
     * @return true when the attribute value is "true" in any case
     */
    public boolean getBooleanValue(String attributeName, boolean defaultValue)
    {
        String value = attributes.get(attributeName);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    /**
     * Sets an attribute to <code>String.valueOf(value)</code>.
     *
     * @param attributeName the attribute name
     * @param value the value
     */
    public void setAttribute(String attributeName, Object value)
    {
        attributes.put(attributeName, String.valueOf(value));
    }

    /**
     * @return the attributes in insertion order (unmodifiable)
     */
    Map<String, String> getAttributes()
    {
        return Collections.unmodifiableMap(attributes);
    }

    /**
     * Serialises this element with all attributes, content and children as XML text. The output is
     * deterministic and is used as a pool key, so it includes every value (passwords too).
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        appendXml(sb);
        return sb.toString();
    }

    private void appendXml(StringBuilder sb)
    {
        sb.append('<').append(name);
        for (Map.Entry<String, String> attribute : attributes.entrySet())
        {
            sb.append(' ').append(attribute.getKey()).append("=\"");
            escape(sb, attribute.getValue());
            sb.append('"');
        }
        boolean hasContent = content != null && !content.isEmpty();
        if (!hasContent && children.isEmpty())
        {
            sb.append("/>");
            return;
        }
        sb.append('>');
        if (hasContent)
        {
            escape(sb, content);
        }
        for (Configuration child : children)
        {
            child.appendXml(sb);
        }
        sb.append("</").append(name).append('>');
    }

    private static void escape(StringBuilder sb, String text)
    {
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                default:
                    sb.append(c);
            }
        }
    }
}
