/*
 * Stacks a TextView and a LoadingView in one frame and keeps just one visible: the loading view at
 * start and after showLoading, the text after setText.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evsabex.ismartandroid2.ui.widget.LoadingView;

public class LoadTextView extends FrameLayout
{
	private TextView textView;
	private LoadingView loadingView;

	public LoadTextView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initView(context, attrs);
	}

	public LoadTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs)
	{
		// Both children get the same attribute set as this layout, so text attributes written on
		// this view in XML reach the inner TextView.
		textView = new TextView(context, attrs);
		loadingView = new LoadingView(context, attrs);
		addView(textView);
		addView(loadingView);
		textView.setVisibility(GONE);
		loadingView.setVisibility(VISIBLE);
	}


	public void setText(String text)
	{
		textView.setVisibility(VISIBLE);
		loadingView.setVisibility(GONE);
		textView.setText(text);
	}

	public void showLoading()
	{
		textView.setVisibility(GONE);
		loadingView.setVisibility(VISIBLE);
	}


}
