package base.utils;

import work.api.ImagePointer;
import work.api.ObjectDatabase;

public class Resources implements Runnable {
	public static Resources res=null;
	
	/**
	 * First caller decides whether the loader thread starts; later bAuto values are ignored.
	 */
	public static Resources getInstance(boolean bAuto) {
		if (res == null) {
			res = new Resources();
			if(bAuto)
				res.start();
		}
		return res;
	}
    
    private Thread m_pThread;
    public void start() {
        if (m_pThread == null) {
            m_pThread = new Thread(this);
            m_pThread.start();
        }
    }
    
    /**
     * Clearing the thread field ends the run loop after its current pass.
     */
    public void cose () {
		Thread.yield();
    	m_pThread = null;
    }
    
    public void run(){
    	// Each pass loads every queued image id, taking each off the queue once loaded, so an id
    	// queued during the pass waits for the next one; then it sleeps out the rest of an 80 ms
    	// period.
    	while (m_pThread!=null) {
    		try {
    			 long begin=System.currentTimeMillis();
    			 int nSize = ImageIndex.getCount();
    			 Integer nID = null;
    			 for( int i = 0 ; i< nSize ; i++) {
    				 nID = (Integer)ImageIndex.throughGet();
    				 if( nID != null ) {
    					 ImagePointer.getImage(nID.intValue());
    					 ImageIndex.del(nID.intValue());
    				 }
    			 }
    			 s_timeLong=(System.currentTimeMillis()-begin);
    			 // A pass that took 80 ms or more starts the next without sleeping.
    			 if((80-s_timeLong)>0)
    				 Thread.sleep(80-s_timeLong);
    		} catch (Exception e) {
    		}
    	}
    }
    
    public  static long s_timeLong = 0L;
	public ObjectDatabase ImageIndex = new ObjectDatabase();
}
