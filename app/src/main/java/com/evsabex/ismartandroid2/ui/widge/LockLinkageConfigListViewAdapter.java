/*
 * Draws each smart-lock linkage as a row with the time window from its helper and the scene name
 * of its first helper item. Rows are recycled through a holder stored in the view's tag, and
 * dialog mode removes the row background. Scene ids become names through a linear search of the
 * scene list, fetched again on each lookup, and names with the prefix are looked up as string
 * resources.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.model.SmartLockLinkageVo;

import java.util.ArrayList;
import java.util.List;

public class LockLinkageConfigListViewAdapter extends BaseAdapter{
	
	private Context context;

	/**
	 * Holds the caller's list by reference, with no copy; setData swaps it and triggers a redraw.
	 */
	private List<SmartLockLinkageVo> SmartLockLinkageVo = new ArrayList<SmartLockLinkageVo>();
	
	private List<Scene> mSceneList;
	
	private final int TYPE_ACTIVITY = 1;
	
	private final int TYPE_DIALOG = 2;
	
	private int type = TYPE_ACTIVITY;
	
	public LockLinkageConfigListViewAdapter(Context context, List<SmartLockLinkageVo> SmartLockLinkageVo) {
		this.context = context;
		this.SmartLockLinkageVo = SmartLockLinkageVo;
		this.mSceneList = SceneManager.getInstance(context).getScenes();
	}
	
	public void setData(List<SmartLockLinkageVo> SmartLockLinkageVo){
		this.SmartLockLinkageVo = SmartLockLinkageVo;
		notifyDataSetChanged();
	}
	
	public void setType(int type){
		this.type = type;
	}
	
	public List<SmartLockLinkageVo> getSmartLockLinkageVo(){
		return SmartLockLinkageVo;
	}

	@Override
	public int getCount() {
		return SmartLockLinkageVo.size();
	}

	@Override
	public Object getItem(int position) {
		return SmartLockLinkageVo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView == null){
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.activity_smartlock_linkage_magic_listview_item, null);
			vh.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.list_item);
			vh.tvTime = (TextView) convertView.findViewById(R.id.time);
			vh.tvScenId = (TextView) convertView.findViewById(R.id.scene_tv); 
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		if(type == TYPE_DIALOG){
			vh.relativeLayout.setBackgroundDrawable(null);
		}
		// The field shares its name with the element type: in a declaration the name means the
		// class, but in an expression Java picks the field, so SmartLockLinkageVo.get reads this
		// adapter's list.
		SmartLockLinkageVo smartLockLinkageVo = SmartLockLinkageVo.get(position);
 		if(null!=smartLockLinkageVo){
 			// Shows the helper's start time, a hyphen, then its end time, e.g. start A and end B
 			// give "A-B".
 			vh.tvTime.setText(smartLockLinkageVo.getSmartLockMagicHelper().getStartTime()+"-"+
 					smartLockLinkageVo.getSmartLockMagicHelper().getEndTime());
			// Only the first helper item's scene is shown. An empty item list throws here.
			int selectScene = smartLockLinkageVo.getSmartLockMagicHelperItems().get(0).getLockScenceId();
			vh.tvScenId.setText(getSceneName(selectScene));
 		}
		return convertView;
	}
	private String getSceneName(int scenceId){
		String sceneName = "";
		// Negative ids and ids with no match both give an empty string; only the first scene with
		// a matching id counts.
		if(scenceId >=0){
			List<Scene> sceneList = SceneManager.getInstance(context).getScenes();
			if(sceneList.size()> 0){
				for(int i=0; i<sceneList.size(); i++){
					Scene scene = sceneList.get(i);
					if(scene.getId() == scenceId){
						sceneName = scene.getName();
						// default scene names are string resource keys
						if(sceneName.startsWith("ixdelor_")){
							sceneName = SystemUtil.getStringByName(context, sceneName);
						}
						break;
					}
				}
			}
		}
		return sceneName;
	}
	private class ViewHolder {
		public RelativeLayout relativeLayout;
		public TextView tvScenId; 
		public TextView tvTime; 
	}
 
}
