package com.f1j.deploy;

import com.f1j.deploy.profile.ServerProfileBase;
import com.quavivan.util.F1Exception;

import java.rmi.RemoteException;
import java.util.List;

import javax.xml.rpc.ServiceException;

/**
 * The file service of a report server: folders and files of one volume. login chooses the
 * server profile, connect opens the session that the other calls use. Paths use "/".
 */
public interface RemoteFileService
{
	/**
	 * Only stores the profile; nothing reaches the server before connect.
	 */
	public void login(ServerProfileBase profile);

	public String getVolume();

	/**
	 * Logs in and keeps the session that the calls after it use, so it must come before them.
	 */
	public void connect() throws ServiceException, RemoteException, F1Exception, LocalizedException;

	/**
	 * The names of the entries in the folder; a folder's name ends with "/".
	 */
	public List listFolder(String path) throws ServiceException, RemoteException, F1Exception, LocalizedException;

	/**
	 * folderName is the full path of the new folder.
	 */
	public void createFolder(String folderName) throws ServiceException, RemoteException, F1Exception, LocalizedException;

	/**
	 * from and to are full paths on the volume.
	 */
	public void moveFile(String from, String to) throws ServiceException, RemoteException, F1Exception, LocalizedException;

	/**
	 * Stores data under path, replacing a file that is there; isTxt marks text content and
	 * multilingual text that is to be kept in Unicode.
	 */
	public void uploadFile(String path, byte[] data, boolean isTxt, boolean multilingual) throws ServiceException, RemoteException, F1Exception, LocalizedException;

	/**
	 * name is the file's full path.
	 */
	public boolean fileExists(String name) throws ServiceException, RemoteException, F1Exception, LocalizedException;
}
