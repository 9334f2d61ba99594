/*
 * Shows a student's award progress. A star total is turned into a level, and that level drives the
 * texts, a progress bar, six inventory icons, a seven-day list of daily stars and a nine-cell
 * character grid. onCreate binds the views, reads the intent flags and calls init, which creates
 * one looping media player per background TextureView and attaches both adapters before the first
 * updateUI. updateUI recomputes everything from the stars field and restarts the shared animation
 * state: pending handler callbacks are dropped, view animations are cleared, the background is
 * reset to the level two below the current one, and a cross-fade chain plays from there up to the
 * current level. The edit-star and set-star buttons change stars and call updateUI again.
 */
package hk.com.drasalin.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.database.SchoolAward;
import hk.com.drasalin.database.SportsData;
import hk.com.drasalin.database.User;
import hk.com.drasalin.helper.AwardHelper;
import hk.com.drasalin.helper.AwardLevelHelper;
import hk.com.drasalin.utils.CustomMediaPlayer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import org.joda.time.LocalDateTime;

/**
 * The character, background and video views work as two slots that transitions alternate between,
 * so index 0 and index 1 must stay in step across the three view lists and videoPlayerMap.
 */
public class AwardActivity extends BaseActivity {
    /**
     * Precomputes what one level looks like so animateImage can switch between levels without
     * further lookups. For an image level the background and the high-resolution character are
     * loaded; for a video level only a raw resource id is resolved, and the drawables stay null.
     */
    public static class AnimateStep {
        int level;
        int animal;
        int subLevel;
        boolean showVideo;

        int videoResourceId;
        Drawable background;
        int backgroundResId;
        Drawable character;

        public AnimateStep(int level) {
            this.level = level;
            animal = AwardLevelHelper.animal(level);
            subLevel = AwardLevelHelper.subLevel(level);
            showVideo = AwardLevelHelper.animalIsVideo(animal);
            if (!showVideo) {
                background = AwardLevelHelper.getBackgroundDrawble(ArchonApplication.getInstance(), animal);
                backgroundResId = AwardLevelHelper.getAnimalDrawableResId_High(ArchonApplication.getInstance(), animal, subLevel);
                character = AwardLevelHelper.getAnimalDrawable_High(ArchonApplication.getInstance(), animal, subLevel);
            } else {
                // The video name is built from the animal and sub-level, so animal 3 with
                // sub-level 2 gives "lv_3_2". getIdentifier returns 0 when no raw resource has
                // that name.
                String videoName = String.format("lv_%d_%d", animal, subLevel);
                Resources resources = ArchonApplication.getInstance().getResources();
                videoResourceId = resources.getIdentifier(videoName, "raw", ArchonApplication.getInstance().getPackageName());
            }
        }
    }

    /**
     * One row of the seven-day list. Each of the three star booleans controls one star icon, and
     * wheelchair only changes which image the third star uses.
     */
    public class AwardListItem {
        String date;
        String week;
        int steps;
        boolean stepStar;
        boolean mvpaStar;
        boolean exerciseStar;
        boolean wheelchair;

        public AwardListItem(String date, String week, int steps, boolean stepStar, boolean mvpaStar, boolean exerciseStar, boolean wheelchair) {
            this.date = date;
            this.week = week;
            this.steps = steps;
            this.stepStar = stepStar;
            this.mvpaStar = mvpaStar;
            this.exerciseStar = exerciseStar;
            this.wheelchair = wheelchair;
        }
    }

    public class AwardListAdapter extends RecyclerView.Adapter<AwardListAdapter.ViewHolder> {
        @Override
        public int getItemCount() {
            // The field starts as an empty list, and updateUI refills it with exactly LIST_SIZE
            // rows, so this normally returns 7.
            if (AwardActivity.this.awardList == null) {
                return 0;
            }
            return AwardActivity.this.awardList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            AwardListItem item = AwardActivity.this.awardList.get(position);
            holder.dateText.setText(item.date);
            holder.weekText.setText(item.week);
            holder.scoreText.setText("" + item.steps);
            holder.starImage1.setVisibility(item.stepStar ? View.VISIBLE : View.GONE);
            holder.starImage2.setVisibility(item.mvpaStar ? View.VISIBLE : View.GONE);
            // The third star shows whenever exerciseStar is set. Its image is replaced with
            // star_2x2 only in the wheelchair case.
            if (item.exerciseStar) {
                holder.starImage3.setVisibility(View.VISIBLE);
                if (item.wheelchair) {
                    holder.starImage3.setImageResource(R.drawable.star_2x2);
                }
            } else {
                holder.starImage3.setVisibility(View.GONE);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the item is not attached here; RecyclerView attaches it
            // during layout.
            View view = View.inflate(AwardActivity.this, R.layout.item_award_list, null);
            AwardListAdapter.ViewHolder holder = new AwardListAdapter.ViewHolder(view);
            return holder;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.award_list_date)
            TextView dateText;
            @Bind(R.id.award_list_week)
            TextView weekText;
            @Bind(R.id.award_list_score)
            TextView scoreText;
            @Bind(R.id.award_list_star_1)
            ImageView starImage1;
            @Bind(R.id.award_list_star_2)
            ImageView starImage2;
            @Bind(R.id.award_list_star_3)
            ImageView starImage3;

            public ViewHolder(View itemView) {
                super(itemView);
                // Binding in the constructor fills the six fields once per holder, and
                // onBindViewHolder reuses them for every row that holder shows.
                ButterKnife.bind(this, itemView);
            }
        }
    }

    /**
     * Shows the nine levels of one category in the three-column grid set up in init. Calling
     * setCurrentCategory and then notifyDataSetChanged switches the grid to another category.
     */
    public class AwardCharacterAdapter extends RecyclerView.Adapter<AwardCharacterAdapter.ViewHolder> {
        /**
         * Categories are 1-based, matching the inventory tabs, because the level formula subtracts
         * 1 before multiplying.
         */
        private int currentCategory = 1;

