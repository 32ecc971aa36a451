/*
 * Binds the results of a share request, held as RspShareResultElement items, to list rows that
 * show each target number with its registration state and the action offered for it. setData
 * appends to an internal Vector and refreshes the list. getView reads from that same Vector by
 * position, reusing row views through the ViewHolder stored in each row's tag.
 */
package com.garlero.yunhao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlero.yh95013.R;
import com.garlero.yunhao.xml.RspShareResultElement;

import java.util.Vector;

/**
 * 共享成功界面显示
 */
public class ShareReulstAdapter extends BaseAdapter {
    private Context mContext;

    private Vector<RspShareResultElement> vector = new Vector<RspShareResultElement>();

    public ShareReulstAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Appends rather than replaces, so calling it twice with the same results lists each entry
     * twice; only the caller's elements are added, not its Vector itself.
     */
    public void setData(Vector<RspShareResultElement> vector) {
        this.vector.addAll(vector);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return vector.size();
    }

    @Override
    public Object getItem(int position) {

        return vector.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and their children looked up only once per row; recycled rows reuse
        // the holder from their tag.
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.activity_share_listitem, null);
            holder = new ViewHolder();
            holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.tvIsRegister = (TextView) convertView.findViewById(R.id.tv_state);
            holder.tvOperate = (TextView) convertView.findViewById(R.id.tv_operate);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RspShareResultElement shareResult = vector.get(position);
        holder.tvNumber.setText(shareResult.getMissiontarget());
        String strMissionstate = shareResult.getMissionstate();
        if (!TextUtils.isEmpty(strMissionstate)) {
            // Throws NumberFormatException if the state string is not a plain integer, for example
            // "2a".
            int missionstate = Integer.parseInt(strMissionstate);
            // State 0 shows unregistered with a resend action in blue and yellow; state 2 shows
            // registered with a completed action, both texts in color2.
            if (missionstate == 0) {
                holder.tvIsRegister.setText(mContext.getString(R.string.share_unregistered));
                holder.tvOperate.setText(mContext.getString(R.string.share_SendAgain));
                holder.tvIsRegister.setTextColor(mContext.getResources().getColor(R.color.share_blue));
                holder.tvOperate.setTextColor(mContext.getResources().getColor(R.color.yellow));

            } else if (missionstate == 2) {
                holder.tvIsRegister.setTextColor(mContext.getResources().getColor(R.color.color2));
                holder.tvOperate.setTextColor(mContext.getResources().getColor(R.color.color2));
                holder.tvIsRegister.setText(mContext.getString(R.string.share_registered));
                holder.tvOperate.setText(mContext.getString(R.string.share_accomplish));
            }
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView tvNumber;// 手机号
        TextView tvIsRegister;// 是否注册
        TextView tvOperate;// 操作：完成/重发
    }
}
