/*
 * Remembers, per question id, how many chat messages have been seen. The whole table is stored
 * with Java serialization in a private app file. load restores it, setCount changes it in memory
 * only, and save writes it back.
 */
package com.milavia.library.util;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

/**
 * Per question, the number of chat messages already seen, kept in a private file. The table is a
 * Hashtable because polls read it on the Timer thread while the UI thread writes it.
 */
public class NewChats {

	public final static String FILENAME = "new_chats.dat";

	Hashtable<Integer, Integer> _counts = new Hashtable<Integer, Integer>();

	/**
	 * A missing or unreadable file gives an empty table.
	 */
	@SuppressWarnings("unchecked")
	public static NewChats load(Context ctx) {
		NewChats chats = new NewChats();
		ObjectInputStream inputStream = null;
		try {
			inputStream = new ObjectInputStream(ctx.openFileInput(FILENAME));
			// If the file holds some other type, the cast throws before the assignment. The
			// exception is caught and the new empty table stays.
			chats._counts = (Hashtable<Integer, Integer>) inputStream.readObject();
		} catch (Exception e) {
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (Exception e) {
			}
		}
		return chats;
	}

	public boolean save(Context ctx) {
		boolean result = false;
		ObjectOutputStream outputStream = null;
		try {
			// MODE_PRIVATE overwrites the file, so the file holds only the latest table.
			outputStream = new ObjectOutputStream(ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE));
			outputStream.writeObject(_counts);
			// Set before close, so a failure while closing still reports success.
			result = true;
		} catch (Exception e) {
		} finally {
			try {
				if (outputStream != null)
					outputStream.close();
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * 0 for a question never stored.
	 */
	public int getCount(int quesId) {
		Integer count = _counts.get(quesId);
		// The null check handles ids never stored; unboxing a null directly would throw.
		return count == null ? 0 : count;
	}

	public void setCount(int quesId, int count) {
		_counts.put(quesId, count);
	}
}
