/*
 * Defines the result events posted after network requests such as login, sign-up, sync, weather
 * lookup, challenges and game data. Most hold an isSuccess flag, given through the SUCCESS and
 * FAILURE aliases or plain booleans, plus any payload. AppVersionEvent alone does work in its
 * constructor: it parses two dotted version strings into numbers and clears its own flag if either
 * cannot be parsed.
 */
package hk.com.drasalin.events;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.model.FriendsChallenge;
import hk.com.drasalin.model.GameLocation;
import hk.com.drasalin.model.GamePhoto;
import hk.com.drasalin.model.GameRanking;

import java.util.List;

public class NetworkRequestResultEvents {
    /**
     * Aliases for true and false that make calls such as new LogoutResultEvent(FAILURE) read
     * clearly.
     */
    public static final boolean SUCCESS = true;
    public static final boolean FAILURE = false;
    /**
     * Resolved once, when this class is first initialised. ArchonApplication.getInstance() must
     * already return the application by then, and the text stays in the locale active at that
     * moment.
     */
    public static final String DEFAULT_FAILURE_MESSAGE = ArchonApplication.getInstance().getString(R.string.default_network_error_message);


    public static class UpdateUserNameEvent {
        public boolean isSuccess;
        public String message;

        public String newUsername;

        public UpdateUserNameEvent(boolean isSuccess, String message, String newUsername) {
            this.isSuccess = isSuccess;
            this.message = message;
            this.newUsername = newUsername;
        }
    }

    public static class WeatherInformationEvent {
        public boolean isSuccess;

        public int temperature;
        public int humidity;
        public int weatherCode;

        /**
         * Only this constructor marks the event successful; the weather values are ints here.
         */
        public WeatherInformationEvent(int temperature, int humidity, int weatherCode) {
            this.isSuccess = SUCCESS;
            this.temperature = temperature;
            this.humidity = humidity;
            this.weatherCode = weatherCode;
        }

        /**
         * With this constructor, temperature, humidity and weatherCode stay 0. A zero reading
         * cannot be told from a missing one without checking isSuccess.
         */
        public WeatherInformationEvent(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }
    }

    public static class SyncExerciseSessionEvent {
        public boolean isSyncing;

        public SyncExerciseSessionEvent(boolean isSyncing) {
            this.isSyncing = isSyncing;
        }
    }

    public static class StartCalculateHeartrateSummaryDataEvent {

    }

    public static class StartProcessSportsSummaryDataEvent {
        
    }

    public static class LogoutResultEvent {
        public boolean isSuccess;

        public LogoutResultEvent(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }
    }

    public static class UploadArchonDeviceResultEvent {
        public boolean isSuccess;

        public UploadArchonDeviceResultEvent(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }
    }

    public static class DownloadArchonDeviceResultEvent {
        public boolean isSuccess;

        public DownloadArchonDeviceResultEvent(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }
    }

    public static class CountryDetectionResultEvent {
        public boolean isSuccess;
        public String countryCode;

        /**
         * With this constructor, countryCode stays null.
         */
        public CountryDetectionResultEvent(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }

        public CountryDetectionResultEvent(boolean isSuccess, String countryCode) {
            this.isSuccess = isSuccess;
            this.countryCode = countryCode;
        }
    }

    public static class RequestRemoveAccountResult {
        public boolean isSuccess;

        public RequestRemoveAccountResult(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }
    }

    public static class ResetPasswordResult {
        public boolean isSuccess;

        public ResetPasswordResult(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }
    }

    public static class ForgetPasswordResult {
        public boolean isSuccess;

        public ForgetPasswordResult(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }
    }

    public static class UploadGamePhotoResult {
        public boolean isSuccess;
        public GamePhoto gamePhoto;

        /**
         * gamePhoto is stored as given, even when isSuccess is false.
         */
        public UploadGamePhotoResult(boolean isSuccess, GamePhoto gamePhoto) {
            this.isSuccess = isSuccess;
            this.gamePhoto = gamePhoto;
        }
    }

