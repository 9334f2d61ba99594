/*
 * Runs the login screen's progress and result handling: it checks the typed email and password,
 * shows a non-cancelable progress dialog whose percentage is sampled from a value animator, and
 * reacts to network result events. A successful login event stores the credentials and then asks
 * whether to merge unsynced local data or goes straight to fetching account info. The account
 * result then either uploads the device (merge) or deletes local data and downloads everything.
 * Failures stop the animator and refresh, dismiss the dialog and reset to the anonymous user.
 * initLoginProgressDialog and initLoginProgressValueAnimator must run first, since the animator is
 * read without a null check.
 */
package hk.com.drasalin.activity;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;

import butterknife.Bind;

import hk.com.drasalin.R;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.User;
import hk.com.drasalin.events.NetworkRequestResultEvents;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.network.NetworkManager;

public class BaseLoginActivity extends BaseActivity {
	private static final String TAG = "BaseLoginActivity";
	@Bind(R.id.login_input_email)
	EditText loginInputEmail;
	@Bind(R.id.login_input_pass)
	EditText loginInputPass;
	/**
	 * Set, trimmed, by isInputValid and handed to User.assignEmailAndPass when the login event
	 * reports success.
	 */
	protected String email, pass;
	protected ProgressDialog loginProgressDialog;
	protected ValueAnimator loginProgressValueAnimator;
	/**
	 * Chosen by the merge alert and read when the account result arrives to pick upload (true) or
	 * delete-and-download (false).
	 */
	protected boolean isToMerge;
	/**
	 * Gates every progress dialog update and makes each failure alert fire once, since both
	 * overloads clear it before showing.
	 */
	protected boolean isLoggingIn;
	/**
	 * Created with the activity, so it posts to the looper of the thread that constructs it.
	 */
	protected Handler handler = new Handler();
	/**
	 * Captured just before the merge-path device upload so BLEHandleCurrentDevice can tell whether
	 * the active device changed.
	 */
	protected String previousDeviceId;
	protected String laterDeviceId;

	/**
	 * Does nothing unless savePreviousDeviceId ran; otherwise passes whether the id changed, e.g.
	 * previous "A" and later "B" gives handleLogin(true, "A"), and a null later id also counts as
	 * changed.
	 */
	public void BLEHandleCurrentDevice(){
		laterDeviceId = PersonalInfo.getPersonInfo().activeDeviceId;
		if(previousDeviceId !=null) {
			BraceletBLEManager BLEManager = this.getBleManager();
			if (BLEManager != null) BLEManager.handleLogin(!previousDeviceId.equals(laterDeviceId), previousDeviceId);
		}
	}

	/**
	 * Non-merge path: wipes local data, sets task mode 2 (the merge path uses 1), downloads
	 * everything and retitles the dialog while keeping the current percentage.
	 */
	public void deleteLocalDataAndDownload(){
		DataManager.getDataManager().deleteAllLocalDataForLoginCase();
		NetworkManager networkManager = NetworkManager.getInstance();
		networkManager.setNetworkTaskMode(2);
		networkManager.downloadAll(true);
		showLoginProgressDialog(((Integer) loginProgressValueAnimator.getAnimatedValue()).intValue(), R.string.downloading_message);
	}

	// Refreshes the progress percentage every 500 ms
	protected Runnable loginProgressRunnable = new Runnable() {
		@Override
		public void run() {
			showLoginProgressDialog(((Integer) loginProgressValueAnimator.getAnimatedValue()).intValue());
			// Reposts itself, so the refresh keeps running until handler.removeCallbacks is called
			// with this runnable.
			handler.postDelayed(loginProgressRunnable, 500);
		}


	};

	public void dismissLoginProgressDialog(){
		if (loginProgressDialog != null && loginProgressDialog.isShowing()) {
			loginProgressDialog.dismiss();
			// Resetting here means the next show starts from 0% with the login title.
			resetProgressDialogMessage();
		}
	}

	public void initLoginProgressDialog(){
		// Not cancelable, so the back button cannot close it while requests run.
		loginProgressDialog = new ProgressDialog(this);
		loginProgressDialog.setCancelable(false);
		resetProgressDialogMessage();
	}

