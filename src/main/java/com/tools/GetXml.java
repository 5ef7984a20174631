/*
 * Builds and parses chat message XML shaped as a message element with a body child. createXml
 * writes one message with fixed from, to and type attributes and a body that carries the numeric
 * type in brackets. ReadXml walks such text with a pull parser and turns each message element into
 * a ChatMessage, copying its attributes and body text.
 */
package com.tools;

import android.util.Log;
import android.util.Xml;

import com.entity.ChatMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class GetXml {
	public String createXml(String message, int type) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			// <?xml header="" ?>
			serializer.startDocument("UTF-8", true);
			// <message xmlns='jabbar:client' from='...' type='chat' to='...'>
			// <body></body></message>
			serializer.startTag("", "message");
			serializer.attribute("", "xmlns", "jabbar:client");
			serializer.attribute("", "from",
					"sender@chat.example");
			serializer.attribute("", "type", "chat");
			serializer.attribute("", "to",
					"receiver@chat.example");
			serializer.startTag("", "body");
			// The type goes ahead of the message text, so type 1 with "hi" gives "[1]hi".
			serializer.text("[" + type + "]" + message);
			serializer.endTag("", "body");
			serializer.endTag("", "message");
			serializer.endDocument();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Serializer errors are only printed, so after a failure the method still returns whatever
		// text was written.
		String resultString = writer.toString();
		Log.d("resultString", resultString);
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return resultString;
	}

	public ArrayList<ChatMessage> ReadXml(String user) throws Throwable {
		ArrayList<ChatMessage> news = null;
		ChatMessage newitem = null;
		ByteArrayInputStream inStream = null;
		// Null or blank input returns an empty list without parsing.
		if (user != null && !user.trim().equals("")) {
			byte[] b = user.getBytes();
			inStream = new ByteArrayInputStream(b);
		} else {
			return new ArrayList<ChatMessage>();
		}
		XmlPullParser xpp = Xml.newPullParser();
		xpp.setInput(inStream, "utf-8");
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				// The parser reports START_DOCUMENT first, so the list exists before any message
				// end tag adds to it.
				news = new ArrayList<ChatMessage>();
				break;
			case XmlPullParser.START_TAG:
				if ("message".equals(xpp.getName())) {
					newitem = new ChatMessage();
					newitem.setFrom(xpp.getAttributeValue("", "from"));
					newitem.setType(xpp.getAttributeValue("", "type"));
					newitem.setTo(xpp.getAttributeValue("", "to"));

				} else if ("body".equals(xpp.getName())) {
					// A body only fills an item when it appears inside a message, since newitem is
					// set by the message start tag. nextText consumes the text and leaves the
					// parser on the body end tag, which the following next() steps past.
					newitem.setContent(xpp.nextText());
					Log.d("news", String.valueOf(newitem.getContent()));
				}
				break;
			case XmlPullParser.END_TAG:
				if (xpp.getName().equals("message")) {
					news.add(newitem);
					// Clearing the item after each closed message keeps one message's body from
					// landing in the next.
					newitem = null;
				}
				break;

			}
			eventType = xpp.next();
		}
		return news;
	}
}
