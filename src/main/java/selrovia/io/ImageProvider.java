/*
 * Supplies the image to be saved and the mycelium it shows.
 */
package selrovia.io;

import selrovia.Mycel;

import java.awt.image.BufferedImage;

public interface ImageProvider 
{
	public BufferedImage getImage();
	
	public Mycel getMycelia();
}
