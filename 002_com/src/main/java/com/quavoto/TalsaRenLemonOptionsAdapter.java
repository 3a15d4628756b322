/*
 * Builds the rows of a drop-down of saved accounts, each showing the account's nickname, a type
 * icon and a delete image. The icon is chosen from the account's type and the global
 * TalsaRen.GAME_LANG value. getView recycles rows through a ViewHolder kept as the view's tag, so
 * each bind must reset anything an earlier row set. Taps on ordinary rows are passed to the
 * caller's Handler: what 1 with "selIndex" selects a row, and what 2 with "delIndex" deletes one.
 * Rows of type "other" instead close TalsaRenLemonLoginCenterTwice's static popup and dialog and
 * start a login directly.
 */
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
 *下拉框的适配器
 */
public class TalsaRenLemonOptionsAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this with the caller's own list object, not a copy, so the indexes
	 * sent in messages point into that same list.
	 */
	private ArrayList<TalsaRenPerson> list = new ArrayList<TalsaRenPerson>();

	private Context context = null;
	
	/**
	 * Receives the select (what 1) and delete (what 2) messages; it must be non-null by the time a
	 * row is tapped.
	 */
	private Handler handler;

	public static void Datastorage(){
	}
	
     
	/**
	 * The context is used both to inflate rows and to resolve every layout, id and drawable
	 * resource by its name through TalsaRenRhelper.
	 */
	public TalsaRenLemonOptionsAdapter(Context context, Handler handler,
			ArrayList<TalsaRenPerson> list) {
		this.context = context;
		this.handler = handler;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever an earlier item is removed.
		return position;
	}

	/**
	 * Caches the three child views of an inflated row so findViewById runs only once per row view.
	 */
	class ViewHolder {
		ImageView imageType;
		TextView textView;
		ImageView imageView;
	}

	@Override
	public View getView(final int position, View convertView,ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh row is inflated and looked up; a recycled row gets its holder back from the
		// tag set below.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(TalsaRenRhelper.getLayoutResIDByName(context, "com_talsaren_options_item"), null);
			holder.imageType = (ImageView) convertView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "ImageType"));
			holder.textView = (TextView) convertView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "item_text"));
			holder.imageView = (ImageView) convertView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "delImage"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Text and colour are set on every bind because the row may be a recycled view that showed
		// another account.
		holder.textView.setText(list.get(position).getNick_name());
		holder.textView.setTextColor(0xFF222222); // the layout's colour, for a recycled guest row

		// The icon depends on the language first and the type second; for example "zh-cn" with
		// type "guest" gives the longtugame icon and red text.
		if(TalsaRen.GAME_LANG.equals("zh-cn")){
			if(list.get(position).getType().equals("lemon")){
				holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_longtugame_icon"));
			}
			if(list.get(position).getType().equals("guest")){
				holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_longtugame_icon"));
				holder.textView.setTextColor(Color.RED);
			}
		}
		
		if(TalsaRen.GAME_LANG.equals("zh-tw")){
			if(list.get(position).getType().equals("lemon")){
				holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_tw_icon"));
			}
			if(list.get(position).getType().equals("guest")){
				holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_tw_icon"));
				holder.textView.setTextColor(Color.RED);
			}
		}
		
		// "zh-tw5", "vi" and "th" share one scheme, where "googlesg" and "facebooksg" rows also
		// get the funapps head icon and red text.
		if(TalsaRen.GAME_LANG.equals("zh-tw5")){
			if(list.get(position).getType().equals("lemon")){
				holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
			}
			if(list.get(position).getType().equals("guest")){
				holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
				holder.textView.setTextColor(Color.RED);
			}
			if(list.get(position).getType().equals("googlesg")||list.get(position).getType().equals("facebooksg")){
				holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
				holder.textView.setTextColor(Color.RED);
			}
		}
		
		if(TalsaRen.GAME_LANG.equals("vi")){
			if(list.get(position).getType().equals("lemon")){
				holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
			}
			if(list.get(position).getType().equals("guest")){
				holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
				holder.textView.setTextColor(Color.RED);
			}
			if(list.get(position).getType().equals("googlesg")||list.get(position).getType().equals("facebooksg")){
				holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
				holder.textView.setTextColor(Color.RED);
			}
		}
		
		if(TalsaRen.GAME_LANG.equals("th")){
			if(list.get(position).getType().equals("lemon")){
				holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
			}
			if(list.get(position).getType().equals("guest")){
				holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
				holder.textView.setTextColor(Color.RED);
			}
			if(list.get(position).getType().equals("googlesg")||list.get(position).getType().equals("facebooksg")){
				holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
				holder.textView.setTextColor(Color.RED);
			}
		}
		
		
		// Catch-all for any language other than the four listed; for example "en" with type
		// "lemon" gets the foreign icon.
		if(!TalsaRen.GAME_LANG.equals("zh-cn")&&
				!TalsaRen.GAME_LANG.equals("vi")&&
				!TalsaRen.GAME_LANG.equals("th")&&
				!TalsaRen.GAME_LANG.equals("zh-tw5")){
			if(list.get(position).getType().equals("lemon")){
				holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_lemon_foreign_icon"));
			}
			if(list.get(position).getType().equals("guest")){
				holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_lemon_foreign_icon"));
				holder.textView.setTextColor(Color.RED);
			}
		}
		
		// These type checks run after the language blocks and for every language, so a matching
		// type here overrides any icon set above.
		if(list.get(position).getType().equals("sinaweibo")){
			holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_sinaweibo_icon"));
		}
		if(list.get(position).getType().equals("qqweibo")){
			holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_qqweibo_icon"));
		}
		
		if(list.get(position).getType().equals("facebook")){
			// For "vi", "zh-tw5" and "th" a facebook row gets the tw head icon; any other language
			// gets the plain facebook icon.
			if(TalsaRen.GAME_LANG.equals("vi")||TalsaRen.GAME_LANG.equals("zh-tw5")||TalsaRen.GAME_LANG.equals("th")){
				holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_tw_facebook_head"));
			}else{
				holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_facebook_icon"));
			}
			
		}
		if(list.get(position).getType().equals("twitter")){
			holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_twitter_icon"));
		}
		if(list.get(position).getType().equals("googleplus")){
			if(TalsaRen.GAME_LANG.equals("vi")||TalsaRen.GAME_LANG.equals("zh-tw5")||TalsaRen.GAME_LANG.equals("th")){
				holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_tw_googleplus_head"));
			}else{
				holder.imageType.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_google_icon"));
			}
		}
		
		// An "other" row shows no type icon and no delete image, only white backgrounds.
		if(list.get(position).getType().equals("other")){
			holder.imageType.setBackgroundColor(Color.WHITE);
			holder.imageView.setBackgroundColor(Color.WHITE);
		}

		if(!list.get(position).getType().equals("other")){
			// Restores the delete image, which a recycled "other" row would have whited out.
			holder.imageView.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,"com_talsaren_delete"));
			holder.imageType.setOnClickListener(null); // a recycled "other" row's listener
		  
			// A new listener is attached on every bind, so the captured final position always
			// matches the row's current item.
			holder.textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putInt("selIndex", position);
					msg.setData(data);
					msg.what = 1;
					handler.sendMessage(msg);
				}
			});
		
			// The handler gets the index to delete; this adapter does not change the list itself.
			holder.imageView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putInt("delIndex", position);
					msg.setData(data);
					msg.what = 2;
					handler.sendMessage(msg);
					// The stored "mob_id" preference is cleared on every delete tap, whichever row
					// was tapped.
					PreferencesUtils.deleteDataForKey(context,"mob_id");
				}	
			});
		}else{
			// The text, type icon and delete image of an "other" row all run the same login
			// action. It assumes the static popup and dialog of TalsaRenLemonLoginCenterTwice are
			// set, or dismiss throws a NullPointerException.
			holder.textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TalsaRenLemonLoginCenterTwice.selectPopupWindow.dismiss();
					TalsaRenLemonLoginCenterTwice.dialog.dismiss();
					// Login results go to the static listener held by TalsaRenLemonLoginCenter,
					// not to this adapter's handler.
					TalsaRenLemonLogin.TalsaRenLemonlogin(context,TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
				}
			});
			
			holder.imageType.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TalsaRenLemonLoginCenterTwice.selectPopupWindow.dismiss();
					TalsaRenLemonLoginCenterTwice.dialog.dismiss();
					TalsaRenLemonLogin.TalsaRenLemonlogin(context,TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
				}
			});
			
			holder.imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TalsaRenLemonLoginCenterTwice.selectPopupWindow.dismiss();
					TalsaRenLemonLoginCenterTwice.dialog.dismiss();
					TalsaRenLemonLogin.TalsaRenLemonlogin(context,TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
				}
			});
		}
		// Returns the recycled or newly inflated row, now bound to the item at this position.
		return convertView;
	}
}
