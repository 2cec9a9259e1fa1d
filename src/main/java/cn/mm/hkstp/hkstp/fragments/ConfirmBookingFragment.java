/*
 * Shows one booking passed in through the fragment arguments and confirms it with the server. If a
 * LocalConfirmBooking row exists, the stored visitor details are sent; if not, a form is shown and
 * the typed details are sent. onViewCreated first runs getData, which loads the booking and the
 * stored row. It then runs initView, which binds the summary, the form, the listeners and the
 * confirm button, and initOrgType, which fills orgTypeHashMap asynchronously for the
 * organisation-type drop-down. When the server answers "BOOKING000", the submitted details are
 * written to the LocalConfirmBooking and LocalConfirmInfo tables and the host activity is replaced
 * by HkstpSecondHomeActivity.
 */
package cn.mm.hkstp.hkstp.fragments;

import android.common.DateTimeUtility;
import android.common.DeviceUtility;
import android.common.LoadViewUtils;
import android.common.db.DbManager;
import android.common.db.DbManagerImpl;
import android.common.db.utils.DbException;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.config.HttpFactory;
import android.common.utils.AppUtils;
import android.common.utils.CommonUtils;
import android.common.utils.SpUtils;
import android.common.xutlis.toastor.Toaster;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.mm.hkstp.R;
import cn.mm.hkstp.hkstp.HkstpSecondHomeActivity;
import cn.mm.hkstp.hkstp.entity.Booking;
import cn.mm.hkstp.hkstp.entity.LocalConfirmBooking;
import cn.mm.hkstp.hkstp.entity.LocalConfirmInfo;
import cn.mm.hkstp.hkstp.entity.OrganisationType;
import cn.mm.hkstp.hkstp.invokeItem.ConfirmBookingInvokeItem;
import cn.mm.hkstp.hkstp.invokeItem.GetOrganisationTypesInvokeItem;
import cn.mm.hkstp.hkstp.view.dropDown.DropDownPopupWindow;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import milatro.core.BaseApplication;

public class ConfirmBookingFragment extends Fragment {
    /**
     * Booking read from the arguments under "booking". initBookingView and generateBooking
     * dereference it without a null check, so the argument must be present.
     */
    private Booking preBooking;
    private ScrollView rootView;
    private TextView dayTv, monthTv, startTime, endTime, reservedByTv, organizationTv, accessCodeTv,
            numVisitorsTv, orgTypeIdTv;
    private EditText firstNameEt, lastNameEt, orgNameEt, jobtitleEt, emailEt, mobileEt;
    private RelativeLayout confirmRl;
    /**
     * String form of the chosen organisation-type id, set only in the drop-down's item click. It
     * stays null until the user picks one, and verifyIsEmpty reports that as a missing
     * organisation type.
     */
    private String orgTypeId;
    /**
     * Language preference read in onCreate. Only 0 and 1 have branches in the date and reserved-by
     * formatting; any other value leaves those views with their layout text.
     */
    private int lan;
    /**
     * Maps organisation-type id to display name in the order the server returned them, since
     * LinkedHashMap keeps insertion order. initOrgType fills it and the drop-down reads it. A
     * chosen name is mapped back to its id by a linear search over it.
     */
    private LinkedHashMap<Integer, String> orgTypeHashMap = new LinkedHashMap<>();
    /**
     * First stored confirmation row, or null. Null shows the form and validates it before sending.
     * Non-null hides the form and sends the stored values instead.
     */
    private LocalConfirmBooking mLocalConfirmBooking;
    private LinearLayout bookingLL;

    public ConfirmBookingFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here because onViewCreated runs later and initBookingView depends on lan being set.
        lan = ((BaseApplication) getActivity().getApplication()).
                getLanguageSettingPref();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout's root must be a ScrollView, because the cast would fail otherwise and
        // initWidgetListener attaches its touch listener to it.
        rootView = (ScrollView) inflater.inflate(
                R.layout.fragment_confirm_booking, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getData must run first: initBookingView dereferences preBooking, and initConfirmBooking
        // and the click handler branch on mLocalConfirmBooking.
        getData();
        initView();
        // Sent after the views are bound. The drop-down reads the map only when it is opened, so
        // types that arrive before the first tap still appear.
        initOrgType();
    }


