package base.utils;

/**
 * Wraps a byte as type code 2, the tag Packet writes it under.
 */
public class MyByte extends MyDataType {

	public byte bData = 0;
	
	public MyByte(byte bdata) {
		bData = bdata;
	}
	
	public void setType(int nValue) {
		// Both branches store the low 8 bits, so 200 becomes -56.
		if(nValue > 127)
			bData = (byte) (( nValue + 256 ) - 256);
		else
			bData = (byte) nValue;
	}
	
	/**
	 * Sign-extends, so a stored -1 returns -1.
	 */
	public int getData() {
		return (int)bData;
	}
	
	public String toString() {
		return String.valueOf(bData);
	}
	
	public int getType() {
		return 2;
	}
}
