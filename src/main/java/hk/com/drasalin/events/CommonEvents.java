/*
 * Groups plain event holder classes passed between app components, covering step goals, school
 * stars, game progress, activity page switching, theme and character changes and device pairing.
 * Most carry public fields set once in their constructors. The two pairing events differ: each
 * hands out one shared static instance.
 */
package hk.com.drasalin.events;

import android.view.View;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.RecyclerView;

import hk.com.drasalin.fragment.ActivityScrollViewFragment;

import java.util.Date;

public class CommonEvents {

    public static class StepGoalAchievedEvent {
    }

    public static class SchoolStarsChangedEvent {
        public boolean starsChanged;
        public boolean specialAwardChanged;

        /**
         * The two flags report separately whether the stars changed and whether the special award
         * changed.
         */
        public SchoolStarsChangedEvent(boolean starsChanged, boolean specialAwardChanged) {
            this.starsChanged = starsChanged;
            this.specialAwardChanged = specialAwardChanged;
        }
    }

    public static class StartAwardActivityEvent {

    }

    public static class ScreenShotEvent {
        public View topPart;
        public RecyclerView recyclerView;

        public ScreenShotEvent(View topPartOfActivity, RecyclerView recyclerView) {
            topPart = topPartOfActivity;
            this.recyclerView = recyclerView;
        }

        /**
         * This constructor leaves topPart and recyclerView null.
         */
        public ScreenShotEvent() {

        }
    }

    /**
     * 源于本地数据库游戏场景相关的数据更新，主要是数据库的插入/更新/删除，来通知UI层更新
     */
    public static class GameRelatedDBChangeEvent {

    }

    /**
     * 源于服务器端游戏场景相关的数据更新，主要是数据库的插入/更新/删除，来通知UI层更新
     */
    public static class ServerRelatedDBChangeEvent {

    }

    /**
     * 代表用户闯关失败，需要显示失败画面。
     */
    public static class GameLevelRestartEvent {
    }

    public static class GameLevelCompleteEvent {
        public boolean isAllCompleted;
        public int level;

        public GameLevelCompleteEvent(boolean isAllCompleted, int level) {
            this.isAllCompleted = isAllCompleted;
            this.level = level;
        }
    }

    public static class GameProgressUpdateEvent {

    }

    public static class ActivityFragmentViewTypeEvent {
        public ActivityScrollViewFragment.ViewType activityViewType;

        public ActivityFragmentViewTypeEvent(ActivityScrollViewFragment.ViewType activityViewType) {
            this.activityViewType = activityViewType;
        }
    }

    public static class ActivityFragmentPageInfoEvent {
        public Date date;
        /**
         * The field carries the IntDef from ActivityScrollViewFragment, but the constructor takes
         * a plain int, so lint does not check the value passed in.
         */
        public @ActivityScrollViewFragment.degree int degree;

        public ActivityFragmentPageInfoEvent(Date date, int degree) {
            this.date = date;
            this.degree = degree;
        }
    }

    public static class ActivityFragmentSwitchCommandEvents {
        public static final int SWITCH_TO_SPORT = 0;
        public static final int SWITCH_TO_SLEEP = 1;
        /**
         * Marks switchToWhich as SWITCH_TO_SPORT (0) or SWITCH_TO_SLEEP (1) for lint. The
         * constructor parameter is a plain int and is stored unchecked.
         */
        @IntDef({SWITCH_TO_SPORT, SWITCH_TO_SLEEP})
        public @interface switchCommand {

        }

        public @switchCommand int switchToWhich;

        public ActivityFragmentSwitchCommandEvents(int switchCommand) {
            switchToWhich = switchCommand;
        }
    }

    public static class CharacterChangedEvent {
    	public int newCharacter;

		public CharacterChangedEvent(int newCharacter) {
			this.newCharacter = newCharacter;
		}
    }

    public static class ThemeChangedEvent {
    	public int newTheme;
    	/**
    	 * mode starts at 0 and the constructor does not set it; a sender needing another value
    	 * assigns it after construction.
    	 */
    	public int mode = 0;

        public ThemeChangedEvent(int newTheme) {
        	this.newTheme = newTheme;
        }
    }

    public static class StartPairingDeviceEvent {
        public String macAddress;
        /**
         * One static object serves every caller, and getinstance overwrites its macAddress. A
         * receiver still holding an earlier event therefore sees the latest address.
         */
        private static StartPairingDeviceEvent instance = new StartPairingDeviceEvent();

        private StartPairingDeviceEvent() {

        }

        public static StartPairingDeviceEvent getinstance(String macAddress) {
            instance.macAddress = macAddress;
            return instance;
        }
    }

    public static class StopPairingDeviceEvent {
        /**
         * Shared instance with no fields, so reusing it carries no state between posts.
         */
        private static StopPairingDeviceEvent instance = new StopPairingDeviceEvent();

        private StopPairingDeviceEvent() {

        }

        public static StopPairingDeviceEvent getinstance() {
            return instance;
        }
    }
}
