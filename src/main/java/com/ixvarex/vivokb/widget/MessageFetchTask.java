/*
 * Downloads and parses the news XML, then normalises each item so that title, page and uid each
 * exist with a first child. An item missing a field is removed from the document. The remaining
 * live item list goes to the panel's handler as a NEWS message. The URL is read from string
 * resources when the task is made, so the container must be attached to a context by then.
 */
package com.ixvarex.vivokb.widget;

import android.util.Log;

import com.ixvarex.vivokb.R;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fetches the news list (item elements with title, page and uid) from the message server and
 * hands the items to the panel's handler. A failed fetch is only logged.
 */
final class MessageFetchTask implements Runnable {
	private final SettingMessageContainer container;
	private final String url;

	MessageFetchTask(SettingMessageContainer container) {
		this.container = container;
		url = container.getContext().getString(R.string.news_url);
	}

	@Override
	public void run() {
		try {
			// run blocks on the network read; results reach the views only through the handler.
			InputStream in = new URL(url).openStream();
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			in.close();
			// getElementsByTagName returns a live list, so removing an item shrinks it. The loop
			// runs from the end so that removals do not shift indexes it has yet to visit.
			NodeList items = doc.getElementsByTagName("item");
			// showNews reads a text node in each field: an item lacking a field is dropped, an
			// empty field gets an empty text, so showNews skips an empty title.
			for (int i = items.getLength() - 1; i >= 0; i--) {
				Element item = (Element) items.item(i);
				for (String name : new String[] { "title", "page", "uid" }) {
					Node field = item.getElementsByTagName(name).item(0);
					if (field == null) {
						// After removal the item's other fields are not checked.
						item.getParentNode().removeChild(item);
						break;
					}
					if (field.getFirstChild() == null)
						field.appendChild(doc.createTextNode(""));
				}
			}
			// The live list is sent as it stands, already without the removed items.
			container.handler.obtainMessage(SettingMessageHandler.NEWS, items).sendToTarget();
		} catch (Exception e) {
			// Any failure, whether network, parser or malformed XML, sends no message, so the
			// panel keeps what it showed.
			Log.e("MessageFetchTask", "Fetch news", e);
		}
	}
}
