/*
 * Shows a full-screen text entry activity over the game and hands what was typed back to a
 * listener. displayable keeps the title, starting text, return type and listener in static fields
 * and then starts this activity from the main activity. onCreate reads those fields, so they must
 * be set before launch. OK finishes the form and passes the text with the return type to the
 * listener, while Cancel only finishes. onCreate also rescales the shared game canvas to the
 * display, as the main activity does.
 */
package work.highwnd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import work.api.ApiEventListener;
import work.mainzy.MyGameCanvas;
import work.mainzy.MyMidlet;
import work.mainzy.R;
import work.ui.CustomScreen;
import work.ui.Edit;

public class InputForm extends Activity {

	/**
	 * Set true when either button closes the form.
	 */
	public static boolean isHeightDisplayReturn = false;
	public static InputForm nInputForm;
	public static ApiEventListener m_listener = null;

	private static int m_ReturnTyep = 0;
	private static String m_TitleStr = "";
	private static String m_InitText = "";

	private EditText m_Edit = null;
	private Button m_Ok = null;
	private Button m_No = null;

	/**
	 * Clears MyGameCanvas.m_mainGameThread before launching, and the launch runs while holding the
	 * main activity's lock.
	 */
	public static void displayable(String title, int maxChars, int returnType, String text,
			ApiEventListener listener) {
		Log.d("TAG", "检测   displayable 1");

		m_listener = listener;
		m_ReturnTyep = returnType;
		m_TitleStr = title;
		m_InitText = text;
		synchronized (MyMidlet.m_Midlet) {
			MyGameCanvas.m_mainGameThread = false;
			Intent intent = new Intent();
			intent.setClass(MyMidlet.m_Midlet, InputForm.class);
			MyMidlet.m_Midlet.startActivity(intent);
		}
	}

	/**
	 * The listener must be a CustomScreen or the cast throws. If it has no Edit with the given id
	 * nothing opens; otherwise the Edit's current text becomes the starting text.
	 */
	public static void displayable(String title, int maxChars, int returnType,
			int m_valuelabelId, ApiEventListener listener)
	{
		CustomScreen ctrl = (CustomScreen) listener;
		Edit pedit = (Edit) ctrl.getCtrl(m_valuelabelId);
		if (null == pedit)
			return;
		displayable(title, maxChars, returnType, pedit.getString(), listener);

	}

	public void commandOK(boolean isR) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 隐藏标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.inputform);
		// The click handlers finish the form through this static reference.
		nInputForm = this;
		m_Edit = (EditText) findViewById(R.id.EditText01);
		m_Edit.setHint(m_TitleStr);
		m_Edit.setText(m_InitText);

		m_Ok = (Button) findViewById(R.id.button2);
		m_No = (Button) findViewById(R.id.button3);
		m_Ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isHeightDisplayReturn = true;
				String str = m_Edit.getText().toString();
				// The text is read before finish, and the listener is called after it with the
				// return type given to displayable.
				nInputForm.finish();
				m_listener.processInput(str, m_ReturnTyep);
			}
		});
		m_No.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isHeightDisplayReturn = true;
				nInputForm.finish();
			}
		});
		// The scale maps the 640x360 logical canvas onto the display from its top-left corner; a
		// 1280x720 display gives 2.0 on each axis.
		MyGameCanvas.cw = 640;
		MyGameCanvas.ch = 360;
		Display mDisplay = getWindowManager().getDefaultDisplay();
		MyMidlet.m_Gamecan.setPivotX(0);
		MyMidlet.m_Gamecan.setPivotY(0);
		float sx = 1;
		sx = (float) mDisplay.getWidth() / (float) MyGameCanvas.cw;
		MyMidlet.m_Gamecan.setScaleX(sx);
		float sy = 1;
		sy = (float) mDisplay.getHeight() / (float) MyGameCanvas.ch;
		MyMidlet.m_Gamecan.setScaleY(sy);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.v("TAG", "onStartInputForm");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v("TAG", "onResumeInputForm");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v("TAG", "onPauseInputForm");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v("TAG", "onStopInputForm");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("TAG", "onDestroyInputForm");
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.v("TAG", "onReStartInputForm");
	}
}
