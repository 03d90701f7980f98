package base.utils;

/**
 * Wraps a short as type code 3, the tag Packet writes it under.
 */
public class MyShort extends MyDataType {

	public short sData = 0;
	
	public MyShort(short sdata) {
		sData = sdata;
	}
	
	public void setType(int nValue) {
		// Keeps the low 16 bits, so 70000 becomes 4464.
		sData = (short) nValue;
	}
	
	public int getData() {
		return (int) sData;
	}
	
	public String toString() {
		return String.valueOf(sData);
	}
	
	public int getType() {
		return 3;
	}
}
