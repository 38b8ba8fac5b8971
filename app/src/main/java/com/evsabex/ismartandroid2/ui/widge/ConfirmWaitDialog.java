/*
 * Confirmation dialog whose message area sits in a horizontal scroll view that holds content twice
 * the visible width. Confirm disables the sure button, tells the listener and, in waiting mode,
 * scrolls one content width to the right. Cancel tells the listener and dismisses. All widths come
 * from the screen width passed in, minus a 20 dp margin on each side.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;

public class ConfirmWaitDialog extends Dialog implements View.OnClickListener {
	private String mTxt, mWaitingTxt;
	private Button mCancelBtn, mSureBtn;
	private OnConfirmWaitDialogListener mListener;
	private HorizontalScrollView mScrollView;
	private int mScreenWidth;
	private int mMargin;
	private boolean isWaiting;
	
	/**
	 * Waiting mode, with a second message shown after confirming.
	 */
	public ConfirmWaitDialog(Context ctx, String msg, String waitingMsg, OnConfirmWaitDialogListener listener, int style, int screenWidth) {
		super(ctx, style);
		mTxt = msg;
		mWaitingTxt = waitingMsg;
		isWaiting = true;
		mListener = listener;
		mScreenWidth = screenWidth;
	}
	
	/**
	 * No waiting message is given; if isWaiting is true, mWaitingTxt stays null.
	 */
	public ConfirmWaitDialog(Context ctx, String msg, boolean isWaiting, OnConfirmWaitDialogListener listener, int style, int screenWidth) {
		super(ctx, style);
		mTxt = msg;
		this.isWaiting = isWaiting;
		mListener = listener;
		mScreenWidth = screenWidth;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_wait_dialog);
		
		// One 20 dp margin per side; if dip2px returns 40, mMargin is 80, and a 1080 px screen
		// leaves a 1000 px content width.
		mMargin = SystemUtil.dip2px(getContext(), 20) * 2;
		TextView msgTv = (TextView) findViewById(R.id.tip_text);
		msgTv.setText(mTxt);
		ViewGroup.LayoutParams lp = msgTv.getLayoutParams();
		lp.width = mScreenWidth - mMargin;
		
		if (isWaiting) {
			TextView waitingTv = (TextView) findViewById(R.id.waiting_tip_text);
			waitingTv.setText(mWaitingTxt);
			LinearLayout wl = (LinearLayout) findViewById(R.id.waiting_layout);
			lp = wl.getLayoutParams();
			lp.width = mScreenWidth - mMargin;
		}
		
		mScrollView = (HorizontalScrollView) findViewById(R.id.scroView);
		lp = mScrollView.getLayoutParams();
		lp.width = mScreenWidth - mMargin;
		LinearLayout ll = (LinearLayout) findViewById(R.id.fliptiptext);
		lp = ll.getLayoutParams();
		// Twice the visible width, so the content can scroll by exactly one page.
		lp.width = (mScreenWidth - mMargin) * 2;
		
		mCancelBtn = (Button) findViewById(R.id.btn_cancel);
		mCancelBtn.setOnClickListener(this);
		mSureBtn = (Button) findViewById(R.id.btn_sure);
		mSureBtn.setOnClickListener(this);

		// the scroll view only moves programmatically
		mScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_cancel:
			if (mListener != null) {
				mListener.cancel(ConfirmWaitDialog.this);
			}
			this.dismiss();
			break;
			
		case R.id.btn_sure:
			// Disabled first so repeated taps cannot confirm twice; nothing in this class enables
			// it again.
			mSureBtn.setEnabled(false);
			if (mListener != null) {
				mListener.confirm(ConfirmWaitDialog.this);
			}
			if (isWaiting) {
				mScrollView.smoothScrollTo(mScreenWidth - mMargin, 0);
			}
			break;
		}
	}

	public interface OnConfirmWaitDialogListener {
		public void confirm(ConfirmWaitDialog dlg);
		public void cancel(ConfirmWaitDialog dlg);
	}
}
