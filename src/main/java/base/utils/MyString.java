package base.utils;

/**
 * Holds mutable text as type code 6, and Packet writes its toString.
 */
public class MyString extends MyDataType {

	private StringBuffer sb; 
	
	public MyString(String str) {
		sb = new StringBuffer(str);
	}

	public void setType(int nValue) {
		// Discards the current text. nValue becomes only the capacity of a new empty buffer, and a
		// negative value throws.
		sb = new StringBuffer(nValue);
	}
	
	
	public void setString(String str) {
		if( sb != null ) {
			sb.delete(0, sb.length());
			sb.append(str);
		}
	}
	
	public String getString() {
		String ret = null;
		if( sb != null ) {
			ret = sb.toString();
		}
		return ret;
	}
	
	public void append(String str) {
		if( sb != null ) {
			sb.append(str);
		}
	}
	
	public String toString() {
		return sb.toString();
	}
	
	public int getData() {
		// Always 0, because the text is not numeric.
		return 0;
	}
	
	public int getType() {
		return 6;
	}
}
