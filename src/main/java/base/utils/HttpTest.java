/*
 * Runs the probe once on a new thread for each start call. Every failure, from no connection to an
 * exception, counts the same as a non-200 answer.
 */
package base.utils;

import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

import work.mainzy.Business;
import work.mainzy.Engine;

/**
 * Network probe for "自动分配网络" (Business.getWapNet, when no network setting is stored):
 * on its own thread it posts an empty batch (count 0) straight to the account server
 * (Engine.getHttpStr). An HTTP 200 answer chooses the direct net (Engine.isCmNet = 1), anything
 * else the wap setting (0). The choice is saved as the network setting; with update set, the
 * update request (Business.sendUpdate_A) that was waiting for it is then sent.
 */
public class HttpTest implements Runnable {

	private boolean update;

	public void start(boolean update) {
		this.update = update;
		new Thread(this).start();
	}

	public void run() {
		boolean net = false;
		HttpConnection c = null;
		try {
			c = (HttpConnection) TCPBase.open(Engine.getInstance().getHttpStr("http://", true));
			if (c != null) {
				c.setRequestMethod("POST");
				OutputStream out = c.openOutputStream();
				// A single zero byte is a batch with count 0.
				out.write(0);
				out.close();
				net = c.getResponseCode() == 200;
			}
		} catch (Exception e) {
		}
		// The connection is closed whether or not the probe succeeded, before the result is
		// stored.
		TCPBase.closeConn(c);
		Engine.isCmNet = (byte) (net ? 1 : 0);
		Utils.saveSetNetRms(Engine.isCmNet);
		if (update)
			Business.getBusiness().sendUpdate_A();
	}
}
