/*
 * Lets the user pick an alarm tone from a list that joins ten bundled raw-resource tones with the
 * entries from AlarmUtil.getMusicList, and plays each tapped tone through MyMediaPlay as a
 * preview. A row click clears the previous check mark, checks the new row, stores its position in
 * musicPos and starts playback. The finish button returns the chosen Music in the "song" extra
 * with RESULT_OK, and the back button just closes the screen.
 */
package com.zalneren.petalarm.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalneren.petalarm.R;
import com.zalneren.petalarm.bean.Music;
import com.zalneren.petalarm.util.AlarmUtil;
import com.zalneren.petalarm.util.LogHelper;
import com.zalneren.petalarm.util.MyMediaPlay;

import java.util.ArrayList;
import java.util.List;

public class SelectBellActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private ImageButton btn_back;
	private TextView tv_title, tv_finish;
	private ListView lv_bell;
	private QuickAdapter<Music> mAdapter;
	/**
	 * Position of the checked row, or -1 until a row is tapped; the finish handler falls back to
	 * row 0 in that case.
	 */
	private int musicPos = -1;
	MyMediaPlay myMediaPlay;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_select_bell);
		// The player is fetched here because the row click and onDestroy both use it.
		myMediaPlay = MyMediaPlay.getInstance();
	}

	@Override
	public void findViewById() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_finish = (TextView) findViewById(R.id.tv_finish);
		btn_back.setOnClickListener(this);
		tv_finish.setOnClickListener(this);

		lv_bell = (ListView) findViewById(R.id.lv_song);
		mAdapter = new QuickAdapter<Music>(mContext, R.layout.item_music_list) {
			@Override
			protected void convert(BaseAdapterHelper helper, Music item) {
				helper.setText(R.id.tv_belltitel, item.getMusicname());
				if (item.getIsSelect()) {
					helper.setImageResource(R.id.img_bell,
							R.drawable.song_selected);
				} else {
					helper.setImageResource(R.id.img_bell,
							R.drawable.song_normal);
				}
			}
		};

		// name and uri are parallel arrays: the title at index i goes with the raw resource id at
		// index i, so both must keep the same length and order.
		String[] name = { "默认铃声", "车来了", "动感", "女高音", "周星驰", "活泼", "起床号", "清晨的美好",
				"清新", "小懒猪" };
		int[] uri = { R.raw.default_bell, R.raw.car, R.raw.gandong,
				R.raw.qichuang, R.raw.gaoxiao, R.raw.huopo, R.raw.qichuanghao,
				R.raw.morning, R.raw.qingxin, R.raw.lanzhu };

		lv_bell.setAdapter(mAdapter);

		List<Music> list = new ArrayList<Music>();
		for (int i = 0; i < name.length; i++) {
			Music music = new Music();
			music.setMusicname(name[i]);
			// The resource id is kept as its decimal digits in the url field, and that string is
			// what startMusic receives.
			music.setMusicurl(uri[i] + "");
			list.add(music);
		}

		// Bundled tones are added first, so rows 0 to 9 are always the built-ins and row 0 is the
		// default tone.
		list.addAll(AlarmUtil.getMusicList(mContext));
		mAdapter.addAll(list);
		mAdapter.notifyDataSetChanged();

		lv_bell.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// 歌曲列表监听
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogHelper.d("xxxx", "=========onItemClick===========");
				Music music = mAdapter.getItem(position);
				// Only one row stays checked. The old row is cleared before the new one is set, so
				// tapping the same row twice clears it and then checks it again.
				if (musicPos != -1) { // 之前有勾选点
					Music prePlayMusic = mAdapter.getItem(musicPos);
					prePlayMusic.setIsSelect(false);
					music.setIsSelect(true);
					mAdapter.set(musicPos, prePlayMusic);
					mAdapter.set(position, music);

				} else {
					music.setIsSelect(true);
					mAdapter.set(position, music);
				}
				musicPos = position;
				// 播放歌曲
				myMediaPlay.startMusic(mContext, music.getMusicurl());
			}
		});
	}

	@Override
	public void initWidgets() throws Exception {
		tv_finish.setText("确定");
		tv_title.setText("设置铃声");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_finish:
			Intent intent = new Intent();
			// If no row was tapped, musicPos is still -1 and the first row, the default tone, is
			// returned.
			intent.putExtra(
					"song",
					mAdapter.getItem(musicPos == -1 ? 0
							: musicPos));
			SelectBellActivity.this.setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		// Stops any preview that is still playing before the activity goes away.
		myMediaPlay.stopMusic();
		super.onDestroy();
	}

}
