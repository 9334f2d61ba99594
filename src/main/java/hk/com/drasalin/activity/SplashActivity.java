/*
 * Shows the splash screen while it settles the stored country, runs a one-time database migration
 * and then routes to the home or login screen. onCreate either sends a region detection request or
 * marks detection as done. onResume either starts MigrationTask or calls goToNextPage, and the
 * task calls goToNextPage when it finishes. goToNextPage waits 500 ms, falls back to a rough
 * country code if no successful detection has arrived, and then opens ArchonActivity when personal
 * info exists or LoginActivity otherwise. The two boolean flags make the detection result and the
 * fallback exclusive, so whichever happens first wins.
 */
package hk.com.drasalin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import hk.com.drasalin.R;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.Theme;
import hk.com.drasalin.events.NetworkRequestResultEvents;
import hk.com.drasalin.gcm.GcmHelper;
import hk.com.drasalin.model.SharePreferenceManager;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.utils.DbMigration;
import hk.com.drasalin.utils.Util;

public class SplashActivity extends Activity {
    private static final String TAG = "SplashActivity";
    private static final int MY_PERMISSIONS_REQUEST_FOR_GPS = 70;
    @Bind(R.id.splash_logo)
    ImageView splashLogo;

    ProgressDialog progressDialog;

    boolean isCountryDetected = false;
    boolean isCountryDetectionTimeout = false;

    Handler handler;

    /**
     * Detection is needed only when the stored code is "ROTW" and the stored list version is below
     * 2. For example, version 1 detects and version 2 skips; any other code skips regardless of
     * version.
     */
    private boolean checkShouldDetectCountry() {
        String country = SharePreferenceManager.getCountryCode();
        int ver = SharePreferenceManager.getCountryListVersion();
        if (country.equals("ROTW") && ver < 2) {
            return true;
        }
        return false;
    }

    /**
     * Setting the list version to 2 makes checkShouldDetectCountry return false on later launches.
     * The timeout flag makes onEventMainThread ignore a late result, so GCM registration happens
     * here instead of in the event handler.
     */
    private void countryDetectionTimeout() {
        isCountryDetectionTimeout = true;
        String rought = Util.detectCountryCodeRoughly();
        SharePreferenceManager.setCountryCode(rought);
        SharePreferenceManager.setCountryListVersion(2);
        if (GcmHelper.checkPlayServicesWithoutDisplayWarning(this)) {
            NetworkManager.getInstance().registerGCM();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void goToNextPage() {
        // Clearing pending posts first means repeated calls, such as a second onResume, leave only
        // one scheduled navigation.
        handler.removeCallbacksAndMessages(null);
        if (PersonalInfo.hasInit()) {
            // The 500 ms is measured from this call, not from when the detection request was sent;
            // the fallback runs only if no success has arrived by then.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isCountryDetected) {
                        countryDetectionTimeout();
                    }
                    toArchonHomeActivity();
                }
            }, 500);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isCountryDetected) {
                        countryDetectionTimeout();
                    }
                    toLoginActivity();
                }
            }, 500);
        }
    }

    /**
     * The title and the non-cancelable setting are applied only when the dialog is first shown.
     * Later updates change only the message, so 40 becomes "40%".
     */
    private void showProgressDialog(Integer percentage) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setTitle(R.string.db_migration_in_progress);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        progressDialog.setMessage(percentage + "%");
    }

    private void toArchonHomeActivity() {
        Intent intent = new Intent(this, ArchonActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void toLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void toPersonInfoActivity() {
        Intent intent = new Intent(this, PersonInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("source_class", SplashActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Keeps the screen on while the splash and any migration run.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ButterKnife.bind(this);
        // Registered before the detection request below is sent, so its result event has a
        // receiver.
        Util.getEventBus().register(this);
        handler = new Handler();
        Theme.prepareThemesIfNeed();
        Theme.initCustomThemePlaceholder(this, false);

        progressDialog = new ProgressDialog(this);

        splashLogo.setVisibility(View.VISIBLE);

        if (checkShouldDetectCountry()) {
            NetworkManager.getInstance().sendRegionDetectionRequest();
        } else {
            // With no detection needed, the flag is set now so goToNextPage skips the fallback,
            // and GCM registration happens immediately.
            isCountryDetected = true;
            if (GcmHelper.checkPlayServicesWithoutDisplayWarning(this)) {
                NetworkManager.getInstance().registerGCM();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removing pending posts stops a delayed navigation from running after destruction.
        handler.removeCallbacksAndMessages(null);
        Util.getEventBus().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(NetworkRequestResultEvents.CountryDetectionResultEvent event) {
        // A failed result leaves isCountryDetected false, so the fallback in goToNextPage still
        // runs.
        if (event.isSuccess && !isCountryDetectionTimeout) {
            isCountryDetected = true;
            SharePreferenceManager.setCountryCode(event.countryCode);
            if (GcmHelper.checkPlayServicesWithoutDisplayWarning(this)) {
                NetworkManager.getInstance().registerGCM();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a pending navigation while paused; onResume schedules it again.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume runs on every return to the front, so this check and the navigation are
        // repeated each time.
        if (SharePreferenceManager.hasMigratedDB()) {
            goToNextPage();
        } else {
            // Need to migrate old data
            new MigrationTask().execute();
        }
    }

    /**
     * Runs DbMigration off the main thread and passes itself to executeMigration. doProgress is
     * the public way to report a percentage: publishProgress hands it to onProgressUpdate on the
     * main thread, which updates the dialog.
     */
    public class MigrationTask extends AsyncTask<Void, Integer, Long> {

        @Override
        public Long doInBackground(Void... params) {
            return DbMigration.executeMigration(this);
        }

        public void doProgress(Integer percentage) {
            publishProgress(percentage);
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            // Only the first value of each update is shown.
            showProgressDialog(values[0]);
        }

        @Override
        public void onPostExecute(Long result) {
            dismissProgressDialog();

            // The Long result is not examined, so navigation continues whatever the migration
            // returned.
            goToNextPage();
        }
    }
}
