/*
 * Lists the user's game photos and lets the user write or edit a description of 5 to 50 characters
 * for each. On creation the activity registers with the event bus and starts a photo fetch. The
 * result arrives as a GamePhotoResultEvent and refills the gamePhotos list, which both the adapter
 * and the row holders read by position. Submitting a description starts an upload and shows a
 * progress dialog the user cannot cancel until UploadGamePhotoResult arrives. The OK button on the
 * success alert fetches again, which refreshes the rows.
 */
package hk.com.drasalin.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.events.NetworkRequestResultEvents;
import hk.com.drasalin.model.GamePhoto;
import hk.com.drasalin.network.NetworkManager;
import hk.com.drasalin.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AISportGameSpotPictureListActivity extends BaseActivity {
    /**
     * Intent extra key for the location uuid of a photo that was just uploaded. When it is
     * present, the description dialog opens on start with an empty text.
     */
    public static final String EXTRA_UPLOADED_PHOTO_LOCATION = "upload_photo_location";
    private static final String TAG = "AIScenicSpotSelection";

    @Bind(R.id.spot_list)
    RecyclerView spotListRv;
    @Bind(R.id.result_tv)
    TextView resultTv;

    private ScenicSpotListAdapter adapter;

    private AlertDialog commentDialog;
    private ProgressDialog progressDialog;
    /**
     * Refilled in place with clear and addAll, so the adapter and the holders always read the same
     * list object.
     */
    private List<GamePhoto> gamePhotos = new ArrayList<>();

    private String uploadedPhotoLocation = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ai_spot_picture_list);
        // Read before initViews, which uses it to decide whether to open the dialog at once.
        uploadedPhotoLocation = getIntent().getStringExtra(EXTRA_UPLOADED_PHOTO_LOCATION);

        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so both result handlers also receive
        // events while the activity is paused.
        Util.getEventBus().register(this);

        initViews();
    }

    @Override
    public void onDestroy() {
        Util.getEventBus().unregister(this);
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
        // topProgressBar is inherited from BaseActivity and is reset to empty each time the screen
        // is left.
        topProgressBar.setProgress(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        ArchonApplication.getInstance().setCurrentAty(this);
    }

    private void initViews() {
        // The result of this fetch is delivered to the GamePhotoResultEvent handler, which refills
        // gamePhotos and notifies the adapter.
        NetworkManager.getInstance().fetchGamePhotos();
        adapter = new ScenicSpotListAdapter();
        spotListRv.setLayoutManager(new LinearLayoutManager(AISportGameSpotPictureListActivity.this));
        spotListRv.setAdapter(adapter);
        if (uploadedPhotoLocation != null) {
            showPhotoCommentDialog(uploadedPhotoLocation, null);
        }
    }

    /**
     * Builds the description dialog for the photo at locationUuid and fills in comment when it is
     * not null. The count label shows the current length over 50, for example "12/50" after 12
     * characters.
     */
    private void showPhotoCommentDialog(final String locationUuid, String comment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.ai_alert_photo_comment, null);
        final EditText commentEt = dialogView.findViewById(R.id.comment_text);
        final TextView wordCountTv = dialogView.findViewById(R.id.comment_text_count);
        commentEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                wordCountTv.setText(s.length() + "/50");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The watcher is attached before this, so setting the text also updates the count label.
        if (comment != null) {
            commentEt.setText(comment);
        }
        dialogView.findViewById(R.id.alert_submit_button).setOnClickListener(v -> {
            String comment1 = commentEt.getText().toString();
            // Limits are checked only on submit, and the dialog stays open on a warning. For
            // example, 4 characters give the minimum warning, 51 give the maximum warning, and 5
            // to 50 are sent.
            if (comment1.length() > 50) {
                Toast.makeText(AISportGameSpotPictureListActivity.this, R.string.recommendation_max_length_warning, Toast.LENGTH_SHORT).show();
            } else if (comment1.length() < 5) {
                Toast.makeText(AISportGameSpotPictureListActivity.this, R.string.recommendation_min_length_warning, Toast.LENGTH_SHORT).show();
            } else {
                NetworkManager networkManager = NetworkManager.getInstance();
                networkManager.uploadGamePhotoDesc(comment1, locationUuid);
                // The lambdas read the commentDialog field when clicked, after it has been
                // assigned below.
                commentDialog.dismiss();
                // The progress dialog cannot be cancelled, so the user waits for
                // UploadGamePhotoResult, whose handler dismisses it.
                progressDialog = new ProgressDialog(AISportGameSpotPictureListActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
        dialogView.findViewById(R.id.alert_cancel_button).setOnClickListener(v -> commentDialog.dismiss());
        builder.setView(dialogView);
        commentDialog = builder.create();
        commentDialog.show();
        // Clears the window's default background behind the inflated view.
        commentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void showUploadCommentFailedAlert() {
        new android.app.AlertDialog.Builder(this).setMessage(R.string.ai_sport_pic_upload_failed)
                .setPositiveButton(R.string.alert_dialog_ok, null).show();
    }

    private void showUploadCommentSuccessAlert() {
        new android.app.AlertDialog.Builder(this).setMessage(R.string.ai_sport_rec_upload_success)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        NetworkManager networkManager = NetworkManager.getInstance();
                        // Fetching again after a successful upload brings the edited description
                        // into the list.
                        networkManager.fetchGamePhotos();
                    }
                }).show();
    }

    /**
     * Cleared first, so a failed fetch leaves an empty list rather than stale rows. resultTv is
     * made visible for empty or failed results and hidden when photos are loaded.
     */
    public void onEventMainThread(NetworkRequestResultEvents.GamePhotoResultEvent resultEvent) {
        // The list is cleared first, so a failed fetch leaves an empty list instead of old rows.
        gamePhotos.clear();
        if (resultEvent.isSuccess) {
            gamePhotos.addAll(resultEvent.gamePhotoList);

            if (gamePhotos.size() == 0) {
                resultTv.setVisibility(View.VISIBLE);
                resultTv.setText(R.string.no_photo);
            } else {
                resultTv.setVisibility(View.GONE);
            }
        } else {
            resultTv.setVisibility(View.VISIBLE);
            resultTv.setText(R.string.error_get_photo);
        }
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(NetworkRequestResultEvents.UploadGamePhotoResult uploadGamePhotoResult) {
        // progressDialog is null until a valid submit creates it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (uploadGamePhotoResult.isSuccess) {
            // Show success alert.
            showUploadCommentSuccessAlert();
        } else {
            // Show error alert.
            showUploadCommentFailedAlert();
        }
    }

    /**
     * A non-static inner class, so it can read gamePhotos and open the activity's description
     * dialog.
     */
    public class ScenicSpotViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.spot_pic)
        ImageView spotPicIv;
        @Bind(R.id.spot_tv)
        TextView spotTv;
        @Bind(R.id.submit_time_tv)
        TextView timeTv;
        @Bind(R.id.rec_tv)
        TextView recommendationTv;

        public ScenicSpotViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.edit_button)
        public void onEditButtonClick() {
            int position = getAdapterPosition();
            // NO_POSITION means the holder is not bound to a current adapter position, so the tap
            // is dropped instead of indexing the list with -1.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            GamePhoto gamePhoto = gamePhotos.get(position);
            showPhotoCommentDialog(gamePhoto.getLocationUuid(), gamePhoto.getPhotoDescription());
        }
    }

    /**
     * Shows one row per entry in gamePhotos. The rows are rebuilt when the event handler calls
     * notifyDataSetChanged.
     */
    public class ScenicSpotListAdapter extends RecyclerView.Adapter<ScenicSpotViewHolder> {


        LayoutInflater inflater = LayoutInflater.from(AISportGameSpotPictureListActivity.this);

        @Override
        public ScenicSpotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_ai_sport_scenic_spot, parent, false);
            return new ScenicSpotViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ScenicSpotViewHolder holder, int position) {
            GamePhoto gamePhoto = gamePhotos.get(position);
            // Glide.with(activity) ties the image load to the activity's lifecycle.
            Glide.with(AISportGameSpotPictureListActivity.this).load(gamePhoto.getUrl()).into(holder.spotPicIv);
            final int currentLanguage = Util.getCurrentLanguage();
            // Languages 0 and 1 show the Chinese name
            if (currentLanguage == 1 || currentLanguage == 0) {
                holder.spotTv.setText(gamePhoto.getNameZh());
            } else {
                holder.spotTv.setText(gamePhoto.getNameEn());
            }
            holder.recommendationTv.setText(gamePhoto.getPhotoDescription());
            // The pattern is formatted with the device's default locale and time zone, and a new
            // formatter is built on each bind.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String timeString = format.format(gamePhoto.getCreatedAt());
            holder.timeTv.setText(timeString);
        }

        @Override
        public int getItemCount() {
            return gamePhotos.size();
        }
    }
}
