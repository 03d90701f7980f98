/*
 * Subclasses give their value as an int through getData and keep their tag through getType and
 * setType.
 */
package base.utils;

/**
 * A value carried in a packet: each subclass wraps one Java type and names its wire tag
 * (Packet.writeMyData writes by getType()).
 */
public abstract class MyDataType {

	public abstract int getData();

	public abstract int getType();

	public abstract void setType(int nType);
}
