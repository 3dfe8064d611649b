/*
 * Robolectric tests that drive the exam screens (paper intro, answering, score, answers, ranking,
 * unanswered grid) and the question pages by clicking real views and building each next activity
 * from the intent its predecessor started. The AppHost rule serves seeded data that the tests both
 * edit before building screens and read afterwards to check what was saved. State shared across
 * steps is the "settings" preferences written by logIn, which must run before any screen is built,
 * and the static Constants.SERVER_BASE_URL, which several tests point at a "down/" prefix to make
 * requests fail and then set back. Replies arrive asynchronously, so assertions that depend on
 * them sit behind AppHost.waitUntil conditions on the views.
 */
package com.ixvarex.remoteyun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvarex.remoteyun.AppHost;
import com.ixvarex.remoteyun.R;

import com.ixvarex.remoteyun.bean.ServiceCustom;
import com.ixvarex.remoteyun.fragment.questions.ElseQuestionsFragment;
import com.ixvarex.remoteyun.widget.utils.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Exams (paper, answering, score, answers, ranking, unanswered grid) and questions and answers, each screen reached
 * with the extras its callers pass, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamJobsTest {

	/**
	 * Its server data (host.server.data()) is the same JSON that the screens' requests read and
	 * write, so tests can seed extra rows before a screen loads and check counters or new rows
	 * afterwards.
	 */
	@Rule
	public final AppHost host = new AppHost();
	/**
	 * Application context, used both to build intents and to reach the same "settings" preferences
	 * the activities read.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** The "settings" preferences as LoginActivity stores them for a seeded user. */
	private void logIn(String userId, String phone, String name, String customerId) {
		// commit() writes synchronously, so the next activity built already sees this user; both
		// customer keys get the same value, and a later test checks that opening an agency's
		// questions overwrites "customerId" alone.
		context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("userid", userId)
				.putString("userPhone", phone).putString("password", "123456").putString("username", name)
				.putString("default_customerid", customerId).putString("customerId", customerId)
				.putBoolean("isCertification", true).commit();
	}

	/** Paper 1 of agency 1 opened from the paper list (TestListFragment, flag 1). */
	private SimulationMainActivity paperOne() {
		// The intro text assertions are built from these extras: 2 questions and 30 minutes, 100
		// full marks with 60 to pass, and 1 allowed attempt.
		Intent intent = new Intent(context, SimulationMainActivity.class).putExtra("flag", 1).putExtra("testpager_id", "1")
				.putExtra("questionNumber", "2").putExtra("completeTime", "30").putExtra("paperName", "党史知识测试一")
				.putExtra("standardScore", "100").putExtra("qualifiedScore", "60").putExtra("paperDescribe", "党史基础知识")
				.putExtra("paperNum", "1");
		// setup() takes the activity through create, start and resume, so its views exist and
		// accept clicks.
		return Robolectric.buildActivity(SimulationMainActivity.class, intent).setup().get();
	}

	/** Starts paper 1 and returns the answering screen once its questions are shown. */
	private SimulationTestActivity startPaperOne() throws Exception {
		SimulationMainActivity main = paperOne();
		// The click only records the started intent; the answering activity has to be built from
		// it by hand.
		main.findViewById(R.id.btn_start_test).performClick();
		final SimulationTestActivity test = Robolectric.buildActivity(SimulationTestActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// Four children in the radio group means the first question (single choice, four options)
		// was rendered from the reply, and non-empty countdown text means the timer has started,
		// so callers can click options straight away.
		AppHost.waitUntil(() -> radios(test).getChildCount() == 4 && text(test, R.id.textview_time_back).length() > 0);
		return test;
	}

	private static ViewGroup radios(Activity a) {
		// Holds the options of a single-choice question; children are addressed by 0-based index,
		// so index 1 is option B.
		return (ViewGroup) a.findViewById(R.id.raidogroup_simulation_test_selector);
	}

	private static ViewGroup boxes(Activity a) {
		// Holds the CheckBoxes of a multi-choice question, one per option, again by 0-based index.
		return (ViewGroup) a.findViewById(R.id.layout_checkbox);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Answers question 1 with option single and question 2 with the options multi, submits, and returns the score screen's intent. */
	private Intent answerAndSubmit(SimulationTestActivity test, int single, int... multi) {
		// Example: answerAndSubmit(test, 1, 0, 1, 2) picks B on question 1, moves on, then ticks
		// A, B and C on question 2.
		radios(test).getChildAt(single).performClick();
		test.findViewById(R.id.textview_click_next_subject).performClick();
		for (int i : multi) {
			boxes(test).getChildAt(i).performClick();
		}
		// Submitting starts the score screen; the returned intent is not built into an activity
		// here, so callers decide whether to open it.
		test.findViewById(R.id.textview_simulationtest_submit).performClick();
		return shadowOf(test).getNextStartedActivity();
	}

	private List<JSONObject> results(String userId) {
		// Filters the server's shared "results" array down to the given user's rows, so a test can
		// count saves for one user without rows from seeded users.
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (Object r : host.server.data().getJSONArray("results")) {
			if (userId.equals(((JSONObject) r).getString("userId"))) {
				mine.add((JSONObject) r);
			}
		}
		return mine;
	}

	@Test
	public void paperIntroShowsPaperAndStartsTheTest() throws Exception {
		// User 5 at agency 2 has no attempt on paper 1 yet, so starting is allowed.
		logIn("5", "13800000005", "孙七", "2");
		SimulationMainActivity main = paperOne();

		assertEquals("党史知识测试一", text(main, R.id.textview_pager_name));
		assertEquals("考试标准：2题,30分钟", text(main, R.id.textview_question_num_time));
		assertEquals("合格标准：满分100分,60分及格", text(main, R.id.textview_pager_scores));
		assertEquals("允许答题：1次", text(main, R.id.textview_pager_num));
		assertEquals("孙七", text(main, R.id.textview_username));
		main.findViewById(R.id.btn_start_test).performClick();
		Intent start = shadowOf(main).getNextStartedActivity();
		assertEquals(SimulationTestActivity.class.getName(), start.getComponent().getClassName());
		// The key here is "pagerId", while the ranking intent below uses "pagerid"; the receiving
		// screens read these exact spellings.
		assertEquals("1", start.getStringExtra("pagerId"));
		assertEquals("30", start.getStringExtra("completeTime"));
		// The title's right-hand button opens the ranking for this paper.
		main.findViewById(R.id.title_right_tv).performClick();
		assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("pagerid"));
	}

	@Test
	public void paperIsRefusedOnceItsAttemptsAreUsed() throws Exception {
		// User 1 has already used the paper's single attempt in the seeded data.
		logIn("1", "13800000001", "张三", "1");
		final SimulationMainActivity main = paperOne();

		// The click is repeated on every pass because the refusal depends on a reply that may not
		// have arrived when the first click happens; the loop ends once the refusal toast shows.
		AppHost.waitUntil(() -> {
			main.findViewById(R.id.btn_start_test).performClick();
			return "您已经完成1次答题了，不能继续答题了".equals(ShadowToast.getTextOfLatestToast());
		});
	}

	@Test
	public void takingTheTestHandsEveryAnswerToTheScore() throws Exception {
		logIn("5", "13800000005", "孙七", "2");
		SimulationTestActivity test = startPaperOne();

		assertEquals("1.中国共产党成立于哪一年？", text(test, R.id.textview_simulation_test_question));
		// Option labels carry two leading spaces, and the answers passed on to the score screen
		// keep them.
		assertEquals("  B.1921年", ((RadioButton) radios(test).getChildAt(1)).getText().toString());
		Intent score = answerAndSubmit(test, 1, 0, 1, 2);

		assertEquals(SimulationTestScoresActivity.class.getName(), score.getComponent().getClassName());
		assertTrue(test.isFinishing());
		@SuppressWarnings("unchecked")
		List<Map<String, List<String>>> answers = (List<Map<String, List<String>>>) score.getExtras().getSerializable("userAnswers");
		assertEquals("[  B.1921年]", answers.get(0).get("1").toString());
		assertEquals("[  A.理论联系实际,   B.密切联系群众,   C.批评与自我批评]", answers.get(1).get("2").toString());
		// Per-question scores, 50 each, which sum to the paper's standard score of 100.
		assertEquals("[50, 50]", score.getExtras().getStringArrayList("pagerScores").toString());
		assertEquals("1", score.getExtras().getString("pagerid"));
	}

	@Test
	public void timeUpHandsInTheTestAndClosesIt() throws Exception {
		logIn("5", "13800000005", "孙七", "2");
		SimulationTestActivity test = startPaperOne();
		// Advancing the main looper by the paper's 30 minutes lets the countdown run out, which
		// hands in the test without a submit click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));

		Intent score = shadowOf(test).getNextStartedActivity();
		assertEquals(SimulationTestScoresActivity.class.getName(), score.getComponent().getClassName());
		assertTrue(test.isFinishing());
	}

	@Test
	public void scoreIsComputedGradedAndSaved() throws Exception {
		logIn("5", "13800000005", "孙七", "2");
		Intent intent = answerAndSubmit(startPaperOne(), 1, 0, 1, 2);
		SimulationTestScoresActivity score = Robolectric.buildActivity(SimulationTestScoresActivity.class, intent).setup().get();

		// Both answers right, so 50 + 50 = 100, which selects the score_a badge and the praise
		// toast.
		assertEquals("您本次考试的成绩是：100分", text(score, R.id.textview_test_scores_score));
		assertEquals("真是太棒了！", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.score_a, shadowOf(((ImageView) score.findViewById(R.id.imageview_score_logo)).getDrawable()).getCreatedFromResId());
		// Saving the result is asynchronous; waiting for exactly one row also shows a single
		// submission is stored only once.
		AppHost.waitUntil(() -> results("5").size() == 1);
		assertEquals("100", results("5").get(0).getString("allScore"));
		assertEquals("2", results("5").get(0).getString("customerId"));
		// The test answers immediately in simulated time, so the stored duration must stay below a
		// minute.
		assertTrue(Integer.parseInt(results("5").get(0).getString("costTime")) < 60);
	}

	@Test
	public void wrongOrPartialAnswersScoreNothing() throws Exception {
		logIn("5", "13800000005", "孙七", "2");
		// the right single answer, two of the three right options
		Intent intent = answerAndSubmit(startPaperOne(), 1, 0, 1);
		SimulationTestScoresActivity score = Robolectric.buildActivity(SimulationTestScoresActivity.class, intent).setup().get();
		// A partly right multi-choice answer earns nothing, so only question 1's 50 counts, and 50
		// maps to the score_c badge.
		assertEquals("您本次考试的成绩是：50分", text(score, R.id.textview_test_scores_score));
		assertEquals(R.drawable.score_c, shadowOf(((ImageView) score.findViewById(R.id.imageview_score_logo)).getDrawable()).getCreatedFromResId());

		// a wrong single answer, a wrong option among the right ones (another user: the paper allows one attempt)
		logIn("4", "13800000004", "赵六", "3");
		// Option A is wrong for question 1, and the extra D alongside A, B and C makes question 2
		// wrong as well, so the total is 0 and the encouragement toast appears.
		intent = answerAndSubmit(startPaperOne(), 0, 0, 1, 3);
		score = Robolectric.buildActivity(SimulationTestScoresActivity.class, intent).setup().get();
		assertEquals("您本次考试的成绩是：0分", text(score, R.id.textview_test_scores_score));
		assertEquals("您需要更多努力", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void answersShowTheUsersChoiceAndTheRightOptions() throws Exception {
		logIn("5", "13800000005", "孙七", "2");
		// Question 1 answered wrongly with A, question 2 answered correctly.
		Intent intent = answerAndSubmit(startPaperOne(), 0, 0, 1, 2);
		SimulationTestScoresActivity score = Robolectric.buildActivity(SimulationTestScoresActivity.class, intent).setup().get();
		score.findViewById(R.id.btn_test_scores_seek_answer).performClick();
		Intent review = shadowOf(score).getNextStartedActivity();
		assertEquals(SimulationTestAnswerActivity.class.getName(), review.getComponent().getClassName());
		final SimulationTestAnswerActivity answers = Robolectric.buildActivity(SimulationTestAnswerActivity.class, review).setup().get();

		// The explanation text is filled from the answers reply, so the wait keys on a phrase from
		// it.
		AppHost.waitUntil(() -> text(answers, R.id.textview_pager_detail_answer).contains("1921年7月"));
		assertEquals("正确答案：\nB.1921年\n1921年7月，中国共产党第一次全国代表大会召开。", text(answers, R.id.textview_pager_detail_answer));
		ViewGroup radios = (ViewGroup) answers.findViewById(R.id.textview_simulation_test_answer_selector);
		// The user's own choice (A) is shown checked, while the right option appears only in the
		// text, not as a checked radio.
		assertTrue(((RadioButton) radios.getChildAt(0)).isChecked());
		assertFalse(((RadioButton) radios.getChildAt(1)).isChecked());

		answers.findViewById(R.id.btn_next_question).performClick();
		AppHost.waitUntil(() -> text(answers, R.id.textview_pager_detail_answer).contains("三大作风"));
		assertEquals("2.党的三大优良作风包括哪些？", text(answers, R.id.textview_simulation_test_question));
		assertTrue(text(answers, R.id.textview_pager_detail_answer).startsWith("正确答案：\nA.理论联系实际\nB.密切联系群众\nC.批评与自我批评\n"));
		// Multi-choice options keep the user's ticks but are disabled, so the page is read-only.
		CheckBox third = (CheckBox) boxes(answers).getChildAt(2);
		assertTrue(third.isChecked());
		assertFalse(third.isEnabled());
		assertFalse(((CheckBox) boxes(answers).getChildAt(3)).isChecked());

		// next, then back before its reply comes: the late reply stays with question 2
		answers.findViewById(R.id.btn_back_question).performClick();
		answers.findViewById(R.id.btn_next_question).performClick();
		answers.findViewById(R.id.btn_back_question).performClick();
		host.settle();
		assertEquals("1.中国共产党成立于哪一年？", text(answers, R.id.textview_simulation_test_question));
		assertEquals("正确答案：\nB.1921年\n1921年7月，中国共产党第一次全国代表大会召开。", text(answers, R.id.textview_pager_detail_answer));

		// a failed reply still shows the next question with its right options
		String base = Constants.SERVER_BASE_URL;
		// The "down/" prefix makes every request fail until the original base URL is set back.
		Constants.SERVER_BASE_URL = base + "down/";
		answers.findViewById(R.id.btn_next_question).performClick();
		AppHost.waitUntil(() -> "答案请求异常".equals(ShadowToast.getTextOfLatestToast()));
		Constants.SERVER_BASE_URL = base;
		assertEquals("2.党的三大优良作风包括哪些？", text(answers, R.id.textview_simulation_test_question));
		// Without a reply, the right options are still listed, taken from the answers already held
		// on the device, but no explanation follows the last newline.
		assertEquals("正确答案：\nA.理论联系实际\nB.密切联系群众\nC.批评与自我批评\n", text(answers, R.id.textview_pager_detail_answer));
		assertTrue(((CheckBox) boxes(answers).getChildAt(2)).isChecked());
	}

	@Test
	public void answersShowABlankQuestionAfterAFailedFirstReply() throws Exception {
		logIn("5", "13800000005", "孙七", "2");
		// Only question 1 is answered, and submitting happens from question 1, so question 2 stays
		// blank.
		SimulationTestActivity test = startPaperOne();
		// the second question left blank
		radios(test).getChildAt(1).performClick();
		test.findViewById(R.id.textview_simulationtest_submit).performClick();
		SimulationTestScoresActivity score = Robolectric.buildActivity(SimulationTestScoresActivity.class, shadowOf(test).getNextStartedActivity()).setup().get();
		score.findViewById(R.id.btn_test_scores_seek_answer).performClick();
		Intent review = shadowOf(score).getNextStartedActivity();
		// Pending requests are settled against the working server before the base URL is broken,
		// so only the answers screen's first request fails.
		host.settle();
		String base = Constants.SERVER_BASE_URL;
		Constants.SERVER_BASE_URL = base + "down/";
		final SimulationTestAnswerActivity answers = Robolectric.buildActivity(SimulationTestAnswerActivity.class, review).setup().get();
		AppHost.waitUntil(() -> "答案请求异常".equals(ShadowToast.getTextOfLatestToast()));
		Constants.SERVER_BASE_URL = base;
		assertEquals("正确答案：\nB.1921年\n", text(answers, R.id.textview_pager_detail_answer));

		answers.findViewById(R.id.btn_next_question).performClick();
		AppHost.waitUntil(() -> text(answers, R.id.textview_pager_detail_answer).contains("三大作风"));
		assertEquals("2.党的三大优良作风包括哪些？", text(answers, R.id.textview_simulation_test_question));
		// A blank answer still shows all four options, each unchecked and disabled.
		assertEquals(4, boxes(answers).getChildCount());
		for (int i = 0; i < 4; i++) {
			assertFalse(((CheckBox) boxes(answers).getChildAt(i)).isChecked());
			assertFalse(boxes(answers).getChildAt(i).isEnabled());
		}
		answers.findViewById(R.id.btn_back_question).performClick();
		// Checked right after the click with no wait, so this is what the screen shows before any
		// reply to the new request lands.
		assertEquals("正确答案：\nB.1921年\n暂无详情", text(answers, R.id.textview_pager_detail_answer));
	}

	@Test
	public void rankingShowsTheUsersAverageAndTheBestFirst() throws Exception {
		logIn("1", "13800000001", "张三", "1");
		// a user named by a phone number whose middle digits repeat at its end
		host.server.data().getJSONArray("users").getJSONObject(0).put("userName", "13800000000");
		Intent intent = new Intent(context, TestRankingActivity.class).putExtra("pagerid", "1");
		final TestRankingActivity ranking = Robolectric.buildActivity(TestRankingActivity.class, intent).setup().get();

		AppHost.waitUntil(() -> text(ranking, R.id.textview_myrank_and_score).length() > 0);
		// Derived from the seeded results for paper 1: user 1 averages 50 and ranks second.
		assertEquals("您的平均得分：50分，所处排名：2名", text(ranking, R.id.textview_myrank_and_score));
		ListView list = (ListView) ranking.findViewById(R.id.listview_activity_test_ranking);
		// Adapter positions include header views, so the first data row sits at the header count;
		// rows are ordered best score first.
		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("李四", ((TextView) first.findViewById(R.id.textview_rank_username)).getText().toString());
		assertEquals("第1名", ((TextView) first.findViewById(R.id.textview_rank_number)).getText().toString());
		View second = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		assertEquals("138****0000", ((TextView) second.findViewById(R.id.textview_rank_username)).getText().toString());
	}

	@Test
	public void unansweredGridJumpsBackToAQuestion() throws Exception {
		logIn("5", "13800000005", "孙七", "2");
		SimulationTestActivity test = startPaperOne();
		radios(test).getChildAt(2).performClick();
		test.findViewById(R.id.textview_click_next_subject).performClick();
		test.findViewById(R.id.textview_simulationtest_not_answer).performClick();
		// The grid is opened for a result, so the intent is read from the started-for-result
		// record.
		Intent grid = shadowOf(test).getNextStartedActivityForResult().intent;
		TestNotAnswerActivity notAnswered = Robolectric.buildActivity(TestNotAnswerActivity.class, grid).setup().get();

		GridView cells = (GridView) notAnswered.findViewById(R.id.gridview_not_answer);
		// One cell per question on the paper, 2 here.
		assertEquals(2, cells.getAdapter().getCount());
		View secondCell = cells.getAdapter().getView(1, null, cells);
		View second = secondCell.findViewById(R.id.rela_not_answer_number);
		// The unanswered question's cell is drawn green.
		assertEquals(Color.parseColor("#0da663"), ((ColorDrawable) second.getBackground()).getColor());
		// the answered question's cell drawn in the recycled cell of the unanswered one
		View first = cells.getAdapter().getView(0, secondCell, cells).findViewById(R.id.rela_not_answer_number);
		assertFalse(first.getBackground() instanceof ColorDrawable && ((ColorDrawable) first.getBackground()).getColor() == Color.parseColor("#0da663"));
		// Tapping cell 0 finishes the grid with result code 1; feeding that result back must
		// return the test to question 1 with its earlier choice (index 2) still checked.
		cells.performItemClick(null, 0, 0);
		assertTrue(notAnswered.isFinishing());
		assertEquals(1, shadowOf(notAnswered).getResultCode());
		shadowOf(test).receiveResult(grid, shadowOf(notAnswered).getResultCode(), shadowOf(notAnswered).getResultIntent());
		assertEquals("1.中国共产党成立于哪一年？", text(test, R.id.textview_simulation_test_question));
		assertTrue(((RadioButton) radios(test).getChildAt(2)).isChecked());
	}

	/** The question list page opened from an agency's "more" menu ("有疑问"), which first makes that agency the current one. */
	private QuestionsActivity questions(String customerId) throws Exception {
		// A one-item agency list opened at position 0, so that agency is the one whose menu is
		// used.
		ArrayList<ServiceCustom> agencies = new ArrayList<ServiceCustom>();
		agencies.add(new ServiceCustom(customerId, "微课云学院", ""));
		Intent intent = new Intent(context, ServiceCustomBriefActivity.class).putExtra("position", 0)
				.putExtra("customerName", "微课云学院").putExtra("customlist", agencies);
		ServiceCustomBriefActivity agency = Robolectric.buildActivity(ServiceCustomBriefActivity.class, intent).setup().get();
		agency.findViewById(R.id.imageview_topbar_more).performClick();
		// The "more" button opens a popup window; its have-a-question item is reached through the
		// latest popup the application shadow recorded.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.linear_have_doubt).performClick();
		Intent next = shadowOf(agency).getNextStartedActivity();
		assertEquals(QuestionsActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(QuestionsActivity.class, next).setup().get();
	}

	private static ListView loaded(Fragment tab, int listId) throws Exception {
		final ListView list = (ListView) tab.getView().findViewById(listId);
		// Ready once the adapter exists and has at least one row beyond its headers and footers,
		// which means data arrived.
		AppHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		return list;
	}

	private static String row(ListView list, int index, int id) {
		// Index counts data rows only; the header offset is added here.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Opens question detail from the first row of everyone's questions. */
	private CheckQuestionActivity firstOthersQuestion() throws Exception {
		QuestionsActivity page = questions("1");
		// Fragment 0 is the everyone's-questions tab; fragment 1 is the user's own questions.
		ListView others = loaded(page.getSupportFragmentManager().getFragments().get(0), R.id.listview_fragment_else_questions);
		others.performItemClick(null, others.getHeaderViewsCount(), 0);
		final CheckQuestionActivity detail = Robolectric.buildActivity(CheckQuestionActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		// The error layout is hidden once the detail has loaded.
		AppHost.waitUntil(() -> detail.findViewById(R.id.error_layout).getVisibility() == View.GONE);
		return detail;
	}

	@Test
	public void questionPagesListEveryonesAndTheUsersOwnQuestions() throws Exception {
		// Logged in with agency 3 while opening agency 1's page, so the assertion below proves the
		// page switched the current agency.
		logIn("1", "13800000001", "张三", "3");
		QuestionsActivity page = questions("1");

		assertEquals("1", context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("customerId", ""));
		List<Fragment> tabs = page.getSupportFragmentManager().getFragments();
		ListView others = loaded(tabs.get(0), R.id.listview_fragment_else_questions);
		assertEquals("党费应该怎样按时缴纳？", row(others, 0, R.id.listview_item_else_questions_content));
		assertEquals("李四", row(others, 0, R.id.listview_item_else_questions_nickname));
		ListView mine = loaded(tabs.get(1), R.id.listview_fragment_my_questions);
		assertEquals("课程学习时长如何计算？", row(mine, 0, R.id.listview_item_else_questions_content));
		assertEquals(1, mine.getAdapter().getCount() - mine.getHeaderViewsCount() - mine.getFooterViewsCount());

		others.performItemClick(null, others.getHeaderViewsCount(), 0);
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(CheckQuestionActivity.class.getName(), detail.getComponent().getClassName());
		// The row's question id and poster id travel as string extras.
		assertEquals("1", detail.getStringExtra("problemId"));
		assertEquals("2", detail.getStringExtra("releaseId"));
	}

	@Test
	public void questionDetailTakesARepliesAndVotes() throws Exception {
		logIn("1", "13800000001", "张三", "1");
		final CheckQuestionActivity detail = firstOthersQuestion();

		assertEquals("党费应该怎样按时缴纳？", text(detail, R.id.question_comment_content));
		assertEquals("回答：1", text(detail, R.id.question_comment_answer_count));
		// The close button is hidden because the viewer did not post this question.
		assertEquals(View.GONE, detail.findViewById(R.id.title_right_tv).getVisibility());
		final ListView replies = (ListView) detail.findViewById(R.id.listview_activity_check_question);
		assertEquals("可以每月向支部书记缴纳，也可在线缴纳。", row(replies, 0, R.id.question_comment_content));

		((EditText) detail.findViewById(R.id.edittext_reply)).setText("  按月缴纳即可  ");
		detail.findViewById(R.id.submit_reply).performClick();
		AppHost.waitUntil(() -> replies.getAdapter().getCount() - replies.getHeaderViewsCount() - replies.getFooterViewsCount() == 2);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals("回答：2", text(detail, R.id.question_comment_answer_count));
		// The surrounding spaces were trimmed, and the newest reply is listed first.
		assertEquals("按月缴纳即可", row(replies, 0, R.id.question_comment_content));
		assertTrue(Constants.ISREPLY);

		// a like on the older reply, then a second vote within the cooldown
		View older = replies.getAdapter().getView(replies.getHeaderViewsCount() + 1, null, replies);
		older.findViewById(R.id.question_comment_like_count).performClick();
		AppHost.waitUntil(() -> "3".equals(row(replies, 1, R.id.question_comment_like_count)));
		assertEquals("3", host.server.data().getJSONArray("replies").getJSONObject(0).getString("likeNumber"));
		// A second vote inside the cooldown is refused on the device, so the server's hateNumber
		// stays 0.
		older.findViewById(R.id.question_comment_hate_count).performClick();
		assertEquals("您点的太快的，休息一下吧", ShadowToast.getTextOfLatestToast());
		assertEquals("0", host.server.data().getJSONArray("replies").getJSONObject(0).getString("hateNumber"));

		// every further reply counts
		((EditText) detail.findViewById(R.id.edittext_reply)).setText("欢迎补充");
		detail.findViewById(R.id.submit_reply).performClick();
		// A second reply from the same user also raises the count, to 3.
		AppHost.waitUntil(() -> replies.getAdapter().getCount() - replies.getHeaderViewsCount() - replies.getFooterViewsCount() == 3);
		assertEquals("回答：3", text(detail, R.id.question_comment_answer_count));
	}

	@Test
	public void posterClosesAQuestionAndItTakesNoMoreRepliesOrVotes() throws Exception {
		// User 2 posted problem 1, so the detail offers the close button.
		logIn("2", "13800000002", "李四", "1");
		QuestionsActivity page = questions("1");
		ListView mine = loaded(page.getSupportFragmentManager().getFragments().get(1), R.id.listview_fragment_my_questions);
		mine.performItemClick(null, mine.getHeaderViewsCount(), 0);
		final CheckQuestionActivity detail = Robolectric.buildActivity(CheckQuestionActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		AppHost.waitUntil(() -> detail.findViewById(R.id.error_layout).getVisibility() == View.GONE);

		assertEquals("关闭", text(detail, R.id.title_right_tv));
		detail.findViewById(R.id.title_right_tv).performClick();
		// Once closed, the button reads open instead, the reply box is hidden, and the server
		// marks the problem's openState as "1".
		AppHost.waitUntil(() -> "打开".equals(text(detail, R.id.title_right_tv)));
		assertEquals("关闭成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, detail.findViewById(R.id.view_submit).getVisibility());
		assertEquals("1", host.server.data().getJSONArray("problems").getJSONObject(0).getString("openState"));
		ListView replies = (ListView) detail.findViewById(R.id.listview_activity_check_question);
		// Voting on a closed question is refused with the closed-question toast.
		replies.getAdapter().getView(replies.getHeaderViewsCount(), null, replies).findViewById(R.id.question_comment_like_count).performClick();
		assertEquals("该问题已关闭，请参与其他问题吧！", ShadowToast.getTextOfLatestToast());

		// the others find it closed
		logIn("1", "13800000001", "张三", "1");
		// Another user opening the same question sees the reply box hidden too, so the closed
		// state comes from the server, not from the poster's screen.
		CheckQuestionActivity other = firstOthersQuestion();
		assertEquals(View.GONE, other.findViewById(R.id.view_submit).getVisibility());
	}

	@Test
	public void aVoteLostToTheNetworkStillEndsItsCooldown() throws Exception {
		logIn("1", "13800000001", "张三", "1");
		CheckQuestionActivity detail = firstOthersQuestion();
		final ListView replies = (ListView) detail.findViewById(R.id.listview_activity_check_question);
		View reply = replies.getAdapter().getView(replies.getHeaderViewsCount(), null, replies);
		String base = Constants.SERVER_BASE_URL;
		// The vote request fails and shows the network toast.
		Constants.SERVER_BASE_URL = base + "down/";
		reply.findViewById(R.id.question_comment_like_count).performClick();
		AppHost.waitUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		Constants.SERVER_BASE_URL = base;

		// Ten simulated seconds pass before voting again; the wait accepts either outcome so it
		// cannot hang, but the assertion then requires the server count to reach 3, so a cooldown
		// left running after the failure makes the test fail.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		reply.findViewById(R.id.question_comment_like_count).performClick();
		AppHost.waitUntil(() -> "3".equals(row(replies, 0, R.id.question_comment_like_count))
				|| "您点的太快的，休息一下吧".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("3", host.server.data().getJSONArray("replies").getJSONObject(0).getString("likeNumber"));
	}

	@Test
	public void aFailedLoadMoreIsAskedAgainForTheSamePage() throws Exception {
		JSONArray problems = host.server.data().getJSONArray("problems");
		// Ten extra questions, 3 to 12, at agency 1 from poster 2, so user 1's list holds 11 rows
		// and the first page shows 10; the last assertion expects the seeded question to sort
		// after all ten.
		for (int i = 3; i <= 12; i++) {
			JSONObject q = new JSONObject();
			q.put("problemId", String.valueOf(i));
			q.put("customerId", "1");
			q.put("releaseId", "2");
			q.put("problemTitle", "问题" + i);
			q.put("problemTime", "2025-06-" + (10 + i) + " 09:00:00");
			q.put("openState", "0");
			problems.add(q);
		}
		logIn("1", "13800000001", "张三", "1");
		ElseQuestionsFragment tab = (ElseQuestionsFragment) questions("1").getSupportFragmentManager().getFragments().get(0);
		final ListView others = loaded(tab, R.id.listview_fragment_else_questions);
		assertEquals(10, others.getAdapter().getCount() - others.getHeaderViewsCount() - others.getFooterViewsCount());

		String base = Constants.SERVER_BASE_URL;
		Constants.SERVER_BASE_URL = base + "down/";
		// The first load-more fails with the weak-network toast.
		tab.onLoadMore();
		AppHost.waitUntil(() -> "网络不是很好，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		Constants.SERVER_BASE_URL = base;
		// The retry must ask for the same page and add the 11th row; if the failed attempt had
		// moved the page on, the reply would be the no-more-data toast, which the wait also
		// accepts so the assertions below catch it.
		tab.onLoadMore();
		AppHost.waitUntil(() -> others.getAdapter().getCount() - others.getHeaderViewsCount() - others.getFooterViewsCount() == 11
				|| "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, others.getAdapter().getCount() - others.getHeaderViewsCount() - others.getFooterViewsCount());
		assertEquals("党费应该怎样按时缴纳？", row(others, 10, R.id.listview_item_else_questions_content));
	}
}
