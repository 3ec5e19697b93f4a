package com.telmerex.transport.connection;

/**
 * Class used to store the necessary connection information used when connecting to a CD host.
 */
@Deprecated
public class ConnectionInformation
{
	/**
	 * Fields are set once in the constructor and have no setters, so an instance keeps the values
	 * it was built with.
	 */
	private String hostName;
	private int portNumber;
	private String userName;
	private String password;
	private String destinationPath;

	/**
	 * Constructs and returns the object.
	 *
	 * @param hostName The name of the host machine.
	 * @param portNumber The port number to connect to.
	 * @param userName The username of the user to connect with.
	 * @param password The password of the user to connect with.
	 * @param destinationPath The destination path where files should be deployed.
	 */
	public ConnectionInformation(String hostName,
			int portNumber,
			String userName,
			String password,
			String destinationPath)
	{
		// Arguments are stored as given without validation, so null strings or a zero or negative
		// port are accepted here and only surface when a connector uses them.
		this.hostName = hostName;
		this.portNumber = portNumber;
		this.userName = userName;
		this.password = password;
		this.destinationPath = destinationPath;
	}

	/**
	 * Return the name of the host machine.
	 *
	 * @return String the host name.
	 */
	public String getHostName()
	{
		return hostName;
	}

	/**
	 * Return the port number.
	 *
	 * @return int the port number.
	 */
	public int getPortNumber()
	{
		return portNumber;
	}

	/**
	 * Return the username of the user to connect with.
	 *
	 * @return String the username of the user.
	 */
	public String getUserName()
	{
		return userName;
	}

	/**
	 * Return the password of the user to connect with.
	 *
	 * @return String the password of the user.
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * Return the destination path where files should be deployed.
	 *
	 * @return String the destination path.
	 */
	public String getDestinationPath()
	{
		return destinationPath;
	}
}
