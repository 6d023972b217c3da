/*
 * Shows a three-column grid built from nine strings, "test0" to "test8", held by a QuickAdapter.
 */
package com.zalneren.petalarm.activity;

import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalneren.petalarm.R;

import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends BaseActivity{
	private GridView gv_more;
	private ImageButton btn_back;
	private TextView tv_title,tv_finish;
	private QuickAdapter<String> mAdapter;
	
	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_more);
	}

	@Override
	public void findViewById() {
		gv_more=(GridView) findViewById(R.id.gv_more);
	}

	@Override
	public void initWidgets() throws Exception {
		mAdapter=new QuickAdapter<String>(mContext, R.layout.item_more_gridview) {
			@Override
			protected void convert(BaseAdapterHelper helper, String item) {
				// The item string is never bound, so every cell shows the same plan drawable, and
				// the number of cells is the only thing the list controls.
				helper.setImageResource(R.id.img_gv, R.drawable.plan);
			}
		};
		List<String> list=new ArrayList<String>();
		for(int i=0;i<9;i++){
			list.add("test"+i);
		}
		// With nine items and three columns, the grid has three full rows.
		gv_more.setNumColumns(3);
		gv_more.setAdapter(mAdapter);
		mAdapter.addAll(list);
	}
}
