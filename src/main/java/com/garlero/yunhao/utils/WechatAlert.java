package com.garlero.yunhao.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlero.common.ImageUtil;
import com.garlero.yh95013.R;
import com.garlero.yunhao.view.CustomDialog;

/**
 * 微信分享选择框: 标题 + 选项列表 + 取消, 以及缩略图转字节数组。
 */
public class WechatAlert {

	/**
	 * 选中某一项时回调, whichButton 为选项下标(从0开始)。
	 */
	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	/**
	 * 显示选项对话框。选中一项后先关闭对话框再回调; 取消按钮或返回键只关闭对话框,
	 * 并调用 cancelListener(可为 null)。
	 */
	public static Dialog showAlert(final Context context, final String title,
			final String[] items, DialogInterface.OnCancelListener cancelListener,
			final OnAlertSelectId alertDo) {
		final CustomDialog dialog = new CustomDialog(context, R.layout.layout_wechat_alert);
		View view = dialog.getCustomView();

		TextView tvTitle = (TextView) view.findViewById(R.id.tv_wechat_alert_title);
		if (TextUtils.isEmpty(title)) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setText(title);
		}

		ListView lvItems = (ListView) view.findViewById(R.id.lv_wechat_alert_items);
		lvItems.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, items));
		lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				dialog.dismiss();
				if (alertDo != null) {
					alertDo.onClick(position);
				}
			}
		});

		view.findViewById(R.id.btn_wechat_alert_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});

		dialog.setOnCancelListener(cancelListener);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}

	/**
	 * 位图压缩为 PNG 字节数组; needRecycle 为 true 时压缩后回收位图。
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		byte[] result = ImageUtil.compressImage(bmp);
		if (needRecycle && bmp != null) {
			bmp.recycle();
		}
		return result;
	}
}
