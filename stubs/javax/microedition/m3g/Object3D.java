// Plain stand-in for the JSR-184 class Object3D (javax.microedition.m3g); it draws nothing.
package javax.microedition.m3g;

/** Base of every scene object. */
public abstract class Object3D
{
}