        private void setCurrentCategory(int category) {
            currentCategory = category;
        }

        @Override
        public int getItemCount() {
            // Fixed at nine, and onBindViewHolder also uses this count as the number of levels in
            // each category.
            return 9;
        }

        @Override
        public void onBindViewHolder(@NonNull AwardCharacterAdapter.ViewHolder holder, int position) {
            // Maps a grid cell to an absolute level. Category 2, position 0 gives (2 - 1) * 9 + 0
            // + 1 = 10, and category 1, position 8 gives 9.
            int level = (currentCategory - 1) * getItemCount() + position + 1;
            int starsRequired = AwardLevelHelper.rangeOfStars(level)[0];
            // Shows the lower bound of the level's star range, raised to at least 1 so a level
            // that starts at zero stars still displays 1.
            if (starsRequired <= 0) {
                starsRequired = 1;
            }
            holder.starsNum.setText("" + starsRequired);
            // The last argument tells the helper whether this cell's level has been reached, that
            // is, whether it is at or below the activity's current level.
            holder.characterImage.setImageDrawable(AwardLevelHelper.getAnimalDrawable_Medium(AwardActivity.this, currentCategory, position + 1, level <= AwardActivity.this.level));
        }

        @Override
        public AwardCharacterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(AwardActivity.this, R.layout.item_award_character, null);
            AwardCharacterAdapter.ViewHolder holder = new AwardCharacterAdapter.ViewHolder(view);
            return holder;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.stars_num)
            TextView starsNum;
            @Bind(R.id.character_image)
            ImageView characterImage;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    private static final String TAG = "AwardActivity";

    @Bind(R.id.std_num)
    TextView studentNumberText;

    @Bind(R.id.stars)
    TextView starsText;
    @Bind(R.id.character_level)
    TextView characterLevelText;

    @Bind(R.id.level_from)
    TextView levelFromText;
    @Bind(R.id.level_to)
    TextView levelToText;

    @Bind(R.id.overlay_container)
    View overLayContainer;
    @Bind(R.id.overlay_character_layout)
    View overlayCharacterLayout;
    @Bind(R.id.overlay_list_layout)
    View overlayListLayout;

    @Bind(R.id.level_bar)
    AppCompatSeekBar levelSeekBar;

    @Bind(R.id.character_recyclerview)
    RecyclerView characterRecyclerView;
    @Bind(R.id.list_recyclerview)
    RecyclerView listRecycerView;

    @Bind(R.id.target_steps)
    TextView targetSteps;
    @Bind(R.id.target_mvpa)
    TextView targetMvpa;

    @Bind(R.id.viewKonfetti)
    KonfettiView viewKonfetti;

    /**
     * Two slots each for backgrounds, characters and videos. animateImage uses slot index % 2 as
     * the outgoing view and the other slot as the incoming view.
     */
    @Bind({R.id.background_1, R.id.background_2})
    List<ImageView> backgroundImageList;
    @Bind({R.id.character_image_1, R.id.character_image_2})
    List<ImageView> characterImageList;

    @Bind({R.id.video_background_1, R.id.video_background_2})
    List<TextureView> backgroundVideoList;
    /**
     * Keyed by each TextureView's position in backgroundVideoList, 0 or 1, and filled in init.
     * animateImage and updateBackground fetch players by that same slot index.
     */
    Map<Integer, CustomMediaPlayer> videoPlayerMap = new HashMap<>();

    /**
     * updateUI shows the inner icons up to the current animal and hides the rest.
     */
    @Bind({R.id.inventory_inner_image_1, R.id.inventory_inner_image_2, R.id.inventory_inner_image_3, R.id.inventory_inner_image_4, R.id.inventory_inner_image_5, R.id.inventory_inner_image_6})
    List<ImageView> inventoryInnerImageList;
    /**
     * The six inventory frames act as category tabs, and only one of them is in the selected state
     * at a time.
     */
    @Bind({R.id.inventory_1, R.id.inventory_2, R.id.inventory_3, R.id.inventory_4, R.id.inventory_5, R.id.inventory_6})
    List<ImageView> inventoryImageList;

    @Bind(R.id.cny_special_award_overlay)
    ConstraintLayout cnySpecialAwardLayout;
    @Bind(R.id.easter_special_award_overlay)
    ConstraintLayout easterSpecialAwardLayout;
    @Bind(R.id.final_special_award_overlay)
    ConstraintLayout finalSpecialAwardLayout;
    @Bind(R.id.award_collections_overlay)
    ConstraintLayout awardCollectionsLayout;
    @Bind(R.id.special_award_1)
    ImageView specialAward1;
    @Bind(R.id.special_award_2)
    ImageView specialAward2;
    @Bind(R.id.special_award_3)
    ImageView specialAward3;

    @Bind(R.id.treasure_box)
    ImageView treasureBoxBtn;
    @Bind(R.id.test_panel)
    View testPanel;

    private AwardCharacterAdapter characterAdapter;
    private AwardListAdapter listAdapter;

    /**
     * stars drives everything on screen. updateUI derives level from it, and the character adapter
     * and the category selection then read level.
     */
    private String studentNum;
    private int stars;
    private int level;

    /**
     * Intent flags read in onCreate. specialAwardChanged, together with currentStage and the award
     * flags below, decides which screen showSpecialAwardsOnSyncComplete opens.
     */
    private boolean starsChanged;
    private boolean specialAwardChanged;
    boolean onSyncComplete;
    AwardHelper.LCSDEasterAwardSpecialStage currentStage;
    boolean hasCnyAward;
    boolean hasEasterAward;

