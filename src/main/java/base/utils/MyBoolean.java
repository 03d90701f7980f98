/*
 * Wraps a boolean as type code 8. setType maps 0 to false and 1 to true, and any other value
 * leaves it unchanged.
 */
package base.utils;

public class MyBoolean extends MyDataType {

	public boolean bData = false;
	
	public MyBoolean(boolean bdata) {
		bData = bdata;
	}
	
	public void setType(int nType) {
		if( nType == 0 )
			bData = false;
		else if( nType == 1 )
			bData = true;
	}
	
	public boolean getBoolData() {
		return bData;
	}
	
	public int getData() {
		return ((bData) ? 1 : 0);
	}
	
	public int getType() {
		return 8;
	}
}
