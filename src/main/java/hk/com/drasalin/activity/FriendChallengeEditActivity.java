/*
 * Runs the screen for creating a friends challenge or editing an existing one, then hands the
 * result to the network layer. onCreate binds the views, takes an optional FriendsChallenge from
 * the intent, and wires a click listener to every editable row. Each row opens a dialog that
 * writes straight into the shared friendsChallenge object, or into mvpaDailyTarget for the
 * time-based type. Save validates that object, shows a progress dialog and calls create or update
 * on NetworkManager. The outcome comes back as a bus event, which opens
 * FriendChallengeDetailActivity or shows an alert. The bus is registered only between onResume and
 * onPause.
 */
package hk.com.drasalin.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.events.NetworkRequestResultEvents;
import hk.com.drasalin.model.FriendsChallenge;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Launched either as an intro page (FROM = START_BOX) or directly in edit mode (FROM =
 * CHALLENGE_DETAIL, also the default when the extra is missing).
 */
public class FriendChallengeEditActivity extends BaseActivity {
    /**
     * The single model that every dialog writes into and that save sends. It is never null after
     * extractIncomeChallenge runs.
     */
    FriendsChallenge friendsChallenge;
    /**
     * Scratch calendar shared by the start and end date listeners. Each listener sets every field
     * from year down to millisecond before reading it, so a value left by the other picker cannot
     * carry over.
     */
    Calendar modifyCalendar = Calendar.getInstance();
    /**
     * Every date shown on screen goes through this pattern, for example a year, month and day
     * written as 4, 2 and 2 digits separated by slashes.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * True when no challenge came in the intent. It decides create versus update on save, and
     * whether cancel asks for confirmation.
     */
    private boolean isCreatedNewChallenge = false;
    /**
     * Daily minutes for type 3. The model stores only a total, which validateChallenge computes as
     * duration() times this value at save time.
     */
    private int mvpaDailyTarget = 30;

    @Bind(R.id.distance_type_icon) ImageView distanceTypeIcon;
    @Bind(R.id.steps_type_icon) ImageView stepsTypeIcon;
    @Bind(R.id.energy_type_icon) ImageView energyTypeIcon;
    @Bind(R.id.mvpa_type_icon) ImageView mvpaTypeIcon;

    @Bind(R.id.save_button) TextView saveButton;
    @Bind(R.id.cancel_button) TextView cancelButton;

    @Bind(R.id.challenge_edit_name_box) RelativeLayout challengeEditNameBox;
    @Bind(R.id.challenge_name) TextView challengeName;

    @Bind(R.id.challenge_edit_start_box) RelativeLayout challengeEditStartBox;
    @Bind(R.id.challenge_start) TextView challengeStart;

    @Bind(R.id.challenge_edit_end_box) RelativeLayout challengeEditEndBox;
    @Bind(R.id.challenge_end) TextView challengeEnd;

    @Bind(R.id.challenge_edit_target1_box) RelativeLayout challengeEditTarget1Box;
    @Bind(R.id.target1_title) TextView target1Title;
    @Bind(R.id.challenge_target1) TextView challengeTarget1;
    @Bind(R.id.challenge_edit_target2_box) RelativeLayout challengeEditTarget2Box;
    @Bind(R.id.challenge_target2) TextView challengeTarget2;
    @Bind(R.id.challenge_edit_target3_box) RelativeLayout challengeEditTarget3Box;
    @Bind(R.id.challenge_target3) TextView challengeTarget3;


    @Bind(R.id.edit_layout) RelativeLayout editLayout;
    @Bind(R.id.intro_layout) RelativeLayout introLayout;

    @Bind(R.id.fc_challenge_intro_bg) ImageView introBg;
    @Bind(R.id.intro_back_button) ImageView introBackBtn;
    @Bind(R.id.create_btn) Button createBtn;
    @Bind(R.id.friend_challenge_history_button) ImageView challengeHistoryButton;

    private ProgressDialog loginOrUpdateProgressDialog;

