/*
 * Feeds one page of at most five contacts to a grid, each cell showing the contact's photo and a
 * shortened name. The constructor copies that page's slice of the full list and works out a square
 * icon size from the screen width. getView applies that size when it creates a cell, grays the
 * photo of offline contacts and cuts long names.
 */
package com.garlero.yunhao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlero.common.ImageUtil;
import com.garlero.yh95013.R;
import com.garlero.yunhao.entity.ContactEntity;
import com.garlero.yunhao.utils.Logger;

import java.util.ArrayList;

public class XMPPContactsAdapter extends BaseAdapter {

	private static final String TAG = "XMPPContactsAdapter";
	public static final int APP_PAGE_SIZE = 5;

	private Context mContext;

	private ArrayList<ContactEntity> childContactList = new ArrayList<ContactEntity>();

	private int screenWidth = 0;
	private float scale = 0;
	
	private int xmppImageWidth = 0;				// xmpp图标宽度 
	private int gridViewMarginX  = 30;			// gridview边距

	public XMPPContactsAdapter(Context context, ArrayList<ContactEntity> contactList, int page) {
		mContext = context;
		// Page p takes indices 5p to 5p+4, stopping at the list's end; with 12 contacts, page 2
		// holds only indices 10 and 11, and a page past the end is empty.
		for (int i = page * APP_PAGE_SIZE; i < contactList.size() && i < (page + 1) * APP_PAGE_SIZE; i++) {
			childContactList.add(contactList.get(i));
		}
		
		/* 获取屏幕宽度 */
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		screenWidth  = wm.getDefaultDisplay().getWidth();
		
		scale = mContext.getResources().getDisplayMetrics().density; 
		
		// Screen width less the margin in pixels, shared by five columns; for 1080 px at density
		// 3, the margin is (int)(90.5)=90 and each icon is (1080-90)/5=198 px.
		xmppImageWidth = (screenWidth -(int)(gridViewMarginX * scale + 0.5f))/ APP_PAGE_SIZE;
	}

	public int getCount() {
		return childContactList.size();
	}

	public ContactEntity getItem(int position) {
		return childContactList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		Logger.i(TAG, "position "+position);
		
		AppItem appItem;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_xmpp_image_layout, null);
			appItem = new AppItem();
			appItem.mAppIcon   = (ImageView)convertView.findViewById(R.id.imgdetail);
			appItem.mTextView  = (TextView)convertView.findViewById(R.id.image_text);
			
			// The square size is set only when a cell is first inflated; recycled cells keep it.
			ViewGroup.LayoutParams layoutParams = appItem.mAppIcon.getLayoutParams();
			layoutParams.width  = xmppImageWidth;
			layoutParams.height = xmppImageWidth;
			
			convertView.setTag(appItem);
		} else {
			appItem = (AppItem) convertView.getTag();
		}

		ContactEntity contact = childContactList.get(position);
		String name = contact.getName();
		
		Bitmap image = contact.getPhoto();
		if (!contact.isOnline()) {
			image = ImageUtil.toGrayImage(image);
		}

		appItem.mAppIcon.setImageBitmap(image);
		
		// 字体超过4个字符的话，后面就加上省略号
		if( name.length() > 4) {
			// For example "abcdef" shows as "abcd...".
			String cutName = name.substring(0, 4)+"...";
			appItem.mTextView.setText(cutName);
		}
		else {
			appItem.mTextView.setText(name);
		}
		
		return convertView;
	}

	public final class AppItem {
		public ImageView mAppIcon;
		public TextView mTextView;
		public Bitmap mImage;
	}

}
