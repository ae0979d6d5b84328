/*
 * Builds a grid of payment-method icons from the integer codes in the "ways" argument. Each grid
 * item is a map holding the code and its drawable. The adapter writes the code into the item's
 * text view, and a click reads that text back as the selected method. The choice reaches the host
 * activity only if it implements PaywaySelectedCallback; otherwise the click has no effect.
 */
package com.ixsario.sdk.pay;

import android.app.Fragment;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import tv.ixsario.sdk.R;

@EFragment(resName = "xcsdk_payway_fragment")
public class PaymentWayFragment extends Fragment implements AdapterView.OnItemClickListener {

	@ViewById(resName = "xcsdk_payways")
	GridView paywaysGridview;
	private int[] payTypesInServer;
	private PaywayAdapter paywayAdapter;


	@AfterViews void afterViews() {

		// The arguments must carry a "ways" int array, since the loop reads its length directly;
		// the grid order follows the array order.
		payTypesInServer = getArguments().getIntArray("ways");

		List<Map<String, Object>> imglist = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < payTypesInServer.length; i++) {
			int type = payTypesInServer[i];

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("type", type);
			map.put("icon", findPayTypeIcon(type));
			imglist.add(map);
		}

		paywayAdapter = new PaywayAdapter(getActivity());
		paywayAdapter.addAll(imglist);

		paywaysGridview.setAdapter(paywayAdapter);
		// The transparent selector removes the default press highlight.
		paywaysGridview.setSelector(android.R.color.transparent);
		paywaysGridview.setGravity(Gravity.CENTER);
		paywaysGridview.setOnItemClickListener(this);

		paywaysGridview.setSelection(0);
		paywaysGridview.setSelected(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// 支付方式编号保存在条目的文字中
		TextView textView = view.findViewById(R.id.itemname);
		// The code is recovered by parsing the text getView wrote into itemname, so that view must
		// hold only the number; position and id are not used.
		int way = Integer.parseInt(textView.getText().toString());

		if (getActivity() instanceof PaywaySelectedCallback) {
			((PaywaySelectedCallback) getActivity()).onPaywaySelected(way);
		}
	}

	/**
	 * Maps a server payment code to its button drawable. Any code not listed, such as 6, returns
	 * 0.
	 */
	private int findPayTypeIcon(int type) {
		int icon = 0;
		if (type == 3) {
			icon = R.drawable.xc_btn_alipay;
		}
		else if (type == 4) {
			icon = R.drawable.xc_btn_china_mobile;
		}
		else if (type == 5) {
			icon = R.drawable.xc_btn_yeepay;
		}
		else if (type == 8) {
			icon = R.drawable.xc_btn_xiaocongpay;
		}
		else if (type == 18) {
			icon = R.drawable.xc_btn_weixinpay;
		}
		else if (type == 19) {
			icon = R.drawable.xc_btn_payofpp;
		}
		else if (type == 17) {
			icon = R.drawable.xc_btn_coopay;
		}
		else if (type == 20) {
			icon = R.drawable.xc_btn_360pay;
		}
		return icon;
	}

	/**
	 * Renders each map as an item, reusing convertView when the grid supplies one, so both fields
	 * are reset on every call.
	 */
	private static class PaywayAdapter extends ArrayAdapter<Map<String, Object>> {
		private LayoutInflater mInflater;

		public PaywayAdapter(Context context) {
			super(context, R.layout.xcsdk_paytype_item);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = mInflater.inflate(R.layout.xcsdk_paytype_item, parent, false);
			} else {
				view = convertView;
			}

			// The "icon" value is unboxed with a cast; afterViews always stores an int there, so
			// the cast holds.
			Map<String, Object> item = getItem(position);
			// 设置id
			((TextView) view.findViewById(R.id.itemname)).setText(String.valueOf(item.get("type")));
			// 设置图标
			((ImageView) view.findViewById(R.id.payway_img)).setImageResource((Integer) item.get("icon"));

			return view;
		}
	}
}
