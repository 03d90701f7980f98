/*
 * Builds outgoing protocol messages in memory. init resets the buffer and writes the 2-byte
 * command. Each write then emits a one-byte type tag and the value: 2 byte, 3 short, 4 int, 5
 * long, 6 string. The tags match the getType codes of the My* wrappers, which writeMyData routes
 * by. IOExceptions are swallowed.
 */
package base.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Packet {

	private ByteArrayOutputStream	bos;
	private DataOutputStream		dos;

	// 为每条协议组包
	public void init(int cmd) {
		try {
			// Reset first, so one Packet can be reused for each message until close.
			bos.reset();
			dos.writeShort(cmd);
		} catch (IOException ioe) {
		}
	}

	public void writeString(String value) {
		try {
			byte[] b = value.getBytes("UTF-8");
			dos.writeByte(6);
			// The length is a 2-byte count of UTF-8 bytes, not of characters.
			dos.writeShort(b.length);
			int nLen = b.length;
			dos.write(b, 0, nLen);
		} catch (IOException ioe) {
		}
	}

	public String readString(DataInputStream dis) {

		String strRet = null;

		try {
			// Reads no type tag, only a 2-byte unsigned length and then the bytes. Those bytes are
			// decoded with the platform default charset, and an IOException returns null.
			int count = dis.readUnsignedShort(); // 先读出数组大小
			byte[] buff = new byte[count];
			dis.readFully(buff, 0, count);
			strRet = new String(buff);

		} catch (IOException ioe) {
			return null;
		}

		return strRet;
	}

	public void writeByte(int value) {
		try {
			dos.writeByte(2);
			dos.writeByte(value);
		} catch (IOException ioe) {
		}
	}

	public void writeShort(int value) {
		try {
			dos.writeByte(3);
			dos.writeShort(value);
		} catch (IOException ioe) {
		}
	}

	public void writeInt(int value) {
		try {
			dos.writeByte(4);
			dos.writeInt(value);
		} catch (IOException ioe) {
		}
	}

	public void writeLong(long value) {
		try {
			dos.writeByte(5);
			dos.writeLong(value);
		} catch (IOException ioe) {
		}
	}

	public void writeMyData(MyDataType tmp) {
		// A type code with no case, such as 8 from MyBoolean, writes nothing. Codes 4 and 5 are
		// both written as ints.
		switch (tmp.getType()) {
		case 2:
			writeByte(tmp.getData());
			break;
		case 3:
			writeShort(tmp.getData());
			break;
		case 5:
		case 4:
			writeInt(tmp.getData());
			break;
		case 6:
			writeString(tmp.toString());
			break;
		}
	}

	public byte[] toByteArray() {
		return bos.toByteArray();
	}

	/**
	 * Nulls both streams, so the packet cannot be written to or read from afterwards.
	 */
	public void close() {

		try {

			if (bos != null) {
				bos.close();
				bos = null;
			}

			if (dos != null) {
				dos.close();
				dos = null;
			}

		} catch (IOException ioe) {
		}
	}

	public Packet() {
		bos = new ByteArrayOutputStream();
		dos = new DataOutputStream(bos);
	}
}
