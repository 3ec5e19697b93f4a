package com.telmerex.configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helpers that evaluate absolute XPath expressions against a {@link Configuration} tree.
 * The path starts at the root element, e.g. <code>/TransportService/Polling/@Interval</code>.
 * None of the lookups throws: a bad expression is logged and treated as no match.
 */
public final class ConfigurationHelper
{
    private static final Logger LOG = LoggerFactory.getLogger(ConfigurationHelper.class);

    private ConfigurationHelper()
    {
    }

    /**
     * @return the text of the first matching element or the value of the first matching attribute,
     *         or the default when nothing matches
     */
    public static String getStringValue(Configuration configuration, String xpath, String defaultValue)
    {
        List<Object> matches = evaluate(configuration, xpath, true);
        if (matches.isEmpty())
        {
            return defaultValue;
        }
        Object match = matches.get(0);
        return match instanceof Configuration ? ((Configuration) match).getContent() : (String) match;
    }

    /**
     * @return the matched value as an int, or the default when nothing matches or it is not a number
     */
    public static int getIntValue(Configuration configuration, String xpath, int defaultValue)
    {
        String value = getStringValue(configuration, xpath, null);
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
            return defaultValue;
        }
    }

    /**
     * @return true when the matched value is "true" in any case, or the default when nothing matches
     */
    public static boolean getBooleanValue(Configuration configuration, String xpath, boolean defaultValue)
    {
        String value = getStringValue(configuration, xpath, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    /**
     * @return the first matching element, or null
     */
    public static Configuration getConfiguration(Configuration configuration, String xpath)
    {
        List<Configuration> matches = getConfigurations(configuration, xpath);
        return matches.isEmpty() ? null : matches.get(0);
    }

    /**
     * @return the matching elements in document order, empty when nothing matches
     */
    public static List<Configuration> getConfigurations(Configuration configuration, String xpath)
    {
        List<Configuration> result = new ArrayList<Configuration>();
        for (Object match : evaluate(configuration, xpath, false))
        {
            if (match instanceof Configuration)
            {
                result.add((Configuration) match);
            }
        }
        return result;
    }

    /**
     * Joins the element name and each child's name=content in document order, e.g.
     * <code>FTP[Host=h;Port=21;]</code>. The result is stable across JVMs.
     *
     * @param configuration the element
     * @return the joined string
     * @throws ConfigurationException when the configuration is null
     */
    public static String concatKeyValues(Configuration configuration) throws ConfigurationException
    {
        if (configuration == null)
        {
            throw new ConfigurationException("No configuration given");
        }
        StringBuilder sb = new StringBuilder(configuration.getName()).append('[');
        for (Configuration child : configuration.getChildren())
        {
            sb.append(child.getName()).append('=').append(child.getContent()).append(';');
        }
        return sb.append(']').toString();
    }

    /**
     * Evaluates the expression on a DOM copy of the tree and maps the matched nodes back: elements
     * to their Configuration, attributes and text (when wanted) to their String value.
     */
    private static List<Object> evaluate(Configuration configuration, String xpath, boolean withValues)
    {
        if (configuration == null || xpath == null)
        {
            return Collections.emptyList();
        }
        try
        {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Map<Node, Configuration> nodes = new IdentityHashMap<Node, Configuration>();
            document.appendChild(toElement(document, configuration, nodes));

            NodeList nodeList = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, document, XPathConstants.NODESET);
            List<Object> result = new ArrayList<Object>();
            for (int i = 0; i < nodeList.getLength(); i++)
            {
                Node node = nodeList.item(i);
                Configuration match = nodes.get(node);
                if (match != null)
                {
                    result.add(match);
                }
                else if (withValues && node.getNodeType() != Node.DOCUMENT_NODE)
                {
                    result.add(node.getNodeValue() == null ? "" : node.getNodeValue().trim());
                }
            }
            return result;
        }
        catch (ParserConfigurationException | XPathExpressionException | RuntimeException e)
        {
            LOG.warn("Could not evaluate XPath " + xpath, e);
            return Collections.emptyList();
        }
    }

    private static Element toElement(Document document, Configuration configuration, Map<Node, Configuration> nodes)
    {
        Element element = document.createElementNS(null, localName(configuration.getName()));
        nodes.put(element, configuration);
        for (Map.Entry<String, String> attribute : configuration.getAttributes().entrySet())
        {
            // prefixed attributes (e.g. xsi:*) cannot be addressed by the unprefixed paths used here
            if (attribute.getKey().indexOf(':') < 0)
            {
                element.setAttributeNS(null, attribute.getKey(), attribute.getValue());
            }
        }
        String content = configuration.getContent();
        if (content != null && !content.isEmpty())
        {
            element.appendChild(document.createTextNode(content));
        }
        for (Configuration child : configuration.getChildren())
        {
            element.appendChild(toElement(document, child, nodes));
        }
        return element;
    }

    private static String localName(String name)
    {
        return name.substring(name.indexOf(':') + 1);
    }
}
