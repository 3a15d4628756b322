package com.quavoto;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.authorization.TalsaRenLemonLogin;
import com.quavoto.dao.TalsaRenPerson;
import com.quavoto.util.PreferencesUtils;

import java.util.ArrayList;

/**
 * 渲染框中数据处理
 */
public class TalsaRenLemonOptionsAdapter extends BaseAdapter{

		/**
		 * Holds the caller's list itself rather than a copy. A row removed by the handler's owner
		 * shows up once the adapter is refreshed.
		 */
		private ArrayList<TalsaRenPerson> list=new ArrayList<TalsaRenPerson>();
		private Context context=null;
		private Handler handler;
		
		/**
		 * The handler receives what=1 with "selIndex" to pick an account, and what=2 with
		 * "delIndex" to delete one.
		 */
		public TalsaRenLemonOptionsAdapter(Context context,Handler han,ArrayList<TalsaRenPerson> list){
			this.context=context;
			this.handler=han;
			this.list=list;
		}
		@Override
		public int getCount() {					
			
			return list.size();
		}

		@Override
		public Object getItem(int i) {			
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {			
			// The row id is just the position, so ids shift when a row above is removed.
			return i;
		}

		public static void Datastorage(){			
		}		
		
		/**
		 * A recycled row keeps whatever its holder views were given for an earlier position. Only
		 * what this method sets again changes.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// The row is inflated and its child views looked up only once. The holder is kept in
			// the tag and reused on later calls.
			if (convertView == null) {					
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The layout and ids are resolved by name at runtime, so these strings must match
				// the resource names.
				convertView = inflater.inflate(TalsaRenRhelper.getLayoutResIDByName(context, "com_talsaren_options_item"), null);	
				holder.imageType=(ImageView) convertView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "ImageType"));
				holder.textView=(TextView) convertView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "item_text"));	
				holder.imageView=(ImageView) convertView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "delImage"));	
				convertView.setTag(holder);
	
			} else {
				holder = (ViewHolder) convertView.getTag();
	
			}						
			
			holder.textView.setText(list.get(position).getNick_name());
			// GAME_LANG and getType() are compared with equals on the value, so both must be
			// non-null. The language blocks run first and the per-type blocks below run after
			// them, so a later match replaces the background set here.
			if(TalsaRen.GAME_LANG.equals("zh-cn")){
				if(list.get(position).getType().equals("lemon")){
					holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_longtugame_icon"));
				}	
				if(list.get(position).getType().equals("guest")){
					holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_longtugame_icon"));
					holder.textView.setTextColor(android.graphics.Color.RED); 
				}
			}
			if(TalsaRen.GAME_LANG.equals("zh-tw")){
				if(list.get(position).getType().equals("lemon")){
					holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_tw_icon"));
				}	
				if(list.get(position).getType().equals("guest")){
					holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_tw_icon"));
					holder.textView.setTextColor(android.graphics.Color.RED); 
				}
			}
			if(TalsaRen.GAME_LANG.equals("zh-tw5")){

				if(list.get(position).getType().equals("lemon")){
					holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
				}	
				if(list.get(position).getType().equals("guest")){

					holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
					holder.textView.setTextColor(android.graphics.Color.RED); 
				}
				if(list.get(position).getType().equals("googlesg") || list.get(position).getType().equals("facebooksg")){
					holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
					holder.textView.setTextColor(android.graphics.Color.RED); 
				}
			}
			if(TalsaRen.GAME_LANG.equals("vi")){

				if(list.get(position).getType().equals("lemon")){
					holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
				}	
				if(list.get(position).getType().equals("guest")){

					holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
					holder.textView.setTextColor(android.graphics.Color.RED); 
				}
				if(list.get(position).getType().equals("googlesg") || list.get(position).getType().equals("facebooksg")){
					holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
					holder.textView.setTextColor(android.graphics.Color.RED); 
				}
			}
			if(TalsaRen.GAME_LANG.equals("th")){

				if(list.get(position).getType().equals("lemon")){
					holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
				}	
				if(list.get(position).getType().equals("guest")){

					holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
					holder.textView.setTextColor(android.graphics.Color.RED); 
				}
				if(list.get(position).getType().equals("googlesg") || list.get(position).getType().equals("facebooksg")){
					holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
					holder.textView.setTextColor(android.graphics.Color.RED); 
				}
			}
			
			// Languages other than these four use the foreign icon for lemon and guest rows.
			if(!(TalsaRen.GAME_LANG.equals("zh-cn") || TalsaRen.GAME_LANG.equals("vi") || TalsaRen.GAME_LANG.equals("th") ||TalsaRen.GAME_LANG.equals("zh-tw5")) ){
				if(list.get(position).getType().equals("lemon")){
					holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_lemon_foreign_icon"));
				}
				if(list.get(position).getType().equals("guest")){
					holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_lemon_foreign_icon"));
					holder.textView.setTextColor(android.graphics.Color.RED); 
				}
			}
				
			// Social login types get their own icon here whatever the language, overriding the
			// blocks above.
			if(list.get(position).getType().equals("sinaweibo")){
				holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_sinaweibo_icon"));
			}
			if(list.get(position).getType().equals("qqweibo")){
				holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_qqweibo_icon"));
			}
			if(list.get(position).getType().equals("facebook") ){
				// vi, zh-tw5 and th use the tw-style head; every other language uses the default
				// facebook icon.
				if(TalsaRen.GAME_LANG.equals("vi") || TalsaRen.GAME_LANG.equals("zh-tw5") || TalsaRen.GAME_LANG.equals("th"))
				{
					holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_tw_facebook_head"));
				}
				else
				{
					holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_facebook_icon"));
				}
				
				}
			if(list.get(position).getType().equals("twitter")){
				holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_twitter_icon"));
			}
			
			if(list.get(position).getType().equals("googleplus")){
				if(TalsaRen.GAME_LANG.equals("vi") || TalsaRen.GAME_LANG.equals("zh-tw5") || TalsaRen.GAME_LANG.equals("th") )
				{
					holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_tw_googleplus_head"));
				}else
				{
					holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_google_icon"));
				}
			}

			// An "other" row has no stored account. Its icons are plain white, and any tap on it
			// opens the lemon login instead of selecting or deleting.
			if(list.get(position).getType().equals("other")){
				holder.imageType.setBackgroundColor(Color.WHITE);
				holder.imageView.setBackgroundColor(Color.WHITE);
			}
			if(!list.get(position).getType().equals("other")){
				holder.imageView.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_delete"));
				// Listeners are attached on every call so the captured position is the row now
				// shown, not the one the view was first built for.
				holder.textView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Message msg = new Message();
						Bundle bu = new Bundle();
						bu.putInt("selIndex", position);
						msg.setData(bu);
						msg.what = 1;
						handler.sendMessage(msg);
					}
				});
				
				holder.imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Message msg = new Message();
						Bundle bu = new Bundle();
						bu.putInt("delIndex", position);
						msg.setData(bu);
						msg.what = 2;
						handler.sendMessage(msg);
						// The delete message is sent first, then the stored "mob_id" preference is
						// removed.
						PreferencesUtils.deleteDataForKey(context,"mob_id");
					}
				});
			}else{
				holder.textView.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View view) {
						// The static popup and dialog in TalsaRenLemonLoginCenterTwice must be
						// non-null here. Both are closed before the login screen opens.
						TalsaRenLemonLoginCenterTwice.selectPopupWindow.dismiss();
						TalsaRenLemonLoginCenterTwice.dialog.dismiss();
						TalsaRenLemonLogin.TalsaRenLemonlogin(context,TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
					}					
				});	
				holder.imageType.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View view) {
						TalsaRenLemonLoginCenterTwice.selectPopupWindow.dismiss();
						TalsaRenLemonLoginCenterTwice.dialog.dismiss();
						TalsaRenLemonLogin.TalsaRenLemonlogin(context,TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
					}
						
				});
				holder.imageView.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View view) {
						TalsaRenLemonLoginCenterTwice.selectPopupWindow.dismiss();
						TalsaRenLemonLoginCenterTwice.dialog.dismiss();
						TalsaRenLemonLogin.TalsaRenLemonlogin(context,TalsaRenLemonLoginCenter.ilemonLoginCenterListener);				
					}
							
				});
			}
			return convertView;
		}
}
