/*
 * Carries one path-finding request and, once solved, its answer. The start and aim cells, the
 * flight-block flag and the object id and type feed the search. The fun* fields are passed through
 * untouched for whoever handles the result, and funtype takes one of the FUN_TYPE constants.
 */
package base.math;

import base.utils.MyInteger;

import java.util.Vector;

// A*寻路
public class AstarFindNode {
	public byte ucFlightBlock = 0;
	public int objType = 0;
	public int curX = 0;
	public int curY = 0;
	public int aimX = 0;
	public int aimY = 0;
	public int idObj = 0;
	/**
	 * Filled by the worker in AsyncAstar with the value AStar.find returns for this request.
	 */
	public Vector setSolution = new Vector();	// result
	
	public int funtype = 0;
	public int funparammapID = 0;
	public byte funparamdir = 0;
	public boolean funparamisFindNpc = false;
	public int funparamuserID = 0;
	public MyInteger []funparamfollowMemberIDs = null;
	public static final byte FUN_TYPE_ACT_NONE = 0;
	public static final byte FUN_TYPE_ACT_SETTARGET = 1;
	public static final byte FUN_TYPE_ACT_FINDROAD = 2;
	public static final byte FUN_TYPE_ACT_FINDROADCTRL = 3;
	public static final byte FUN_TYPE_ACT_USERFINDROADCTRL = 4;
}
