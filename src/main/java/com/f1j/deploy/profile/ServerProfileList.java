package com.f1j.deploy.profile;

import java.util.ArrayList;

/**
 * The known server profiles, by name, and the one in use.
 */
public class ServerProfileList
{
	private final ArrayList profiles = new ArrayList();
	private String current;

	public int getCount()
	{
		return profiles.size();
	}

	public ServerProfileBase getProfile(int index)
	{
		return (ServerProfileBase) profiles.get(index);
	}

	public ServerProfileBase getProfile(String name)
	{
		for (int i = 0; i < profiles.size(); i++)
			if (getProfile(i).getName().equals(name))
				return getProfile(i);
		return null;
	}

	/**
	 * Adds the profile, replacing one of the same name.
	 */
	public void add(ServerProfileBase profile)
	{
		ServerProfileBase old = getProfile(profile.getName());
		// The replacement keeps the old profile's place in the list.
		if (old != null)
			profiles.set(profiles.indexOf(old), profile);
		else
			profiles.add(profile);
	}

	public void setCurrent(String name)
	{
		// The name is not checked; if no profile has it, getCurrent falls back to the first
		// profile.
		current = name;
	}

	/**
	 * The profile in use: the one set current, else the first; null when there is none.
	 */
	public ServerProfileBase getCurrent()
	{
		ServerProfileBase profile = current == null ? null : getProfile(current);
		if (profile == null && profiles.size() > 0)
			profile = getProfile(0);
		return profile;
	}
}
