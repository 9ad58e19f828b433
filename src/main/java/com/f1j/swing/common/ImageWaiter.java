/*
 * Blocks the calling thread until the toolkit has fully prepared an image, acting as the image
 * observer that wakes it again.
 */
package com.f1j.swing.common;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

public class ImageWaiter implements ImageObserver
{
	private transient Image image = null;

	/**
	 * Waits until the image is prepared; returns null if loading failed.
	 */
	public synchronized Image waitForImage(Image image)
	{
		this.image = image;
		if(this.image != null)
		{
			// prepareImage returns true when the image is already complete; otherwise the thread
			// waits with no timeout until imageUpdate calls notify.
			if(!Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, this))
			{
					try
					{
						this.wait(0);
					}
					catch (Throwable e)
					{
						e.printStackTrace();
					}
			}
		}
		return this.image;
	}

	public synchronized boolean imageUpdate(
			Image image, int infoflags, int x, int y, int width, int height)
	{
		// Keeps observing while neither all bits nor a whole frame has arrived; an error or abort
		// clears the image so that waitForImage returns null. Any other update, including one for
		// a different image, wakes the waiter.
		if((infoflags & (ALLBITS | FRAMEBITS)) == 0 && this.image == image)
		{
			if ((infoflags & (ABORT | ERROR)) != 0)
			{
				this.image = null;
				this.notify();
				return false;
			}
			return true;
		}
		else
		{
			this.notify();
			return false;
		}
  }
}
