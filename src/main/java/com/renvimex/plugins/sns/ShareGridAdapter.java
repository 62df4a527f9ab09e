/*
 * Feeds the share dialog's GridView from a list of platform-name strings, and each cell shows an
 * icon and a label chosen by a case-insensitive name match. getItem returns the raw string, which
 * PopWindowDialog casts back to pick a callback, so the names matched here and there must agree.
 * Cells are recycled through a Holder kept in each view's tag.
 */
package com.renvimex.plugins.sns;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvimex.cloudcourse.R;

import java.util.List;

public class ShareGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> shareList;

	public ShareGridAdapter(Context context,List<String> list) {
		mContext = context;
		shareList = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero cells instead of failing.
		int size = 0;
		if (shareList != null) {
			size = shareList.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		// The grid asks only for positions below getCount, so the list is non-null whenever this
		// runs.
		return shareList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	/**
	 * Caches the icon and label views so findViewById runs only when a cell is first inflated.
	 */
	class Holder {
		private ImageView imageView;
		private TextView text;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(mContext, R.layout.share_grid_item,
					null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.share_icon);
			holder.text = (TextView) convertView.findViewById(R.id.share_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// A recycled cell keeps its previous icon and label when the name is empty or matches no
		// branch, since nothing resets them.
		String item = shareList.get(position);
		if (!TextUtils.isEmpty(item)) {
			if (("weixin").equalsIgnoreCase(item)) {
				holder.imageView.setBackgroundResource(R.drawable.login_wechat_pressed);
				// Each recognised platform gives the icon view its own fixed id.
				holder.imageView.setId(10086);
				holder.text.setText("微信");
			} else if (("WeixinTimeline").equalsIgnoreCase(item)) {
				holder.imageView.setBackgroundResource(R.drawable.share_moments_pressed);
				holder.imageView.setId(10087);
				holder.text.setText("朋友圈");
			} else if (("QQ").equalsIgnoreCase(item)) {
				holder.imageView.setBackgroundResource(R.drawable.login_qq_pressed);
				holder.imageView.setId(10088);
				holder.text.setText("QQ");
			} else if (("Qzone").equalsIgnoreCase(item)) {
				holder.imageView.setBackgroundResource(R.drawable.share_qzone_pressed);
				holder.imageView.setId(10089);
				holder.text.setText("QZone");
			} else if (("Sina").equalsIgnoreCase(item)) {
				holder.imageView.setBackgroundResource(R.drawable.login_weibo_pressed);
				holder.imageView.setId(10090);
				holder.text.setText("微博");
			} else if (("Sms").equalsIgnoreCase(item)) {
				holder.imageView.setBackgroundResource(R.drawable.share_msg_pressed);
				holder.imageView.setId(10094);
				holder.text.setText("短信");
			}
		}
		return convertView;
	}
}
