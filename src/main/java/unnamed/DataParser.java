/*
 * Base for record parsers: subclasses read a DataInputStream, and the byte-array overload wraps
 * the bytes in one and delegates.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public abstract class DataParser {
	/**
	 * -1 means no record id has been assigned.
	 */
	protected int recordId = -1;

	public abstract void parse(DataInputStream in);

	public final void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public final int getRecordId() {
		return recordId;
	}

	public void parse(byte[] data) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

		parse(in);
	}
}
