/*
 * Remote file operations forwarded to one DefaultFileService delegate. Each operation that
 * declares checked exceptions is packed into a local ServiceAction class that holds the client and
 * the arguments. That action is then run through runTask, which goes via SessionHolder.runTask.
 * Any result is stored in the action by execute and read back after runTask returns. login and
 * getVolume call the delegate directly. runTask rethrows the declared exception types and runtime
 * exceptions unchanged and replaces any other exception.
 */
package com.f1j.deploy;

import com.f1j.deploy.profile.ServerProfileBase;
import com.quavivan.util.F1Exception;

import java.rmi.RemoteException;
import java.util.List;

import javax.xml.rpc.ServiceException;

public class DeployClient extends SessionHolder implements RemoteFileService{
	/**
	 * Each client creates its own delegate instance, and every operation of that client ends on
	 * it.
	 */
	private RemoteFileService delegate= new DefaultFileService();

	protected void runTask(ServiceAction action)
	throws RemoteException,
		   ServiceException,
		   F1Exception,
		   LocalizedException {
		// The catch order matters: the specific types come first so they pass through unchanged
		// before the final Exception clause catches the rest.
		try {
			super.runTask(action);
		} catch ( F1Exception e ) {
			throw e;
		} catch ( LocalizedException e ) {
			throw e;
		} catch ( ServiceException e ) {
			throw e;
		} catch ( RemoteException e ) {
			throw e;
		} catch ( RuntimeException e ) {
			throw e;
		} catch ( Exception e ) {
			// Any other checked exception from an action is replaced by an
			// UnsupportedOperationException with no message or cause.
			throw new UnsupportedOperationException();
		}
	}

	public List listFolder( final String path)
		   throws ServiceException, RemoteException, F1Exception, LocalizedException {

		class ListFolderAction
				implements ServiceAction {

			private final String path;
			private final DeployClient client;

			ListFolderAction( DeployClient client, String path ) {
				this.client= client;
				this.path= path;
			}

			public void execute()
				    throws Exception {
				// The local class reaches the outer class's private delegate through the client
				// reference it was given.
				result= client.delegate.listFolder(path);
			}

			List result;
		}
			
		ListFolderAction action= new ListFolderAction(this, path);
		runTask(action);
		// result is read only after runTask returns normally, so it holds what execute stored. If
		// runTask throws, this line is never reached.
		return action.result;
	}

	public void createFolder( final String folderName ) throws ServiceException, RemoteException, F1Exception, LocalizedException {
		class CreateFolderAction
					implements ServiceAction {

			private final String folderName;
			private final DeployClient client;

			CreateFolderAction( DeployClient client, String folderName ) {
				this.client= client;
				this.folderName= folderName;
			}

			public void execute()
					throws Exception {
				client.delegate.createFolder(folderName);
			}
		}
			
		CreateFolderAction action= new CreateFolderAction(this, folderName);
		runTask(action);
	}

	public void moveFile( final String from, final String to ) throws ServiceException, RemoteException, F1Exception, LocalizedException {
		class MoveFileAction
				implements ServiceAction {

			private final String from;
			private final String to;
			private final DeployClient client;

			MoveFileAction( DeployClient client, String from, String to ) {
				this.client= client;
				this.from= from;
				this.to= to;
			}

			public void execute()
					throws Exception {
				client.delegate.moveFile(from, to);
			}
		}
			
		MoveFileAction action= new MoveFileAction(this, from, to);
		runTask(action);
	}

	public void login( ServerProfileBase profile ) {
		// Called directly, not through runTask, so no exception handling from runTask applies here
		// or in getVolume.
		delegate.login(profile);
	}

	public String getVolume() {
		return delegate.getVolume();
	}

	public void connect()
			throws ServiceException, RemoteException, F1Exception, LocalizedException {

		class ConnectAction
				implements ServiceAction {

			private final DeployClient client;

			ConnectAction( DeployClient client ) {
				this.client= client;
			}

			public void execute()
					throws Exception {
				client.delegate.connect();
			}
		}
			
		ConnectAction action= new ConnectAction(this);
		runTask(action);
	}

	public void uploadFile( final String path, final byte[] data, final boolean isTxt, final boolean multilingual )
			throws ServiceException, RemoteException, F1Exception, LocalizedException {

		class UploadFileAction
				implements ServiceAction {

			private final String path;
			private final byte[] data;
			private final boolean isTxt;
			private final boolean multilingual;
			private final DeployClient client;

			UploadFileAction( DeployClient client, String path, byte[] data, boolean isTxt, boolean multilingual ) {
				this.client= client;
				this.path= path;
				// The array reference is kept, not copied, so changes the caller makes to data
				// before execute runs are seen by the upload.
				this.data= data;
				this.isTxt= isTxt;
				this.multilingual= multilingual;
			}

			public void execute()
					throws Exception {
				client.delegate.uploadFile(path, data, isTxt, multilingual);
			}
		}
			
		UploadFileAction action= new UploadFileAction(this, path, data, isTxt, multilingual);
		runTask(action);
	}

	public boolean fileExists( final String name )
					throws RemoteException, ServiceException, F1Exception, LocalizedException {

		class FileExistsAction
					implements ServiceAction {
			
			private final String name;
			private final DeployClient client;

			FileExistsAction( DeployClient client, String name ) {
				this.client= client;
				this.name= name;
				// result starts as false, the same value as the field's default.
				result= false;
			}

			public void execute()
					throws Exception {
				result= client.delegate.fileExists(name);
			}
			
			boolean result;
		}
			
		FileExistsAction action= new FileExistsAction(this, name);
		runTask(action);
		return action.result;
	}

}
