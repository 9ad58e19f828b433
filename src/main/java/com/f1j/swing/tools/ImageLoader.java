package com.f1j.swing.tools;

import com.quavivan.util.Obj;
import com.quavivan.util.RscBase;

import java.awt.Component;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

import javax.swing.ImageIcon;

/**
 * This object watches an image as it is loading from the resource. Once
 * the resource has been loaded, the image is returned.
 */
public class ImageLoader extends Obj implements ImageObserver {
    /**
     * One shared loader serves every static call; loadImage is synchronized, so loads run one
     * at a time.
     */
    private static ImageLoader loader = new ImageLoader();
    private Image i;
	private Component t;
        
    public ImageLoader() {
        // A Panel is used only as a component for calling prepareImage.
        t = new Panel();
    }
    

    /**
     * Waits until the given image has finished loading and returns it,
     * or null if loading failed.
     * @param image the image to wait for
     */
    private synchronized Image waitForImage(Image image) {
        i = image;
        try {
            // prepareImage returns true when the image is already complete, so no wait is needed.
            if (t.prepareImage(i, this)) {
                System.out.println("finishImage not waiting");
                return i;
            }

            try {
                // Waits with no timeout until imageUpdate calls notify at completion or failure.
                wait(0);
            }
            catch (Throwable ex) {
            }

            return i;
        }
        finally {
            // Clearing the watched image makes imageUpdate ignore late callbacks for it.
            i = null;
        }
    }

    /**
     * Implementation of the ImageObserver interface.
     */
    public synchronized boolean imageUpdate(Image img, int infoflags, int x,
    int y, int w, int h) {
        if (img != i) {
            // not the image being watched, let it go
            return false;
        }
        
        if ((infoflags & (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS)) != 0) {
            // all bits or a full frame are in, stop waiting
            notify();
            return false;
        }
        
        if ((infoflags & (ImageObserver.ERROR | ImageObserver.ABORT)) != 0) {
            // stop waiting, something's going wrong
            i = null;
            notify();
            return false;
        }

        // there's more coming, keep watching
        return true;
        
    }

    
    //
    //  static methods start here...
    //
    
    public static synchronized Image loadImage(byte[] imagebytes) {
        return loader.waitForImage(Toolkit.getDefaultToolkit().createImage(imagebytes));
    }

    public static ImageIcon loadIcon(byte[] imagebytes) {
        Image i = loadImage(imagebytes);
        if (i != null) {
            return new ImageIcon(i);
        }

        return null;
    }

    /**
     * Returns null when the resource holds no data for the given type.
     */
    public static ImageIcon loadIcon(RscBase resources, int type) {
        byte[] data = resources.getImageData(type);
        if (data == null) {
            return null;
        }
        return loadIcon(data);
    }

}