	public void initLoginProgressValueAnimator(){
		// Tops out at 98, so the animator alone never shows 100%; with factor 3 the curve is
		// 1-(1-t)^6, so after 50 of the 100 seconds it already reads 96%.
		loginProgressValueAnimator = ValueAnimator.ofInt(0,98);
		loginProgressValueAnimator.setInterpolator(new DecelerateInterpolator(3f));
		loginProgressValueAnimator.setDuration(100000);
	}

	/**
	 * Checks email before password, so only the first empty field gets an error and focus;
	 * whitespace-only input counts as empty after trimming.
	 */
	public boolean isInputValid(){
		loginInputPass.setError(null);
		loginInputEmail.setError(null);
		email = loginInputEmail.getText().toString().trim();
		pass = loginInputPass.getText().toString().trim();
		if (email.equals("")){
			loginInputEmail.setError(getString(R.string.can_not_be_empty));
			dismissLoginProgressDialog();
			loginInputEmail.requestFocus();
			return  false;
		}
		if (pass.equals("")){
			loginInputPass.setError(getString(R.string.can_not_be_empty));
			dismissLoginProgressDialog();
			loginInputPass.requestFocus();
			return  false;
		}
		return true;
	}

	@Override
	public void onEventMainThread(NetworkRequestResultEvents.NetworkTaskTimeoutEvent networkTaskTimeoutEvent) {
		dismissLoginProgressDialog();
		new AlertDialog.Builder(this)
				.setTitle(R.string.sync_title)
				.setMessage(R.string.network_timeout_warning)
				.setPositiveButton(R.string.alert_dialog_ok, null)
				.show();
	}