    /**
     * Created while the activity is constructed on the main thread, so the delayed star, sound and
     * transition runnables run on the UI thread. updateUI removes all of this handler's pending
     * callbacks before it schedules new ones.
     */
    private Handler animationHandler = new Handler();

    /**
     * Rebuilt by updateUI: index 0 is today, and each later index is one day earlier.
     */
    private List<AwardListItem> awardList = new ArrayList<>();

    private static final int LIST_SIZE = 7;

    /**
     * Only one sound plays at a time, because playSound releases the previous player before it
     * creates a new one.
     */
    private MediaPlayer soundPlayer;
    /**
     * Set in onPause and cleared in onResume; while it is true, playSound starts no new sound.
     */
    boolean paused = false;

    /**
     * Scales the TextureView's content so the video keeps its aspect ratio and fills the view,
     * cropping the overflow evenly on both sides. A TextureView stretches its content to its own
     * size, so the matrix scales x and y by the new size over the view size and then shifts by the
     * centring offset. For a 1920x1080 video in a 1080x1920 view, the ratio is 0.5625; 1920 is
     * greater than 607, so the height is filled, newWidth is 3413, the scale is about 3.16 by 1,
     * and xoff is -1166, cutting equal parts from the left and right.
     */
    private static void adjustAspectRatio(int videoWidth, int videoHeight, final TextureView textureView) {
        int viewWidth = textureView.getWidth();
        int viewHeight = textureView.getHeight();
        // Height over width, so the view width times this value is the height the video needs at
        // full view width.
        double aspectRatio = (double) videoHeight / videoWidth;

        int newWidth, newHeight;
        if (viewHeight > (int) (viewWidth * aspectRatio)) {
            // fill the view height, cropping the width
            newWidth = (int) (viewHeight / aspectRatio);
            newHeight = viewHeight;
        } else {
            // fill the view width, cropping the height
            newWidth = viewWidth;
            newHeight = (int) (viewWidth * aspectRatio);
        }
        int xoff = (viewWidth - newWidth) / 2;
        int yoff = (viewHeight - newHeight) / 2;

        String msg = "video=" + videoWidth + "x" + videoHeight + " view=" + viewWidth + "x" + viewHeight + " newView=" + newWidth + "x" + newHeight + " off=" + xoff + "," + yoff;
        Matrix txform = new Matrix();
        textureView.getTransform(txform);
        // The scale is relative to the view size because the content already fills the view before
        // any transform is applied.
        txform.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);
        txform.postTranslate(xoff, yoff);
        textureView.setTransform(txform);
    }

    /**
     * Cross-fades from animateSteps[index] to animateSteps[index + 1]. When the incoming
     * background finishes fading in, it posts itself with index + 1, so a chain of n steps plays n
     * - 1 transitions. Each fade waits 3000 ms and then runs for 1000 ms, so with three steps the
     * fades run at roughly 3 to 4 s and 7 to 8 s.
     */
    private void animateImage(final List<ImageView> characterImageList, final List<ImageView> backgroundImageList, final List<TextureView> videoBackgroundList, final AnimateStep[] animateSteps, final int index) {
        if (characterImageList == null || characterImageList.size() < 2) {
            return;
        }
        if (backgroundImageList == null || backgroundImageList.size() < 2) {
            return;
        }
        // Stops when there is no next step, so with three steps index 2 returns at once. The video
        // list is not checked here, so it must also hold two views.
        if (animateSteps == null || index >= animateSteps.length - 1) {
            return;
        }

        // Cancels whatever is still running on the six views so a restarted chain does not overlap
        // an older one.
        clearAnimation();

        final AnimateStep fromStep = animateSteps[index];
        final AnimateStep toStep = animateSteps[index + 1];

        // Slots alternate: index 0 fades slot 0 out and slot 1 in, and index 1 fades slot 1 out
        // and slot 0 in, so the incoming slot of one transition is the outgoing slot of the next.
        int fromIndex = index % 2;
        int toIndex = (index + 1) % 2;

        final ImageView fromCharacterImage = characterImageList.get(fromIndex);
        final ImageView toCharacterImage = characterImageList.get(toIndex);

        final Drawable fromCharacter = fromStep.character;
        final Drawable toCharacter = toStep.character;

        final ImageView fromBackgroundImage = backgroundImageList.get(fromIndex);
        final ImageView toBackgroundImage = backgroundImageList.get(toIndex);

        final TextureView fromBackgroundVideo = videoBackgroundList.get(fromIndex);
        final TextureView toBackgroundVideo = videoBackgroundList.get(toIndex);

        // Players are fetched by the same slot index, so they must be in videoPlayerMap before any
        // step with showVideo is animated.
        final CustomMediaPlayer fromVideoPlayer = videoPlayerMap.get(fromIndex);
        final CustomMediaPlayer toVideoPlayer = videoPlayerMap.get(toIndex);

        final Drawable fromBackground = fromStep.background;
        final Drawable toBackground = toStep.background;

        // characters
        if (!fromStep.showVideo) {
            // Fill-after keeps the final alpha, so the outgoing character stays transparent after
            // the fade instead of popping back.
            Animation fromCharacterAnimation = new AlphaAnimation(1f, 0f);
            fromCharacterAnimation.setDuration(1000);
            fromCharacterAnimation.setStartOffset(3000);
            fromCharacterAnimation.setFillAfter(true);
            fromCharacterAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    fromCharacterImage.setVisibility(View.VISIBLE);
                    fromCharacterImage.setImageDrawable(fromCharacter);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            fromCharacterImage.startAnimation(fromCharacterAnimation);
            fromCharacterImage.setVisibility(View.VISIBLE);
        } else {
            // Video levels have no character image, so that slot is hidden.
            fromCharacterImage.setVisibility(View.INVISIBLE);
        }

        if (!toStep.showVideo) {
            // With the default fill-before, the incoming character is held at alpha 0 during the
            // 3000 ms offset and appears only as the fade runs.
            Animation toCharacterAnimation = new AlphaAnimation(0f, 1f);
            toCharacterAnimation.setDuration(1000);
            toCharacterAnimation.setStartOffset(3000);
            toCharacterAnimation.setFillAfter(true);
            toCharacterAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    toCharacterImage.setVisibility(View.VISIBLE);
                    toCharacterImage.setImageDrawable(toCharacter);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            toCharacterImage.startAnimation(toCharacterAnimation);
            toCharacterImage.setVisibility(View.VISIBLE);
        } else {
            toCharacterImage.setVisibility(View.INVISIBLE);
        }

        // backgrounds
        Animation fromBackgroundAnimation = new AlphaAnimation(1f, 0f);
        fromBackgroundAnimation.setDuration(1000);
        fromBackgroundAnimation.setStartOffset(3000);
        // Backgrounds do not keep their end alpha. Their visibility is set in onAnimationEnd
        // instead, so the view's normal alpha is intact when the slot is reused.
        fromBackgroundAnimation.setFillAfter(false);

        if (fromStep.showVideo) {
            fromBackgroundVideo.setVisibility(View.VISIBLE);
            fromBackgroundImage.setVisibility(View.INVISIBLE);
            // Loads the outgoing video into its slot's player; the player is started in
            // onAnimationStart below.
            setupAnimation(fromVideoPlayer, fromStep.videoResourceId);
        } else {
            fromBackgroundImage.setVisibility(View.VISIBLE);
            fromBackgroundVideo.setVisibility(View.INVISIBLE);
        }

        fromBackgroundAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (fromStep.showVideo) {
                    fromVideoPlayer.start();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides whichever outgoing background, video or image, was just faded out.
                if (fromStep.showVideo) {
                    fromBackgroundVideo.setVisibility(View.INVISIBLE);
                } else {
                    fromBackgroundImage.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        if (fromStep.showVideo) {
            fromBackgroundVideo.startAnimation(fromBackgroundAnimation);
        } else {
            fromBackgroundImage.startAnimation(fromBackgroundAnimation);
        }

        Animation toBackgroundAnimation = new AlphaAnimation(0f, 1f);
        toBackgroundAnimation.setDuration(1000);
        toBackgroundAnimation.setStartOffset(3000);
        toBackgroundAnimation.setFillAfter(false);

        if (toStep.showVideo) {
            toBackgroundVideo.setVisibility(View.VISIBLE);
            toBackgroundImage.setVisibility(View.INVISIBLE);
            setupAnimation(toVideoPlayer, toStep.videoResourceId);
        } else {
            toBackgroundVideo.setVisibility(View.INVISIBLE);
            toBackgroundImage.setVisibility(View.VISIBLE);
            // Only the incoming background image is set here. The outgoing one keeps the drawable
            // that updateBackground or the previous transition gave it.
            toBackgroundImage.setImageDrawable(toBackground);
        }

        toBackgroundAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The next step is posted rather than called directly, so it begins after this
                // animation callback returns. For a video, the incoming player is started first.
                if (toStep.showVideo) {
                    toVideoPlayer.start();
                    toBackgroundVideo.post(new Runnable() {
                        @Override
                        public void run() {
                            animateImage(characterImageList, backgroundImageList, videoBackgroundList, animateSteps, index + 1);
                        }
                    });
                } else {
                    // Visibility is set again because this fade does not fill after, and the image
                    // must stay shown as the outgoing background of the next transition.
                    toBackgroundImage.setVisibility(View.VISIBLE);
                    toBackgroundImage.post(new Runnable() {
                        @Override
                        public void run() {
                            animateImage(characterImageList, backgroundImageList, videoBackgroundList, animateSteps, index + 1);
                        }
                    });
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        if (toStep.showVideo) {
            toBackgroundVideo.startAnimation(toBackgroundAnimation);
        } else {
            toBackgroundImage.startAnimation(toBackgroundAnimation);
        }
    }

    /**
     * Animates progress from its current value to the target over one second through the seek
     * bar's progress setter, so repeated calls start from wherever the bar is.
     */
    private void animateSeekBar(int level) {
        ObjectAnimator animator = ObjectAnimator.ofInt(levelSeekBar, "progress", level);
        animator.setDuration(1000);
        animator.start();
    }

    private void animateStars() {
        Shape.DrawableShape starShape = new Shape.DrawableShape(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.star_1)), false);

        viewKonfetti.build().setDirection(45.0, 135.0).setSpeed(8f, 15f).setFadeOutEnabled(true).setTimeToLive(800L).addShapes(starShape).addSizes(new Size(60, 15f)).setPosition(-50f, (viewKonfetti.getWidth() + 50f), -50f, -50f).streamFor(30, 1000L);
    }

    /**
     * Stops the animations on all six transition views. It does not change visibility, drawables
     * or media players.
     */
    private void clearAnimation() {
        for (ImageView imageView : characterImageList) {
            imageView.clearAnimation();
        }

        for (ImageView imageView : backgroundImageList) {
            imageView.clearAnimation();
        }

        for (TextureView textureView : backgroundVideoList) {
            textureView.clearAnimation();
        }
    }

    /**
     * Creates a player tied to one TextureView: each prepare turns on looping, errors are only
     * logged, and every video size report re-fits that TextureView. The surface is attached
     * separately by setupMediaPlayer.
     */
    private static CustomMediaPlayer getMediaPlayer(final TextureView textureView) {
        CustomMediaPlayer mediaPlayer = new CustomMediaPlayer();

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "MediaPlayer error: " + what + " " + extra);
                // Returning false means the error is not handled here, so the player goes on to
                // report completion.
                return false;
            }
        });

        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                adjustAspectRatio(width, height, textureView);
            }
        });

        return mediaPlayer;
    }

    /**
     * Must run after ButterKnife.bind, because it reads the bound lists and recycler views, and
     * before any transition, because animateImage and updateBackground read the players it puts in
     * videoPlayerMap.
     */
    private void init() {
        if (studentNum == null) {
            studentNum = User.getUser().username;
        }
        // Zero or fewer stars means no value has been set yet, so the saved total is loaded.
        if (stars <= 0) {
            stars = SchoolAward.getTotalStars();
        }

        for (TextureView textureView : backgroundVideoList) {
            // indexOf gives 0 or 1, the same slot index animateImage uses for the matching image
            // views.
            int index = backgroundVideoList.indexOf(textureView);
            final CustomMediaPlayer mediaPlayer = getMediaPlayer(textureView);
            videoPlayerMap.put(index, mediaPlayer);

            // The view's surface may not exist yet; in that case the player receives it from the
            // listener once it becomes available.
            if (textureView.isAvailable()) {
                setupMediaPlayer(mediaPlayer, textureView.getSurfaceTexture());
            } else {
                textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
                        setupMediaPlayer(mediaPlayer, surface);
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {

                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                        // Returning false leaves the release of the SurfaceTexture to its holder
                        // instead of the TextureView.
                        return false;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {

                    }
                });
            }
        }

        characterAdapter = new AwardCharacterAdapter();
        // Three columns lay out a category's nine level cells as a 3 by 3 grid.
        GridLayoutManager characterLayoutManager = new GridLayoutManager(this, 3);
        characterRecyclerView.setAdapter(characterAdapter);
        characterRecyclerView.setLayoutManager(characterLayoutManager);

        listAdapter = new AwardListAdapter();
        listRecycerView.setAdapter(listAdapter);
        // A one-column grid acts as a vertical list of the seven days.
        GridLayoutManager listLayoutManager = new GridLayoutManager(this, 1);
        listRecycerView.setLayoutManager(listLayoutManager);

        // Both adapters must exist by now, because updateUI ends by calling notifyDataSetChanged
        // on each of them.
        updateUI();
    }

    /**
     * Plays an asset file once and replaces any sound still playing. It does nothing when
     * isDestroyed is set, when the application's appInBackground flag is set or while paused, and
     * any failure, such as a missing asset, is printed and otherwise ignored.
     */
    private void playSound(String path) {
        if (isDestroyed || ArchonApplication.getInstance().appInBackground || paused) {
            return;
        }

        try {

            // The asset is opened first, so a missing file throws before the previous player is
            // released and that sound keeps playing.
            AssetFileDescriptor afd = getAssets().openFd(path);
            if (soundPlayer != null) {
                // Stop
                if (soundPlayer.isPlaying()) {
                    soundPlayer.stop();
                }

                soundPlayer.release();
            }

            soundPlayer = new MediaPlayer();
            soundPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();

            soundPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });

            // Preparation is asynchronous, so the sound starts from onPrepared rather than here.
            soundPlayer.prepareAsync();

            soundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Switches the character grid to a 1-based category and marks only the matching inventory tab
     * as selected, so category 3 selects index 2.
     */
    private void selectCategory(int category) {
        if (characterAdapter != null) {
            characterAdapter.setCurrentCategory(category);
            characterAdapter.notifyDataSetChanged();
        }

        for (int i = 0; i < inventoryImageList.size(); ++i) {
            ImageView imageView = inventoryImageList.get(i);
            imageView.setSelected(i == category - 1);
        }
    }

    /**
     * Loads a raw video resource into a reusable player. reset returns the player to its idle
     * state so a new data source can be set, prepareAsync prepares it in the background, and
     * starting is left to the caller. An IOException from setDataSource is rethrown unchecked.
     */
    private void setupAnimation(final MediaPlayer mediaPlayer, final int videoResourceId) {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(getApplicationContext(), Uri.parse("android.resource://" + getPackageName() + "/" + videoResourceId));
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Directs the player's video output to the TextureView's surface.
     */
    private void setupMediaPlayer(final MediaPlayer mediaPlayer, SurfaceTexture surfaceTexture) {
        Surface s = new Surface(surfaceTexture);
        mediaPlayer.setSurface(s);
    }

    /**
     * Opens the progress screen and also shows the easter award overlay in this activity.
     */
    private void showCongrat() {
        showProgress();
        easterSpecialAwardLayout.setVisibility(View.VISIBLE);
    }

    private void showFailed() {
        showProgress();
    }

    /**
     * Starts AwardSpecialProgressActivity with the can_show_progress extra set to true. CLEAR_TOP
     * removes any activities above an existing instance of it in its task.
     */
    private void showProgress() {
        Intent intent = new Intent(this, AwardSpecialProgressActivity.class);
        int flag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        intent.addFlags(flag);
        intent.putExtra("can_show_progress", true);
        startActivity(intent);
    }

    /**
     * Opens the collections overlay. An award that is not earned is made INVISIBLE rather than
     * GONE, so each award keeps its place in the layout.
     */
    private void showSpecialCollections() {
        boolean hasCNY = AwardHelper.hasSchoolAwardSpecial(1);
        boolean hasEaster = AwardHelper.hasSchoolAwardSpecial(2);
        awardCollectionsLayout.setVisibility(View.VISIBLE);
        specialAward1.setVisibility(hasCNY ? View.VISIBLE : View.INVISIBLE);
        specialAward2.setVisibility(hasEaster ? View.VISIBLE : View.INVISIBLE);
        specialAward3.setVisibility(AwardHelper.finalAwardPeriodStarted() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * percent is a fraction, so 0.4 gives progress 40; the cast truncates, so 0.456 gives 45.
     */
    private void startStarBarAnimation(double percent) {
        int level = (int) (percent * 100);
        animateSeekBar(level);
    }

    /**
     * Needs level to have been set by updateUI. The three steps are the two levels below the
     * current one and the current level itself, which gives two cross-fades.
     */
    private void startTransitionAnimation() {
        // Animate characters

        AnimateStep[] steps = new AnimateStep[3];
        steps[0] = new AnimateStep(level - 2);
        steps[1] = new AnimateStep(level - 1);
        steps[2] = new AnimateStep(level);

        // The star bursts and sounds below are posted at 3000 ms and 6000 ms on animationHandler,
        // so updateUI can cancel them; 3000 ms is also when the first fade begins.
        animateImage(characterImageList, backgroundImageList, backgroundVideoList, steps, 0);

        // Animate stars
        animationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateStars();
                playSound("Alarm_Nightstand_Haptic.mp3");
            }
        }, 3000);

        // Animate stars
        animationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateStars();
                playSound("Alarm_Nightstand_Haptic.mp3");
            }
        }, 6000);
    }

    /**
     * Shows the state the transition chain starts from, the level two below the current one, in
     * slot 0. When that level's animal is 3, both video views are shown, the image views are
     * hidden and player 0 is loaded with its video. Otherwise the slot 0 image and character are
     * shown and slot 1 is hidden. The slot 0 drawables are set in both cases.
     */
    private void updateBackground() {
        int animal = AwardLevelHelper.animal(level - 2);
        int subLevel = AwardLevelHelper.subLevel(level - 2);

        if (animal == 3) {
            backgroundImageList.get(0).setVisibility(View.INVISIBLE);
            backgroundImageList.get(1).setVisibility(View.INVISIBLE);
            characterImageList.get(0).setVisibility(View.INVISIBLE);
            characterImageList.get(1).setVisibility(View.INVISIBLE);

            backgroundVideoList.get(0).setVisibility(View.VISIBLE);
            backgroundVideoList.get(1).setVisibility(View.VISIBLE);

            String videoName = String.format("lv_%d_%d", animal, subLevel);
            int videoResourceId = ArchonApplication.getInstance().getResources().getIdentifier(videoName, "raw", ArchonApplication.getInstance().getPackageName());
            // Only player 0 is loaded here, matching the slot that animateImage treats as outgoing
            // at index 0.
            CustomMediaPlayer player = videoPlayerMap.get(0);
            setupAnimation(player, videoResourceId);
        } else {
            backgroundImageList.get(0).setVisibility(View.VISIBLE);
            backgroundImageList.get(1).setVisibility(View.INVISIBLE);
            characterImageList.get(0).setVisibility(View.VISIBLE);
            characterImageList.get(1).setVisibility(View.INVISIBLE);
        }

        characterImageList.get(0).setImageDrawable(AwardLevelHelper.getAnimalDrawable_High(getBaseContext(), AwardLevelHelper.animal(level - 2), AwardLevelHelper.subLevel(level - 2)));
        backgroundImageList.get(0).setImageDrawable(AwardLevelHelper.getBackgroundDrawble(getBaseContext(), AwardLevelHelper.animal(level - 2)));
    }

    /**
     * Recomputes the screen from stars and restarts the animations. It runs at the end of init and
     * after each star change, so it must leave no earlier timers or animations running.
     */
    private void updateUI() {
        PersonalInfo info = PersonalInfo.getPersonInfo();
        if (info != null) {
            targetSteps.setText(String.format(getString(R.string.target_steps), info.targetSteps));
            targetMvpa.setText(String.format(getString(R.string.target_mvpa), info.targetMvpa));
        }
        // If rangeOfStars gives [10, 19] and stars is 14, the bar runs from 10 to 20 and shows (14
        // - 10) / (20 - 10) = 0.4, that is, progress 40.
        level = AwardLevelHelper.level(stars);
        int range[] = AwardLevelHelper.rangeOfStars(level);

        int levelStars_min = Math.max(range[0], 1);
        int levelStars_max = range[1] + 1;

        // At the top of the scale, the upper bound becomes the student's own total, so the bar
        // reaches 100% whenever stars is above the lower bound.
        if (levelStars_max >= AwardLevelHelper.MAX_STARS) {
            levelStars_max = stars;
        }

        double starsPercent = (double) (stars - levelStars_min) / (levelStars_max - levelStars_min);

        studentNumberText.setText(studentNum);
        // The displayed total is at least 1, even when stars is 0.
        starsText.setText("" + Math.max(1, stars));

        characterLevelText.setText("" + level);

        levelFromText.setText("" + levelStars_min);
        levelToText.setText("" + levelStars_max);

        // Disabled so the bar only shows progress and cannot be dragged.
        levelSeekBar.setEnabled(false);

        for (int i = 0; i < inventoryInnerImageList.size(); ++i) {
            int animal = AwardLevelHelper.animal(level);
            ImageView imageView = inventoryInnerImageList.get(i);
            // Slots up to the current animal are shown. Earlier animals show their sub-level 9
            // image and the current slot shows its present sub-level; for example, animal 3 fills
            // indices 0 and 1 with sub-level 9, fills index 2 with the current sub-level and hides
            // indices 3 to 5.
            if (i <= animal - 1) {
                imageView.setVisibility(View.VISIBLE);
                if (i == animal - 1) {
                    imageView.setImageDrawable(AwardLevelHelper.getAnimalDrawable_Small(this, animal, AwardLevelHelper.subLevel(level)));
                } else {
                    imageView.setImageDrawable(AwardLevelHelper.getAnimalDrawable_Small(this, i + 1, 9));
                }
            } else {
                imageView.setVisibility(View.GONE);
            }
        }

        // Check current date
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // E gives the short weekday name and dd/MM the day label, both in the device's default
        // locale.
        SimpleDateFormat f1 = new SimpleDateFormat("E");
        SimpleDateFormat f2 = new SimpleDateFormat("dd/MM");

        // Midnight today; the query below spans the seven days before it up to today.
        org.joda.time.LocalDateTime dateTime = LocalDateTime.now().withTime(0, 0, 0, 0);
        List<SchoolAward> schoolAwards = SchoolAward.getSchoolAwards(dateTime.minusDays(7).toDate(), dateTime.toDate());
        Map<String, SchoolAward> awardMap = new HashMap<>();
        // Awards are keyed by Date.toString, so a row finds its award only when the award's date
        // prints the same as the row's midnight date. A later award with the same string replaces
        // an earlier one.
        for (SchoolAward award : schoolAwards) {
            awardMap.put(award.awardDate.toString(), award);
        }

        awardList.clear();
        // Builds exactly LIST_SIZE rows going back from today; the first row is labelled with the
        // today string instead of its date.
        for (int i = 0; i < LIST_SIZE; ++i) {
            Date targetDate = dateTime.toDate();
            String tag = f2.format(targetDate);
            if (i == 0) {
                tag = getString(R.string.today_text);
            }

            SchoolAward award = awardMap.get(targetDate.toString());
            if (award != null) {
                boolean isWheelchair = false;
                if (info != null) {
                    isWheelchair = info.wheelchair;
                }

                SportsData sportsData = SportsData.getDailySummarySportsDataByDateTime(award.awardDate);
                int steps = 0;
                if (sportsData != null) {
                    steps = sportsData.steps;
                }

                // A day with an award shows its daily step total and up to three stars. The
                // exercise star counts when exerciseStars is above zero, while the step and MVPA
                // stars count only when their value is exactly 1.
                awardList.add(new AwardListItem(tag, f1.format(targetDate), steps, award.stepStars == 1, award.mvpaStars == 1, award.exerciseStars > 0, isWheelchair));
            } else {
                // Days without an award still get a row, with zero steps and no stars.
                awardList.add(new AwardListItem(tag, f1.format(targetDate), 0, false, false, false, false));
            }

            dateTime = dateTime.minusDays(1);
        }

        // Removes star bursts and sounds still pending from an earlier call before new ones are
        // posted, then resets the views to the starting background.
        animationHandler.removeCallbacksAndMessages(null);
        clearAnimation();
        updateBackground();
        startStarBarAnimation(starsPercent);
        startTransitionAnimation();

        animationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playSound("Spell.mp3");
            }
        }, 800);

        // Adapters are refreshed last, after awardList and level hold their new values.
        listAdapter.notifyDataSetChanged();
        characterAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the overlay on one of its two panels; the character panel starts on the category of
     * the current level's animal.
     */
    @OnClick({R.id.character_button, R.id.list_button})
    public void onButtonClicked(View view) {
        switch (view.getId()) {
            case R.id.character_button:
                overlayCharacterLayout.setVisibility(View.VISIBLE);
                overlayListLayout.setVisibility(View.GONE);
                selectCategory(AwardLevelHelper.animal(level));
                break;
            case R.id.list_button:
                overlayCharacterLayout.setVisibility(View.GONE);
                overlayListLayout.setVisibility(View.VISIBLE);
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
                break;
        }
        overLayContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Marked as requiring Android N. Order matters here: the views are bound before init reads
     * them, and studentNum and stars are filled before init calls updateUI.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_award);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        if (intent != null) {
            // Extras that are missing default to false.
            starsChanged = intent.getBooleanExtra("stars_changed", false);
            specialAwardChanged = intent.getBooleanExtra("special_award_changed", false);
            onSyncComplete = intent.getBooleanExtra("on_sync_complete", false);
        }

        if (studentNum == null) {
            studentNum = User.getUser().username;
        }
        if (stars == -1) {
            List<SchoolAward> latestAwards = SchoolAward.getLatestAwards();
            if (latestAwards != null && latestAwards.size() > 0) {
                stars = latestAwards.get(0).totalStars;
            } else {
                stars = 1;
            }
        }

        // Prepare animations for award acitivity
        init();

        hasCnyAward = AwardHelper.hasSchoolAwardSpecial(1);
        hasEasterAward = AwardHelper.hasSchoolAwardSpecial(2);

        // currentStage and the two award flags are kept for showSpecialAwardsOnSyncComplete.
        currentStage = AwardHelper.getLCSDEasterAwardStage();

        // The final award overlay opens by itself only after a sync and within its display period.
        if (onSyncComplete) {
            if (AwardHelper.withinShowBigFinalAwardPeriod()) {
                finalSpecialAwardLayout.setVisibility(View.VISIBLE);
            }
        }

        // Testing
        treasureBoxBtn.setVisibility(View.GONE);
        testPanel.setVisibility(View.GONE);
    }

    /**
     * Releases both video players and the sound player before the base class tears down the
     * activity.
     */
    @Override
    public void onDestroy() {
        for (CustomMediaPlayer player : videoPlayerMap.values()) {
            player.release();
        }
        // Releases the sound player, if any sound has played.
        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Adds the tag's value to stars, or 1 when the tag is neither a String nor an Integer, then
     * clamps the result to 1..MAX_STARS and refreshes the screen. For example, 5 plus a tag of
     * "-10" gives -5, which is raised to 1. A String tag that is not a number throws
     * NumberFormatException.
     */
    @OnClick({R.id.edit_star_1, R.id.edit_star_2, R.id.edit_star_3, R.id.edit_star_4, R.id.edit_star_5, R.id.edit_star_6, R.id.edit_star_7, R.id.edit_star_8})
    public void onEditStarClicked(View view) {
        Object tag = view.getTag();
        int starToSet = 1;
        if (tag instanceof String) {
            starToSet = Integer.parseInt((String) tag);
        } else if (tag instanceof Integer) {
            starToSet = (int) tag;
        }

        stars += starToSet;
        stars = Math.min(AwardLevelHelper.MAX_STARS, stars);
        stars = Math.max(1, stars);
        updateUI();
    }

    /**
     * Selects the tapped tab and shows its category; selectCategory then sets the selected state
     * again, with the same result.
     */
    @OnClick({R.id.inventory_1, R.id.inventory_2, R.id.inventory_3, R.id.inventory_4, R.id.inventory_5, R.id.inventory_6})
    public void onInventoryClicked(View view) {
        for (ImageView imageView : inventoryImageList) {
            imageView.setSelected(false);
        }

        view.setSelected(true);

        switch (view.getId()) {
            case R.id.inventory_1:
                selectCategory(1);
                break;
            case R.id.inventory_2:
                selectCategory(2);
                break;
            case R.id.inventory_3:
                selectCategory(3);
                break;
            case R.id.inventory_4:
                selectCategory(4);
                break;
            case R.id.inventory_5:
                selectCategory(5);
                break;
            case R.id.inventory_6:
                selectCategory(6);
                break;
        }
    }

    @OnClick(R.id.overlay_close_button)
    public void onOverLayCloseButtonClicked() {
        overLayContainer.setVisibility(View.GONE);
    }

    /**
     * Pauses any playing sound and sets paused so no new sound starts; onResume only clears the
     * flag.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (soundPlayer != null) {
            soundPlayer.pause();
        }
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    /**
     * Only logs a warning; stars are not saved.
     */
    @OnClick(R.id.save_debug_star)
    public void onSaveDebugStarClicked() {
        Log.w(TAG, "Save debug stars button only has effect on debug mode");
    }

    /**
     * Replaces stars with the tag's value, or 1 when the tag is neither a String nor an Integer,
     * then refreshes the screen.
     */
    @OnClick({R.id.set_star_1, R.id.set_star_2})
    public void onSetStarClicked(View view) {
        Object tag = view.getTag();
        if (tag instanceof String) {
            stars = Integer.parseInt((String) tag);
        } else if (tag instanceof Integer) {
            stars = (Integer) tag;
        } else {
            stars = 1;
        }

        updateUI();
    }

    /**
     * The checks are independent, and each of the three bound ids matches exactly one of them, so
     * one overlay opens.
     */
    @OnClick({R.id.special_award_1, R.id.special_award_2, R.id.special_award_3})
    public void onSpecialAwardClicked(View view) {
        int id = view.getId();
        if (id == R.id.special_award_1) {
            cnySpecialAwardLayout.setVisibility(View.VISIBLE);
        }
        if (id == R.id.special_award_2) {
            easterSpecialAwardLayout.setVisibility(View.VISIBLE);
        }
        if (id == R.id.special_award_3) {
            finalSpecialAwardLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides only the overlay whose close button was tapped.
     */
    @OnClick({R.id.cny_special_award_close_btn, R.id.easter_special_award_close_btn, R.id.final_special_award_close_btn, R.id.award_collections_close_btn})
    public void onSpecialAwardCloseButtonClicked(View view) {
        switch (view.getId()) {
            case R.id.cny_special_award_close_btn:
                cnySpecialAwardLayout.setVisibility(View.GONE);
                break;
            case R.id.easter_special_award_close_btn:
                easterSpecialAwardLayout.setVisibility(View.GONE);
                break;
            case R.id.final_special_award_close_btn:
                finalSpecialAwardLayout.setVisibility(View.GONE);
                break;
            case R.id.award_collections_close_btn:
                awardCollectionsLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @OnClick(R.id.treasure_box)
    public void onTreasureBoxClicked() {
    }

    /**
     * Chooses the follow-up screen from the Easter stage. In Game1, an earned award shows the
     * congratulation and otherwise progress is shown. In GameEnd, an earned award shows the
     * congratulation only if it changed in this sync, and no award takes the failed path, which
     * also opens progress. Other stages do nothing, and currentStage must be set first, since a
     * switch on a null enum throws NullPointerException.
     */
    public void showSpecialAwardsOnSyncComplete() {
        switch (currentStage) {
            case Game1:
                if (hasEasterAward) {
                    showCongrat();
                } else {
                    showProgress();
                }
                break;
            case GameEnd:
                if (hasEasterAward) {
                    if (specialAwardChanged) {
                        showCongrat();
                    }
                } else {
                    showFailed();
                }
                break;
        }
    }

    /**
     * Cross-fades a sequence of drawables over two image views, alternating slots as the step
     * version does. Each fade waits 3000 ms and lasts 1000 ms, and the next pair starts directly
     * from onAnimationEnd, so four drawables give three transitions.
     */
    private void animateImage(final List<ImageView> imageViews, final Drawable[] drawables, final int index) {
        if (imageViews == null || imageViews.size() < 2) {
            return;
        }
        if (drawables == null || index >= drawables.length - 1) {
            return;
        }

        final ImageView fromImageView = imageViews.get(index % 2);
        final ImageView toImageView = imageViews.get((index + 1) % 2);

        final Drawable fromDrawable = drawables[index];
        final Drawable toDrawable = drawables[index + 1];

        Animation fromAnimation = new AlphaAnimation(1f, 0f);
        fromAnimation.setDuration(1000);
        fromAnimation.setStartOffset(3000);
        // Both fades keep their end alpha, so the faded-out view stays transparent until it is
        // used again as the incoming view.
        fromAnimation.setFillAfter(true);
        fromAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                fromImageView.setVisibility(View.VISIBLE);
                fromImageView.setImageDrawable(fromDrawable);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        Animation toAnimation = new AlphaAnimation(0f, 1f);
        toAnimation.setDuration(1000);
        toAnimation.setStartOffset(3000);
        toAnimation.setFillAfter(true);
        toAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                toImageView.setVisibility(View.VISIBLE);
                toImageView.setImageDrawable(toDrawable);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Continue with the next pair of drawables
                animateImage(imageViews, drawables, index + 1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        fromImageView.startAnimation(fromAnimation);
        toImageView.startAnimation(toAnimation);
    }

}
