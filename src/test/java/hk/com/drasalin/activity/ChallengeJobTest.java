/*
 * Drives friend-challenge flows through the app's screens against a JobServer, with Amy using the
 * simulated phone and Ben acting only through direct API posts that carry his e-mail and password.
 * Each test gets a fresh server, with Ben registered and Amy logged in, before any step runs.
 * Helpers either post to the server (create a challenge, join, upload steps) or click through the
 * form, the Games tab and the detail screen. UI steps are followed by AppFlow.runUntil or
 * AppFlow.idle, so replies that arrive later land before assertions, and AppFlow.next picks up the
 * activity a click started. Dialog checks read Robolectric's latest dialog, so each check depends
 * on the step just before it having opened that dialog.
 */
package hk.com.drasalin.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import hk.com.drasalin.AppFlow;
import hk.com.drasalin.R;
import hk.com.drasalin.utils.DateUtil;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Friend challenges between Amy (this phone) and Ben (his own phone, through the server's API). */
@RunWith(RobolectricTestRunner.class)
public class ChallengeJobTest {
    private JobServer jobs;

    @Before
    public void start() throws Exception {
        jobs = new JobServer("{}");
        // Ben exists only on the server; Amy is the account logged in on the phone.
        jobs.post("register", "{\"email\":\"ben@mail.example\",\"username\":\"Ben\",\"password\":\"pw\"}");
        jobs.logIn("amy@mail.example", "Amy");
    }

    @After
    public void stop() {
        jobs.stop();
    }

    /**
     * Each API call's body starts from these credentials; put returns the same JSONObject, so
     * callers chain their own fields onto it.
     */
    private JSONObject as(String email, String pass) throws Exception {
        return new JSONObject().put("email", email).put("password", pass);
    }

    /** Ben creates a steps challenge from dayFrom to dayTo (days from today); returns its id. */
    private int benCreates(String name, int dayFrom, int dayTo) throws Exception {
        // Offsets count whole days from the start of today, e.g. dayFrom 1 and dayTo 5 give a
        // challenge that starts tomorrow and ends five days from today.
        Date today = DateUtil.getStartOfTheDay(new Date());
        JSONObject challenge = new JSONObject().put("name", name).put("type", 1).put("target_value_light", 10000)
                .put("start_date", DateUtil.formatISOStandardDate(DateUtil.dateAfterDays(today, dayFrom)))
                .put("end_date", DateUtil.formatISOStandardDate(DateUtil.dateAfterDays(today, dayTo))).put("timezone_offset", 480);
        // Reads challenge_id from the reply's "challenge" object; a reply without it throws
        // JSONException and fails the test.
        return jobs.post("create-challenge", as("ben@mail.example", "pw").put("challenge", challenge).toString())
                .getJSONObject("challenge").getInt("challenge_id");
    }

    private void uploadSteps(String email, String pass, int steps) throws Exception {
        // The row is dated a minute before now, so it lies in the past when the server receives
        // it.
        JSONObject row = new JSONObject().put("bracelet_data_created_at", DateUtil.formatISOStandardDate(new Date(System.currentTimeMillis() - 60000)))
                .put("steps", steps).put("exercise_type", 100);
        jobs.post("upload-sports-data", as(email, pass).put("sports_data", new JSONArray().put(row)).toString());
    }

    private static String message() {
        // String.valueOf turns the dialog's CharSequence into a String for equals checks; a null
        // message becomes "null" rather than throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** The new-challenge form, opened from the Games tab. */
    private static Activity newChallengeForm() {
        Activity main = JobServer.gamesTab();
        // The Games tab button opens a screen whose create button turns that same activity into
        // the form, so the activity reached here is returned as the form.
        main.findViewById(R.id.to_start_friends_challenge).performClick();
        Activity edit = AppFlow.next(main);
        edit.findViewById(R.id.create_btn).performClick();
        return edit;
    }

    /** Saves the form; the screen that follows shows the challenge by its name. */
    private static Activity saved(Activity edit, String name) {
        edit.findViewById(R.id.save_button).performClick();
        // Waiting for the form to finish makes sure the save went through before AppFlow.next
        // looks for the screen it started.
        assertTrue(AppFlow.runUntil(() -> edit.isFinishing(), 5000, 50));
        Activity detail = AppFlow.next(edit);
        // The detail screen fills in after it opens, so the name is polled every 50 ms for up to 5
        // s.
        assertTrue(AppFlow.runUntil(() -> AppFlow.texts(detail).contains(name), 5000, 50));
        return detail;
    }

    /** Names the challenge in the form and sets it to run from tomorrow for a week. */
    private static void nameAndWeek(Activity edit, String name) {
        edit.findViewById(R.id.challenge_edit_name_box).performClick();
        // The name prompt is an AlertDialog whose custom view is an EditText; idle(100) after the
        // positive button lets the main looper apply the name.
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(nameDialog).getView()).setText(name);
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle(100);
        pickDay(edit, R.id.challenge_edit_start_box, 1);
        pickDay(edit, R.id.challenge_edit_end_box, 7);
    }

    private static void pickDay(Activity edit, int box, int daysAhead) {
        edit.findViewById(box).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Adding days rolls over months and years, e.g. 31 December plus 1 gives 1 January;
        // Calendar.MONTH is zero-based, as updateDate expects, so it passes straight through.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, daysAhead);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle(100);
    }

    /** From the Games tab Amy fills the form (a missing name shows its message), saves, and finds the challenge listed. */
    @Test
    public void createChallengeFromGamesTab() throws Exception {
        Activity edit = newChallengeForm();
        // Saving before a name is set must raise the alert that message() reads.
        edit.findViewById(R.id.save_button).performClick();
        assertEquals(edit.getString(R.string.challenge_name_can_not_be_empty), message());

        nameAndWeek(edit, "Walk week");
        // Steps is chosen before saving so the challenge is saved as a steps challenge.
        edit.findViewById(R.id.steps_type_icon).performClick();
        Activity detail = saved(edit, "Walk week");
        assertEquals(FriendChallengeDetailActivity.class, detail.getClass());

        // The list is started as a new activity rather than reached by going back, so it loads its
        // challenges from the server.
        Activity list = AppFlow.start(FriendChallengeActivity.class, new Intent());
        assertTrue(AppFlow.runUntil(() -> AppFlow.texts(list).contains("Walk week"), 5000, 50));
        list.findViewById(R.id.friend_challenge_history_button).performClick();
        assertEquals(FriendChallengeHistoryActivity.class, AppFlow.next(list).getClass());
    }

    /** Switching back to distance and saving without the picker keeps the 1 km the form shows. */
    @Test
    public void distanceChallengeSavedWithTheShownOneKilometre() throws Exception {
        Activity edit = newChallengeForm();
        nameAndWeek(edit, "Run week");
        edit.findViewById(R.id.steps_type_icon).performClick();
        // Switching to steps and back to distance leaves the distance value as the form showed it,
        // without the picker ever being opened.
        edit.findViewById(R.id.distance_type_icon).performClick();
        Activity detail = saved(edit, "Run week");
        assertTrue(AppFlow.texts(detail).contains("1 " + edit.getString(R.string.km_unit)));
    }

    /** Amy opens Ben's invitation link, joins, and enters her challenge list; a refused join leaves Enter off. */
    @Test
    public void secondAccountJoinsThroughTheLink() throws Exception {
        // Starts tomorrow, so Amy can still join it.
        int fid = benCreates("Ben's run", 1, 5);
        Activity link = AppFlow.start(HandleLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("drasalin://friendsChallenge/" + fid)));
        Activity accept = AppFlow.next(link);
        assertEquals(AcceptChallengeActivity.class, accept.getClass());
        // Enter only becomes clickable once the join screen has loaded the challenge, so the test
        // waits for that before clicking.
        assertTrue(AppFlow.runUntil(() -> accept.findViewById(R.id.enter_btn).isClickable(), 5000, 50));
        accept.findViewById(R.id.enter_btn).performClick();
        Activity list = AppFlow.next(accept);
        assertTrue(AppFlow.runUntil(() -> AppFlow.texts(list).contains("Ben's run"), 5000, 50));

        // fid + 1 is an id this test never created; the refusal arrives as an alert, checked by
        // its text.
        Activity refused = AppFlow.next(AppFlow.start(HandleLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("drasalin://friendsChallenge/" + (fid + 1)))));
        assertTrue(AppFlow.runUntil(() -> "This challenge has been cancelled.".equals(message()), 5000, 50));
        assertFalse(refused.findViewById(R.id.enter_btn).isClickable());

        // a link with no challenge in it opens the join screen, which the server refuses
        Activity bare = AppFlow.next(AppFlow.start(HandleLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("drasalin://friendsChallenge"))));
        assertEquals(AcceptChallengeActivity.class, bare.getClass());
        // With nothing to wait for, a fixed second lets any late reply arrive before checking that
        // Enter stays off.
        AppFlow.idle(1000);
        assertFalse(bare.findViewById(R.id.enter_btn).isClickable());
    }

    /** The challengers listed, in order. */
    private static java.util.List<String> rows(Activity detail) {
        // Keeps only the two account names, in their laid-out order, so rank numbers and step
        // counts in the rows are ignored; a name must match a row text exactly.
        java.util.List<String> names = new java.util.ArrayList<>();
        for (String text : JobServer.laidOut(detail.findViewById(R.id.challenger_detail_list))) {
            if (text.equals("Amy") || text.equals("Ben")) {
                names.add(text);
            }
        }
        return names;
    }

    /** A running challenge ranks its members by the steps they uploaded. */
    @Test
    public void detailRanksByUploadedSteps() throws Exception {
        // Started yesterday and ending in three days, so the challenge is running today.
        int fid = benCreates("Ben's run", -1, 3);
        jobs.post("join-user-challenge", as("amy@mail.example", "secret1").put("challenge_id", fid).toString());
        // Amy's 9000 steps against Ben's 3000 puts Amy first in the expected order.
        uploadSteps("amy@mail.example", "secret1", 9000);
        uploadSteps("ben@mail.example", "pw", 3000);
        Activity main = JobServer.gamesTab();
        // The detail box appears only after the Games tab has loaded Amy's joined challenge.
        assertTrue(AppFlow.runUntil(() -> main.findViewById(R.id.friends_challenge_detail_box).isShown(), 5000, 50));
        main.findViewById(R.id.friends_challenge_detail_box).performClick();
        Activity list = AppFlow.next(main);
        // Waits until exactly one challenge is listed; getView(0, null, ...) builds a row view
        // just to pass to performItemClick.
        assertTrue(AppFlow.runUntil(() -> ((android.widget.ListView) list.findViewById(R.id.friend_challenge_list_view)).getCount() == 1, 5000, 50));
        android.widget.ListView challenges = list.findViewById(R.id.friend_challenge_list_view);
        challenges.performItemClick(challenges.getAdapter().getView(0, null, challenges), 0, 0);
        Activity detail = AppFlow.next(list);
        assertTrue(AppFlow.runUntil(() -> rows(detail).size() == 2, 5000, 50));
        assertEquals(java.util.Arrays.asList("Amy", "Ben"), rows(detail));
        assertTrue(AppFlow.texts(detail).contains("90"));
    }

    /** Before her challenge starts, Amy removes Ben from it, then cancels it. */
    @Test
    public void creatorRemovesAFriendThenCancels() throws Exception {
        Date today = DateUtil.getStartOfTheDay(new Date());
        // Amy creates this one herself through the API, starting tomorrow, so she is the creator
        // of a challenge that has not begun.
        JSONObject challenge = new JSONObject().put("name", "Amy's walk").put("type", 1).put("target_value_light", 10000).put("timezone_offset", 480)
                .put("start_date", DateUtil.formatISOStandardDate(DateUtil.dateAfterDays(today, 1)))
                .put("end_date", DateUtil.formatISOStandardDate(DateUtil.dateAfterDays(today, 4)));
        int fid = jobs.post("create-challenge", as("amy@mail.example", "secret1").put("challenge", challenge).toString())
                .getJSONObject("challenge").getInt("challenge_id");
        jobs.post("join-user-challenge", as("ben@mail.example", "pw").put("challenge_id", fid).toString());
        // The detail screen is opened directly with the challenge id extra instead of through the
        // Games tab.
        Activity detail = AppFlow.start(FriendChallengeDetailActivity.class, new Intent().putExtra("Challenge_detail_id", fid));
        assertTrue(AppFlow.runUntil(() -> rows(detail).size() == 2, 5000, 50));

        android.view.ViewGroup list = detail.findViewById(R.id.challenger_detail_list);
        // Rows are matched by their rank_user_name text; only Ben's row gets its delete box
        // clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            if ("Ben".equals(((android.widget.TextView) row.findViewById(R.id.rank_user_name)).getText().toString())) {
                row.findViewById(R.id.challenger_delete_box).performClick();
            }
        }
        assertTrue(AppFlow.runUntil(() -> rows(detail).equals(java.util.Collections.singletonList("Amy")), 5000, 50));

        detail.findViewById(R.id.cancle_or_quit_challenge).performClick();
        // The cancel action asks for confirmation first; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppFlow.runUntil(() -> detail.getString(R.string.friend_challeng_cancel_success).equals(message()), 5000, 50));
        // Ben's challenge list from the server is empty after both the removal and the cancel.
        assertEquals(0, jobs.post("all-challenges-ver2", as("ben@mail.example", "pw").toString()).getJSONArray("challenges").length());
    }
}
