/*
 * Draws each environment linkage as a reusable row holding its time window, the name of its scene,
 * and a condition text built from scheme, logic and logic value. Inflated rows are recycled
 * through a holder kept in the view's tag. The type only changes looks: dialog mode removes the
 * row background. Scene names come from a linear search of the scene list, which is fetched again
 * on each lookup.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.EnvironmentLinkage;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.interaction.EnvironmentlinkageHelperUtil;

import java.util.ArrayList;
import java.util.List;

public class EnviroLinkageConfigListViewAdapter extends BaseAdapter{
	
	private Context context;

	/**
	 * Holds the caller's list by reference, with no copy; setData swaps it and asks the list view
	 * to redraw.
	 */
	private List<EnvironmentLinkage> environLinkageVo = new ArrayList<EnvironmentLinkage>();
	
	private List<Scene> mSceneList;
	
	private final int TYPE_ACTIVITY = 1;
	
	private final int TYPE_DIALOG = 2;
	
	/**
	 * Starts in activity mode; setType takes a raw int, and any value other than 2 keeps the
	 * layout's background.
	 */
	private int type = TYPE_ACTIVITY;
	
	public EnviroLinkageConfigListViewAdapter(Context context, List<EnvironmentLinkage> environLinkageVo) {
		this.context = context;
		this.environLinkageVo = environLinkageVo;
		this.mSceneList = SceneManager.getInstance(context).getScenes();
	}
	
	public void setData(List<EnvironmentLinkage> environLinkageVo){
		this.environLinkageVo = environLinkageVo;
		notifyDataSetChanged();
	}
	
	public void setType(int type){
		this.type = type;
	}
	
	public List<EnvironmentLinkage> getEnvironLinkageVo(){
		return environLinkageVo;
	}

	@Override
	public int getCount() {
		return environLinkageVo.size();
	}

	@Override
	public Object getItem(int position) {
		return environLinkageVo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so an id follows the slot and not the linkage.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView == null){
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.activity_enmagic_linkage_magic_listview_item, null);
			vh.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.list_item);
			vh.tvTime = (TextView) convertView.findViewById(R.id.time);
			vh.tvScene = (TextView) convertView.findViewById(R.id.scene);
			vh.tvScenId = (TextView) convertView.findViewById(R.id.scene_tv);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		if(type == TYPE_DIALOG){
			vh.relativeLayout.setBackgroundDrawable(null);
		}
		EnvironmentLinkage envirLinkageVo = environLinkageVo.get(position);
 		// For a null element no text is set, so a recycled row keeps the texts it showed before.
 		if(null!=envirLinkageVo){
 			vh.tvTime.setText(envirLinkageVo.getStartTime()+"-"+envirLinkageVo.getEndTime());
			int selectScene = envirLinkageVo.getSceneId();
			vh.tvScene.setText(getSceneName(selectScene));
			// A case-insensitive "between" shows the scheme text and then the value in brackets,
			// e.g. "X [V]"; any other logic shows scheme, logic text and value joined by spaces.
			if("between".equalsIgnoreCase(envirLinkageVo.getLogic())){ 
				vh.tvScenId.setText(EnvironmentlinkageHelperUtil.getSchemeStr(envirLinkageVo.getScheme(), context)
		    			+" ["+envirLinkageVo.getLogicValue()+"]");
			}else{
				vh.tvScenId.setText(EnvironmentlinkageHelperUtil.getSchemeStr(envirLinkageVo.getScheme(), context)+
		    			" "+EnvironmentlinkageHelperUtil.getLogicStr(envirLinkageVo.getLogic(), context)+" "+envirLinkageVo.getLogicValue());
			}
 		}
		return convertView;
	}
	private String getSceneName(int scenceId){
		String sceneName = "";
		// Negative ids skip the search and give an empty string, as does an id with no match; the
		// loop stops at the first matching scene.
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
		public TextView tvScene;
		public TextView tvScenId; 
		public TextView tvTime; 
	}
 
}
