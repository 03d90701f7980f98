package base.utils;

/**
 * Reports type code 4, like MyInteger, so Packet writes it as an int.
 */
public class MyLong extends MyDataType {

	public long lData = 0;
	
	public MyLong(long ldata) {
		lData = ldata;
	}
	
	public void setType(int nType) {
		lData = nType;
	}
	
	public int getData() {
		// Keeps only the low 32 bits, so 2^32+7 returns 7.
		return (int)lData;
	}
	
	public String toString() {
		return String.valueOf(lData);
	}
	
	public int getType() {
		return 4;
	}
}
