/*
 * Keeps one destination's connection settings in a form JAXB can write as XML and read back. The
 * first constructor trims each child value of a destination Configuration, encrypts it with Crypto
 * and stores it under the child's name. It also takes the Base64 of an MD5 digest of that
 * configuration as destinationId. getProperty and getDestinationConfiguration decrypt on the way
 * out; the latter rebuilds a Configuration named after the connector. The no-argument constructor
 * and setters let JAXB fill the object, while throttled and windowSize are set only through their
 * setters.
 */
package com.telmerex.distribution.transport;

import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;
import com.telmerex.configuration.ConfigurationHelper;
import com.telmerex.crypto.Crypto;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlTransient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class ConnectionInformation
{
	private static final Logger LOG = LoggerFactory.getLogger(ConnectionInformation.class);

	private String connectorName;
	private String name;
	private Map<String, String> connectionProperties;
	private String destinationId;
	private boolean throttled;
	private int windowSize;

	/**
	 * Creates connection information for a named destination, it is recommended to externally ensure name uniqueness
	 * (even if it's not required).
	 * @param name destination name
	 * @param destinationConfiguration Configuration of the destination.
	 */
	public ConnectionInformation(String name, Configuration destinationConfiguration)
	{
		this.connectorName = destinationConfiguration.getName();
		this.connectionProperties = new HashMap<String, String>();
		this.name = name;

		try
		{
			// Calculate md5 hash of the destination
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the id depends on it as well as on
			// the string concatKeyValues returns; equal strings give equal ids.
			md.update(ConfigurationHelper.concatKeyValues(destinationConfiguration).getBytes());
			// An MD5 digest is 16 bytes, so the id is a 24-character Base64 string ending in "==".
			this.destinationId = new String(Base64.getEncoder().encode(md.digest()));

			// destinationId is already set here, so a failure on one child keeps the id and the
			// properties added so far, and the remaining children are skipped.
			for (Configuration childConfig : destinationConfiguration.getChildren())
			{
				String value = childConfig.getContent().trim();
				String encryptedValue = new Crypto().encrypt(value);
				this.connectionProperties.put(childConfig.getName(), encryptedValue);
			}
		}
		catch (NoSuchAlgorithmException e)
		{
			// do not use hash but plain representation unique to this instance only
			this.destinationId = destinationConfiguration.toString();
		}
		catch (ConfigurationException e)
		{
			// Whichever call raised this, the object keeps what was built so far, so destinationId
			// may be null and the property map partial.
			LOG.error("Configuration is invalid.", e);
		}
		catch (GeneralSecurityException e)
		{
			// NoSuchAlgorithmException is a subclass of GeneralSecurityException and is caught
			// first, so one thrown by encrypt also replaces the hash with the configuration's
			// toString.
			LOG.error("Encrypted value cannot be obtained.", e);
		}
	}

	/**
	 * Needed by JAXB.
	 */
	public ConnectionInformation()
	{
		// The map starts empty so getProperty and getDestinationConfiguration can run before JAXB
		// sets any properties.
		this.connectionProperties = new HashMap<String, String>();
	}

	@XmlAttribute(name = "name")
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@XmlAttribute(name = "connectorType")
	public String getConnectorName()
	{
		return connectorName;
	}

	public void setConnectorName(String connectorName)
	{
		this.connectorName = connectorName;
	}

	@XmlElementWrapper(name = "Properties")
	public Map<String, String> getConnectionProperties()
	{
		return connectionProperties;
	}

	public void setConnectionProperties(Map<String, String> connectionProperties)
	{
		this.connectionProperties = connectionProperties;
	}

	/**
	 * Retrieves encrypted property and decrypts it
	 * @param property property name
	 * @return null if the property could not be present or decrypt failed
	 */
	public String getProperty(String property)
	{
		// A missing key and a failed decryption both return null, so callers cannot tell them
		// apart.
		if (connectionProperties.containsKey(property))
		{
			try
			{
				return new Crypto().decrypt(connectionProperties.get(property));
			}
			catch (GeneralSecurityException e)
			{
				LOG.error("Could not decrypt property.", e);
			}
		}
		return null;
	}

	@XmlAttribute(name = "destinationId")
	public String getDestinationId()
	{
		return destinationId;
	}

	public void setDestinationId(String destinationId)
	{
		this.destinationId = destinationId;
	}

	/**
	 * Transient so JAXB does not treat this derived value as a property. Entries that fail to
	 * decrypt are left out, so the result can hold fewer children than the map.
	 */
	@XmlTransient
	public Configuration getDestinationConfiguration()
	{
		Configuration destinationConfiguration = new Configuration(getConnectorName());
		for (Map.Entry<String, String> entry : getConnectionProperties().entrySet())
		{
			try
			{
				String decryptedValue = new Crypto().decrypt(entry.getValue());
				Configuration connectionConfig = new Configuration(entry.getKey());
				connectionConfig.setContent(decryptedValue);
				destinationConfiguration.addConfiguration(connectionConfig);
			}
			catch (GeneralSecurityException e)
			{
				// do not add property to configuration if decryption failed
			}
		}

		return destinationConfiguration;
	}

	@XmlAttribute(name = "throttled")
	public boolean isThrottled()
	{
		return throttled;
	}

	public void setThrottled(boolean throttled)
	{
		this.throttled = throttled;
	}

	/**
	 * Unlike throttled, the window size is not written to XML and is lost on a round trip.
	 */
	@XmlTransient
	public int getWindowSize()
	{
		return windowSize;
	}

	public void setWindowSize(int windowSize)
	{
		this.windowSize = windowSize;
	}
}
