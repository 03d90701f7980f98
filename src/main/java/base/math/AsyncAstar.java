/*
 * Runs A* searches on one background thread through two static queues. Callers enqueue
 * AstarFindNode requests, the worker thread solves them in order, and the solved nodes go onto a
 * result queue that callers poll with TakeAstarFindNodeEx. The singleton is built by getInstance,
 * which starts the thread. Requests are refused until setCanAstarFind(true) has been called. clean
 * stops the thread and blocks until it has exited.
 */
package base.math;

import base.utils.MyInteger;

import java.util.Vector;

public class AsyncAstar implements Runnable{
    // 寻路
    public static final byte USE_ASYNCASTAR_MATH					= 1;
	/**
	 * Set by the worker while it drains the request queue, and read by IsFreeAstarFind to decide
	 * whether work is still in flight.
	 */
	private boolean _bAstarFinding									= false;	// 是否正在寻路中
	/**
	 * Starts false, so AddAstarFindNode rejects every request until setCanAstarFind(true) is
	 * called.
	 */
	private boolean _bCanAstarFind									= false;	// 是否需要处理寻路
	private static Vector astarFindQueue = new Vector();
	/**
	 * Solved requests waiting for callers, kept in the order they were solved.
	 */
	private static Vector SolutionQueue = new Vector();
	private static AsyncAstar aAsyncAstar = null;
	
	// 获取寻路器
	public static AsyncAstar getInstance() {
		if( aAsyncAstar == null ) {
			aAsyncAstar = new AsyncAstar();
			aAsyncAstar.init();
		}
		return aAsyncAstar;
	}
	
	/**
	 * Asks the worker loop to stop, then polls every 100 ms until run sets m_bCanEsc. The
	 * singleton is cleared only after that, because run reads aAsyncAstar on every pass.
	 */
	public static void clean() {
		if(aAsyncAstar != null) {
			aAsyncAstar.m_bRun=false;
			while( true ) {
				if(aAsyncAstar.m_bCanEsc) {
					aAsyncAstar.thread=null;
					break;
				}
				else
					try {
						Thread.sleep(100);
						Thread.yield();
					}catch(Exception e) {}
			}
		}
		aAsyncAstar = null;
    }

	/**
	 * Warms up the AStar singleton before the thread starts, so the first search does not pay for
	 * building it.
	 */
	public boolean init() {
	    AStar.getInstance();
		_bAstarFinding	= false;
		m_bCanEsc=false;
		m_bRun=true;
		StartThread();
		return true;
	}
	
	
	public boolean m_bCanEsc=false;
	public boolean m_bRun=true;
	
	public Thread thread=null;
	
	public void StartThread() {
		if( thread == null ) {
			thread=new Thread(this);
			thread.start();
		}
	}
    
    // 普通寻路
	public boolean AddAstarFindNode(
			byte ucFlightBlock,		// 寻路参数
			int curX, int curY, int aimX, int aimY, 
			int idObj, int objType,
			int funtype, 	// 回调函数参数
			int funparammapID, byte funparamdir, boolean funparamisFindNpc, int funparamuserID, MyInteger[] funparamfollowMemberIDs) {
		// Returns false without queuing anything while searching is disabled.
		if( !_bCanAstarFind )
			return false;
		AstarFindNode aFindNode = new AstarFindNode();
		aFindNode.ucFlightBlock = ucFlightBlock;
		aFindNode.objType = objType;
		aFindNode.curX = curX;
		aFindNode.curY = curY;
		aFindNode.aimX = aimX;
		aFindNode.aimY = aimY;
		aFindNode.idObj = idObj;
		
		aFindNode.funtype = funtype;
		aFindNode.funparammapID = funparammapID;
		aFindNode.funparamdir = funparamdir;
		aFindNode.funparamisFindNpc = funparamisFindNpc;
		aFindNode.funparamuserID = funparamuserID;
		aFindNode.funparamfollowMemberIDs = funparamfollowMemberIDs;
		
		synchronized (astarFindQueue) {
			astarFindQueue.addElement(aFindNode);
		}
		return true;
	}