	/**
	 * Called on creation and after every dismiss, so each shown dialog begins at 0% under the
	 * login title.
	 */
	public void resetProgressDialogMessage(){
		loginProgressDialog.setMessage("0%");
		loginProgressDialog.setTitle(getString(R.string.loging_in_message));
	}
	public void savePreviousDeviceId(){
		previousDeviceId = PersonalInfo.getPersonInfo().activeDeviceId;
	}
	/**
	 * Cancelable, and OK only closes it; it does not touch login state.
	 */
	public void showAgreementAlertDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.terms_and_conditions);
		builder.setMessage(R.string.agreement_alert)
				.setCancelable(true)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Reached when the user refuses to merge. Yes fetches account info with isToMerge still false,
	 * so the account result deletes local data and downloads. No stops the animator, the refresh
	 * and the dialog, and ends the login as the anonymous user.
	 */
	public void showDeleteLocalWarning(){
		new AlertDialog.Builder(this)
				.setTitle(R.string.login_text)
				.setMessage(R.string.delete_local_data_warning)
				.setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showLoginProgressDialog(((Integer) loginProgressValueAnimator.getAnimatedValue()).intValue(),R.string.downloading_message);
						NetworkManager.getInstance().getAccountInfo(false);
						// Resumes the percentage refresh that showLoginMergeDataAlertIfNeed
						// removed before prompting.
						handler.post(loginProgressRunnable);
					}
				})
				.setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loginProgressValueAnimator.end();
						handler.removeCallbacks(loginProgressRunnable);
						dismissLoginProgressDialog();
						isLoggingIn = false;
						User.resetToAnonymousUser();
					}
				})
				.setCancelable(false)
				.show();

	}

	/**
	 * Uses the server's description, and on dismiss only resets to the anonymous user, unlike the
	 * no-argument overload, which also deletes local data.
	 */
	public void showLoginFailedAlert(String description){
		if (!isLoggingIn)
			return;
		isLoggingIn = false;
		handler.removeCallbacks(loginProgressRunnable);
		dismissLoginProgressDialog();
		loginProgressValueAnimator.end();

		new AlertDialog.Builder(this)
				.setTitle(R.string.login_text)
				.setMessage(description)
				.setPositiveButton(R.string.alert_dialog_ok,null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						User.resetToAnonymousUser();
					}
				})
				.setCancelable(false)
				.show();
	}



	/**
	 * Prompts only when unsynced local data exists, pausing the refresh while the prompt is open;
	 * otherwise it fetches account info directly, leaving isToMerge as it is.
	 */
	public void showLoginMergeDataAlertIfNeed() {
		if (DataManager.getDataManager().checkIfNonSyncedData()){
			handler.removeCallbacks(loginProgressRunnable);
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setMessage(R.string.login_merge_warning);
			alertDialog.setCancelable(false);
			alertDialog.setTitle(R.string.login_text)
					.setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showLoginProgressDialog(((Integer) loginProgressValueAnimator.getAnimatedValue()).intValue(), R.string.downloading_message);
							isToMerge = true;
							NetworkManager.getInstance().getAccountInfo(false);
							handler.post(loginProgressRunnable);

						}
					})
					.setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isToMerge = false;
							showDeleteLocalWarning();
						}
					})
					.show();
		} else{
			showLoginProgressDialog(((Integer) loginProgressValueAnimator.getAnimatedValue()).intValue(), R.string.downloading_message);
			NetworkManager.getInstance().getAccountInfo(false);
		}
	}

	/**
	 * Updates only the percentage message; the title stays as last set.
	 */
	public void showLoginProgressDialog(int progress){
		if (isLoggingIn) {
			if (loginProgressDialog != null && !loginProgressDialog.isShowing()) {
				loginProgressDialog.show();
			}
			if (loginProgressDialog != null) {
				loginProgressDialog.setMessage(progress + "%");
			}
		}
	}

	/**
	 * The animator has just started, so the dialog first reads 0%; the repeating refresh begins
	 * 500 ms later.
	 */
	public void startAllLoginAnimatorsAndDialog(){
		loginProgressValueAnimator.start();
		handler.postDelayed(loginProgressRunnable, 500);
		showLoginProgressDialog(((Integer) loginProgressValueAnimator.getAnimatedValue()).intValue(), R.string.loging_in_message);
	}

	/**
	 * Same as the single-argument form, but also sets the title from resId.
	 */
	public void showLoginProgressDialog(int progress, int resId) {
		if (isLoggingIn){
			if (loginProgressDialog != null && !loginProgressDialog.isShowing()) {
				loginProgressDialog.show();
			}
			if (loginProgressDialog != null) {
				loginProgressDialog.setTitle(getString(resId));
				loginProgressDialog.setMessage(progress + "%");
			}
		}
	}

	public void onEventMainThread(NetworkRequestResultEvents.StartProcessSportsSummaryDataEvent message) {
		if (isLoggingIn) {
			// end jumps the animator to 98 and start rewinds it, so the dialog drops back to 0%
			// under the processing title.
			loginProgressValueAnimator.end();
			loginProgressValueAnimator.start();
			showLoginProgressDialog(((Integer) loginProgressValueAnimator.getAnimatedValue()).intValue(), R.string.processing_data);
		}
	}

	public void onEventMainThread(NetworkRequestResultEvents.LoginResultEvent loginResultEvent) {
		if (loginResultEvent.isSuccess) {
			User.assignEmailAndPass(email, pass);
			showLoginMergeDataAlertIfNeed();
		} else{
			dismissLoginProgressDialog();
			showLoginFailedAlert(loginResultEvent.decription);
		}

	}

	/**
	 * Fixed failure message; on dismiss it deletes local login data as well as resetting to the
	 * anonymous user.
	 */
	public void showLoginFailedAlert(){
		if (!isLoggingIn)
			return;
		isLoggingIn = false;
		handler.removeCallbacks(loginProgressRunnable);
		dismissLoginProgressDialog();
		loginProgressValueAnimator.end();

		new AlertDialog.Builder(this)
				.setTitle(R.string.login_text)
				.setMessage(R.string.login_fail_message)
				.setPositiveButton(R.string.alert_dialog_ok,null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						DataManager.getDataManager().deleteAllLocalDataForLoginCase();
						User.resetToAnonymousUser();
					}
				})
				.setCancelable(false)
				.show();
	}

	public void onEventMainThread(NetworkRequestResultEvents.GetUserAccountResultEvent getUserAccountResultEvent) {
		// Results from sync-only requests are not part of login and are ignored.
		if (getUserAccountResultEvent.isOnlySyncing){
			return;
		}
		if (getUserAccountResultEvent.isSuccess){

			showLoginProgressDialog(((Integer) loginProgressValueAnimator.getAnimatedValue()).intValue(), R.string.loging_in_message);

			if (isToMerge) {
				savePreviousDeviceId();

				NetworkManager networkManager = NetworkManager.getInstance();
				networkManager.setNetworkTaskMode(1);
				// Set here so progress updates keep showing during the upload that follows.
				isLoggingIn = true;
				networkManager.uploadArchonDevice();
			} else{
				deleteLocalDataAndDownload();
			}
		} else{
			showLoginFailedAlert();
		}
	}

}
