/*
 * Robolectric tests that drive the app's voice features end to end. The user's words enter through
 * the speak and fail methods of SpeechRecognizer and RecognizerDialog, or straight through
 * AnalyticalListener.speechAction. Replies are read back from the log, where SpeechSynthesizer
 * writes each utterance under its tag with a "speak: " prefix. Expected answers are not hard-coded
 * but read from stubs/words.json by responses, and feedback sent from ActivityFeedback is checked
 * in StubServer.feedbacks. Because spoken() sees only the last logged utterance, each step clears
 * ShadowLog before it issues a command.
 */
package com.zalneren.petalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.zalneren.petalarm.activity.ActivityFeedback;
import com.zalneren.petalarm.activity.ListenerAndSpeechActivity;
import com.zalneren.petalarm.service.FloatWindowService;
import com.zalneren.petalarm.stubserver.StubServer;
import com.zalneren.petalarm.util.Consts;
import com.zalneren.petalarm.view.FloatWindowBigView;
import com.zalneren.petalarm.view.FloatWindowGeneralView;
import com.zalneren.petalarm.view.FloatWindowShowWeather;
import com.zalneren.petalarm.view.FloatWindowSpeechView;
import com.zalneren.petalarm.xunfei.AnalyticalListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	@Before
	public void setUp() throws Exception {
		Host.boot();
	}

	@Test
	public void petMenuVoiceCommandIsAnsweredBySpeech() throws Exception {
		Host.app().startService(new Intent(Host.app(), FloatWindowService.class));
		// Under Robolectric, startService only records the intent, so the test calls
		// Host.runServices before it waits for the big window to appear.
		Host.runServices();
		assertTrue(Host.waitFor(() -> Host.window(FloatWindowBigView.class) != null));
		FloatWindowBigView big = Host.window(FloatWindowBigView.class);
		// Two clicks on the pet and then the voice button must open the speech window; the same
		// three clicks are repeated below to start the second session.
		big.findViewById(R.id.anim_view).performClick();
		big.findViewById(R.id.anim_view).performClick();
		big.findViewById(R.id.btn_yuyin).performClick();
		assertNotNull(Host.window(FloatWindowSpeechView.class));

		// The words arrive in two parts, so the recognizer delivers two results, sn 1 and sn 2,
		// with the last one flagged; the reply checked below is the one for the joined "你好". Once
		// the last result is in, the speech window must be gone and the recognizer destroyed,
		// since getRecognizer returns null only after destroy.
		assertTrue(SpeechRecognizer.getRecognizer().speak("你", "好"));
		assertNull(Host.window(FloatWindowSpeechView.class));
		assertTrue(Host.waitFor(() -> spoken() != null));
		assertTrue(responses("你好").contains(spoken()));
		assertNull(SpeechRecognizer.getRecognizer());

		// Clearing the log makes spoken() null again, so the wait below can pass only on the reply
		// to the second session, not the first.
		ShadowLog.clear();
		big.findViewById(R.id.anim_view).performClick();
		big.findViewById(R.id.anim_view).performClick();
		big.findViewById(R.id.btn_yuyin).performClick();
		SpeechRecognizer failed = SpeechRecognizer.getRecognizer();
		// fail ends the session through onError; the app is expected to keep the speech window up
		// and create a new recognizer, so the user can simply speak again.
		assertTrue(failed.fail(20001, "网络连接异常"));
		assertNotNull(Host.window(FloatWindowSpeechView.class));
		assertTrue(SpeechRecognizer.getRecognizer() != failed);
		assertTrue(SpeechRecognizer.getRecognizer().speak("你好"));
		assertTrue(Host.waitFor(() -> spoken() != null));
		assertTrue(responses("你好").contains(spoken()));
	}

	@Test
	public void serverRepliesAreRoutedToTheirActions() throws Exception {
		// Each say clears the log, runs the command and waits for the given outcome; the route
		// taken is told apart by which float window or utterance appears.
		assertTrue(say("讲个笑话", () -> Host.window(FloatWindowGeneralView.class) != null));
		FloatWindowGeneralView joke = Host.window(FloatWindowGeneralView.class);
		assertEquals("笑话", text(joke, R.id.tv_title));
		assertTrue(responses("笑话").contains(text(joke, R.id.tv_content)));

		assertTrue(say("今天天气怎么样", () -> Host.window(FloatWindowShowWeather.class) != null));
		FloatWindowShowWeather weather = Host.window(FloatWindowShowWeather.class);
		assertEquals("天津", text(weather, R.id.tv_city));
		// Showing the weather window must also close the joke window left by the previous command.
		assertNull(Host.window(FloatWindowGeneralView.class));
		assertTrue(Host.waitFor(() -> spoken() != null && spoken().startsWith("天津今天晴")));

		// The time command's reply is today's date in this pattern, with the weekday name in the
		// default locale; a run that crosses midnight between here and the reply would fail.
		String today = new SimpleDateFormat("yyyy-MM-dd E").format(new Date());
		assertTrue(say("现在几点", () -> today.equals(spoken())));

		assertTrue(say("你会什么", () -> Host.window(FloatWindowGeneralView.class) != null));
		FloatWindowGeneralView answer = Host.window(FloatWindowGeneralView.class);
		assertEquals("大白回答", text(answer, R.id.tv_title));
		// Unlike the joke, whose reply may be any configured response, this answer must be the
		// first one listed.
		assertEquals(responses("你会什么").get(0), text(answer, R.id.tv_content));
	}

	@Test
	public void localFallbacks() throws Exception {
		ShadowLog.clear();
		// speechAction is called directly, skipping dictation, to reach the commands the app
		// answers without the server.
		AnalyticalListener.getInstance(null).speechAction("退出");
		// After a fixed 1.5 s, the exit command must have set Consts.isShowSmall while saying
		// nothing and starting no activity.
		Host.idle(1500);
		assertTrue(Consts.isShowSmall);
		assertNull(spoken());
		assertNull(shadowOf(Host.app()).getNextStartedActivity());

		// A launcher activity labelled with the spoken app name is registered in the shadow
		// package manager. Both the label and the MAIN/LAUNCHER filter are set so the app's lookup
		// can match it, and the started intent must name this component.
		ComponentName calc = new ComponentName("com.example.calc", "com.example.calc.Main");
		ShadowPackageManager pm = shadowOf(Host.app().getPackageManager());
		ActivityInfo info = pm.addActivityIfNotPresent(calc);
		info.nonLocalizedLabel = "计算器";
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(calc, launcher);
		assertTrue(say("用一下计算器", () -> "好的主人，马上为你打开计算器".equals(spoken())));
		Intent started = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(calc, started.getComponent());

		// A question with no local answer opens a web search, so the wait is on an activity start;
		// only after that are the reply and the intent checked.
		assertTrue(say("火星离地球有多远", () -> shadowOf(Host.app()).peekNextStartedActivity() != null));
		assertEquals("这个问题我帮你在网上搜索一下吧", spoken());
		Intent search = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, search.getAction());
		// The query string is cut off with replaceFirst so the base address is compared on its
		// own, and the whole question must come back unchanged as the word parameter.
		assertEquals("https://m.baidu.com/from=101167b/s", search.getData().toString().replaceFirst("\\?.*", ""));
		assertEquals("火星离地球有多远", search.getData().getQueryParameter("word"));
	}

	@Test
	public void dictationScreenShowsTextAndRunsCommand() throws Exception {
		// Opening the dictation screen must show its RecognizerDialog at once, and that dialog
		// must be the latest one Robolectric saw.
		ListenerAndSpeechActivity screen = Host.open(ListenerAndSpeechActivity.class,
				new Intent(Host.app(), ListenerAndSpeechActivity.class));
		RecognizerDialog dialog = RecognizerDialog.getDialog();
		assertTrue(dialog.isShowing());
		assertEquals(dialog, ShadowDialog.getLatestDialog());

		// The two parts are joined into tv_response, and the same text then runs as a command,
		// whose spoken reply is the date, as in the test above.
		assertTrue(dialog.speak("现在", "几点"));
		assertEquals("现在几点", text(screen.getWindow().getDecorView(), R.id.tv_response));
		String today = new SimpleDateFormat("yyyy-MM-dd E").format(new Date());
		assertTrue(Host.waitFor(() -> today.equals(spoken())));

		// The dialog closes after each result, so this click must show it again; otherwise speak
		// would return false.
		screen.findViewById(R.id.img_luyin).performClick();
		assertTrue(dialog.isShowing());
		assertTrue(dialog.speak("你好"));
		assertEquals("你好", text(screen.getWindow().getDecorView(), R.id.tv_response));
	}

	@Test
	public void feedbackIsSentAndAcknowledged() throws Exception {
		ActivityFeedback screen = Host.open(ActivityFeedback.class, new Intent(Host.app(), ActivityFeedback.class));
		((EditText) screen.findViewById(R.id.et_feedback)).setText("大白很可爱，希望能多几种动画");
		// The screen finishes at the click, before the upload completes, so the server record and
		// the toast are waited for.
		screen.findViewById(R.id.tv_confirm).performClick();
		assertTrue(screen.isFinishing());
		assertTrue(Host.waitFor(() -> StubServer.feedbacks().contains("大白很可爱，希望能多几种动画")));
		assertTrue(Host.waitFor(() -> "意见反馈已成功提交，我们会尽快处理您的反馈，感谢您的参与！".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void feedbackLimitAndEmptyText() throws Exception {
		ActivityFeedback screen = Host.open(ActivityFeedback.class, new Intent(Host.app(), ActivityFeedback.class));
		EditText input = (EditText) screen.findViewById(R.id.et_feedback);
		input.setText("好");
		// The counter shows 140 minus the length, so one character leaves 139.
		assertEquals("还剩 139 个字", text(screen.getWindow().getDecorView(), R.id.tv_mark));
		// 150 copies of the character are set, but the field keeps only 140; the counter drops to
		// 0 and the over-limit toast is shown.
		input.setText(new String(new char[150]).replace('\0', '长'));
		assertEquals(140, input.getText().length());
		assertEquals("还剩 0 个字", text(screen.getWindow().getDecorView(), R.id.tv_mark));
		assertEquals("你输入的字数已经超过了限制！", ShadowToast.getTextOfLatestToast());

		int sent = StubServer.feedbacks().size();
		// Text of spaces only counts as empty: the empty toast is shown, the screen stays open
		// and, after 500 ms, the server has received nothing more.
		input.setText("   ");
		screen.findViewById(R.id.tv_confirm).performClick();
		assertEquals("意见反馈不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		Host.idle(500);
		assertEquals(sent, StubServer.feedbacks().size());
	}

	/**
	 * Clears the log first so the outcome can only match replies to these words, then returns
	 * whether the outcome became true, for the caller to assert.
	 */
	private static boolean say(String words, java.util.function.BooleanSupplier outcome) throws Exception {
		ShadowLog.clear();
		AnalyticalListener.getInstance(null).speechAction(words);
		return Host.waitFor(outcome);
	}

	/**
	 * The last utterance logged under the synthesizer's tag, without its "speak: " prefix, or null
	 * when nothing has been spoken since the log was last cleared.
	 */
	private static String spoken() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SpeechSynthesizer");
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg.replaceFirst("^speak: ", "");
	}

	private static String text(android.view.View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Collects the responses of every entry in stubs/words.json, read relative to the working
	 * directory, whose keywords array holds the keyword as a whole quoted string: "你好" matches
	 * ["你好","hi"] but not ["你好呀"]. The list is empty when nothing matches.
	 */
	private static List<String> responses(String keyword) throws Exception {
		List<String> list = new ArrayList<String>();
		for (JsonElement entry : JsonParser.parseReader(new FileReader("stubs/words.json", java.nio.charset.StandardCharsets.UTF_8)).getAsJsonArray()) {
			if (entry.getAsJsonObject().get("keywords").toString().contains("\"" + keyword + "\"")) {
				entry.getAsJsonObject().getAsJsonArray("responses").forEach(r -> list.add(r.getAsString()));
			}
		}
		return list;
	}
}