    /**
     * Values of the FROM extra; START_BOX opens on the intro layout with the edit layout hidden.
     */
    public static final int START_BOX = 0;
    public static final int CHALLENGE_DETAIL = 1;

    public static final String FROM = "FROM";
    /**
     * Read in onCreate before initViews, which branches on it.
     */
    public int from;

    private static final String TAG = "FriendChallengeEditActivity";

    /**
     * The order matters. Views must be bound before extractIncomeChallenge writes text into them.
     * PersonalInfo is read first so that an incoming type 3 challenge can overwrite
     * mvpaDailyTarget with its own derived value.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_edit);
        ButterKnife.bind(this);

        // With no stored personal info the daily minute target keeps its field default of 30.
        PersonalInfo info = PersonalInfo.getPersonInfo();
        if (info != null) {
            mvpaDailyTarget = info.defaultTargetMvpa();
        }

        Intent i = getIntent();
        // Also fills the on-screen fields when editing, so this call must follow ButterKnife.bind.
        extractIncomeChallenge(i);

        from = i.getIntExtra(FROM, CHALLENGE_DETAIL);

        // Listeners are attached after the model exists, because every handler dereferences
        // friendsChallenge.
        initViews();
    }

    /**
     * Reads the "friend_challenge" extra. When it is present the screen is in edit mode and shows
     * its values. When it is missing a blank challenge of type 0 is created, with its timezone
     * offset set and a target row reading 1 km, and save will then call create instead of update.
     */
    private void extractIncomeChallenge(Intent intent) {
        Serializable serializable = intent.getSerializableExtra("friend_challenge");
        friendsChallenge = (FriendsChallenge)serializable;

        if (friendsChallenge != null) {
            isCreatedNewChallenge = false;
            showChallengeContent();
        } else {
            challengeTarget1.setText("1 " + this.getString(R.string.km_unit));
            isCreatedNewChallenge = true;
            friendsChallenge = new FriendsChallenge();
            // The value from Util.getTimezoneOffset() is divided by 60,000, the number of
            // milliseconds in a minute, before it is stored.
            friendsChallenge.timezoneOffset = Util.getTimezoneOffset() / (1000 * 60);
            friendsChallenge.fcType = 0; // default to be distance
        }
    }

