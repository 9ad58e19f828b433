package com.f1j.deploy.profile;

/**
 * Where a report server is and who logs in to it.
 */
public class ServerProfileBase
{
	private String name;
	private String host;
	private int port;
	private String user;
	private String password;
	private String volume;

	/**
	 * name is the key the profile list finds and replaces profiles by.
	 */
	public ServerProfileBase(String name, String host, int port, String user, String password, String volume)
	{
		this.name = name;
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
		this.volume = volume;
	}

	public String getName()
	{
		return name;
	}

	public String getHost()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}

	public String getUser()
	{
		return user;
	}

	public String getPassword()
	{
		return password;
	}

	public String getVolume()
	{
		return volume;
	}

	/**
	 * The address of the server's file service.
	 */
	public String getServiceUrl()
	{
		// Built from host and port on each call, always over plain HTTP.
		return "http://"+host+":"+port+"/fileservice";
	}
}
