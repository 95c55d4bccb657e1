/*
 * Builds the nine-key Myanmar keyboard from the myanmar_9 XML on a grid of 4 rows and 5 columns,
 * with MappedKeyboard doing the parsing and key mapping. createKeyFromXml marks four codes as
 * sticky as each key is made.
 */
package com.ixvarex.vivokb.layout;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.ixvarex.vivokb.LayoutKey;
import com.ixvarex.vivokb.MappedKeyboard;
import com.ixvarex.vivokb.R;

/**
 * Myanmar on 9 keys: 49 to 57 each stand for a group of the engine's key letters.
 */
public final class MyanmarKeyboard extends MappedKeyboard
{

	public MyanmarKeyboard(Context actContext)
	{
		super(actContext, R.xml.myanmar_9);
	}

	@Override
	protected final int getRowCount(Resources res)
	{
		return 4;
	}

	@Override
	protected final int getColumnCount()
	{
		return 5;
	}

	@Override
	protected final Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser)
	{
		// The cast needs the parent to create LayoutKey instances; codes[0] is the key's primary
		// code.
		LayoutKey key = (LayoutKey)super.createKeyFromXml(res, parent, x, y, parser);
		// the switch keys, as in the nine-key pinyin layout
		if (key.codes[0] == 8047 || key.codes[0] == 8048 || key.codes[0] == 8051 || key.codes[0] == 4117)
			key.sticky = true;

		return key;
	}
}