    public static class UploadThumbnailResult {
        public boolean isSuccess;

        public UploadThumbnailResult(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }
    }

    public static class NoNetworkEvent {
        public boolean wifiUnavaliable;

        public NoNetworkEvent(boolean wifiUnavaliable) {
            this.wifiUnavaliable = wifiUnavaliable;
        }
    }

    public static class OnlyDownloadResultEvent {
        public boolean isSuccess;

        public OnlyDownloadResultEvent(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }
    }

    public static class OnlyUploadResultEvent {
        public boolean isSuccess;

        public OnlyUploadResultEvent(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }
    }

    public static class ChallengeRemoveFriendResultEvent {
        public boolean isSuccess;
        public int friendId;
        public String message;

        public ChallengeRemoveFriendResultEvent(boolean isSuccess, int friendId, String message) {
            this.isSuccess = isSuccess;
            this.friendId = friendId;
            this.message = message;
        }
    }

    public static class ChallengeRemoveSelfResultEvent {
        public boolean isSuccess;

        public ChallengeRemoveSelfResultEvent(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }
    }

    public static class ChallengeCancelResultEvent {
        public boolean isSuccess;

        public ChallengeCancelResultEvent(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }
    }

    public static class ChallengeJoinResultEvent {
        public boolean isSuccess;
        public String failureMessage;
        /**
         * failureMessage is stored for every outcome; on success it holds whatever the caller
         * passed.
         */
        public ChallengeJoinResultEvent(boolean isSuccess, String failureMessage) {
            this.isSuccess = isSuccess;
            this.failureMessage = failureMessage;
        }
    }

    public static class ChallengeUpdateResultEvent{
        public FriendsChallenge friendsChallenge;

        /**
         * Has no success flag; the only data is the friendsChallenge reference.
         */
        public ChallengeUpdateResultEvent(FriendsChallenge friendsChallenge) {
            this.friendsChallenge = friendsChallenge;
        }
    }

    public static class ChallengeCreationResultEvent {
        public FriendsChallenge friendsChallenge;

        public ChallengeCreationResultEvent(FriendsChallenge friendsChallenge) {
            this.friendsChallenge = friendsChallenge;
        }
    }

    public static class ChallengerDetailResultEvent {
        public boolean isSuccess;
        public String description;
        public FriendsChallenge friendsChallenge;
        public int challengeId;

        /**
         * challengeId is stored apart from friendsChallenge, so the requested id is still
         * available when the object is null.
         */
        public ChallengerDetailResultEvent(boolean isSuccess, String description, FriendsChallenge friendsChallenge, int challengeId) {
            this.isSuccess = isSuccess;
            this.description = description;
            this.friendsChallenge = friendsChallenge;
            this.challengeId = challengeId;
        }

        /**
         * Lists all four fields, with description quoted; friendsChallenge appears through its own
         * toString.
         */
        @Override
        public String toString() {
            return "ChallengerDetailResultEvent{" +
                    "isSuccess=" + isSuccess +
                    ", description='" + description + '\'' +
                    ", friendsChallenge=" + friendsChallenge +
                    ", challengeId=" + challengeId +
                    '}';
        }
    }

    public static class EndedFriendChallengeResultEvent {
        public List<FriendsChallenge> friendsChallengeList;

        public EndedFriendChallengeResultEvent(List<FriendsChallenge> friendsChallengeList) {
            this.friendsChallengeList = friendsChallengeList;
        }
    }

    public static class FriendChallengeResultEvent {
        public List<FriendsChallenge> friendsChallengeList;

        public FriendChallengeResultEvent(List<FriendsChallenge> friendsChallengeList) {
            this.friendsChallengeList = friendsChallengeList;
        }
    }

    public static class GameRankingsHtmlResultEvent {
        public String htmlResponse;

        public GameRankingsHtmlResultEvent(String htmlResponse) {
            this.htmlResponse = htmlResponse;
        }
    }