	public AstarFindNode TakeAstarFindNode() {
		AstarFindNode aFindNode = null;
		synchronized (astarFindQueue) {
			if (astarFindQueue.size() > 0) {
				aFindNode = (AstarFindNode) astarFindQueue.elementAt(0);
				astarFindQueue.removeElementAt(0);
			}
		}
		return aFindNode;
	}
	
	/**
	 * Returns true only when no request is queued and the worker is not in the middle of draining
	 * the queue.
	 */
	public boolean IsFreeAstarFind() {
		synchronized (astarFindQueue) {
			if(astarFindQueue.size() == 0 && !_bAstarFinding)
				return true;
			return false;
		}
	}
	
	public void setAstarFinding(boolean bAstarFinding) {
		this._bAstarFinding = bAstarFinding;
	}
	
	/**
	 * When disabling, blocks in 10 ms steps until the worker is idle. It then empties the result
	 * queue, so stale solutions are dropped.
	 */
	public void setCanAstarFind(boolean bCanAstarFind) {
		_bCanAstarFind = bCanAstarFind;
		if (!bCanAstarFind) { // 清空
			while (!IsFreeAstarFind()) {
				try{
					Thread.sleep(10);
					Thread.yield();
				}
				catch( Exception e ) {}
			}
			
			while (!IsFreeAstarFindEx()) {
				synchronized (SolutionQueue) {
					SolutionQueue.removeAllElements();
				}
			}
		}
	}
	
	public boolean AddAstarFindNodeEx(AstarFindNode aFindNode) {
		synchronized (SolutionQueue) {
			SolutionQueue.addElement(aFindNode);
		}
		return true;
	}

	public AstarFindNode TakeAstarFindNodeEx() {
		AstarFindNode aFindNode = null;
		synchronized (SolutionQueue) {
			if (SolutionQueue.size() > 0) {
				aFindNode = (AstarFindNode) SolutionQueue.elementAt(0);
				SolutionQueue.removeElementAt(0);
			}
		}
		return aFindNode;
	}
	
	public boolean IsFreeAstarFindEx() {
		synchronized (SolutionQueue) {
			if(SolutionQueue.size() == 0)
				return true;
			return false;
		}
	}
	
	// 异步寻路
    public void run() {
    	// Each pass solves every queued request, then sleeps 30 ms. The loop ends when clean
    	// clears m_bRun.
    	while( aAsyncAstar!=null && aAsyncAstar.m_bRun )  { // 线程循环
    		// 其他线程 放入寻路点 AddAstarFindNode , 设置 setCanAstarFind
    		
    		// 寻路
    		AstarFindNode aNode = null;
    		while ((aNode=aAsyncAstar.TakeAstarFindNode()) != null) {
    			aAsyncAstar.setAstarFinding(true);
    			// A request taken after searching was disabled is dropped and never reaches the
    			// result queue.
    			if (aAsyncAstar._bCanAstarFind) {
    				Node sNode = new Node(aNode.curX,aNode.curY);
    				Node aNode2 = new Node(aNode.aimX,aNode.aimY);
    				// 4096 is passed to AStar.find as its last argument. The node, now holding its
    				// result, moves to the solution queue.
    				aNode.setSolution = AStar.getInstance().find(aNode.ucFlightBlock,sNode,aNode2,4096);
    				aAsyncAstar.AddAstarFindNodeEx(aNode);
    			}
    		}
    		aAsyncAstar.setAstarFinding(false);
    		try{
    			Thread.sleep(30);//当前线程休眠
    			Thread.yield();
    		}
    		catch( Exception e ) {}
    	}
    	// Tells clean that the loop has ended and the thread can be released.
    	aAsyncAstar.m_bCanEsc=true;
    }
}
