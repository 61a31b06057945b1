// Plain stand-in for the JSR-184 class Image2D (javax.microedition.m3g); it draws nothing.
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

/** Holds an lcdui Image and its size. */
public class Image2D extends Object3D
{
	int format;
	Image image;
	int width, height;

	public Image2D(int format, Object image)
	{
		this.format = format;
		this.image = (Image) image;
		width = this.image.getWidth();
		height = this.image.getHeight();
	}
}
