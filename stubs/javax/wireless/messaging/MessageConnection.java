// Plain stand-in for the JSR-120 interface MessageConnection (javax.wireless.messaging), which no
// registry serves; it holds only what the game calls.
package javax.wireless.messaging;

import java.io.IOException;

/** A connection that makes and sends messages; Connector.open("sms://<number>") returns one. */
public interface MessageConnection extends javax.microedition.io.Connection
{
	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
