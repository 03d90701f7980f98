/*
 * Runs the game as a full-screen activity whose single content view is a MyGameCanvas, and
 * publishes itself and that canvas in static fields that the other screens use. The canvas keeps a
 * logical 640x360 size and is scaled about its top-left corner to fill the display.
 * setContentViewEx repeats that scaling on start, resume, pause and restart, and after a
 * permission answer. exit shuts the engine down, opens the connect address in a viewer and
 * finishes.
 */
package work.mainzy;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import java.io.InputStream;

import work.api.Const;

public class MyMidlet extends Activity {

	public static MyMidlet m_Midlet = null;

	public static MyGameCanvas m_Gamecan = null;

	public String UpdateAddr = "";
	public String BindAddr = "";
	public String ConnectAddr = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 隐藏标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		m_Midlet = this;

		Display mDisplay = getWindowManager().getDefaultDisplay();

		MyGameCanvas.cw = 640;
		MyGameCanvas.ch = 360;
		// The canvas must exist before it is scaled; for a 1920x1080 display, sx and sy are both
		// 3.0.
		setContentView(m_Gamecan = new MyGameCanvas(m_Midlet));

		m_Gamecan.setPivotX(0);
		m_Gamecan.setPivotY(0);
		float sx = 1;
		sx = ((float) mDisplay.getWidth()) / ((float) MyGameCanvas.cw);
		m_Gamecan.setScaleX(sx);
		float sy = 1;
		sy = ((float) mDisplay.getHeight()) / ((float) MyGameCanvas.ch);
		m_Gamecan.setScaleY(sy);
	};

	public void shouldShowRequestPermissionRationale() {
		// Storage permission is requested only when no rationale is due; either way the canvas is
		// rescaled afterwards.
		if (ActivityCompat.shouldShowRequestPermissionRationale(MyMidlet.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			// 只是拒绝，但没有勾选 Never ask again
		} else {
			// 拒绝如果勾选了 Never ask again
			ActivityCompat.requestPermissions(MyMidlet.this,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE},
					1);
		}
		setContentViewEx();
	}

	public void setContentViewEx() {
		MyGameCanvas.cw = 640;
		MyGameCanvas.ch = 360;
		Display mDisplay = getWindowManager().getDefaultDisplay();

		m_Gamecan.setPivotX(0);
		m_Gamecan.setPivotY(0);
		float sx = 1;
		sx = ((float) mDisplay.getWidth()) / ((float) MyGameCanvas.cw);
		m_Gamecan.setScaleX(sx);
		float sy = 1;
		sy = ((float) mDisplay.getHeight()) / ((float) MyGameCanvas.ch);
		m_Gamecan.setScaleY(sy);

	}

	public void exit(boolean isForce) {
		Business.getBusiness().getFenBaoID();
		Engine.getInstance().uninitialize();
		this.Connect();
		try {
			// Blocks the calling thread for one second between opening the address and finishing.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}

		m_Midlet.finish();
	}

	public void Connect() {
		try {
			// A null or empty address falls back to the first other_str entry; any failure to
			// parse the address or start the view is swallowed.
			if (ConnectAddr == null || ConnectAddr.equals("")) {
				String otherStr1[] = Const.other_str;
				ConnectAddr = otherStr1[0];
			}
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(ConnectAddr));
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	// 静态方法
	public static InputStream getFiledatainput(String filepath) {
		// Paths with a dot reduce to the lowercase last segment before its dot, so
		// "data/Map01.bin" becomes "map01"; "a.b/c" has no dot in its last part and stays
		// unchanged.
		if (filepath.indexOf(".") != -1) {
			String[] str = filepath.split("/");
			int pos = str[str.length - 1].indexOf(".");
			if (pos != -1)
				filepath = str[str.length - 1].substring(0, pos).toLowerCase();
		}
		int fileid = MyMidlet.m_Midlet.getResources().getIdentifier(
				MyMidlet.m_Midlet.getPackageName() + ":raw/" + filepath, null,
				null);
		// Zero means there is no raw resource by that name, so callers must handle null.
		if (fileid == 0x00)
			return null;
		InputStream rin = MyMidlet.m_Midlet.getResources().openRawResource(
				fileid);
		return rin;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		setContentViewEx();
	}
	@Override
	public void onStart() {
		super.onStart();
		setContentViewEx();
	}

	@Override
	public void onResume() {
		super.onResume();
		setContentViewEx();
	}

	@Override
	public void onPause() {
		super.onPause();
		setContentViewEx();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		setContentViewEx();
	}
}
