/*
 * Goes through the add-alarm screen from end to end: picking the time, date, label, repeat days
 * and bell, then saving. It checks the stored Alarm row, the alarm scheduled in the alarm manager
 * shadow, and the toast shown. Clicks and dialog buttons are always followed by idling the main
 * looper, so posted work has run before the assertions read the views. A fake media provider and a
 * MediaPlayer create listener let the bell picker list device songs and expose the players it
 * starts.
 */
package com.zalneren.petalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneren.petalarm.activity.HomeActivity;
import com.zalneren.petalarm.activity.SelectBellActivity;
import com.zalneren.petalarm.activity.SetAlarmActivity;
import com.zalneren.petalarm.bean.Alarm;
import com.zalneren.petalarm.bean.Music;
import com.zalneren.petalarm.util.MyMediaPlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetAlarmTest {
	/**
	 * Monday to Sunday, the order in which colours() prints the day flags.
	 */
	private static final int[] DAYS = { R.id.tv_monday, R.id.tv_tuesday, R.id.tv_wednesday, R.id.tv_thursday,
			R.id.tv_friday, R.id.tv_saturday, R.id.tv_sunday };
	/**
	 * Collects the shadow of every MediaPlayer created during the test, in creation order, so the
	 * last element is the player started most recently.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	/**
	 * Fake media store. It returns one song row only for the external audio URI and an empty
	 * cursor with the same columns for any other URI. last keeps the most recent cursor, so the
	 * test can check that the caller closed it.
	 */
	public static class MediaLibrary extends ContentProvider {
		static Cursor last;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE_KEY });
			if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
				cursor.addRow(new Object[] { "晴天", "/sdcard/Music/qingtian.mp3", "歌手", "qingtian" });
			}
			last = cursor;
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		Host.boot();
		// SILENT makes calls made in the wrong player state do nothing instead of throwing.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.SILENT);
			players.add(shadow);
		});
	}

	private static SetAlarmActivity open() {
		return Host.open(SetAlarmActivity.class, new Intent(Host.app(), SetAlarmActivity.class));
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Opens the time dialog from the time row, sets the time and confirms it. The second idle lets
	 * the dialog's callback update the screen.
	 */
	private static void pickTime(Activity activity, int hour, int minute) {
		click(activity, R.id.rl_time);
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pickDate(Activity activity, Calendar day) {
		click(activity, R.id.tv_oncedate);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Seconds and milliseconds are zeroed, so the result equals the stored firsttime and trigger
	 * time to the millisecond.
	 */
	private static Calendar at(int addDays, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, addDays);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Colour of presets 每天/周末/工作日, then Monday..Sunday: 1 when highlighted. */
	private static String colours(Activity activity) {
		int blue = activity.getResources().getColor(R.color.blue);
		StringBuilder s = new StringBuilder();
		for (int id : new int[] { R.id.tv_everyday, R.id.tv_weekend, R.id.tv_workday }) {
			s.append(((TextView) activity.findViewById(id)).getCurrentTextColor() == blue ? 1 : 0);
		}
		s.append(' ');
		for (int id : DAYS) {
			s.append(((TextView) activity.findViewById(id)).getCurrentTextColor() == blue ? 1 : 0);
		}
		return s.toString();
	}

	@Test
	public void addRepeatingAlarmFromHome() throws Exception {
		HomeActivity home = Host.open(HomeActivity.class, new Intent(Host.app(), HomeActivity.class));
		click(home, R.id.btn_addalarm);
		assertTrue(home.isFinishing());
		SetAlarmActivity set = (SetAlarmActivity) Host.openNext();
		assertEquals("添加闹钟", text(set, R.id.tv_title));

		// The bell is set 3 hours ahead at minute precision, so the seconds already past are
		// dropped. The time left is then just under 3 hours, which the toast check below accepts
		// as 2 hours 50–59 minutes. For example, at 10:00:40 the bell is 13:00, which is 2h59m20s
		// away.
		Calendar bell = Calendar.getInstance();
		bell.add(Calendar.HOUR_OF_DAY, 3);
		pickTime(set, bell.get(Calendar.HOUR_OF_DAY), bell.get(Calendar.MINUTE));
		assertEquals(String.format("%02d:%02d", bell.get(Calendar.HOUR_OF_DAY), bell.get(Calendar.MINUTE)),
				text(set, R.id.tv_time));
		click(set, R.id.tv_everyday);

		click(set, R.id.rl_label);
		Dialog label = ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) label.findViewById(R.id.ll_content)).getChildAt(0)).setText(" 吃药 ");
		label.findViewById(R.id.tv_rightbutton).performClick();
		assertFalse(label.isShowing());
		assertEquals("吃药", text(set, R.id.tv_label));

		click(set, R.id.tv_finish);
		List<Alarm> all = Host.dao().getAllAlarm();
		assertEquals(1, all.size());
		Alarm saved = all.get(0);
		assertEquals(2, saved.getAlarmtype());
		assertEquals("1", saved.getIsrepeating());
		// The cycle is a bit sum with Monday = 1 and Tuesday = 2, up to Sunday = 64, so every day
		// gives 127.
		assertEquals("127", saved.getRepeatingcycle());
		assertEquals("1", saved.getEnable());
		assertEquals("吃药", saved.getMessage());
		assertEquals(String.valueOf(R.raw.default_bell), saved.getBellurl());
		// If now + 3h crosses midnight, today's hour:minute is already past, and the alarm moves
		// to the next day. For example, at 22:30 the bell is 01:30 tomorrow.
		long expected = at(0, bell.get(Calendar.HOUR_OF_DAY), bell.get(Calendar.MINUTE)).getTimeInMillis();
		if (expected < System.currentTimeMillis()) {
			expected += 24 * 3600000L;
		}
		assertEquals(1, Host.alarms().getScheduledAlarms().size());
		assertEquals(expected, Host.alarms().getScheduledAlarms().get(0).triggerAtTime);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("距响铃时间还有2小时5\\d分"));
		assertTrue(set.isFinishing());
		HomeActivity back = (HomeActivity) Host.openNext();
		assertEquals(1, ((ListView) back.findViewById(R.id.lv_alarm)).getAdapter().getCount());
	}

	@Test
	public void oneShotTakesItsDateAndRefusesThePast() throws Exception {
		SetAlarmActivity set = open();
		click(set, R.id.btn_once);
		assertEquals(View.GONE, set.findViewById(R.id.ll_repeat).getVisibility());
		assertEquals(View.VISIBLE, set.findViewById(R.id.tv_oncedate).getVisibility());
		pickTime(set, 8, 5);
		// Yesterday at the picked time is in the past, so saving must show the refusal toast and
		// store, schedule and start nothing. The screen must also stay open.
		Calendar yesterday = at(-1, 8, 5);
		pickDate(set, yesterday);
		assertEquals(String.format("%tF", yesterday), text(set, R.id.tv_oncedate));
		click(set, R.id.tv_finish);
		assertEquals("不能设置过去的时间", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.dao().getAllAlarm().isEmpty());
		assertTrue(Host.alarms().getScheduledAlarms().isEmpty());
		assertFalse(set.isFinishing());
		assertNull(shadowOf(Host.app()).getNextStartedActivity());

		Calendar tomorrow = at(1, 8, 5);
		pickDate(set, tomorrow);
		click(set, R.id.tv_finish);
		// A one-shot alarm stores "0" as its cycle, and fires exactly at the picked date and time.
		Alarm saved = Host.dao().getAllAlarm().get(0);
		assertEquals("0", saved.getIsrepeating());
		assertEquals("0", saved.getRepeatingcycle());
		assertEquals(tomorrow.getTimeInMillis(), saved.getFirsttime());
		assertEquals(tomorrow.getTimeInMillis(), Host.alarms().getScheduledAlarms().get(0).triggerAtTime);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("距响铃时间还有"));
		assertTrue(set.isFinishing());
	}

	@Test
	public void weekdaysAndPresetsGiveTheCycle() throws Exception {
		SetAlarmActivity set = open();
		// The screen opens with the 工作日 preset and Monday–Friday highlighted. The preset highlight
		// follows the day set: it clears when the days match no preset, and comes back when they
		// match again.
		assertEquals("001 1111100", colours(set));
		click(set, R.id.tv_weekend);
		assertEquals("010 0000011", colours(set));
		click(set, R.id.tv_monday);
		assertEquals("000 1000011", colours(set));
		click(set, R.id.tv_monday);
		assertEquals("010 0000011", colours(set));
		click(set, R.id.tv_saturday);
		click(set, R.id.tv_sunday);
		assertEquals("000 0000000", colours(set));
		// The repeat button resets the days to the weekday default. The later once→repeat round
		// trip keeps a custom day set unchanged.
		click(set, R.id.btn_repeat);
		assertEquals("001 1111100", colours(set));
		click(set, R.id.tv_saturday);
		click(set, R.id.tv_sunday);
		assertEquals("100 1111111", colours(set));
		click(set, R.id.tv_tuesday);
		click(set, R.id.btn_once);
		assertEquals("000 1011111", colours(set));
		click(set, R.id.btn_repeat);
		assertEquals("000 1011111", colours(set));
		click(set, R.id.tv_finish);
		Alarm saved = Host.dao().getAllAlarm().get(0);
		assertEquals("1", saved.getIsrepeating());
		// All days but Tuesday: 127 − 2 = 125.
		assertEquals("125", saved.getRepeatingcycle());
	}

	/**
	 * Idling first lets the ListView lay out its rows. The child index is relative to the first
	 * visible row, because getChildAt only covers visible rows.
	 */
	private static Music tapBell(SelectBellActivity select, int position) {
		ListView lv = (ListView) select.findViewById(R.id.lv_song);
		shadowOf(Looper.getMainLooper()).idle();
		View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
		lv.performItemClick(row, position, lv.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
		return (Music) lv.getAdapter().getItem(position);
	}

	/**
	 * A new row view is built from the adapter, so its icon shows the selection state at the
	 * moment of the call.
	 */
	private static int bellImage(SelectBellActivity select, int position) {
		ListView lv = (ListView) select.findViewById(R.id.lv_song);
		View row = lv.getAdapter().getView(position, null, lv);
		return shadowOf(((ImageView) row.findViewById(R.id.img_bell)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void bellChosenFromBuiltInsAndDeviceMusic() throws Exception {
		// The provider is registered under the "media" authority, so the bell picker's MediaStore
		// query reaches MediaLibrary. Host.playable is called with the two sources played below.
		Robolectric.buildContentProvider(MediaLibrary.class).create("media");
		Host.playable(String.valueOf(R.raw.car));
		Host.playable("/sdcard/Music/qingtian.mp3");
		SetAlarmActivity set = open();
		click(set, R.id.rl_bell);
		ShadowActivity.IntentForResult request = shadowOf(set).getNextStartedActivityForResult();
		SelectBellActivity select = Host.open(SelectBellActivity.class, request.intent);
		ListView lv = (ListView) select.findViewById(R.id.lv_song);
		// The 11 entries are 10 built-in bells followed by the one device song at index 10. The
		// query cursor must be closed once the list is loaded.
		assertEquals(11, lv.getAdapter().getCount());
		assertEquals("晴天", ((Music) lv.getAdapter().getItem(10)).getMusicname());
		assertTrue(MediaLibrary.last.isClosed());

		tapBell(select, 1);
		assertEquals(R.raw.car, players.get(players.size() - 1).getSourceResId());
		assertTrue(MyMediaPlay.getInstance().isPlaying());
		assertEquals(R.drawable.song_selected, bellImage(select, 1));
		// Choosing the device song starts a new player on its file path, and moves the selected
		// icon from row 1 to row 10.
		tapBell(select, 10);
		ShadowMediaPlayer playing = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource("/sdcard/Music/qingtian.mp3"), playing.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, playing.getState());
		assertEquals(R.drawable.song_normal, bellImage(select, 1));
		assertEquals(R.drawable.song_selected, bellImage(select, 10));

		click(select, R.id.tv_finish);
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		Intent result = shadowOf(select).getResultIntent();
		assertEquals("/sdcard/Music/qingtian.mp3", ((Music) result.getSerializableExtra("song")).getMusicurl());
		// The picker's result is passed back to the set screen by hand. The song's name and URL
		// are then shown and saved with the alarm.
		shadowOf(set).receiveResult(request.intent, Activity.RESULT_OK, result);
		assertEquals("晴天", text(set, R.id.tv_bell));
		click(set, R.id.tv_finish);
		Alarm saved = Host.dao().getAllAlarm().get(0);
		assertEquals("/sdcard/Music/qingtian.mp3", saved.getBellurl());
		assertEquals("晴天", saved.getBellname());

		// A picker closed without a choice still returns a Music, which is the default bell.
		SelectBellActivity untouched = Host.open(SelectBellActivity.class, request.intent);
		click(untouched, R.id.tv_finish);
		assertEquals("默认铃声", ((Music) shadowOf(untouched).getResultIntent().getSerializableExtra("song")).getMusicname());
	}
}
