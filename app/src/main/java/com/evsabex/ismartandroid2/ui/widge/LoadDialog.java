/*
 * Shows a dimmed, square loading dialog half the screen width wide, whose message setText can
 * change at any time after construction.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

public class LoadDialog extends Dialog {
	private View view = null;
	private TextView textView;
	public LoadDialog(Context context) {
		super(context, R.style.dialog_transparent);
		view = LayoutInflater.from(context).inflate(R.layout.dialog_load_layoutt,
				null);
		setContentView(view);
		setCanceledOnTouchOutside(false); 
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();  //获取屏幕宽、高用
		lp.dimAmount = 0.5f;
		// Example: on a 720 px wide display the cast gives 360 px, and the next line makes the
		// height 360 px as well.
		lp.width = (int) (d.getWidth()*0.5); //宽度为屏幕0.5
		lp.height = lp.width; //高度与宽度相同
		getWindow().setAttributes(lp); 
		
		textView = (TextView) view.findViewById(R.id.load_remind_tv);
	}
	public void setText(String text){
		textView.setText(text);
	}
 
	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
