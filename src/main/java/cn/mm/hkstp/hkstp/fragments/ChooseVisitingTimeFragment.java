/*
 * Lets the user pick a visit day on an embedded Caldroid calendar and then one time slot for that
 * day, collecting both into the Booking that getBooking hands to the host. onViewCreated adds the
 * calendar, and onStart wires its listener and asks the booking engine for month data with no
 * date; that first answer supplies the server's now and a day offset, which fix the selectable
 * range, disable past and booked days, and start the slot request for that day. Month changes
 * recompute the disabled days and arrow visibility, then fetch that month's booked days; picking a
 * day clears the slot grid and fetches that day's slots. Slot responses rebuild a two-column grid
 * whose cells, keyed by list index in mSlotCells, write the tapped slot's duration into mBooking.
 * Async callbacks drop their results once onDestroyView has set rootLL to null.
 */
package cn.mm.hkstp.hkstp.fragments;

import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.config.HttpFactory;
import android.common.http.data.CommonResult;
import android.common.xutlis.ObjectUtils;
import android.common.xutlis.toastor.Toaster;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mm.hkstp.R;
import cn.mm.hkstp.hkstp.entity.Booking;
import cn.mm.hkstp.hkstp.entity.BookingDate;
import cn.mm.hkstp.hkstp.entity.MonthTimeSlot;
import cn.mm.hkstp.hkstp.entity.TimeSlot;
import cn.mm.hkstp.hkstp.invokeItem.GetDisplayTimeSlotsInvokeItem;
import cn.mm.hkstp.hkstp.invokeItem.GetMonthTimeSlotsInvokeItem;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.roomorama.caldroid.CalendarHelper;
import com.roomorama.caldroid.CellView;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChooseVisitingTimeFragment extends Fragment {

    /**
     * Inflated layout, kept so that initView and setOnNextClickListener can look up children after
     * onCreateView.
     */
    private View rootView;
    /**
     * Container that holds one row per pair of slots; it is null before initView and again after
     * onDestroyView, and the async callbacks test that null to skip stale responses.
     */
    private LinearLayout rootLL;
    /**
     * Maps a slot's index in mTimeSlots to its grid cell, so click handlers can restyle the
     * previously chosen cell; it is emptied on every rebuild and on every date pick.
     */
    private HashMap<Integer,RelativeLayout> mSlotCells = new HashMap<>();
    /**
     * Index of the highlighted slot, or -1 when none is highlighted; initTimeDuringView resets it
     * to -1.
     */
    private int currentClicked = -1;
    /**
     * Last list accepted from getDisplayTimeSlots; cell tags index into it, so it must be the same
     * list the grid was built from.
     */
    private List<TimeSlot> mTimeSlots;
    /**
     * Single mutable result shared with the host through getBooking; date picks, slot taps and the
     * first month response all write into it.
     */
    private Booking mBooking = new Booking();
    private CaldroidFragment caldroidFragment;
    /**
     * Server-side now from the first month response; it stays null until then, and onChangeMonth
     * does nothing while it is null.
     */
    private Date mNowDate;
    /**
     * Added to now with plusDays, so it counts days; for example, a value of 15 with now on day 10
     * puts the last bookable day on day 25.
     */
    private int mMaxMonth = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout_ attributes are not
        // applied as LayoutParams; rootView must be set here before initView or
        // setOnNextClickListener use it.
        rootView = inflater.inflate(R.layout.fragment_choose_visiting_time,null);
        return rootView;
    }

    private void initView(){
        // Needs rootView, so it only works after onCreateView; onViewCreated calls it.
        rootLL = (LinearLayout) rootView.findViewById(R.id.ll);
    }

    /**
     * Rebuilds the slot grid two per row: row i holds slot i*2 on the left and slot i*2+1 on the
     * right. Each cell's tag and mSlotCells key equal its index in timeSlots. With 5 slots the odd
     * branch runs 5/2+1 = 3 times, and row 2 holds only slot 4.
     */
    private void initTimeDuringView(List<TimeSlot> timeSlots) {
        // Clearing the map, the selection index and the old rows first makes every rebuild start
        // empty; an empty list counts as even and builds no rows.
        mSlotCells.clear();
        currentClicked = -1;
        rootLL.removeAllViews();
        if (isEven(timeSlots.size())){
            // 偶数个
            for (int i = 0; i < timeSlots.size() / 2; i++) {
                // Each row is inflated fresh, so styles set on earlier cells never carry over.
                LinearLayout ll = (LinearLayout) View.inflate(getActivity(), R.layout.layout_ll_sub_view, null);
                RelativeLayout firstRl = (RelativeLayout) ll.findViewById(R.id.rl_fist);
                firstRl.setTag(i*2);
                mSlotCells.put(i*2,firstRl);
                firstRl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When a cell is already highlighted, it is put back to the unselected
                        // grey before the new one is highlighted; tapping the same cell twice
                        // resets it and highlights it again, so it stays selected.
                        if (currentClicked != -1){
                            // cancel last clicked item
                            RelativeLayout preRl = mSlotCells.get(currentClicked);
                            preRl.setBackgroundColor(Color.parseColor("#C1C1C1"));

                            // set current clicked item
                            currentClicked = (int) v.getTag();
                            RelativeLayout rl = mSlotCells.get(currentClicked);
                            rl.setBackground(getResources().getDrawable(R.drawable.white_border_light_blue_bg));
                            // The tag equals the index used in mTimeSlots, so the booking receives
                            // the duration text shown in the tapped cell.
                            if (mTimeSlots != null)
                                mBooking.setTimeSlot(mTimeSlots.get(currentClicked).getDuration());
                        }else{
                            currentClicked = (int) v.getTag();
                            RelativeLayout rl = mSlotCells.get(currentClicked);
                            rl.setBackground(getResources().getDrawable(R.drawable.white_border_light_blue_bg));
                            if (mTimeSlots != null)
                                mBooking.setTimeSlot(mTimeSlots.get(currentClicked).getDuration());
                        }
                    }
                });
                TextView firstTv = (TextView) firstRl.findViewById(R.id.tv_first);
                TimeSlot timeSlot = timeSlots.get(i * 2);
                // Inactive slots get strike-through text and a darker grey and are made
                // unclickable; the else branch clears the strike-through and restores the normal
                // grey.
                if (!timeSlot.isActive()) {
                    firstTv.getPaint().setAntiAlias(true);
                    firstTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    // This comes after setOnClickListener because that call makes the view
                    // clickable again; in the reverse order, inactive slots would accept taps.
                    firstRl.setClickable(false);
                    firstRl.setBackgroundColor(Color.parseColor("#B7B7B9"));
                } else {
                    firstTv.getPaint().setAntiAlias(false);
                    firstTv.getPaint().setFlags(0);
                    firstRl.setClickable(true);
                    firstRl.setBackgroundColor(Color.parseColor("#C1C1C1"));
                }
                firstTv.setText(timeSlot.getDuration());
                RelativeLayout secondRl = (RelativeLayout) ll.findViewById(R.id.rl_second);
                secondRl.setTag(i*2+1);
                mSlotCells.put(i*2+1,secondRl);
                // Same selection logic as the left cell, using the odd index stored in this cell's
                // tag.
                secondRl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentClicked != -1){
                            // cancel last clicked item
                            RelativeLayout preRl = mSlotCells.get(currentClicked);
                            preRl.setBackgroundColor(Color.parseColor("#C1C1C1"));

                            // set current clicked item
                            currentClicked = (int) v.getTag();
                            RelativeLayout rl = mSlotCells.get(currentClicked);
                            rl.setBackground(getResources().getDrawable(R.drawable.white_border_light_blue_bg));
                            if (mTimeSlots != null)
                                mBooking.setTimeSlot(mTimeSlots.get(currentClicked).getDuration());
                        }else{
                            currentClicked = (int) v.getTag();
                            RelativeLayout rl = mSlotCells.get(currentClicked);
                            rl.setBackground(getResources().getDrawable(R.drawable.white_border_light_blue_bg));
                            if (mTimeSlots != null)
                                mBooking.setTimeSlot(mTimeSlots.get(currentClicked).getDuration());
                        }
                    }
                });
                TextView secondTv = (TextView) secondRl.findViewById(R.id.tv_second);
                TimeSlot secondTimeSlot = timeSlots.get(i * 2 + 1);
                // Same active or inactive styling as the left cell, applied to slot i*2+1.
                if (!secondTimeSlot.isActive()) {
                    secondTv.getPaint().setAntiAlias(true);
                    secondTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    secondRl.setClickable(false);
                    secondRl.setBackgroundColor(Color.parseColor("#B7B7B9"));
                } else {
                    secondTv.getPaint().setAntiAlias(false);
                    secondTv.getPaint().setFlags(0);
                    secondRl.setClickable(true);
                    secondRl.setBackgroundColor(Color.parseColor("#C1C1C1"));
                }
                secondTv.setText(secondTimeSlot.getDuration());
                // Rows are appended in order, so row i sits at child position i in rootLL.
                rootLL.addView(ll);
            }
        }else{
            // 奇数个
            // 自己拿出来进行填充
            for (int i = 0; i < timeSlots.size() / 2 + 1; i++) {
                // Only the last row, at index size/2, has a single slot; every earlier row is
                // filled exactly as in the even branch.
                if (i != timeSlots.size() / 2){
                    LinearLayout ll = (LinearLayout) View.inflate(getActivity(), R.layout.layout_ll_sub_view, null);
                    RelativeLayout firstRl = (RelativeLayout) ll.findViewById(R.id.rl_fist);
                    firstRl.setTag(i*2);
                    mSlotCells.put(i*2,firstRl);
                    // Same click handling as in the even branch: restore the previous cell,
                    // highlight this one and store its duration.
                    firstRl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (currentClicked != -1){
                                // cancel last clicked item
                                RelativeLayout preRl = mSlotCells.get(currentClicked);
                                preRl.setBackgroundColor(Color.parseColor("#C1C1C1"));

                                // set current clicked item
                                currentClicked = (int) v.getTag();
                                RelativeLayout rl = mSlotCells.get(currentClicked);
                                rl.setBackground(getResources().getDrawable(R.drawable.white_border_light_blue_bg));

                                if (mTimeSlots != null)
                                    mBooking.setTimeSlot(mTimeSlots.get(currentClicked).getDuration());
                            }else{
                                currentClicked = (int) v.getTag();
                                RelativeLayout rl = mSlotCells.get(currentClicked);
                                rl.setBackground(getResources().getDrawable(R.drawable.white_border_light_blue_bg));

                                if (mTimeSlots != null)
                                    mBooking.setTimeSlot(mTimeSlots.get(currentClicked).getDuration());
                            }
                        }
                    });
                    TextView firstTv = (TextView) firstRl.findViewById(R.id.tv_first);
                    TimeSlot timeSlot = timeSlots.get(i * 2);
                    if (!timeSlot.isActive()) {
                        firstTv.getPaint().setAntiAlias(true);
                        firstTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        firstRl.setClickable(false);
                        firstRl.setBackgroundColor(Color.parseColor("#B7B7B9"));
                    }else{
                        firstTv.getPaint().setAntiAlias(false);
                        firstTv.getPaint().setFlags(0);
                        firstRl.setClickable(true);
                        firstRl.setBackgroundColor(Color.parseColor("#C1C1C1"));
                    }
                    firstTv.setText(timeSlot.getDuration());
                    RelativeLayout secondRl = (RelativeLayout) ll.findViewById(R.id.rl_second);
                    secondRl.setTag(i*2+1);
                    mSlotCells.put(i*2+1,secondRl);
                    // The right cell of a full row in the odd branch, handled exactly like the
                    // left one with index i*2+1.
                    secondRl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (currentClicked != -1){
                                // cancel last clicked item
                                RelativeLayout preRl = mSlotCells.get(currentClicked);
                                preRl.setBackgroundColor(Color.parseColor("#C1C1C1"));

                                // set current clicked item
                                currentClicked = (int) v.getTag();
                                RelativeLayout rl = mSlotCells.get(currentClicked);
                                rl.setBackground(getResources().getDrawable(R.drawable.white_border_light_blue_bg));
                                if (mTimeSlots != null)
                                    mBooking.setTimeSlot(mTimeSlots.get(currentClicked).getDuration());
                            }else{
                                currentClicked = (int) v.getTag();
                                RelativeLayout rl = mSlotCells.get(currentClicked);
                                rl.setBackground(getResources().getDrawable(R.drawable.white_border_light_blue_bg));
                                if (mTimeSlots != null)
                                    mBooking.setTimeSlot(mTimeSlots.get(currentClicked).getDuration());
                            }
                        }
                    });
                    TextView secondTv = (TextView) secondRl.findViewById(R.id.tv_second);
                    TimeSlot secondTimeSlot = timeSlots.get(i * 2 + 1);
                    if (!secondTimeSlot.isActive()) {
                        secondTv.getPaint().setAntiAlias(true);
                        secondTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        secondRl.setClickable(false);
                        secondRl.setBackgroundColor(Color.parseColor("#B7B7B9"));
                    }else{
                        secondTv.getPaint().setAntiAlias(false);
                        secondTv.getPaint().setFlags(0);
                        secondRl.setClickable(true);
                        secondRl.setBackgroundColor(Color.parseColor("#C1C1C1"));
                    }
                    secondTv.setText(secondTimeSlot.getDuration());
                    rootLL.addView(ll);
                }else{
                    // Final row for an odd count: only the left cell is given slot i*2, which is
                    // the last index in the list.
                    LinearLayout ll = (LinearLayout) View.inflate(getActivity(), R.layout.layout_ll_sub_view, null);
                    RelativeLayout firstRl = (RelativeLayout) ll.findViewById(R.id.rl_fist);
                    firstRl.setTag(i*2);
                    mSlotCells.put(i*2,firstRl);
                    firstRl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (currentClicked != -1){
                                // cancel last clicked item
                                RelativeLayout preRl = mSlotCells.get(currentClicked);
                                preRl.setBackgroundColor(Color.parseColor("#C1C1C1"));

                                // set current clicked item
                                currentClicked = (int) v.getTag();
                                RelativeLayout rl = mSlotCells.get(currentClicked);
                                rl.setBackground(getResources().getDrawable(R.drawable.white_border_light_blue_bg));
                                if (mTimeSlots != null)
                                    mBooking.setTimeSlot(mTimeSlots.get(currentClicked).getDuration());
                            }else{
                                currentClicked = (int) v.getTag();
                                RelativeLayout rl = mSlotCells.get(currentClicked);
                                rl.setBackground(getResources().getDrawable(R.drawable.white_border_light_blue_bg));
                                if (mTimeSlots != null)
                                    mBooking.setTimeSlot(mTimeSlots.get(currentClicked).getDuration());
                            }
                        }
                    });
                    TextView firstTv = (TextView) firstRl.findViewById(R.id.tv_first);
                    TimeSlot timeSlot = timeSlots.get(i * 2);
                    if (!timeSlot.isActive()) {
                        firstTv.getPaint().setAntiAlias(true);
                        firstTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        firstRl.setClickable(false);
                        firstRl.setBackgroundColor(Color.parseColor("#B7B7B9"));
                    }else{
                        firstTv.getPaint().setAntiAlias(false);
                        firstTv.getPaint().setFlags(0);
                        firstRl.setClickable(true);
                        firstRl.setBackgroundColor(Color.parseColor("#C1C1C1"));
                    }
                    firstTv.setText(timeSlot.getDuration());
                    RelativeLayout secondRl = (RelativeLayout) ll.findViewById(R.id.rl_second);
                    // The unused right cell gets no tag, no listener and no entry in mSlotCells;
                    // it is only made transparent, so the row shows a single cell and a tap on the
                    // blank half does nothing.
                    secondRl.setBackgroundColor(Color.TRANSPARENT);
                    rootLL.addView(ll);
                }
            }
        }
    }

    /**
     * Zero counts as even, so an empty slot list takes the even branch, whose loop runs zero
     * times.
     */
    private boolean isEven(int i) {
        return i % 2 == 0;
    }

    /**
     * Returns the live instance rather than a snapshot; after a date pick its time slot is null
     * until a slot is tapped.
     */
    public Booking getBooking() {
        return mBooking;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initView must run before any slot response arrives, because initTimeDuringView writes
        // into rootLL; initCalendar creates caldroidFragment, which onStart needs.
        initView();
        initCalendar();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Overrides the ENABLE_SWIPE true passed in initCalendar, so the month moves only through
        // the arrow buttons, which the month logic shows or hides.
        caldroidFragment.setEnableSwipe(false);
        initCalendarListener();
        // A null date marks the initial request, whose response sets up the calendar from the
        // server's now; the empty list is the starting set of disabled dates.
        getMonthTimesSlots(null, new ArrayList<Date>());
    }

    private void getMonthTimesSlots(final Date date, final ArrayList<Date> monthDisableDates) {
        GetMonthTimeSlotsInvokeItem invokeItem = new GetMonthTimeSlotsInvokeItem(date);
        // The second argument to invokeAsync is passed as it stands; responses may arrive twice,
        // once with isCache true and once false.
        invokeItem.setIsCareRequestBody(false);
        HttpFactory.getInstance().getBookingHttpEngine().invokeAsync(invokeItem, 4, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                // Stops work when the view has been destroyed since the request was sent.
                if (rootLL == null){
                    return;
                }
                MonthTimeSlot monthTimeSlot = ((GetMonthTimeSlotsInvokeItem)item).getOutput();
                // Only the initial request, made with a null date, sets up the calendar from now.
                // A response for a month passed from onChangeMonth adds its booked dates to a copy
                // of the dates onChangeMonth disabled (a cached and a fresh response may both come).
                if (monthTimeSlot == null){
                    return;
                }
                Date now = date == null ? monthTimeSlot.getNow() : null;
                ArrayList<Date> disableDates = new ArrayList<>(monthDisableDates);
                if (now != null){
                    // Replaces the device date that initCalendar stored; mNowDate also unblocks
                    // onChangeMonth from here on.
                    mNowDate = now;
                    mMaxMonth = monthTimeSlot.getMaxMonth();
                    caldroidFragment.moveToDate(mNowDate);
                    // Together with moveToDate, this opens the calendar on now's month and blocks
                    // earlier dates in the calendar itself.
                    caldroidFragment.setMinDate(mNowDate);

                    DateTime nowDateTime = CalendarHelper.convertDateToDateTime(mNowDate);
                    DateTime firstDateOfMonth = new DateTime(nowDateTime.getYear(),nowDateTime.getMonth(),1,0,0,0,0);
                    // Last day of now's month, for example day 30 of a 30-day month, whose getDay
                    // bounds the loop below.
                    DateTime lastDateOfMonth = firstDateOfMonth.plusDays(firstDateOfMonth.getNumDaysInMonth() - 1);
                    // Walks days 1 through the last day of now's month and disables those strictly
                    // earlier than nowDateTime; with now on day 10, that covers at least days 1 to
                    // 9.
                    for (int dayOffset = 0; dayOffset < lastDateOfMonth.getDay(); dayOffset++) {
                        DateTime dateTime = firstDateOfMonth.plusDays(dayOffset);
                        if (dateTime.lt(nowDateTime)){
                            disableDates.add(CalendarHelper.convertDateTimeToDate(dateTime));
                        }
                    }
                    // End of the bookable range: now plus mMaxMonth days, for example day 10 plus
                    // 15 gives day 25.
                    DateTime offsetDateOfMonth = nowDateTime.plusDays(mMaxMonth);
                    // Moves to the last day of the offset's own month: for day 25 of a 30-day
                    // month, 25 plus (30 minus 25) gives day 30.
                    DateTime lastOffsetDateOfMonth = offsetDateOfMonth.plusDays(offsetDateOfMonth.getNumDaysInMonth() - offsetDateOfMonth.getDay());
                    // When the range ends inside now's month, the days after the end are disabled
                    // (for example days 26 to 30, dayOffset 1 to 5), and both arrows are hidden
                    // because there is no other month to visit.
                    if (offsetDateOfMonth.getStartOfMonth().equals(nowDateTime.getStartOfMonth())){
                        for (int dayOffset = 1; dayOffset <=  lastOffsetDateOfMonth.getDay() - offsetDateOfMonth.getDay(); dayOffset++) {
                            DateTime dateTime = offsetDateOfMonth.plusDays(dayOffset);
                            disableDates.add(CalendarHelper.convertDateTimeToDate(dateTime));
                        }
                        caldroidFragment.getLeftArrowButton().setVisibility(View.GONE);
                        caldroidFragment.getRightArrowButton().setVisibility(View.GONE);
                    }else if (offsetDateOfMonth.gt(nowDateTime)){
                        caldroidFragment.getLeftArrowButton().setVisibility(View.GONE);
                        caldroidFragment.getRightArrowButton().setVisibility(View.VISIBLE);
                    }
                    // Loads the slot grid for the server's today, so a slot can be chosen without
                    // first tapping a date.
                    getDisplayTimeSlots(mNowDate);
                    mBooking.setBookingDate(mNowDate);

                }
                // Each booked day is disabled like a past day, so it can no longer be picked.
                List<BookingDate> bookingDates = monthTimeSlot.getBookedTimeSlots();
                if (!ObjectUtils.isEmpty(bookingDates)){
                    for (int i = 0; i < bookingDates.size(); i++) {
                        BookingDate bookingDate = bookingDates.get(i);
                        disableDates.add(bookingDate.getBookingDate());
                        // 暂时不加颜色
                    }
                }
                // The list handed over here replaces the calendar's disabled set, so it must hold
                // everything to block for the shown view, including the base dates passed in.
                caldroidFragment.setDisableDates(disableDates);
                caldroidFragment.refreshView();
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {
                // Cache misses are silent; only a failed network request shows the toast.
                if (!isCache){
                    Toaster.toast(R.string.network_disable);
                }
            }
        });
    }

    private void initCalendar() {
        // The calendar instance is created on every onViewCreated call and then used by onStart
        // and all the listeners.
        caldroidFragment = new CaldroidFragment();
        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so one is added to pass a month number from 1 to 12.
        args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
        args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
        args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, false);
        caldroidFragment.setArguments(args);
        // The calendar goes into the activity's fragment manager, in place of whatever occupies
        // R.id.calendar.
        FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
        t.replace(R.id.calendar, caldroidFragment);
        t.commit();
        // Device date used as a placeholder until the first month response stores the server's
        // now.
        mBooking.setBookingDate(new Date());
    }

    private void initCalendarListener(){
        caldroidFragment.setCaldroidListener(new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                // Cells from the neighbouring months shown at the calendar edges are ignored.
                // Picking a day clears the old rows and the chosen slot at once, so the grid stays
                // empty until the new slots arrive.
                if (!StateSet.stateSetMatches(new int[]{CellView.STATE_PREV_NEXT_MONTH}, view.getDrawableState())) {
                    mBooking.setBookingDate(date);
                    // Clearing the slot means the booking never pairs the new date with a slot
                    // from the old day.
                    mBooking.setTimeSlot(null);
                    mSlotCells.clear();
                    rootLL.removeAllViews();
                    // Marks the tapped date as the only selected date.
                    setCustomResourceForDates(date);
                    getDisplayTimeSlots(date);
                }
            }

            @Override
            public void onChangeMonth(int month, int year) {
                // Until the server's now has arrived there are no limits to apply, and its answer
                // covers the month shown, so nothing is done.
                if (mNowDate != null){
                    // First instant of the month now displayed, used to compare month starts below
                    // and as the date sent to the server.
                    DateTime shownMonth = new DateTime(year,month,1,0,0,0,0);
                    // Rebuilt from empty on each month change, then passed on as the base list for
                    // the month request.
                    ArrayList<Date> disableDates = new ArrayList<>();
                    DateTime nowDateTime = CalendarHelper.convertDateToDateTime(mNowDate);
                    DateTime firstDateOfMonth = new DateTime(nowDateTime.getYear(),nowDateTime.getMonth(),1,0,0,0,0);
                    DateTime lastDateOfMonth = firstDateOfMonth.plusDays(firstDateOfMonth.getNumDaysInMonth() - 1);
                    // Same past-day pass as in the first month response, so days before now in
                    // now's month stay disabled.
                    for (int dayOffset = 0; dayOffset < lastDateOfMonth.getDay(); dayOffset++) {
                        DateTime dateTime = firstDateOfMonth.plusDays(dayOffset);
                        if (dateTime.lt(nowDateTime)){
                            disableDates.add(CalendarHelper.convertDateTimeToDate(dateTime));
                        }
                    }
                    // Same range end as in the first response, for example now on day 10 with an
                    // offset of 40 days lands in a later month.
                    DateTime offsetDateOfMonth = nowDateTime.plusDays(mMaxMonth);
                    DateTime lastOffsetDateOfMonth = offsetDateOfMonth.plusDays(offsetDateOfMonth.getNumDaysInMonth() - offsetDateOfMonth.getDay());
                    if (offsetDateOfMonth.getStartOfMonth().equals(nowDateTime.getStartOfMonth())){
                        for (int dayOffset = 1; dayOffset <=  lastOffsetDateOfMonth.getDay() - offsetDateOfMonth.getDay(); dayOffset++) {
                            DateTime dateTime = offsetDateOfMonth.plusDays(dayOffset);
                            disableDates.add(CalendarHelper.convertDateTimeToDate(dateTime));
                        }
                        caldroidFragment.getLeftArrowButton().setVisibility(View.GONE);
                        caldroidFragment.getRightArrowButton().setVisibility(View.GONE);
                    }else if (offsetDateOfMonth.gt(nowDateTime)){
                        // The range ends in a month after the one shown, so moving right is
                        // allowed; the left arrow is hidden only on now's month, because earlier
                        // months lie before the minimum date.
                        if (offsetDateOfMonth.getStartOfMonth().gt(shownMonth)){
                            if (nowDateTime.getStartOfMonth().equals(shownMonth)){
                                // 隐藏左按钮
                                caldroidFragment.getLeftArrowButton().setVisibility(View.GONE);
                                caldroidFragment.getRightArrowButton().setVisibility(View.VISIBLE);
                            }else{
                                caldroidFragment.getLeftArrowButton().setVisibility(View.VISIBLE);
                                caldroidFragment.getRightArrowButton().setVisibility(View.VISIBLE);
                            }
                        }else if (offsetDateOfMonth.getStartOfMonth().equals(shownMonth)){
                            for (int dayOffset = 1; dayOffset <=  lastOffsetDateOfMonth.getDay() - offsetDateOfMonth.getDay(); dayOffset++) {
                                DateTime dateTime = offsetDateOfMonth.plusDays(dayOffset);
                                disableDates.add(CalendarHelper.convertDateTimeToDate(dateTime));
                            }
                            caldroidFragment.getLeftArrowButton().setVisibility(View.VISIBLE);
                            caldroidFragment.getRightArrowButton().setVisibility(View.GONE);
                        }
                    }
                    // Applying the limits now lets the calendar show them before the server
                    // answers; the response then adds that month's booked days to a copy of this
                    // list.
                    caldroidFragment.setDisableDates(disableDates);
                    caldroidFragment.refreshView();
                    getMonthTimesSlots(CalendarHelper.convertDateTimeToDate(shownMonth), disableDates);
                }
            }
        });
    }


    private void setCustomResourceForDates(Date date) {
        // Does nothing before initCalendar has created the calendar; clearing first leaves exactly
        // one selected date.
        if (caldroidFragment != null) {
            caldroidFragment.clearSelectedDates();
            caldroidFragment.setSelectedDate(date);
            caldroidFragment.refreshView();
        }
    }

    public void setOnNextClickListener(View.OnClickListener onClickListener) {
        // Requires rootView, so it may only be called after onCreateView has run.
        rootView.findViewById(R.id.rl_next).setOnClickListener(onClickListener);
    }

    public void getDisplayTimeSlots(Date date){
        // Loads the slots for one day; it is called with the server's today and with every date
        // the user picks.
        GetDisplayTimeSlotsInvokeItem getDisplayTimeSlotsInvokeItem = new GetDisplayTimeSlotsInvokeItem(date);
        getDisplayTimeSlotsInvokeItem.setIsCareRequestBody(false);
        HttpFactory.getInstance().getBookingHttpEngine().invokeAsync(getDisplayTimeSlotsInvokeItem, 4, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                if (rootLL == null)
                    return;
                GetDisplayTimeSlotsInvokeItem displayTimeSlotsItem = (GetDisplayTimeSlotsInvokeItem) item;
                CommonResult commonResult = displayTimeSlotsItem.getCommonResult();
                // Only a result whose code equals the one compared here rebuilds the grid; any
                // other code leaves the grid as it was, which after a date pick means empty.
                if (commonResult != null && "BOOKING000".equals(commonResult.getReCode())){
                    mTimeSlots = displayTimeSlotsItem.getOutput();
                    // Every accepted response, cached or fresh, rebuilds the grid and clears the
                    // highlighted cell.
                    initTimeDuringView(mTimeSlots);
                }
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {
                if (!isCache){
                    Toaster.toast(R.string.network_disable);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only rootLL is cleared, and it is the field the async callbacks test, so a response that
        // arrives later is dropped instead of writing into a detached layout.
        rootLL = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