    /**
     * Builds the progress dialog used by save, chooses which of the two layouts is visible, and
     * attaches one listener per interactive view.
     */
    private void initViews() {
        loginOrUpdateProgressDialog = new ProgressDialog(this);

        // A from value matching neither constant leaves both layouts at their layout-file
        // visibility.
        if (from == START_BOX) {
            editLayout.setVisibility(View.GONE);
            introLayout.setVisibility(View.VISIBLE);
            // Picks one of three intro images by the value of Util.getCurrentLanguage(); any value
            // other than 0 or 1 gets the default image.
            switch (Util.getCurrentLanguage()){
                case 0:
                    introBg.setImageDrawable(getResources().getDrawable(R.drawable.fc_details_sc));
                    break;
                case 1:
                    introBg.setImageDrawable(getResources().getDrawable(R.drawable.fc_details_tc));
                    break;
                default:
                    introBg.setImageDrawable(getResources().getDrawable(R.drawable.fc_details_en));
                    break;
            }
        }
        else if (from == CHALLENGE_DETAIL) {
            editLayout.setVisibility(View.VISIBLE);
            introLayout.setVisibility(View.GONE);
        }

        // Save sends nothing when validation fails, because validateChallenge has already shown
        // the relevant alert. On success the progress dialog stays up until one of the
        // onEventMainThread handlers dismisses it.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validateChallenge also writes the type 3 total into the model, so it must run
                // before the network call reads it.
                if (validateChallenge(friendsChallenge)) {
                    showLoginOrUpdateProgressDialog();
                    if (isCreatedNewChallenge) {
                        NetworkManager.getInstance().createFriendChallenge(friendsChallenge);
                    } else {
                        NetworkManager.getInstance().updateFriendChallenge(friendsChallenge);
                    }
                }
            }
        });

        // A new challenge is discarded at once; an existing one asks first through
        // showGiveupEditAlert.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCreatedNewChallenge) {
                    finish();
                    return;
                }
                showGiveupEditAlert();
            }
        });

        // Switching to distance resets the target, but tapping the already selected type returns
        // early so a target the user chose is kept.
        distanceTypeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (friendsChallenge.fcType == 0) {
                    return;
                }
                friendsChallenge.fcType = 0;
                lightDistanceIcon();
                showDistanceTargetView();
                // Changing type resets all three target levels to 1 km, stored as 1000.
                friendsChallenge.targetValueLight = friendsChallenge.targetValueMedium = friendsChallenge.targetValueHigh = 1000;
                challengeTarget1.setText(friendsChallenge.targetValueLight / 1000 + " " + FriendChallengeEditActivity.this.getString(R.string.km_unit));
            }
        });

        // Steps works like distance: an early return for the same type, otherwise all three levels
        // reset, here to a raw count of 1 with no scaling.
        stepsTypeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (friendsChallenge.fcType == 1) {
                    return;
                }
                friendsChallenge.fcType = 1;
                lightStepIcon();
                showStepTargetView();
                // Step targets are stored unscaled, so a count of 1 is shown as 1 step.
                friendsChallenge.targetValueLight = friendsChallenge.targetValueMedium = friendsChallenge.targetValueHigh = 1;
                challengeTarget1.setText(friendsChallenge.targetValueLight + " " + FriendChallengeEditActivity.this.getString(R.string.step_low_unit));
            }
        });

        // The time-based type (3) leaves the stored target values as they are. It shows
        // mvpaDailyTarget, and the total is rebuilt from that value when the challenge is saved.
        mvpaTypeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (friendsChallenge.fcType == 3) {
                    return;
                }
                friendsChallenge.fcType = 3;
                lightEnergyIcon();
                showEnergyTargetView();
                challengeTarget1.setText(mvpaDailyTarget + " " + FriendChallengeEditActivity.this.getString(R.string.minute_unit_full));
            }
        });

        // Opens a one-line text dialog pre-filled with the current name. The name is accepted only
        // on OK, and only if it is non-empty and at most 30 characters after trimming.
        challengeEditNameBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder alert = new AlertDialog.Builder(FriendChallengeEditActivity.this);
                final EditText nameInput = new EditText(FriendChallengeEditActivity.this);
                nameInput.setGravity(4);

                // The filter below stops typing past 30 characters, and the OK handler also
                // rejects a value longer than this, so both limits must stay in step.
                int maxLength = 30;

                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(maxLength);
                nameInput.setFilters(filterArray);

                nameInput.setText(friendsChallenge.name);
                nameInput.setSingleLine(true);

                alert.setTitle(R.string.challenge_name_title);
                alert.setView(nameInput);

                alert.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Trimming comes first, so input made only of spaces counts as empty and
                        // triggers the empty-name alert instead of being saved.
                        String value = nameInput.getText().toString().trim();
                        if (TextUtils.isEmpty(value)) {
                            showEmptyChallengeNameAlert();
                        } else if (value.length() > 30) {
                            showTooLongChallengeNameAlert();
                        } else {
                            friendsChallenge.name = value;
                            challengeName.setText(friendsChallenge.name);
                        }
                    }
                });

                alert.show();
            }
        });

        // Opens a date picker on the stored start date, or on tomorrow when none is set yet. The
        // chosen day is stored at local midnight.
        challengeEditStartBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog;
                Calendar tomorrow = Calendar.getInstance();
                tomorrow.add(Calendar.DAY_OF_YEAR,1);

                Calendar defaultValueCalendar = Calendar.getInstance();
                // With no start date yet the picker opens on tomorrow. Today would always be
                // rejected, because today's midnight is already in the past.
                boolean isNow = friendsChallenge.startDate == null;
                if (!isNow) {
                    defaultValueCalendar.setTime(friendsChallenge.startDate);
                }
                DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker arg0, int year, int month, int day) {
                        modifyCalendar.set(Calendar.YEAR, year);
                        modifyCalendar.set(Calendar.MONTH, month);
                        modifyCalendar.set(Calendar.DAY_OF_MONTH, day);
                        // Zeroing the time keeps the stored start at the beginning of the chosen
                        // day, which the before-now test and the start-before-end check both
                        // compare against.
                        modifyCalendar.set(Calendar.HOUR_OF_DAY, 0);
                        modifyCalendar.set(Calendar.MINUTE, 0);
                        modifyCalendar.set(Calendar.SECOND, 0);
                        modifyCalendar.set(Calendar.MILLISECOND, 0);

                        Date startDate = modifyCalendar.getTime();
                        Date now = new Date();

                        // The comparison is with the current instant, so choosing today fails:
                        // today at 00:00 is before now. Tomorrow is the earliest start accepted.
                        if (startDate.before(now)) {
                            showInvalidStartTimeAlert();
                        } else {
                            friendsChallenge.startDate = startDate;
                            challengeStart.setText(dateFormat.format(friendsChallenge.startDate));
                        }

                    }
                };

                datePickerDialog = new DatePickerDialog(
                        FriendChallengeEditActivity.this, myDateListener,
                        isNow? tomorrow.get(Calendar.YEAR): defaultValueCalendar.get(Calendar.YEAR),
                        isNow? tomorrow.get(Calendar.MONTH): defaultValueCalendar.get(Calendar.MONTH),
                        isNow? tomorrow.get(Calendar.DAY_OF_MONTH): defaultValueCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        // Same flow as the start picker, but it opens two days ahead by default, or on the
        // displayed end date when there is one. The stored end date is one day later than what is
        // shown.
        challengeEditEndBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog;
                // Two days ahead is offered so that a default end sits after a default start of
                // tomorrow.
                Calendar dayAffterTomorrow = Calendar.getInstance();
                dayAffterTomorrow.add(Calendar.DAY_OF_YEAR,2);
                Calendar defaultValueCalendar = Calendar.getInstance();

                boolean isNow = friendsChallenge.getDisplayEndDate() == null;
                if (!isNow) {
                    defaultValueCalendar.setTime(friendsChallenge.getDisplayEndDate());
                }

                DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    @SuppressLint("LongLogTag")
                    public void onDateSet(DatePicker arg0, int year, int month, int day) {

                        modifyCalendar.set(Calendar.YEAR, year);
                        modifyCalendar.set(Calendar.MONTH, month);
                        modifyCalendar.set(Calendar.DAY_OF_MONTH, day);
                        modifyCalendar.set(Calendar.HOUR_OF_DAY, 0);
                        modifyCalendar.set(Calendar.MINUTE, 0);
                        modifyCalendar.set(Calendar.SECOND, 0);
                        modifyCalendar.set(Calendar.MILLISECOND, 0);
                        Date endDate = modifyCalendar.getTime();
                        Date now = new Date();

                        // As with the start date, today is refused because its midnight is already
                        // past. Example: start day D and end day D are both accepted; the stored
                        // end becomes D+1, so the start-before-end check in validateChallenge
                        // passes for a one-day challenge.
                        if (endDate.before(now)) {
                            showInvalidEndTimeAlert();
                        } else {
                            // stored end is exclusive: the day after the displayed end date
                            friendsChallenge.endDate = DateUtil.dateAfterDays(endDate, 1);
                            challengeEnd.setText(dateFormat.format(endDate));
                        }

                    }
                };
                datePickerDialog = new DatePickerDialog(
                        FriendChallengeEditActivity.this,myDateListener,
                        isNow? dayAffterTomorrow.get(Calendar.YEAR): defaultValueCalendar.get(Calendar.YEAR),
                        isNow? dayAffterTomorrow.get(Calendar.MONTH): defaultValueCalendar.get(Calendar.MONTH),
                        isNow? dayAffterTomorrow.get(Calendar.DAY_OF_MONTH): defaultValueCalendar.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
            }
        });

        // Opens a number picker suited to the current type, and writes the picked value into the
        // model, or into mvpaDailyTarget for type 3, only when OK is pressed. A type other than 0,
        // 1 or 3 matches no case, and tapping the row then does nothing.
        challengeEditTarget1Box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (friendsChallenge.fcType) {
                    case 0:
                        final NumberPicker distancePicker = new NumberPicker(FriendChallengeEditActivity.this);
                        // Distance is picked in whole kilometres from 1 to 99999.
                        distancePicker.setMaxValue(99999);
                        distancePicker.setMinValue(1);
                        // Stored metres are turned back into kilometres with integer division, so
                        // a stored 1500 opens the picker at 1.
                        distancePicker.setValue(friendsChallenge.targetValueLight / 1000);
                        distancePicker.setFormatter(new NumberPicker.Formatter() {
                            @Override
                            public String format(int i) {
                                // Pads the shown number to three digits, so 5 is displayed as
                                // "005"; the value itself stays 5.
                                return String.format("%03d", i);
                            }
                        });

                        final AlertDialog.Builder distanceAlert = new AlertDialog.Builder(
                                FriendChallengeEditActivity.this);
                        distanceAlert.setTitle(getString(R.string.distance_type_title) + "(" + getString(R.string.km_unit) + ")");

                        distanceAlert.setView(distancePicker);

                        distanceAlert.setPositiveButton(getString(R.string.dialog_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        distancePicker.clearFocus();
                                        int amount = distancePicker.getValue();
                                        String value = "" + amount;
                                        // Kilometres go back to the stored unit: picking 5 stores
                                        // 5000.
                                        friendsChallenge.targetValueLight = amount * 1000;
                                        challengeTarget1.setText(value + " " + getString(R.string.km_unit));
                                    }
                                });

                        final Dialog dialog = (Dialog) distanceAlert.create();
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                distancePicker.performClick();
                            }
                        });

                        dialog.show();
                        break;

                    case 1:
                        final NumberPicker stepsPicker = new NumberPicker(FriendChallengeEditActivity.this);
                        // Steps range from 1 to 9999999 and are stored as picked.
                        stepsPicker.setMaxValue(9999999);
                        stepsPicker.setMinValue(1);
                        stepsPicker.setValue(friendsChallenge.targetValueLight);
                        stepsPicker.setFormatter(new NumberPicker.Formatter() {
                            @Override
                            public String format(int i) {
                                // Pads to six digits, so 1234 shows as "001234".
                                return String.format("%06d", i);
                            }
                        });
                        final AlertDialog.Builder stepsAlert = new AlertDialog.Builder(
                                FriendChallengeEditActivity.this);
                        stepsAlert.setTitle(R.string.steps_type_title);

                        stepsAlert.setView(stepsPicker);

                        stepsAlert.setPositiveButton(getString(R.string.dialog_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        stepsPicker.clearFocus();
                                        int amount = stepsPicker.getValue();
                                        String value = "" + amount;
                                        friendsChallenge.targetValueLight = amount;
                                        challengeTarget1.setText(value + " " + getString(R.string.step_low_unit));
                                    }
                                });

                        final Dialog dialog2 = (Dialog) stepsAlert.create();
                        dialog2.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                stepsPicker.performClick();
                            }
                        });

                        dialog2.show();
                        break;
                    case 3:

                        // Daily minutes from 0 to 999, opening on the current daily target.
                        // Choosing 0 later leads validateChallenge to compute a zero total.
                        final NumberPicker mvpaPicker = new NumberPicker(FriendChallengeEditActivity.this);
                        mvpaPicker.setMaxValue(999);
                        mvpaPicker.setMinValue(0);
                        mvpaPicker.setValue(mvpaDailyTarget);
                        mvpaPicker.setFormatter(i -> {
                            return String.format("%d", i);
                        });

                        final AlertDialog.Builder mvpaAlert = new AlertDialog.Builder(
                                FriendChallengeEditActivity.this);

                        mvpaAlert.setTitle(R.string.mvpa_type_title);

                        mvpaAlert.setView(mvpaPicker);

                        mvpaAlert.setPositiveButton(getString(R.string.dialog_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        dialogInterface.dismiss();
                                        mvpaPicker.clearFocus();
                                        int amount = mvpaPicker.getValue();
                                        String value = "" + amount;

                                        // Only the daily value changes here. The model's
                                        // targetValueLight is filled at save time as duration()
                                        // multiplied by this number.
                                        mvpaDailyTarget = amount;
                                        challengeTarget1.setText(value + " " + getString(R.string.minute_unit_full));
                                    }
                                });

                        final Dialog dialog3 = (Dialog) mvpaAlert.create();
                        dialog3.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                mvpaPicker.performClick();
                            }
                        });

                        dialog3.show();
                        break;
                }
            }
        });

        // Back on the intro page closes the activity without showing the editor.
        introBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Leaves the intro page for the editor inside the same activity, with no new screen.
        createBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editLayout.setVisibility(View.VISIBLE);
                introLayout.setVisibility(View.GONE);
            }
        });

        // Opens the history list on top of this screen, which stays on the back stack.
        challengeHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FriendChallengeEditActivity.this, FriendChallengeHistoryActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Result of createFriendChallenge. A null challenge means failure, and the editor stays open
     * with the user's input. On success the detail screen is opened for the new id.
     */
    public void onEventMainThread(NetworkRequestResultEvents.ChallengeCreationResultEvent event) {
        dismissLoginOrUpdateProgressDialog();
        if (event.friendsChallenge == null) {
            showChallengeCreateFailedAlert();
        } else {
            Intent intent = new Intent(this, FriendChallengeDetailActivity.class);
            // The id comes from the returned challenge, not the local one, since a new challenge
            // gets its id from the result.
            intent.putExtra("Challenge_detail_id", event.friendsChallenge.fid);
            intent.putExtra("CHALLENGE_DETAIL_FROM_CREATION", true);
            startActivity(intent);

            // Finishing keeps the editor off the back stack, so Back from the detail screen does
            // not return to it.
            finish();
        }
    }

    /**
     * Result of updateFriendChallenge. It mirrors the creation handler but brings an existing
     * detail screen forward with FLAG_ACTIVITY_CLEAR_TOP instead of marking the launch as a
     * creation.
     */
    public void onEventMainThread(NetworkRequestResultEvents.ChallengeUpdateResultEvent event) {
        dismissLoginOrUpdateProgressDialog();
        if (event.friendsChallenge == null) {
            showChallengeUpdateFailedAlert();
        } else {
            Intent intent = new Intent(this, FriendChallengeDetailActivity.class);
            FriendsChallenge fc = event.friendsChallenge;
            fc.userChallengeDetailList = friendsChallenge.userChallengeDetailList;
            intent.putExtra("Challenge_detail_id", event.friendsChallenge.fid);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            finish();
        }
    }

    /**
     * Resets the inherited top progress bar, then leaves the event bus, so result events reach
     * this activity only while it is in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        topProgressBar.setProgress(0);

        Util.getEventBus().unregister(this);
    }

    /**
     * Registers for the result events handled by the two onEventMainThread methods, and records
     * this activity as the application's current one.
     */
    @Override
    public void onResume() {
        super.onResume();

        Util.getEventBus().register(this);
        ArchonApplication.getInstance().setCurrentAty(this);
    }

    /**
     * Fills the editor from an existing challenge. startDate and getDisplayEndDate() must be
     * non-null here, because both are passed straight to the formatter.
     */
    private void showChallengeContent() {

        challengeName.setText(friendsChallenge.name);
        challengeStart.setText(dateFormat.format(friendsChallenge.startDate));
        challengeEnd.setText(dateFormat.format(friendsChallenge.getDisplayEndDate()));

        switch (friendsChallenge.fcType) {
            case 0:
                lightDistanceIcon();
                showDistanceTargetView();
                challengeTarget1.setText(friendsChallenge.targetValueLight/1000 + " " + this.getString(R.string.km_unit));
                break;
            case 1:
                lightStepIcon();
                showStepTargetView();
                challengeTarget1.setText(friendsChallenge.targetValueLight + " " + this.getString(R.string.step_low_unit));
                break;
            case 3:
                lightEnergyIcon();
                showEnergyTargetView();
                int duration = friendsChallenge.duration();
                // Rebuilds the daily minutes from the stored total. If duration() returns 7 and
                // the stored total is 210, the row shows 30. Integer division drops any remainder.
                mvpaDailyTarget = friendsChallenge.targetValueLight/duration;
                challengeTarget1.setText(mvpaDailyTarget + " " + this.getString(R.string.minute_unit_full));
                break;
        }
    }

    /**
     * Each light method sets all three type icons, one selected and two plain, so the previous
     * selection never stays highlighted.
     */
    private void lightDistanceIcon() {
        distanceTypeIcon.setImageResource(R.drawable.friends_challenge_icon_distance_selected);
        stepsTypeIcon.setImageResource(R.drawable.friends_challenge_icon_steps);
        mvpaTypeIcon.setImageResource(R.drawable.friends_challenge_icon_mvpa);
    }

    private void lightStepIcon() {
        distanceTypeIcon.setImageResource(R.drawable.friends_challenge_icon_distance);
        stepsTypeIcon.setImageResource(R.drawable.friends_challenge_icon_steps_selected);
        mvpaTypeIcon.setImageResource(R.drawable.friends_challenge_icon_mvpa);
    }

    private void lightEnergyIcon() {
        distanceTypeIcon.setImageResource(R.drawable.friends_challenge_icon_distance);
        stepsTypeIcon.setImageResource(R.drawable.friends_challenge_icon_steps);
        mvpaTypeIcon.setImageResource(R.drawable.friends_challenge_icon_mvpa_selected);
    }

    /**
     * Checks the name, then that both dates exist, then that the start is strictly before the
     * stored end. It returns false after showing the matching alert. For type 3 it also writes the
     * total minutes into targetValueLight before the final target check.
     */
    private boolean validateChallenge(FriendsChallenge fc) {
        if (TextUtils.isEmpty(fc.name)) {
            showEmptyChallengeNameAlert();
            return false;
        } else if (fc.startDate == null || fc.endDate == null) {
            showNoStartEndTimeAlert();
            return false;
        } else if (!fc.startDate.before(fc.endDate)) {
            showInvalidStartEndTimeAlert();
            return false;
        } else {
            // Example: a daily target of 30 and a duration() of 7 store 210. The total is
            // recomputed on every save, so date changes made after picking the minutes are
            // included.
            if (fc.fcType == 3) {
                int duration = fc.duration();
                fc.targetValueLight = duration * mvpaDailyTarget;
            }
            // Rejected only when all three levels are zero. For type 3 that happens when the daily
            // target is 0 and the other two levels are also zero.
            if (fc.targetValueLight == 0 && fc.targetValueMedium == 0 && fc.targetValueHigh == 0) {
                showNoTargetAlert();
                return false;
            }
        }
        return true;
    }

    /**
     * The alert helpers below share one title and a single OK button that only closes the dialog,
     * leaving the user on the editor.
     */
    private void showEmptyChallengeNameAlert() {
        new AlertDialog.Builder(this).setTitle(R.string.friend_challenge_title)
                .setMessage(R.string.challenge_name_can_not_be_empty)
                .setPositiveButton(R.string.alert_dialog_ok, null).show();
    }

    private void showNoStartEndTimeAlert() {
        new AlertDialog.Builder(this).setTitle(R.string.friend_challenge_title)
                .setMessage(R.string.challenge_start_end_empty_alert)
                .setPositiveButton(R.string.alert_dialog_ok, null).show();
    }

    private void showInvalidStartEndTimeAlert() {
        new AlertDialog.Builder(this).setTitle(R.string.friend_challenge_title)
                .setMessage(R.string.challenge_start_end_date_invalidate)
                .setPositiveButton(R.string.alert_dialog_ok, null).show();
    }

    private void showTooLongChallengeNameAlert() {
        new AlertDialog.Builder(this).setTitle(R.string.friend_challenge_title)
                .setMessage(R.string.challenge_name_too_long)
                .setPositiveButton(R.string.alert_dialog_ok, null).show();
    }

    private void showInvalidStartTimeAlert() {
        new AlertDialog.Builder(this).setTitle(R.string.friend_challenge_title)
                .setMessage(R.string.challenge_invalidate_start_date)
                .setPositiveButton(R.string.alert_dialog_ok, null).show();
    }

    private void showInvalidEndTimeAlert() {
        new AlertDialog.Builder(this).setTitle(R.string.friend_challenge_title)
                .setMessage(R.string.challenge_invalidate_end_date)
                .setPositiveButton(R.string.alert_dialog_ok, null).show();
    }

    private void showNoTargetAlert() {
        new AlertDialog.Builder(this).setTitle(R.string.friend_challenge_title)
                .setMessage(R.string.challenge_target_not_completed)
                .setPositiveButton(R.string.alert_dialog_ok, null).show();
    }

    private void showChallengeCreateFailedAlert() {
        new AlertDialog.Builder(this).setTitle(R.string.friend_challenge_title)
                .setMessage(R.string.challenge_create_fail)
                .setPositiveButton(R.string.alert_dialog_ok, null).show();
    }

    private void showChallengeUpdateFailedAlert() {
        new AlertDialog.Builder(this).setTitle(R.string.friend_challenge_title)
                .setMessage(R.string.challenge_update_fail)
                .setPositiveButton(R.string.alert_dialog_ok, null).show();
    }

    /**
     * Only OK closes the activity and drops unsaved edits; the negative button just closes the
     * dialog.
     */
    private void showGiveupEditAlert() {
        new AlertDialog.Builder(this).setTitle(R.string.friend_challenge_title)
                .setMessage(R.string.abandon_edit_friend_challenge)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, null)
                .show();
    }

    /**
     * Each target-view method only relabels the first target row. Rows 2 and 3 are hidden for
     * every type, so only targetValueLight is ever edited.
     */
    private void showDistanceTargetView() {
        target1Title.setText(R.string.distance_type_title);
        challengeEditTarget2Box.setVisibility(View.GONE);
        challengeEditTarget3Box.setVisibility(View.GONE);
    }

    private void showStepTargetView() {
        target1Title.setText(R.string.steps_type_title);
        challengeEditTarget2Box.setVisibility(View.GONE);
        challengeEditTarget3Box.setVisibility(View.GONE);
    }

    private void showEnergyTargetView() {
        target1Title.setText(R.string.mvpa_type_title);
        challengeEditTarget2Box.setVisibility(View.GONE);
        challengeEditTarget3Box.setVisibility(View.GONE);
    }

    /**
     * The isShowing check makes a repeated save tap while a request is running a no-op.
     */
    public void showLoginOrUpdateProgressDialog() {
        if (loginOrUpdateProgressDialog != null && !loginOrUpdateProgressDialog.isShowing()) {
            loginOrUpdateProgressDialog.show();
        }
    }

    /**
     * Safe to call when nothing is showing, since both result handlers call it unconditionally.
     */
    public void dismissLoginOrUpdateProgressDialog() {
        if (loginOrUpdateProgressDialog != null && loginOrUpdateProgressDialog.isShowing()) {
            loginOrUpdateProgressDialog.dismiss();
        }
    }


}