    private void initView() {
        initBookingView();
        initConfirmBooking();
        initWidgetListener();
        initConfirm();
    }

    private void getData() {
        // getArguments() must not be null here, or this line throws.
        preBooking = getArguments().getParcelable("booking");
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig();
        daoConfig.setAllowTransaction(true);
        DbManager dbManager = DbManagerImpl.getInstance(daoConfig);
        try {
            // On a DbException the trace is printed and the field stays null, so the screen
            // behaves as if no details had been stored and shows the form.
            mLocalConfirmBooking = dbManager.findFirst(LocalConfirmBooking.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    private void initBookingView() {
        dayTv = (TextView) rootView.findViewById(R.id.tv_confirm_day);
        monthTv = (TextView) rootView.findViewById(R.id.tv_confirm_month);
        startTime = (TextView) rootView
                .findViewById(R.id.tv_confirm_start_time);
        endTime = (TextView) rootView
                .findViewById(R.id.tv_confirm_end_time);
        reservedByTv = (TextView) rootView
                .findViewById(R.id.tv_confirm_reserved_by);
        organizationTv = (TextView) rootView
                .findViewById(R.id.tv_confirm_organization);
        accessCodeTv = (TextView) rootView
                .findViewById(R.id.tv_confirm_access_code);
        numVisitorsTv = (TextView) rootView
                .findViewById(R.id.tv_confirm_num_visitors);
        // With lan 0, dayTv gets the day number and monthTv gets the month name. With lan 1 the
        // two swap: dayTv shows the month name at 25sp and monthTv shows the day plus "日". For a
        // date on 5 March, lan 0 shows "5" and months[2]; lan 1 shows months[2] and "5日".
        if (preBooking.getBookingDate() != null) {
            Date date = preBooking.getBookingDate();
            if (lan == 0) {
                String day = DateTimeUtility.getDateTimeString(date, "d");
                dayTv.setText(day);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                String[] months = getResources().getStringArray(R.array.months);
                // Calendar.MONTH is zero-based (January is 0), so R.array.months needs at least
                // twelve entries, ordered from January.
                monthTv.setText(months[calendar.get(Calendar.MONTH)]);
            } else if (lan == 1) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                String[] months = getResources().getStringArray(R.array.months);
                dayTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                dayTv.setText(months[calendar.get(Calendar.MONTH)]);
                String day = DateTimeUtility.getDateTimeString(date, "d");
                monthTv.setText(day + "日");
            }
        } else {
            dayTv.setText("");
            monthTv.setText("");
        }
        String timeSlot = preBooking.getTimeSlot();
        if (!TextUtils.isEmpty(timeSlot)) {
            // Expects "start-end". For "09:00-10:00" the views show "09:00" and "10:00". A value
            // that does not split into exactly two parts, such as "09:00" or "1-2-3", blanks both
            // views.
            String[] times = timeSlot.split("-");
            if (times.length == 2) {
                startTime.setText(times[0]);
                endTime.setText(times[1]);
            } else {
                startTime.setText("");
                endTime.setText("");
            }
        } else {
            startTime.setText("");
            endTime.setText("");
        }
        String firstName = preBooking.getCreatorFirstName();
        String lastName = preBooking.getCreatorLastName();
        // Empty parts become "" so that no "null" text appears. The trim removes the joining space
        // when only one part is present; for example, a last name alone shows without a leading
        // space.
        if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
            reservedByTv.setText("");
        } else {
            firstName = TextUtils.isEmpty(firstName) ? "" : firstName;
            lastName = TextUtils.isEmpty(lastName) ? "" : lastName;
            switch (lan) {
                case 0:
                    reservedByTv.setText((firstName + " " + lastName).trim());
                    break;
                case 1:
                    reservedByTv.setText((lastName + " " + firstName).trim());
                    break;
            }
        }
        String orgName = preBooking.getOrgName();
        organizationTv.setText(TextUtils.isEmpty(orgName) ? "" : orgName);
        String accessCode = preBooking.getAccessCode();
        accessCodeTv.setText(TextUtils.isEmpty(accessCode) ? "" : accessCode);
        int numVisitors = preBooking.getTotalNum();
        // The count is shown as given; no range check is made.
        numVisitorsTv.setText(String.valueOf(numVisitors));
    }


    private void initConfirmBooking() {
        bookingLL = (LinearLayout) rootView.findViewById(R.id.ll_booking);
        // Only the container is hidden. The form views below are still looked up, because
        // initWidgetListener and initDropDownPopupWindow attach listeners to them in both cases.
        if (mLocalConfirmBooking == null) {
            bookingLL.setVisibility(View.VISIBLE);
        } else {
            bookingLL.setVisibility(View.GONE);
        }
        firstNameEt = (EditText) rootView.findViewById(R.id.et_confirm_first_name);
        firstNameEt.requestFocus();
        lastNameEt = (EditText) rootView.findViewById(R.id.et_confirm_last_name);
        orgNameEt = (EditText) rootView.findViewById(R.id.et_confirm_org_name);
        orgTypeIdTv = (TextView) rootView.findViewById(R.id.et_confirm_org_type_id);
        initDropDownPopupWindow(orgTypeIdTv);
        jobtitleEt = (EditText) rootView.findViewById(R.id.et_confirm_job_title);
        emailEt = (EditText) rootView.findViewById(R.id.et_confirm_email);
        mobileEt = (EditText) rootView.findViewById(R.id.et_confirm_mobile);

        // The mobile field starts with this prefix and the cursor is placed after it.
        // verifyIsEmpty treats a field holding only "+852" as an empty mobile number.
        String mobile = "+852";
        mobileEt.setText(mobile);
        mobileEt.setSelection(mobileEt.getText().length());
    }


    private void initWidgetListener() {
        // Gives early feedback when the email field loses focus. Empty text is skipped, and an
        // invalid address only raises a toast. Submission repeats the check in verifyEmail, which
        // uses the same pattern.
        emailEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (emailEt.getText() == null || TextUtils.isEmpty(emailEt.getText().toString())) {
                    return;
                }
                if (!hasFocus) {
                    String check = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
                    Pattern regex = Pattern.compile(check);
                    Matcher matcher = regex.matcher(emailEt.getText().toString());
                    boolean isMatched = matcher.matches();
                    if (!isMatched) {
                        Toaster.toast(R.string.toast_info_invalid_email);
                    }
                }
            }
        });

        // Dragging the scroll view hides the soft keyboard. Returning false leaves the event
        // unconsumed so the ScrollView still scrolls.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    AppUtils.hideSoftKeyboard(orgNameEt);
                }
                return false;
            }
        });
    }

    private void initConfirm() {
        confirmRl = (RelativeLayout) rootView.findViewById(R.id.rl_confirm_booking);
        confirmRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps within the helper's interval are ignored so that one tap does not
                // send duplicate confirm requests.
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                // With stored details the request is sent straight away, with no form validation,
                // because the form is hidden.
                if (mLocalConfirmBooking != null) {
                    LoadViewUtils.show(getActivity(), R.string.loading_view_normal_msg);
                    final Booking booking = generateBooking();
                    ConfirmBookingInvokeItem item = new ConfirmBookingInvokeItem(booking);
                    // The request is asynchronous; one of the two callbacks below closes the
                    // loading view that was just shown.
                    HttpFactory.getInstance().getBookingHttpEngine().invokeAsync(item, 3, new HttpEngineCallback() {
                        @Override
                        public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                            // Dismissed before the activity check so the loading view is closed
                            // even if the screen is already gone.
                            LoadViewUtils.dismiss();
                            // The user left the screen meanwhile: nothing more is done here (the
                            // next start copies the last booking into the local rows).
                            if (getActivity() == null) {
                                return;
                            }
                            ConfirmBookingInvokeItem confirmBookingInvokeItem = (ConfirmBookingInvokeItem) item;
                            // Only "BOOKING000" stores the details and leaves the screen.
                            // "BOOKING008" shows the already-confirmed hint, and any other code
                            // shows the failure hint; in both of those cases the user stays on the
                            // form.
                            if ("BOOKING000".equals(confirmBookingInvokeItem.getCommonResult().getReCode())) {
                                // The submitted first name is also kept in shared preferences
                                // under "first_name".
                                SpUtils.put(getActivity(), "first_name", booking.getFirstName());
                                DbManager.DaoConfig daoConfig = new DbManager.DaoConfig();
                                daoConfig.setAllowTransaction(true);
                                DbManager dbManager = DbManagerImpl.getInstance(daoConfig);
                                LocalConfirmBooking confirmBooking = null;
                                try {
                                    // The stored row is looked up again rather than built from
                                    // scratch, so saveOrUpdate changes the existing entity; a new
                                    // object is created only when no row is found.
                                    confirmBooking = dbManager.findFirst(LocalConfirmBooking.class);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                if (confirmBooking == null) {
                                    confirmBooking = new LocalConfirmBooking();
                                }
                                confirmBooking.setFirstName(booking.getFirstName());
                                confirmBooking.setLastName(booking.getLastName());
                                confirmBooking.setOrgName(booking.getOrgName());
                                confirmBooking.setOrgType(booking.getOrgType());
                                confirmBooking.setJobTitle(booking.getJobTitle());
                                confirmBooking.setEmail(booking.getEmail());
                                // The Booking holds the mobile as Base64 (see generateBooking), so
                                // it is decoded back to UTF-8 text before being stored. A null
                                // mobile is stored as "", and so is one whose decoding hits an
                                // UnsupportedEncodingException.
                                if (booking.getMobile() == null) {
                                    confirmBooking.setMobile("");
                                } else {
                                    try {
                                        confirmBooking.setMobile(new String(Base64.decode(booking.getMobile(), Base64.DEFAULT), "UTF-8"));
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                        confirmBooking.setMobile("");
                                    }
                                }
                                // The same details are copied into a second table,
                                // LocalConfirmInfo, using the same find-or-create step.
                                LocalConfirmInfo confirmInfo = null;
                                try {
                                    confirmInfo = dbManager.findFirst(LocalConfirmInfo.class);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                if (confirmInfo == null) {
                                    confirmInfo = new LocalConfirmInfo();
                                }
                                confirmInfo.setFirstName(booking.getFirstName());
                                confirmInfo.setLastName(booking.getLastName());
                                confirmInfo.setOrgName(booking.getOrgName());
                                confirmInfo.setOrgType(booking.getOrgType());
                                confirmInfo.setJobTitle(booking.getJobTitle());
                                confirmInfo.setEmail(booking.getEmail());
                                if (booking.getMobile() == null) {
                                    confirmInfo.setMobile("");
                                } else {
                                    try {
                                        confirmInfo.setMobile(new String(Base64.decode(booking.getMobile(), Base64.DEFAULT), "UTF-8"));
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                        confirmInfo.setMobile("");
                                    }
                                }
                                try {
                                    // Both rows are saved in one try block, so a DbException on
                                    // the first save skips the second. Either way the screen still
                                    // moves on.
                                    dbManager.saveOrUpdate(confirmBooking);
                                    dbManager.saveOrUpdate(confirmInfo);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                // Finishing the host after starting the next screen keeps Back
                                // from returning to this confirmation.
                                Intent intent = new Intent(getActivity(), HkstpSecondHomeActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            } else if ("BOOKING008".equals(confirmBookingInvokeItem.getCommonResult().getReCode())) {
                                Toaster.toast(R.string.hint_confirm_booking_booking_confirmed);
                            } else {
                                Toaster.toast(R.string.hint_confirm_booking_booking_failure);
                            }
                        }

                        @Override
                        public void handleFailure(HttpInvokeItem item, boolean isCache) {
                            // Any transport failure, including a timeout, ends with the network
                            // message. The form keeps its contents so the user can retry.
                            LoadViewUtils.dismiss();
                            Toaster.toast(R.string.network_disable);
                        }
                    });
                } else {
                    // verifyIsEmpty returns true when a check fails and has already shown its
                    // toast, so the request is sent only on false.
                    if (!verifyIsEmpty()) {
                        LoadViewUtils.show(getActivity(), R.string.loading_view_normal_msg);
                        final Booking booking = generateBooking();
                        ConfirmBookingInvokeItem item = new ConfirmBookingInvokeItem(booking);
                        // The handling below is the same as in the stored-details branch. The
                        // Booking built from the form is stored locally on "BOOKING000", so later
                        // visits to this screen skip the form.
                        HttpFactory.getInstance().getBookingHttpEngine().invokeAsync(item, 3, new HttpEngineCallback() {
                            @Override
                            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                                LoadViewUtils.dismiss();
                                if (getActivity() == null) {
                                    return;
                                }
                                ConfirmBookingInvokeItem confirmBookingInvokeItem = (ConfirmBookingInvokeItem) item;
                                if ("BOOKING000".equals(confirmBookingInvokeItem.getCommonResult().getReCode())) {
                                    SpUtils.put(getActivity(), "first_name", booking.getFirstName());
                                    DbManager.DaoConfig daoConfig = new DbManager.DaoConfig();
                                    daoConfig.setAllowTransaction(true);
                                    DbManager dbManager = DbManagerImpl.getInstance(daoConfig);
                                    LocalConfirmBooking confirmBooking = null;
                                    try {
                                        confirmBooking = dbManager.findFirst(LocalConfirmBooking.class);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    if (confirmBooking == null) {
                                        confirmBooking = new LocalConfirmBooking();
                                    }
                                    confirmBooking.setFirstName(booking.getFirstName());
                                    confirmBooking.setLastName(booking.getLastName());
                                    confirmBooking.setOrgName(booking.getOrgName());
                                    confirmBooking.setOrgType(booking.getOrgType());
                                    confirmBooking.setJobTitle(booking.getJobTitle());
                                    confirmBooking.setEmail(booking.getEmail());
                                    if (booking.getMobile() == null) {
                                        confirmBooking.setMobile("");
                                    } else {
                                        try {
                                            confirmBooking.setMobile(new String(Base64.decode(booking.getMobile(), Base64.DEFAULT), "UTF-8"));
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                            confirmBooking.setMobile("");
                                        }
                                    }
                                    LocalConfirmInfo confirmInfo = null;
                                    try {
                                        confirmInfo = dbManager.findFirst(LocalConfirmInfo.class);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    if (confirmInfo == null) {
                                        confirmInfo = new LocalConfirmInfo();
                                    }
                                    confirmInfo.setFirstName(booking.getFirstName());
                                    confirmInfo.setLastName(booking.getLastName());
                                    confirmInfo.setOrgName(booking.getOrgName());
                                    confirmInfo.setOrgType(booking.getOrgType());
                                    confirmInfo.setJobTitle(booking.getJobTitle());
                                    confirmInfo.setEmail(booking.getEmail());
                                    if (booking.getMobile() == null) {
                                        confirmInfo.setMobile("");
                                    } else {
                                        try {
                                            confirmInfo.setMobile(new String(Base64.decode(booking.getMobile(), Base64.DEFAULT), "UTF-8"));
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                            confirmInfo.setMobile("");
                                        }
                                    }
                                    try {
                                        dbManager.saveOrUpdate(confirmBooking);
                                        dbManager.saveOrUpdate(confirmInfo);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    Intent intent = new Intent(getActivity(), HkstpSecondHomeActivity.class);
                                    startActivity(intent);
                                    getActivity().finish();
                                } else if ("BOOKING008".equals(confirmBookingInvokeItem.getCommonResult().getReCode())) {
                                    Toaster.toast(R.string.hint_confirm_booking_booking_confirmed);
                                } else {
                                    Toaster.toast(R.string.hint_confirm_booking_booking_failure);
                                }
                            }

                            @Override
                            public void handleFailure(HttpInvokeItem item, boolean isCache) {
                                LoadViewUtils.dismiss();
                                Toaster.toast(R.string.network_disable);
                            }
                        });
                    }
                }
            }
        });
    }


    private void initOrgType() {
        GetOrganisationTypesInvokeItem item = new GetOrganisationTypesInvokeItem();
        final HttpEngineCallback callback = new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem invokeItem, boolean isFromCache) {
                GetOrganisationTypesInvokeItem typesItem = (GetOrganisationTypesInvokeItem) invokeItem;
                // Each type is added in list order. A repeated id replaces the earlier name but
                // keeps the position of its first occurrence.
                List<OrganisationType> types = typesItem.getOutput();
                for (int i = 0; i < types.size(); i++) {
                    OrganisationType type = types.get(i);
                    orgTypeHashMap.put(type.getId(), type.getTypeName());
                }
            }

            @Override
            public void handleFailure(HttpInvokeItem invokeItem, boolean isFromCache) {
            }
        };
        HttpFactory.getInstance().getBookingHttpEngine().invokeAsync(item, 4, callback);
    }

    private void initDropDownPopupWindow(final TextView textView) {
        // One popup is created per bound TextView and reused on every tap.
        final DropDownPopupWindow dropDownPopupWindow = new DropDownPopupWindow(getActivity());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                AppUtils.hideSoftKeyboard(orgNameEt);
                // The popup is as wide as the field it drops below.
                dropDownPopupWindow.setWidth(textView.getWidth());
                dropDownPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                dropDownPopupWindow.showAsDropDown(textView);
                if (orgTypeHashMap != null) {
                    // The map is handed over on every open, so types that were loaded after the
                    // view was bound still appear.
                    dropDownPopupWindow.setData(orgTypeHashMap);
                }
                // The item listener is set again on each open, replacing the previous one.
                dropDownPopupWindow.setOnClickedItemListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ArrayAdapter<String> arrayAdapter = dropDownPopupWindow.getAdapter();
                        String item = arrayAdapter.getItem(position);
                        textView.setText(item);
                        // Maps the chosen display name back to its id: the first entry whose name
                        // equals the item wins. For the map {1:"A", 2:"B"}, choosing "B" sets
                        // orgTypeId to "2". If two ids share a name, the earlier one is used.
                        for (Map.Entry<Integer, String> entry : orgTypeHashMap.entrySet()) {
                            if (entry.getValue().equals(item)) {
                                orgTypeId = String.valueOf(entry.getKey());
                                break;
                            }
                        }
                        dropDownPopupWindow.dismiss();
                    }
                });
            }
        });
    }


    private Booking generateBooking() {
        Booking booking = new Booking();
        // The access code, booking id and device id always come from preBooking and the device.
        // The visitor fields come either from the form or from the stored row, following the same
        // null test as the click handler.
        if (mLocalConfirmBooking == null) {
            booking.setAccessCode(preBooking.getAccessCode());
            booking.setBookingId(preBooking.getBookingId());
            booking.setDeviceToken(DeviceUtility.getDeviceId(getActivity()));
            booking.setFirstName(getStringFormTextView(firstNameEt));
            booking.setLastName(getStringFormTextView(lastNameEt));
            booking.setOrgName(getStringFormTextView(orgNameEt));
            // Null when no type was picked. The form branch reaches this point only after
            // verifyIsEmpty has rejected that case.
            booking.setOrgType(orgTypeId);
            booking.setJobTitle(getStringFormTextView(jobtitleEt));
            booking.setEmail(getStringFormTextView(emailEt));
            // The mobile passes through setMobileConvertBase64, and the success handlers decode
            // getMobile() as Base64 to store it as plain text again.
            booking.setMobileConvertBase64(getStringFormTextView(mobileEt));
        } else {
            booking.setAccessCode(preBooking.getAccessCode());
            booking.setBookingId(preBooking.getBookingId());
            booking.setDeviceToken(DeviceUtility.getDeviceId(getActivity()));
            booking.setFirstName(mLocalConfirmBooking.getFirstName());
            booking.setLastName(mLocalConfirmBooking.getLastName());
            booking.setOrgName(mLocalConfirmBooking.getOrgName());
            booking.setOrgType(mLocalConfirmBooking.getOrgType());
            booking.setJobTitle(mLocalConfirmBooking.getJobTitle());
            booking.setEmail(mLocalConfirmBooking.getEmail());
            // The stored mobile is plain text (decoded on save), so it goes through the same
            // setter as the typed value.
            booking.setMobileConvertBase64(mLocalConfirmBooking.getMobile());

        }
        return booking;
    }

    private boolean verifyIsEmpty() {
        // Returns true when anything is missing or invalid. Fields are checked top to bottom and
        // checking stops at the first problem, which is shown as a single toast. For example, a
        // filled first name with an empty last name shows the last-name toast and returns true.
        boolean result = true;
        if (!verifyIsEmpty(firstNameEt, R.string.toast_info_first_name_not_empty)) {
            if (!verifyIsEmpty(lastNameEt, R.string.toast_info_last_name_not_empty)) {
                if (!verifyIsEmpty(orgNameEt, R.string.toast_info_organisation_name_not_empty)) {
                    if (TextUtils.isEmpty(orgTypeId)) {
                        Toaster.toast(R.string.toast_info_type_of_organisation_not_empty);
                    } else if (!verifyIsEmpty(jobtitleEt, R.string.toast_info_job_title_not_be_empty)) {
                        if (!verifyIsEmpty(emailEt, R.string.toast_info_email_not_be_empty)) {
                            if (verifyEmail(emailEt.getText().toString())) {
                                if (!verifyIsEmpty(mobileEt, R.string.toast_info_mobile_number_not_be_empty)) {
                                    // A mobile field holding only the prefilled "+852" counts as
                                    // empty and shows the same toast as a blank field. Only when
                                    // this check passes does result become false.
                                    if ("+852".equals(mobileEt.getText().toString())) {
                                        Toaster.toast(R.string.toast_info_mobile_number_not_be_empty);
                                    } else {
                                        result = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns true and shows the toast when the view's text is null or empty. Whitespace-only text
     * counts as filled, because isEmpty does not trim.
     */
    private boolean verifyIsEmpty(TextView tv, int resId) {
        boolean result = false;
        if (tv.getText() == null || TextUtils.isEmpty(tv.getText().toString())) {
            Toaster.toast(resId);
            result = true;
        }
        return result;
    }

    /**
     * Same check as the overload above, but the toast shows a literal message instead of a string
     * resource.
     */
    private boolean verifyIsEmpty(TextView tv, String message) {
        boolean result = false;
        if (tv.getText() == null || TextUtils.isEmpty(tv.getText().toString())) {
            Toaster.toast(message);
            result = true;
        }
        return result;
    }

    private boolean verifyEmail(String email) {
        // Same pattern as the email focus listener. The pattern is compiled again on every call.
        String check = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(email);
        boolean isMatched = matcher.matches();
        // The toast is shown here, so callers only need the boolean; true means the address
        // matched.
        if (!isMatched) {
            Toaster.toast(R.string.toast_info_invalid_email);
        }
        return isMatched;
    }


    private String getStringFormTextView(TextView tv) {
        // Returns the text exactly as typed, without trimming. An EditText's getText() is expected
        // to be non-null here.
        return tv.getText().toString();
    }


}
