// Plain stand-in for the JSR-184 class Transformable (javax.microedition.m3g); it draws nothing.
package javax.microedition.m3g;

/** Base of nodes and textures. */
public abstract class Transformable extends Object3D
{
}
