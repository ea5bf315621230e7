/*
 * Wraps one MIDP record store at a time, so open must come before any other call on a store and
 * close after. loadItems and saveItems open, use and close the items store themselves, keeping the
 * stock as five ints in record 1. On any failure they close the store quietly.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;

/**
 * The game's records, kept in the phone's record stores. Records hold text, except the item
 * stock, which has a store of its own.
 */
public final class RecordStore {
	private static final String ITEMS_STORE = "GameItems";
	private javax.microedition.rms.RecordStore store;

	/**
	 * Opens the store, making it when missing.
	 */
	public void open(String name) throws RecordStoreException {
		this.store = javax.microedition.rms.RecordStore.openRecordStore(name, true);
	}

	public boolean exists(int id) throws RecordStoreException {
		try {
			// Only a missing id throws InvalidRecordIDException here. Other record store errors
			// pass to the caller.
			this.store.getRecordSize(id);
			return true;
		} catch (InvalidRecordIDException exception) {
			return false;
		}
	}

	/**
	 * Adds the record when it is not there yet, so set(1, ...) on a new store makes record 1, and
	 * replaces it otherwise.
	 */
	public void set(int id, String text) throws RecordStoreException {
		setBytes(id, text.getBytes());
	}

	private void setBytes(int id, byte[] data) throws RecordStoreException {
		// addRecord lets the store pick the id, the next free one, which is 1 on a new store.
		if (exists(id))
			this.store.setRecord(id, data, 0, data.length);
		else
			this.store.addRecord(data, 0, data.length);
	}

	public String get(int id) throws RecordStoreException {
		// Decoded with the platform's default encoding, the same one set encodes with.
		return new String(this.store.getRecord(id));
	}

	public void close() throws RecordStoreException {
		if (this.store != null)
			this.store.closeRecordStore();
		// Null after closing, so a second close does nothing.
		this.store = null;
	}

	/**
	 * The five stock counts in saveItems' order: coins, clock, alarm, shoes, freeze. Each is 0
	 * when nothing is saved yet or reading fails.
	 */
	public int[] loadItems() {
		int[] items = new int[5];
		try {
			open(ITEMS_STORE);
			if (exists(1)) {
				// The record is 20 bytes: the five 4-byte ints written by saveItems.
				DataInputStream input = new DataInputStream(new ByteArrayInputStream(
						this.store.getRecord(1)));
				for (int i = 0; i < items.length; i++)
					items[i] = input.readInt();
			}
			close();
			return items;
		} catch (Exception exception) {
			closeQuietly();
			// A fresh array, since items may be half filled when reading failed.
			return new int[5];
		}
	}

	/**
	 * Failures are dropped, since the canvas calls this outside try blocks.
	 */
	public void saveItems(int coins, int clock, int alarm, int shoes, int freeze) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(bytes);
			output.writeInt(coins);
			output.writeInt(clock);
			output.writeInt(alarm);
			output.writeInt(shoes);
			output.writeInt(freeze);
			open(ITEMS_STORE);
			setBytes(1, bytes.toByteArray());
			close();
		} catch (Exception exception) {
			closeQuietly();
		}
	}

	private void closeQuietly() {
		try {
			close();
		} catch (Exception exception) {
			this.store = null;
		}
	}
}
