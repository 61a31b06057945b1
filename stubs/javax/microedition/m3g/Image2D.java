// Plain stand-in for the JSR-184 class Image2D (javax.microedition.m3g); it draws nothing.
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

/** Holds its lcdui Image, whose size Texture2D checks. */
public class Image2D extends Object3D
{
	Image image;

	public Image2D(int format, Object image)
	{
		// Format ignored, unlike JSR-184.
		this.image = (Image) image;
	}
}
