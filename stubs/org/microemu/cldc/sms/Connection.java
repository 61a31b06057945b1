// Stand-in for MicroEmulator's connection for the "sms" scheme (JSR-120 is not in the emulator):
// a phone network without billing. A message to '+' followed by one or more digits is delivered,
// which here means printed to standard output as one line "SMS to <number>: <text>". Every other
// address, "+" alone and premium short codes included, is refused with an IOException: the message
// is not paid for, or has no number. Only a test may set acceptAll, which makes it deliver to
// those addresses too.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/** Made by MicroEmulator's Connector for "sms://<number>"; open returns the connection itself. */
public class Connection implements ClosedConnection, MessageConnection
{
	/** Set only by a test: also deliver to addresses that are not '+' and digits. */
	public static boolean acceptAll = false;

	private String number;

	public Connection()
	{
	}

	public javax.microedition.io.Connection open(String name) throws IOException
	{
		// name is the whole URL, "sms://<number>"
		number = name.substring(name.indexOf("://") + 3);
		return this;
	}

	public Message newMessage(String type)
	{
		// Type ignored; JSR-120 throws IllegalArgumentException for unknown types.
		return new Text();
	}

	public void send(Message msg) throws IOException
	{
		if (!number.matches("\\+[0-9]+") && !acceptAll) {
			throw new IOException("SMS to " + number + " refused: not paid");
		}
		System.out.println("SMS to " + number + ": " + ((Text) msg).text);
	}

	public void close()
	{
	}

	/** The text message this connection makes. */
	static class Text implements TextMessage
	{
		String text;

		public void setPayloadText(String data)
		{
			text = data;
		}
	}
}
