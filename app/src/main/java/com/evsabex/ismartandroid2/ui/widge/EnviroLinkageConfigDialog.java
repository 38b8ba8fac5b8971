/*
 * Builds a dialog 80% of the screen width wide that a touch outside does not close, and fills its
 * list through EnviroLinkageConfigListViewAdapter in dialog mode. The caller's list is passed on
 * without copying, so the adapter draws from the same list that a tap position is later looked up
 * in. A tap on the add text closes the dialog without changing the selection.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.model.EnvironmentLinkage;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;

import java.util.List;

/**
 * Lists environment linkages and remembers the row the user taps. Callers read it through
 * getSelectEnvironmentLinkage after the dialog closes.
 */
public class EnviroLinkageConfigDialog extends Dialog {
	
	private final String TAG = "EnviroLinkageConfigDialog";
	
	private View view;
	
	private List<EnvironmentLinkage> environLinkageVo;
	
	private TextView addTv;
	
	private ListView listView;
	
	private EnviroLinkageConfigListViewAdapter adapter;
	
	private Context context;
	
	/**
	 * Null until a row is tapped, since only the item-click listener assigns it; a close through
	 * the add text leaves it null or at an earlier pick.
	 */
	private EnvironmentLinkage selectEnvironmentLinkage;
	
	public EnviroLinkageConfigDialog(Context context,List<EnvironmentLinkage> environLinkageVo ) {
		super(context, R.style.dialog_transparent);
		this.context = context;
		view = LayoutInflater.from(context).inflate(
				R.layout.dialog_envir_linkage_layout, null);
		setContentView(view);
		setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dm);
		int W = dm.widthPixels;  
		lp.dimAmount = 0.5f;
		// Truncated to whole pixels, so a 1080 px wide display gives an 864 px wide dialog; the
		// height is left as it was.
		lp.width = (int) (W* 0.8);
		getWindow().setAttributes(lp); 

		// Must be assigned before initView, which builds the adapter from this field; in the other
		// order the adapter would get null.
		this.environLinkageVo = environLinkageVo;
		initView();
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();		
	}
	public EnvironmentLinkage getSelectEnvironmentLinkage(){
		return selectEnvironmentLinkage;
	}
	
	private void initView(){
	    addTv = (TextView) view.findViewById(R.id.dialog_lock_linkage_add_config_tv);
		listView = (ListView) view.findViewById(R.id.dialog_lock_linkage_listview);
		adapter = new EnviroLinkageConfigListViewAdapter(context, environLinkageVo);
		// The value 2 is the adapter's dialog type, which removes each row's background.
		adapter.setType(2);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
		addTv.setOnClickListener(onClickListener);
 		
	}
	
	private android.view.View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
			
		}
	};  
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			GLog.i(TAG, "-position="+position);
			// The position indexes the caller's list directly, because the adapter draws row n
			// from element n of that same list.
			selectEnvironmentLinkage = environLinkageVo.get(position);
			dismiss();
			
		}
	};
}
