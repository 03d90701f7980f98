package base.utils;

/**
 * Wraps an int as type code 4, which Packet writes as a 4-byte int.
 */
public class MyInteger extends MyDataType {

	public int nData = 0;
	
	public MyInteger(int ndata) {
		nData = ndata;
	}
	
	public void setType(int nValue) {
		nData = nValue;
	}
	
	public int getData() {
		return nData;
	}
	
	public String toString() {
		return String.valueOf(nData);
	}
	
	public int getType() {
		return 4;
	}
}
