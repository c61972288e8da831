/*
 * Keeps named byte entries in one MIDP record store. Each store overload turns its value into
 * bytes for write, and each retrieve overload parses the bytes returned by read. The first access
 * goes through open, which opens the store and builds the key-to-record-id index that write, read,
 * fileExists and deleteFile all share. Each record holds the key as written by
 * DataOutputStream.writeUTF (a two-byte length, then the encoded key), followed by the payload, so
 * the keys can be rebuilt from the records alone.
 */
package com.jallador.m2active.client.j2me.hal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

import unnamed.Callback;
import unnamed.CodedInput;
import unnamed.ConfigException;
import unnamed.FontData;
import unnamed.Handle;
import unnamed.ObjectSerializer;
import unnamed.PersistentStorage;
import unnamed.PersistenceUnavailableException;
import unnamed.BitmapMessage;
import unnamed.ValidationException;

/**
 * Persistent storage on a MIDP record store. Each record holds its key
 * (as UTF) followed by the stored bytes; an index maps keys to record ids.
 */
public class J2MEPersistentStorage implements PersistentStorage {
	private static final String RECORD_STORE_NAME = "m2active";

	/**
	 * Opened by open and kept for the life of this object.
	 */
	private RecordStore records;

	/**
	 * Maps each key String to its Integer record id; it stays null until open has read every
	 * record.
	 */
	private Hashtable index;

	public void store(String key, Handle data) throws PersistenceUnavailableException, ValidationException {
		write(key, ObjectSerializer.toMessage(data).toByteArray());
	}

	public void store(String key, FontData value) throws PersistenceUnavailableException, ValidationException {
		write(key, value.toByteArray());
	}

	public void store(String key, BitmapMessage value) throws PersistenceUnavailableException, ValidationException {
		write(key, value.toByteArray());
	}

	public void store(String key, Callback value) throws PersistenceUnavailableException, ValidationException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// An IOException from writeTo becomes PersistenceUnavailableException, and nothing is
			// written.
			value.function.writeTo(out);
		} catch (IOException e) {
			throw new PersistenceUnavailableException(e.toString());
		}
		write(key, out.toByteArray());
	}

	public Handle retrieve(String key) throws PersistenceUnavailableException, ConfigException {
		return ObjectSerializer.parseStream(new ByteArrayInputStream(read(key)));
	}

	public FontData retrieveFont(String key) throws PersistenceUnavailableException, ConfigException {
		try {
			// Parse failures of the stored bytes surface as ConfigException, the same as a missing
			// key.
			return FontData.read(CodedInput.newInstance(read(key)));
		} catch (IOException e) {
			throw new ConfigException(e.toString());
		}
	}

	public BitmapMessage retrieveBitmap(String key) throws PersistenceUnavailableException, ConfigException {
		try {
			return BitmapMessage.parseFrom(CodedInput.newInstance(read(key)));
		} catch (IOException e) {
			throw new ConfigException(e.toString());
		}
	}

	public byte[] retrieveBytecode(String key) throws PersistenceUnavailableException, ConfigException {
		return read(key);
	}

	public boolean fileExists(String name) throws PersistenceUnavailableException {
		return open().containsKey(name);
	}

	public synchronized void deleteFile(String name) {
		try {
			// The key leaves the index before deleteRecord runs, so fileExists reports it gone
			// even if the delete then fails; any failure is printed and not rethrown.
			Integer id = (Integer) open().remove(name);
			if (id != null) {
				records.deleteRecord(id.intValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the record store (once) and reads the key of every record.
	 */
	private synchronized Hashtable open() throws PersistenceUnavailableException {
		// The index is assigned only after every record is read, so a failure leaves it null and
		// the next call tries again. Any exception, including a record without a readable key,
		// becomes PersistenceUnavailableException.
		if (index == null) {
			try {
				// true creates the store if it does not exist yet.
				records = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
				Hashtable keys = new Hashtable();
				RecordEnumeration e = records.enumerateRecords(null, null, false);
				while (e.hasNextElement()) {
					int id = e.nextRecordId();
					keys.put(new DataInputStream(new ByteArrayInputStream(records.getRecord(id))).readUTF(), new Integer(id));
				}
				e.destroy();
				index = keys;
			} catch (Exception e) {
				throw new PersistenceUnavailableException(e.toString());
			}
		}
		return index;
	}

	private synchronized void write(String key, byte[] data) throws PersistenceUnavailableException, ValidationException {
		// Called only so that index and records are filled, since the code below uses them
		// directly.
		open();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(key);
			out.write(data);
			out.close();
		} catch (IOException e) {
			throw new PersistenceUnavailableException(e.toString());
		}
		byte[] record = bytes.toByteArray();
		try {
			// A known key overwrites its record in place; a new key adds a record and registers
			// the id that addRecord returns.
			Integer id = (Integer) index.get(key);
			if (id == null) {
				index.put(key, new Integer(records.addRecord(record, 0, record.length)));
			} else {
				records.setRecord(id.intValue(), record, 0, record.length);
			}
		} catch (RecordStoreFullException e) {
			throw new ValidationException();
		} catch (RecordStoreException e) {
			throw new PersistenceUnavailableException(e.toString());
		}
	}

	/**
	 * Returns the bytes stored under the key; a missing key throws ConfigException.
	 */
	private synchronized byte[] read(String key) throws PersistenceUnavailableException, ConfigException {
		Integer id = (Integer) open().get(key);
		if (id == null) {
			throw new ConfigException(key);
		}
		try {
			byte[] record = records.getRecord(id.intValue());
			// Skips the writeUTF prefix, whose first two bytes give the encoded key length,
			// big-endian. For key "fonts/x" (7 bytes) the record begins 0x00 0x07, and the payload
			// starts at 2 + 7 = 9.
			int start = 2 + (((record[0] & 0xff) << 8) | (record[1] & 0xff));
			byte[] data = new byte[record.length - start];
			System.arraycopy(record, start, data, 0, data.length);
			return data;
		} catch (RecordStoreException e) {
			throw new PersistenceUnavailableException(e.toString());
		}
	}
}
