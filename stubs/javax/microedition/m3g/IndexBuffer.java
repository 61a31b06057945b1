// Plain stand-in for the JSR-184 class IndexBuffer (javax.microedition.m3g); it draws nothing.
package javax.microedition.m3g;

/** Base of the index buffers. */
public abstract class IndexBuffer extends Object3D
{
}
