/*
 * Checks the bytes Packet builds for a request: init writes the command as a two-byte big-endian
 * number, then writeMyData adds a one-byte type tag and the value for each field.
 */
package base.utils;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The tagged bytes that every request body is made of (Packet.writeMyData by type). */
public class PacketTest {

	private static byte[] body(MyDataType... values) {
		Packet p = new Packet();
		p.init(1077);
		for (MyDataType v : values)
			p.writeMyData(v);
		return p.toByteArray();
	}

	@Test
	public void writesEachTypeWithItsTag() {
		// After 1077 as 0x04 0x35 come tag 2 with -2, tag 3 with 258 as 0x01 0x02, tag 4 with
		// 65536 as 0 1 0 0, and tag 6 with a two-byte length of 3 before the character's UTF-8
		// bytes.
		assertArrayEquals(new byte[] { 0x04, 0x35, 2, -2, 3, 0x01, 0x02, 4, 0, 1, 0, 0, 6, 0, 3,
				(byte) 0xe7, (byte) 0xba, (byte) 0xbf },
				body(new MyByte((byte) -2), new MyShort((short) 258), new MyInteger(65536),
						new MyString("线")));
	}

	@Test
	public void longGoesOutAsIntAndBooleanNotAtAll() {
		// The boolean adds no byte, and the long keeps only its low 32 bits under the int tag 4,
		// so 0x100000007 goes out as 0, 0, 0, 7.
		assertArrayEquals(new byte[] { 0x04, 0x35, 4, 0, 0, 0, 7 },
				body(new MyBoolean(true), new MyLong(0x100000007L)));
	}
}