    public static class GameRankingsResultEvent {
        public List<GameRanking> gameRankingList;

        public GameRankingsResultEvent(List<GameRanking> gameRankingList) {
            this.gameRankingList = gameRankingList;
        }
    }

    public static class GamePhotoResultEvent {
        /**
         * A boxed Boolean, unlike the other flags, so it may be null; unboxing it in a condition
         * would then throw NullPointerException.
         */
        public Boolean isSuccess;
        public List<GamePhoto> gamePhotoList;

        public GamePhotoResultEvent(Boolean isSuccess, List<GamePhoto> gamePhotoList) {
            this.isSuccess = isSuccess;
            this.gamePhotoList = gamePhotoList;
        }
    }

    public static class GameLocationResultEvent {
        public List<GameLocation> gameLocationList;

        public GameLocationResultEvent(List<GameLocation> gameLocationList) {
            this.gameLocationList = gameLocationList;
        }
    }

    public static class ServerSyncProcessingEvent {
        public int progress;

        public ServerSyncProcessingEvent(int progress) {
            this.progress = progress;
        }
    }

    public static class ServerSyncedFailedEvent {
    }

    public static class ServerSyncedFinishedEvent {
    }

    public static class NetworkTaskTimeoutEvent {
    }

    /**
     * Version strings default to "" and the six numbers to 0, which is what a receiver finds when
     * the event is built with isSuccess false.
     */
    public static class AppVersionEvent {
        public String minVerString = "";
        public String currentVerString = "";
        public String storeUrl = "";

        /**
         * Numeric parts compare correctly where strings do not. A minimum of 1.9.0 against a
         * current 1.10.0 compares 9 with 10 as numbers, while string comparison would place
         * "1.9.0" after "1.10.0".
         */
        public int minVerMajor;
        public int minVerMinor;
        public int minVerBuild;

        public int currentVerMajor;
        public int currentVerMinor;
        public int currentVerBuild;

        public boolean isSuccess;

        public AppVersionEvent(boolean isSuccess, String minVerString, String currentVerString, String storeUrl) {
            // Returns before any field is set, so isSuccess stays false and storeUrl and both
            // version strings keep "".
            if (!isSuccess) {
                return;
            }

            this.storeUrl = storeUrl;
            this.minVerString = minVerString;
            this.currentVerString = currentVerString;

            try {
                String[] nums;

                nums = minVerString.split("\\.");
                minVerMajor = Integer.parseInt(nums[0]);
                minVerMinor = Integer.parseInt(nums[1]);
                minVerBuild = Integer.parseInt(nums[2]);

                nums = this.currentVerString.split("\\.");
                currentVerMajor = Integer.parseInt(nums[0]);
                currentVerMinor = Integer.parseInt(nums[1]);
                currentVerBuild = Integer.parseInt(nums[2]);

                // Reached only after all six numbers parse.
                this.isSuccess = true;
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                this.isSuccess = false;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                this.isSuccess = false;
            }
        }
    }

    public static class SignUpResultEvent {
        public boolean isSuccess;
        public String decription;

        public SignUpResultEvent(boolean isSuccess, String decription) {
            this.isSuccess = isSuccess;
            this.decription = decription;
        }
    }

    public static class ReLoginFailedEvent {

    }

    public static class LoginResultEvent {
        public boolean isSuccess;
        public String decription;

        public LoginResultEvent(boolean isSuccess, String decription) {
            this.isSuccess = isSuccess;
            this.decription = decription;
        }
    }

    public static class GetUserAccountResultEvent {
        public boolean isSuccess;
        public boolean isOnlySyncing;

        public GetUserAccountResultEvent(boolean isSuccess, boolean isOnlySyncing) {
            this.isSuccess = isSuccess;
            this.isOnlySyncing = isOnlySyncing;
        }
    }

    public static class DownloadPersonInfoResultEvent {
        public boolean isSuccess;

        public DownloadPersonInfoResultEvent(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }
    }
}
