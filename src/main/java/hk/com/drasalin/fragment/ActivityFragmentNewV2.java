/*
 * Shows activity data as a long ViewPager of day, week or month pages, with a label above it
 * naming the shown period. Index and period are tied by one formula: the page at pageCount -
 * EXTRA_PAGES_FOR_ONE_SIDE - 1 is the present period, lower indices go back in time and higher
 * ones forward. getItem and the page listener turn an index into a date through getTheDate, and
 * calPagePosition turns a date back into an index. Tapping the label either switches type,
 * rebuilding the pager around currentPageDate, or jumps to the present page. The
 * willkeepCurrentDate flag decides whether a page selection rewrites that date.
 */
package hk.com.drasalin.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.events.CommonEvents;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActivityFragmentNewV2 extends Fragment {

    private static final String TAG="ActivityFragmentV2";

    public static final int DAILY_PAGE=0;
    public static final int WEEKLY_PAGE=1;
    public static final int MONTHLY_PAGE=2;

    /**
     * Activity-type values; ActivityTopFragment compares its type with SPORT_ACTIVITY_STATUS and
     * posts these two in its switch commands.
     */
    public static final int SPORT_ACTIVITY_STATUS=0;
    public static final int SLEEP_ACTIVITY_STATUS=1;

    @Bind(R.id.view_pager)
    ViewPager viewPager;
    @Bind(R.id.activity_date_selector)
    TextView dateSelector;

    PagerAdapter adapter;

    //current page date selection type
    int currentPageType=DAILY_PAGE;

    /**
     * Replaced in initViewPager. The adapter reads this field live through getCount, so it must
     * hold the new size before setAdapter.
     */
    int pageCount=1200;
    int currentPageSelectedPosition;
    /**
     * Period the label describes. It is set to today by initCurrentPageDate and rewritten on page
     * selection unless willkeepCurrentDate is set. refreshPagerAdapter reads it to find the page
     * after a type switch.
     */
    Date currentPageDate;
    /**
     * Shared scratch calendar for getTheDate, withinSameYear, getSelectorText and
     * initCurrentPageDate. Each one sets its time before reading, so no caller may rely on what it
     * held before.
     */
    Calendar utilCalendar;
    DataManager dataManager=DataManager.getDataManager();

    /**
     * True means a page selection leaves currentPageDate unchanged. Every dialog choice sets it;
     * scroll-state changes and the jumps to the present clear it.
     */
    private boolean willkeepCurrentDate =true;

    public static final float bitmapCutStart=0f;

    private static final int MSG_UPDATE_UI=0;

    /**
     * Scroll state handed to every page getItem creates, so new pages open where the last reported
     * scroll was; updated from ScrollChangedEvent.
     */
    public int scrollPosition=0;
    public int scrollOffset=0;

    /**
     * Pages kept after the present one; with N daily summaries there are EXTRA_PAGES_FOR_ONE_SIDE
     * - 1 + N before it. Example: N = 30 gives pageCount 1230 and present page 629, so indices
     * 0-628 are past and 630-1229 are future.
     */
    public static final int EXTRA_PAGES_FOR_ONE_SIDE=600;


    public ActivityFragmentNewV2() {

    }

    /**
     * Starts pages at the position ActivityScrollViewFragment.viewItemPosition gives for viewType;
     * a null viewType leaves scrollPosition at 0.
     */
    public ActivityFragmentNewV2(ActivityScrollViewFragment.ViewType viewType) {
        if(viewType!=null){
            scrollPosition=ActivityScrollViewFragment.viewItemPosition(viewType);
        }


    }

    /**
     * Inverse of getItem's mapping: an offset of 0 lands on the present page. getOffset counts in
     * units of currentPageType, so the type must already be switched when this runs.
     */
    private int calPagePosition(Date date){
        int pagePosition = pageCount - EXTRA_PAGES_FOR_ONE_SIDE-1-getOffset(date);
        return pagePosition;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activity_v2, container, false);
        ButterKnife.bind(this,view);
        // utilCalendar must exist before initCurrentPageDate, which formats the label with it, and
        // ButterKnife.bind must come first because both touch dateSelector.
        utilCalendar=Calendar.getInstance();
        initCurrentPageDate();
        dateSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setTitle(R.string.date_selector_title);
                // Each type has its own three-item list. The slot naming the current type jumps
                // back to the present, and the other slots switch type. setWillKeepCurrentDate
                // runs first, so a type switch rebuilds the pager around the date already shown.
                switch (currentPageType){
                    case DAILY_PAGE:
                        dialogBuilder.setItems(ArchonApplication.getInstance().getResources().getStringArray(R.array.daily_picker_items), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                setWillKeepCurrentDate();
                                switch (i){
                                    case 0:
                                        switchToToday();
                                    break;
                                    case 1:
                                        switchToWeekly();
                                        break;

                                    case 2:
                                        switchToMonthly();
                                        break;
                                }
                            }
                        });
                        break;

                    case WEEKLY_PAGE:
                        dialogBuilder.setItems(ArchonApplication.getInstance().getResources().getStringArray(R.array.weekly_picker_items), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                setWillKeepCurrentDate();
                                switch (i){
                                    case 0:
                                        switchToDaily();
                                        break;
                                    case 1:
                                        switchToThisWeek();
                                        break;

                                    case 2:
                                        switchToMonthly();
                                        break;
                                }
                            }
                        });
                        break;

                    case MONTHLY_PAGE:
                        dialogBuilder.setItems(ArchonApplication.getInstance().getResources().getStringArray(R.array.mothly_picker_items), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                setWillKeepCurrentDate();
                                switch (i){
                                    case 0:
                                        switchToDaily();
                                        break;
                                    case 1:
                                        switchToWeekly();
                                        break;
                                    case 2:
                                        switchToThisMonth();
                                        break;
                                }
                            }
                        });
                        break;
                }

                dialogBuilder.show();
            }
        });
        initViewPager();
        return view;
    }

    /**
     * Posted by each type switch, carrying the new currentPageType.
     */
    public static class PageTypeChangedEvent{
        public int pageType;
        public PageTypeChangedEvent(int type){
            pageType=type;
        }
    }

    /**
     * Only stores the values; pages already built keep theirs, and pages that getItem creates
     * later receive them.
     */
    public void onEventMainThread(ActivityScrollViewFragment.ScrollChangedEvent event){
        scrollPosition=event.scrollPosition;
        scrollOffset=event.scrollOffset;
    }


    @Override
    public void onPause() {
        super.onPause();
        Util.getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events reach this fragment only between onResume and onPause. If currentPageDate no
        // longer falls within today, for example after midnight or after browsing to another day,
        // the label and pager are reset to today.
        Util.getEventBus().register(this);
        if(!DateUtil.withinToday(currentPageDate)){
            initCurrentPageDate();
            initViewPager();
        }

    }



    /**
     * A previous-day request moves one page to a lower index, which getItem maps to an earlier
     * period.
     */
    public void onEventMainThread(ActivityScrollViewFragment.DayChangeEvent event){
        int targetPagePosition=0;
        if(event.isPreviousDay)
            targetPagePosition=viewPager.getCurrentItem()-1;
        else
            targetPagePosition=viewPager.getCurrentItem()+1;
        viewPager.setCurrentItem(targetPagePosition,true);
    }

    public void onEventMainThread(CommonEvents.ActivityFragmentViewTypeEvent event){
        switchToTodayWithViewType(event.activityViewType);
    }

    private void setWillKeepCurrentDate(){
        willkeepCurrentDate =true;
    }

    private void resetWillKeepCurrentDate(){
        willkeepCurrentDate =false;
    }

    /**
     * Each page is a new ActivityScrollViewFragment built with the type and scroll state current
     * at creation time. That is why a type switch installs a fresh adapter instead of reusing this
     * one.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int pagePosition) {
            // The argument is the number of periods before now. With pageCount 1200, position 597
            // gives 2 (two periods back) and 601 gives -2 (two periods ahead).
            Date fragmentDate = getTheDate(pageCount -EXTRA_PAGES_FOR_ONE_SIDE-1-pagePosition);
            return new ActivityScrollViewFragment(scrollPosition,scrollOffset,fragmentDate,currentPageType);
        }
    }


    /**
     * Builds the label for currentPageDate by type. The present period gets fixed today, this week
     * or this month text. Any other date is formatted with a resource pattern that includes the
     * year only when the date lies outside the current year.
     */
    private String getSelectorText(){
        String result="";
        Date fragmentDate = currentPageDate;
        switch (currentPageType){

            case DAILY_PAGE:
                if(DateUtil.withinToday(fragmentDate))
                {
                    result = ArchonApplication.getInstance().getResources().getString(R.string.today_text);
                }
                else if(withinSameYear(fragmentDate)){
                    result = new SimpleDateFormat(ArchonApplication.getInstance().getString(R.string.day_with_month)).format(fragmentDate);
                }else{
                    result = new SimpleDateFormat(ArchonApplication.getInstance().getString(R.string.day_with_month_with_year)).format(fragmentDate);
                }
                break;
            case WEEKLY_PAGE:
                if(DateUtil.withinThisWeek(fragmentDate))
                {
                    result = ArchonApplication.getInstance().getResources().getString(R.string.this_week_text);
                }
                else{
                    DateFormat simpleDateFormat = null;
                    Date thisStartWeek = DateUtil.getStartOfTheWeek(fragmentDate);

                    // The week's last day is found by stepping one day back from
                    // getDateOneWeekLater's result on utilCalendar. The label is "start - end",
                    // both in one format chosen by fragmentDate's year.
                    Date thisEndDay = DateUtil.getDateOneWeekLater(thisStartWeek);
                    utilCalendar.setTime(thisEndDay);
                    utilCalendar.add(Calendar.DAY_OF_YEAR,-1);
                    thisEndDay=utilCalendar.getTime();

                    if(withinSameYear(fragmentDate)){
                        simpleDateFormat=new SimpleDateFormat(ArchonApplication.getInstance().getString(R.string.day_with_month));
                    }else{
                        simpleDateFormat = new SimpleDateFormat(ArchonApplication.getInstance().getString(R.string.day_with_month_with_year));
                    }

                    String startWeekString=simpleDateFormat.format(thisStartWeek);
                    String endWeekString=simpleDateFormat.format(thisEndDay);
                    result=startWeekString+" - "+endWeekString;
                }
                break;
            case MONTHLY_PAGE:
                if(DateUtil.withinThisMonth(fragmentDate)){
                    result=ArchonApplication.getInstance().getResources().getString(R.string.this_month_text);
                }
                else{
                    if(withinSameYear(fragmentDate)){
                        result = new SimpleDateFormat(ArchonApplication.getInstance().getString(R.string.only_month)).format(fragmentDate);
                    }
                    else{
                        result = new SimpleDateFormat(ArchonApplication.getInstance().getString(R.string.month_with_year)).format(fragmentDate);
                    }
                }
                break;
        }
        return result;
    }

    /**
     * Periods between date and now, in the unit of currentPageType; an unknown type yields 0.
     */
    private int getOffset(Date date){
        int offset=0;
        switch (currentPageType){
            case DAILY_PAGE:
                offset=DateUtil.getDaysBetween(date,new Date());
                break;
            case WEEKLY_PAGE:
                offset=DateUtil.getWeeksBetween(date,new Date());
                break;
            case MONTHLY_PAGE:
                offset=DateUtil.getMonthsBetween(date,new Date());
                break;
        }
        return offset;
    }

    /**
     * The argument counts periods back from now despite its name: offset = -pagePosition is added,
     * so 2 means two days, weeks or months ago and -1 one period ahead. The hour is set to 5 while
     * minutes and seconds stay at now's. Weekly and monthly results pass through
     * DateUtil.getStartOfSleepWeek and getStartOfSleepMonth.
     */
    private Date getTheDate(int pagePosition) {
        int offset=-pagePosition;
        utilCalendar.setTime(new Date());
        utilCalendar.set(Calendar.HOUR_OF_DAY, 5);
        switch (currentPageType){
            case DAILY_PAGE:
                utilCalendar.add(Calendar.DAY_OF_YEAR,offset);
                break;
            case WEEKLY_PAGE:
                utilCalendar.add(Calendar.WEEK_OF_YEAR,offset);
                return DateUtil.getStartOfSleepWeek(utilCalendar.getTime());
            case MONTHLY_PAGE:
                utilCalendar.add(Calendar.MONTH,offset);
                return DateUtil.getStartOfSleepMonth(utilCalendar.getTime());

        }
        return utilCalendar.getTime();
    }

    /**
     * Resets currentPageDate to today with the hour set to 4 and refreshes the label; needs
     * utilCalendar and dateSelector in place.
     */
    private void initCurrentPageDate(){
        currentPageDate=new Date();
        utilCalendar.setTime(currentPageDate);
        utilCalendar.set(Calendar.HOUR_OF_DAY, 4);
        currentPageDate=utilCalendar.getTime();
        dateSelector.setText(getSelectorText());
    }

    /**
     * Sizes and installs a fresh adapter and selects the present page. It then replaces all page
     * listeners, so repeated calls from onResume leave exactly one.
     */
    private void initViewPager(){
        adapter=new PagerAdapter(getChildFragmentManager());
        // Example: 0 daily summaries gives 1200 pages with the present at 599.
        pageCount= 2*EXTRA_PAGES_FOR_ONE_SIDE+dataManager.getSportsDailySummaryCount();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(pageCount -EXTRA_PAGES_FOR_ONE_SIDE-1);
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int selectedPagePostion) {
                currentPageSelectedPosition=selectedPagePostion;
                if(!willkeepCurrentDate){
                    // Swipes and the dialog's jumps back to the present reach this point; the
                    // dialog's type switches keep the chosen date.
                    currentPageDate=getTheDate(pageCount -EXTRA_PAGES_FOR_ONE_SIDE-1-currentPageSelectedPosition);
                    dateSelector.setText(getSelectorText());
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Any change of scroll state, including the start of a drag, clears the flag, so
                // after a type switch the next swipe updates the date again.
                resetWillKeepCurrentDate();
            }
        });

    }

    /**
     * The label is built first from currentPageDate and the new type, then the pager is rebuilt
     * around the same date.
     */
    private void refreshActivityFragmentUI(){
        dateSelector.setText(getSelectorText());
        refreshPagerAdapter();
    }

    /**
     * Compares calendar years only and leaves utilCalendar set to date.
     */
    private boolean withinSameYear(Date date){
        utilCalendar.setTime(new Date());
        int nowYear = utilCalendar.get(Calendar.YEAR);
        utilCalendar.setTime(date);
        int fetYear = utilCalendar.get(Calendar.YEAR);
        return nowYear==fetYear;
    }

    /**
     * The position is computed before the new adapter is installed. setCurrentItem without smooth
     * scrolling moves straight to the page for currentPageDate.
     */
    private void refreshPagerAdapter(){
        int pagePosition = calPagePosition(currentPageDate);
        adapter=new PagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(pagePosition);
    }

    /**
     * Each switch sets the type before posting and refreshing, since both the event and the page
     * mapping read currentPageType.
     */
    private void switchToDaily(){
        currentPageType =DAILY_PAGE;
        Util.getEventBus().post(new PageTypeChangedEvent(currentPageType));
        refreshActivityFragmentUI();
    }

    private void switchToWeekly(){
        currentPageType =WEEKLY_PAGE;
        Util.getEventBus().post(new PageTypeChangedEvent(currentPageType));
        refreshActivityFragmentUI();
    }

    private void switchToMonthly(){
        currentPageType =MONTHLY_PAGE;
        Util.getEventBus().post(new PageTypeChangedEvent(currentPageType));
        refreshActivityFragmentUI();
    }

    /**
     * Clears the flag so the resulting page selection recomputes currentPageDate and the label;
     * the same present index serves every type.
     */
    private void switchToThisWeek() {
        resetWillKeepCurrentDate();
        viewPager.setCurrentItem(pageCount -EXTRA_PAGES_FOR_ONE_SIDE-1);
    }

    private void switchToThisMonth() {
        resetWillKeepCurrentDate();
        viewPager.setCurrentItem(pageCount -EXTRA_PAGES_FOR_ONE_SIDE-1);
    }


    /**
     * Forces the daily type, jumps to today, then broadcasts viewType's index in viewTypeList with
     * offset 0; indexOf gives -1 for a type not in the list. This fragment also receives that
     * event and keeps it for later pages.
     */
    private void switchToTodayWithViewType(ActivityScrollViewFragment.ViewType viewType){
        if(currentPageType !=DAILY_PAGE){
            switchToDaily();
        }
        switchToToday();
        int position = ActivityScrollViewFragment.viewTypeList.indexOf(viewType);
        Util.getEventBus().post(new ActivityScrollViewFragment.ScrollChangedEvent(position,0));
    }

    private void switchToToday() {
        resetWillKeepCurrentDate();
        viewPager.setCurrentItem(pageCount -EXTRA_PAGES_FOR_ONE_SIDE-1);
    }



    @Override
    public void onHiddenChanged(boolean hidden) {
    }
}
