/*
 * Shows a booking form, prefills it from the first stored LocalConfirmInfo row, and submits it as
 * a booking request. onViewCreated reads the "booking" argument and the stored row, binds the
 * views, adds the listeners, and then asks the server for organisation types. Those types fill
 * orgTypeHashMap, which feeds both type drop-downs. Typing "hkstp" (any case) as the organisation
 * name shows four extra sections, and any other name hides them. Confirm runs verifyIsEmpty and
 * then generateBooking, and sends an AddBookingInvokeItem. On the success code it saves two local
 * rows and opens HkstpSecondHomeActivity; the selected type keys live in orgTypeId and
 * deleOrgTypeId.
 */
package cn.mm.hkstp.hkstp.fragments;

import android.common.DeviceUtility;
import android.common.LoadViewUtils;
import android.common.db.DbManager;
import android.common.db.DbManagerImpl;
import android.common.db.utils.DbException;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.config.HttpFactory;
import android.common.http.data.CommonResult;
import android.common.utils.AppUtils;
import android.common.utils.CommonUtils;
import android.common.utils.SpUtils;
import android.common.xutlis.toastor.Toaster;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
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
import cn.mm.hkstp.hkstp.entity.LanguageEnum;
import cn.mm.hkstp.hkstp.entity.LocalConfirmBooking;
import cn.mm.hkstp.hkstp.entity.LocalConfirmInfo;
import cn.mm.hkstp.hkstp.entity.OrganisationType;
import cn.mm.hkstp.hkstp.invokeItem.AddBookingInvokeItem;
import cn.mm.hkstp.hkstp.invokeItem.GetBindUserInvokeItem;
import cn.mm.hkstp.hkstp.invokeItem.GetOrganisationTypesInvokeItem;
import cn.mm.hkstp.hkstp.view.dropDown.DropDownPopupWindow;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import milatro.core.BaseApplication;

public class ConfirmYourInfoFragment extends Fragment {

    /**
     * Booking taken from the arguments under the key "booking". generateBooking writes every form
     * value into this same object, or into a new one when it is null.
     */
    private Booking mBooking;

    /**
     * First LocalConfirmInfo row in the database. It is null when the table is empty or the read
     * throws. initView uses it for the prefill, and the organisation type callback uses it again
     * once type names are known.
     */
    private LocalConfirmInfo mLocalConfirmInfo;
    /**
     * Maps organisation type id to type name, in the order the server returned them. It stays
     * empty until the type request succeeds, so a drop-down opened before that shows no rows. Both
     * type drop-downs read this map, and they turn a chosen name back into its id by scanning the
     * values.
     */
    private LinkedHashMap<Integer, String> orgTypeHashMap = new LinkedHashMap<>();

    private EditText firstNameEt;
    private EditText lastNameEt;
    private EditText orgNameEt;
    private TextView orgTypeTv;
    private EditText jobtitleEt;
    private EditText emailEt;
    private EditText mobileEt;
    private TextView totalNumTv;
    /**
     * vipLL, departmentLL, contactNumLL and deleOrgLL are shown or hidden together. The visibility
     * of vipLL alone is tested as the state of the whole group, so each toggle only acts when
     * vipLL differs from the wanted state.
     */
    private LinearLayout vipLL;
    private LinearLayout departmentLL;
    private LinearLayout contactNumLL;
    private LinearLayout deleOrgLL;
    private EditText departmentEt;
    private EditText contactNumEt;
    private EditText deleOrgNameEt;
    private TextView deleOrgTypeTv;
    private EditText vipNoEt;
    private EditText interestsEt;
    private EditText followUpActionsEt;


    private RelativeLayout confirm;
    /**
     * Root of the inflated layout, cast to ScrollView, so the layout root must be a ScrollView.
     * Every later findViewById goes through this view.
     */
    private ScrollView rootView;
    /**
     * Key of the chosen organisation type as a decimal string, for example "7" for map entry 7.
     * Null or empty means nothing was chosen, and verifyIsEmpty rejects that.
     */
    private String orgTypeId;
    /**
     * Key of the chosen delegation organisation type, kept the same way as orgTypeId. It is only
     * required when the organisation name is "hkstp".
     */
    private String deleOrgTypeId;
    /**
     * Default text put into mobileEt. A field that still holds exactly this text is treated as
     * empty by verifyIsEmpty.
     */
    private String mobileZone = "+852";
    /**
     * Default text put into contactNumEt. As with mobileZone, a field that still equals it fails
     * the contact number check.
     */
    private String contactNumZone = "+852";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent and kept in rootView, because initView and
        // initWidgetListener look up all views from it.
        rootView = (ScrollView) inflater.inflate(R.layout.fragment_confirm_info, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The order matters. getData must fill mLocalConfirmInfo before initView prefills from it.
        // initWidgetListener comes after the prefill, so setting the organisation name in initView
        // does not fire the text watcher. initOrgType runs last because its callback touches the
        // views bound in initView.
        getData();
        initView();
        initWidgetListener();
        initOrgType();
    }

    private void getData() {
        // Requires the fragment to have an arguments bundle. The "booking" entry itself may be
        // missing, which leaves mBooking null.
        Bundle bundle = getArguments();
        mBooking = bundle.getParcelable("booking");

        // Same transaction-enabled DaoConfig that the booking success path builds before saving.
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig();
        daoConfig.setAllowTransaction(true);
        DbManager dbManager = DbManagerImpl.getInstance(daoConfig);

        // A DbException is only logged. mLocalConfirmInfo then stays null and the form starts
        // without a prefill.
        try {
            mLocalConfirmInfo = dbManager.findFirst(LocalConfirmInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the organisation types asynchronously. On success each entry goes into
     * orgTypeHashMap, and the prefill of the type fields is redone now that names exist. On
     * failure nothing happens: the map stays empty, the drop-downs show no rows, and a type can
     * only be set by the "hkstp" watcher once data exists.
     */
    private void initOrgType() {
        GetOrganisationTypesInvokeItem getOrganisationTypesInvokeItem = new GetOrganisationTypesInvokeItem();
        HttpFactory.getInstance().getBookingHttpEngine().invokeAsync(getOrganisationTypesInvokeItem, 4, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                List<OrganisationType> organisationTypeList = ((GetOrganisationTypesInvokeItem) item).getOutput();
                for (int i = 0; i < organisationTypeList.size(); i++) {
                    OrganisationType organisation = organisationTypeList.get(i);
                    orgTypeHashMap.put(organisation.getId(), organisation.getTypeName());
                    // This block sits inside the loop, so it runs once per received type and sees
                    // a map that grows each pass. Only the pass after the last entry sees every
                    // name. The visibility guards stop the section toggles from repeating.
                    if (mLocalConfirmInfo != null) {
                        if ("hkstp".equalsIgnoreCase(mLocalConfirmInfo.getOrgName())) {
                            // The delegation type is filled here only while vipLL is still GONE at
                            // this moment. If initView already showed the sections for an "hkstp"
                            // name, this branch is skipped.
                            if (vipLL.getVisibility() == View.GONE) {
                                departmentLL.setVisibility(View.VISIBLE);
                                contactNumLL.setVisibility(View.VISIBLE);
                                deleOrgLL.setVisibility(View.VISIBLE);
                                vipLL.setVisibility(View.VISIBLE);
                                try {
                                    // A stored id that is null or not a number throws
                                    // NumberFormatException, which clears the field and the key. A
                                    // numeric id missing from the map yields null text while the
                                    // key is still kept.
                                    String delegateOrgType = orgTypeHashMap.get(Integer.valueOf(mLocalConfirmInfo.getDelegationOrgType()));
                                    deleOrgTypeTv.setText(delegateOrgType);
                                    deleOrgTypeId = mLocalConfirmInfo.getDelegationOrgType();
                                } catch (NumberFormatException e) {
                                    deleOrgTypeTv.setText("");
                                    deleOrgTypeId = "";
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            if (vipLL.getVisibility() == View.VISIBLE) {
                                departmentLL.setVisibility(View.GONE);
                                contactNumLL.setVisibility(View.GONE);
                                deleOrgLL.setVisibility(View.GONE);
                                vipLL.setVisibility(View.GONE);
                                deleOrgTypeTv.setText("");
                                deleOrgTypeId = "";
                            }
                        }
                        try {
                            // Reads the stored type id again on each loop pass. If the matching
                            // entry has not arrived yet, the text is null until a later pass finds
                            // it.
                            String orgType = orgTypeHashMap.get(Integer.valueOf(mLocalConfirmInfo.getOrgType()));
                            orgTypeTv.setText(orgType);
                            orgTypeId = mLocalConfirmInfo.getOrgType();
                        } catch (NumberFormatException e) {
                            orgTypeTv.setText("");
                            orgTypeId = "";
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {

            }
        });
    }

    /**
     * Binds every view, attaches the three drop-downs, and puts the default prefixes into the two
     * phone fields. When a stored row exists, it also copies that row into the form.
     */
    private void initView() {

        firstNameEt = (EditText) rootView.findViewById(R.id.et_first_name);
        firstNameEt.requestFocus();
        lastNameEt = (EditText) rootView.findViewById(R.id.et_last_name);
        orgNameEt = (EditText) rootView.findViewById(R.id.et_org_name);
        orgTypeTv = (TextView) rootView
                .findViewById(R.id.et_org_type_id);

        initOrgTypeDropDownPopupWindow(orgTypeTv);

        jobtitleEt = (EditText) rootView.findViewById(R.id.et_job_title);
        emailEt = (EditText) rootView.findViewById(R.id.et_email);
        mobileEt = (EditText) rootView.findViewById(R.id.et_mobile);
        // The prefix goes in first and the cursor is moved to its end, so typing continues after
        // it instead of before it.
        mobileEt.setText(mobileZone);
        mobileEt.setSelection(mobileEt.getText().length());

        totalNumTv = (TextView) rootView.findViewById(R.id.tv_total_num);
        initTotalNumOfVisitorsDropDownPopupWindow(totalNumTv);


        vipLL = (LinearLayout) rootView.findViewById(R.id.ll_vip);
        departmentLL = (LinearLayout) rootView.findViewById(R.id.ll_department);
        contactNumLL = (LinearLayout) rootView.findViewById(R.id.ll_contact_num);
        deleOrgLL = (LinearLayout) rootView.findViewById(R.id.ll_dele_org);
        departmentEt = (EditText) rootView.findViewById(R.id.et_department);
        contactNumEt = (EditText) rootView.findViewById(R.id.et_contact_num);
        contactNumEt.setText(contactNumZone);
        // Same cursor handling as the mobile field, for the contact number prefix.
        contactNumEt.setSelection(contactNumEt.getText().length());
        deleOrgNameEt = (EditText) rootView.findViewById(R.id.et_dele_org_name);
        deleOrgTypeTv = (TextView) rootView.findViewById(R.id.et_dele_org_type_id);
        initDeleOrgTypeDropDownPopupWindow(deleOrgTypeTv);
        vipNoEt = (EditText) rootView.findViewById(R.id.et_vip_no);

        interestsEt = (EditText) rootView.findViewById(R.id.et_interests);
        followUpActionsEt = (EditText) rootView.findViewById(R.id.et_follow_up_actions);

        confirm = (RelativeLayout) rootView.findViewById(R.id.rl_confirm);

        if (mLocalConfirmInfo != null) {
            firstNameEt.setText(mLocalConfirmInfo.getFirstName());
            lastNameEt.setText(mLocalConfirmInfo.getLastName());
            orgNameEt.setText(mLocalConfirmInfo.getOrgName());
            // Matching ignores case but not spaces. "HKSTP" shows the sections, while "hkstp "
            // with a trailing space does not.
            if ("hkstp".equalsIgnoreCase(mLocalConfirmInfo.getOrgName())) {
                if (vipLL.getVisibility() == View.GONE) {
                    departmentLL.setVisibility(View.VISIBLE);
                    contactNumLL.setVisibility(View.VISIBLE);
                    deleOrgLL.setVisibility(View.VISIBLE);
                    vipLL.setVisibility(View.VISIBLE);
                    // Only department and contact number are restored from the row. The delegation
                    // fields, VIP number, interests and follow-up actions always start empty here.
                    departmentEt.setText(mLocalConfirmInfo.getDepartment());
                    // Replaces the prefix with the stored contact number, which the success path
                    // saved in decoded, readable form.
                    contactNumEt.setText(mLocalConfirmInfo.getContactNum());
                    deleOrgNameEt.setText("");
                    deleOrgTypeTv.setText("");
                    deleOrgTypeId = "";
                    vipNoEt.setText("");
                    interestsEt.setText("");
                    followUpActionsEt.setText("");
                }
            } else {
                if (vipLL.getVisibility() == View.VISIBLE) {
                    departmentLL.setVisibility(View.GONE);
                    contactNumLL.setVisibility(View.GONE);
                    deleOrgLL.setVisibility(View.GONE);
                    vipLL.setVisibility(View.GONE);
                    departmentEt.setText("");
                    contactNumEt.setText("");
                    deleOrgNameEt.setText("");
                    deleOrgTypeTv.setText("");
                    deleOrgTypeId = "";
                    vipNoEt.setText("");
                    interestsEt.setText("");
                    followUpActionsEt.setText("");
                }
            }
            try {
                // At this point the type request has normally not returned, so the map is empty
                // and the lookup gives null text. orgTypeId still takes the stored key, and the
                // callback later fills in the name.
                String orgType = orgTypeHashMap.get(Integer.valueOf(mLocalConfirmInfo.getOrgType()));
                orgTypeTv.setText(orgType);
                orgTypeId = mLocalConfirmInfo.getOrgType();
            } catch (NumberFormatException e) {
                orgTypeTv.setText("");
                orgTypeId = "";
                e.printStackTrace();
            }
            jobtitleEt.setText(mLocalConfirmInfo.getJobTitle());
            emailEt.setText(mLocalConfirmInfo.getEmail());
            // Replaces the default prefix with the stored mobile number, which was also saved in
            // decoded form.
            mobileEt.setText(mLocalConfirmInfo.getMobile());
            // The number of visitors is never prefilled, so it has to be picked again for every
            // booking.
            totalNumTv.setText("");
        }
    }

    /**
     * Creates one popup for the field and reuses it on every tap. Each tap sizes the popup to the
     * field width, shows it, reloads the current map so late-arriving types appear, and sets a
     * fresh item listener. Picking a row writes the name to the field and its key to orgTypeId.
     */
    private void initOrgTypeDropDownPopupWindow(final TextView textView) {
        final DropDownPopupWindow dropDownPopupWindow = new DropDownPopupWindow(getActivity());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that come too quickly after the previous one are ignored, so the popup is
                // not reopened twice.
                if (CommonUtils.isFastDoubleClick()) return;
                // Any field can serve as the token holder for hiding the keyboard, and orgNameEt
                // is used for it in every handler.
                AppUtils.hideSoftKeyboard(orgNameEt);

                dropDownPopupWindow.setWidth(textView.getWidth());
                dropDownPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                dropDownPopupWindow.showAsDropDown(textView);

                if (orgTypeHashMap != null) {
                    dropDownPopupWindow.setData(orgTypeHashMap);
                }
                dropDownPopupWindow.setOnClickedItemListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ArrayAdapter<String> adapter = dropDownPopupWindow.getAdapter();
                        String clickContent = adapter.getItem(position);
                        textView.setText(clickContent);


                        // Turns the chosen name back into a key by scanning the entries in order,
                        // and the first match wins. If no value equals the text, orgTypeId keeps
                        // its previous value.
                        for (Map.Entry<Integer, String> entry : orgTypeHashMap.entrySet()) {
                            if (entry.getValue().equals(clickContent)) {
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

    /**
     * Works like the organisation type drop-down and shares orgTypeHashMap with it, but it writes
     * the chosen key into deleOrgTypeId.
     */
    private void initDeleOrgTypeDropDownPopupWindow(final TextView textView) {
        final DropDownPopupWindow dropDownPopupWindow = new DropDownPopupWindow(getActivity());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastDoubleClick()) return;
                AppUtils.hideSoftKeyboard(orgNameEt);

                dropDownPopupWindow.setWidth(textView.getWidth());
                dropDownPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                dropDownPopupWindow.showAsDropDown(textView);

                if (orgTypeHashMap != null) {
                    dropDownPopupWindow.setData(orgTypeHashMap);
                }
                dropDownPopupWindow.setOnClickedItemListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ArrayAdapter<String> adapter = dropDownPopupWindow.getAdapter();
                        String clickContent = adapter.getItem(position);
                        textView.setText(clickContent);
                        // Same scan by name as the organisation type drop-down, with the first
                        // matching entry giving deleOrgTypeId.
                        for (Map.Entry<Integer, String> entry : orgTypeHashMap.entrySet()) {
                            if (entry.getValue().equals(clickContent)) {
                                deleOrgTypeId = String.valueOf(entry.getKey());
                                break;
                            }
                        }
                        dropDownPopupWindow.dismiss();
                    }
                });
            }
        });
    }

    /**
     * The popup offers the counts 1 to 10, rebuilt on each tap as keys equal to their text. After
     * a pick, totalNumTv holds only digits, for example "3" for the third row, and generateBooking
     * relies on that to parse it as 3.
     */
    private void initTotalNumOfVisitorsDropDownPopupWindow(final TextView textView) {

        final DropDownPopupWindow dropDownPopupWindow = new DropDownPopupWindow(getActivity());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastDoubleClick()) return;
                AppUtils.hideSoftKeyboard(orgNameEt);

                dropDownPopupWindow.setWidth(textView.getWidth());
                dropDownPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                dropDownPopupWindow.showAsDropDown(textView);
                final LinkedHashMap<Integer, String> hashMap = new LinkedHashMap<>();
                for (int i = 1; i <= 10; i++) {
                    hashMap.put(i, String.valueOf(i));
                }

                dropDownPopupWindow.setData(hashMap);
                dropDownPopupWindow.setOnClickedItemListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ArrayAdapter<String> adapter = dropDownPopupWindow.getAdapter();
                        String clickContent = adapter.getItem(position);
                        textView.setText(clickContent);
                        dropDownPopupWindow.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Adds the organisation name watcher, the keyboard hiding on scroll, the email check on focus
     * loss, and the confirm handler.
     */
    private void initWidgetListener() {

        orgNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the sections appear as soon as the whole text equals
                // "hkstp" in any case. They hide again once the text changes away from it.
                if ("hkstp".equalsIgnoreCase(s.toString())) {
                    if (vipLL.getVisibility() == View.GONE) {
                        departmentLL.setVisibility(View.VISIBLE);
                        contactNumLL.setVisibility(View.VISIBLE);
                        deleOrgLL.setVisibility(View.VISIBLE);
                        vipLL.setVisibility(View.VISIBLE);
                        // Selects the type whose name is exactly "HKSTP" (case-sensitive). The
                        // loop does not stop at a match, so the last such entry wins. If the map
                        // is still empty, no type is selected.
                        if (orgTypeHashMap != null) {
                            Iterator<Map.Entry<Integer, String>> iterator = orgTypeHashMap.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<Integer, String> entry = iterator.next();
                                int orgTypeNum = entry.getKey();
                                String orgTypeValue = entry.getValue();
                                if (orgTypeValue.equals("HKSTP")) {
                                    orgTypeTv.setText(orgTypeValue);
                                    orgTypeId = String.valueOf(orgTypeNum);
                                }
                            }
                        }
                    }
                } else {
                    // Leaving "hkstp" clears only the organisation type. Text already typed in the
                    // hidden fields stays in them and is still copied by generateBooking.
                    if (vipLL.getVisibility() == View.VISIBLE) {
                        departmentLL.setVisibility(View.GONE);
                        contactNumLL.setVisibility(View.GONE);
                        deleOrgLL.setVisibility(View.GONE);
                        vipLL.setVisibility(View.GONE);
                        orgTypeTv.setText("");
                        orgTypeId = "";
                    }
                }
            }
        });

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only drag movement hides the keyboard, so a plain tap on a field still opens it.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    AppUtils.hideSoftKeyboard(orgNameEt);
                }
                return false;/* 返回false则onTouchEvent()还会继续执行 */
            }
        });

        emailEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validates only when the field loses focus and is not empty. A failure shows a
                // toast but does not block anything, because confirm repeats the check through
                // verifyEmail.
                if (emailEt.getText() != null && !TextUtils.isEmpty(emailEt.getText().toString())) {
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
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastDoubleClick()) return;
                // verifyIsEmpty has already shown the toast for the first failing field, so the
                // handler just stops.
                if (verifyIsEmpty()) return;

                // The loading view stays until one of the two callbacks dismisses it.
                LoadViewUtils.show(getActivity(), R.string.loading_view_normal_msg);
                // When mBooking exists it is filled in place and also sent. The local final
                // reference lets the callback read the submitted values.
                final Booking booking = generateBooking(mBooking);
                AddBookingInvokeItem addBookingInvokeItem = new AddBookingInvokeItem(booking);
                HttpFactory.getInstance().getBookingHttpEngine().invokeAsync(addBookingInvokeItem, 3, new HttpEngineCallback() {
                    @Override
                    public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                        LoadViewUtils.dismiss();
                        // The user left the screen meanwhile: nothing more is done here (the next
                        // start copies the last booking into the local rows).
                        if (getActivity() == null) {
                            return;
                        }
                        AddBookingInvokeItem addBookingInvokeItem = (AddBookingInvokeItem) item;
                        CommonResult commonResult = addBookingInvokeItem.getCommonResult();
                        // The reply code BOOKING002 is the only one taken as success. A null
                        // result or any other code shows the failure toast and leaves the form as
                        // it is.
                        if (commonResult != null && "BOOKING002".equals(commonResult.getReCode())) {
                            // The first name is also kept in shared preferences under
                            // "first_name", apart from the database rows.
                            SpUtils.put(getActivity(), "first_name", booking.getFirstName());
                            //booking success
                            DbManager.DaoConfig daoConfig = new DbManager.DaoConfig();
                            daoConfig.setAllowTransaction(true);
                            DbManager dbManager = DbManagerImpl.getInstance(daoConfig);

                            // Reusing the first row means saveOrUpdate updates it instead of
                            // adding another row. getData reads that row on the next visit.
                            LocalConfirmInfo localConfirmInfo = null;
                            try {
                                localConfirmInfo = dbManager.findFirst(LocalConfirmInfo.class);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            if (localConfirmInfo == null) {
                                localConfirmInfo = new LocalConfirmInfo();
                            }
                            localConfirmInfo.setFirstName(booking.getFirstName());
                            localConfirmInfo.setLastName(booking.getLastName());
                            localConfirmInfo.setOrgName(booking.getOrgName());
                            localConfirmInfo.setOrgType(booking.getOrgType());
                            localConfirmInfo.setJobTitle(booking.getJobTitle());
                            localConfirmInfo.setEmail(booking.getEmail());
                            // Decodes the Base64 mobile held by the booking back into a UTF-8
                            // string, so the next prefill shows a readable number. A null mobile
                            // is stored as an empty string.
                            if (booking.getMobile() == null) {
                                localConfirmInfo.setMobile("");
                            } else {
                                try {
                                    localConfirmInfo.setMobile(new String(Base64.decode(booking.getMobile(), Base64.DEFAULT), "UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    localConfirmInfo.setMobile("");
                                    e.printStackTrace();
                                }
                            }

                            localConfirmInfo.setTotalNum(booking.getTotalNum());
                            localConfirmInfo.setDepartment(booking.getDepartment());
                            // Contact number gets the same null handling and Base64 decoding as
                            // the mobile number.
                            if (booking.getContactNum() == null) {
                                localConfirmInfo.setContactNum("");
                            } else {
                                try {
                                    localConfirmInfo.setContactNum(new String(Base64.decode(booking.getContactNum(), Base64.DEFAULT), "UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    localConfirmInfo.setContactNum("");
                                    e.printStackTrace();
                                }
                            }
                            localConfirmInfo.setDelegationOrgName(booking.getDelegationOrgName());
                            localConfirmInfo.setDelegationOrgType(booking.getDelegationOrgType());
                            localConfirmInfo.setVipNo(booking.getVipNo());
                            localConfirmInfo.setInterests(booking.getInterests());
                            localConfirmInfo.setFirstName(booking.getFirstName());
                            localConfirmInfo.setFllowUpActions(booking.getFllowUpActions());

                            //  insert local confirm booking
                            LocalConfirmBooking localConfirmBooking = null;
                            try {
                                localConfirmBooking = dbManager.findFirst(LocalConfirmBooking.class);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            if (localConfirmBooking == null) {
                                localConfirmBooking = new LocalConfirmBooking();
                            }
                            localConfirmBooking.setFirstName(booking.getFirstName());
                            localConfirmBooking.setLastName(booking.getLastName());
                            localConfirmBooking.setOrgName(booking.getOrgName());
                            localConfirmBooking.setOrgType(booking.getOrgType());
                            localConfirmBooking.setJobTitle(booking.getJobTitle());
                            localConfirmBooking.setEmail(booking.getEmail());
                            if (booking.getMobile() == null) {
                                localConfirmBooking.setMobile("");
                            } else {
                                try {
                                    localConfirmBooking.setMobile(new String(Base64.decode(booking.getMobile(), Base64.DEFAULT), "UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    localConfirmBooking.setMobile("");
                                    e.printStackTrace();
                                }
                            }

                            // Both saves share one try block, so a failure in the first skips the
                            // second. Errors are only logged, and the screen still moves on.
                            try {
                                dbManager.saveOrUpdate(localConfirmInfo);
                                dbManager.saveOrUpdate(localConfirmBooking);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }

                            // Sends the device id as a follow-up request after a successful
                            // booking. Both of its callbacks are empty, so its result changes
                            // nothing here.
                            GetBindUserInvokeItem getBindUserInvokeItem = new GetBindUserInvokeItem(DeviceUtility.getDeviceId(getActivity()));
                            HttpFactory.getInstance().getBookingHttpEngine().invokeAsync(getBindUserInvokeItem, 3, new HttpEngineCallback() {
                                @Override
                                public void handleSuccess(HttpInvokeItem httpInvokeItem, boolean isFromCache) {

                                }

                                @Override
                                public void handleFailure(HttpInvokeItem httpInvokeItem, boolean isFromCache) {
                                }
                            });

                            // Finishing the host activity removes the form from the back stack
                            // once the booking is saved.
                            Intent intent = new Intent(getActivity(), HkstpSecondHomeActivity.class);
                            startActivity(intent);
                            getActivity().finish();


                        } else {
                            Toaster.toast(R.string.toast_confirm_your_info_booking_failure);
                        }
                    }

                    @Override
                    public void handleFailure(HttpInvokeItem item, boolean isCache) {
                        // A failed request only hides the loading view and shows the network
                        // toast, so the user can submit again.
                        LoadViewUtils.dismiss();
                        Toaster.toast(R.string.network_disable);

                    }
                });
            }
        });
    }

    /**
     * Fills the given booking, or a new one when it is null, straight from the current view texts
     * and the two selected keys. Fields in hidden sections are still copied with whatever text
     * they hold. It must run only after verifyIsEmpty passes, because the visitor count is parsed
     * as an integer.
     */
    private Booking generateBooking(Booking booking) {
        if (booking == null) {
            booking = new Booking();
        }

        booking.setDeviceToken(DeviceUtility.getDeviceId(getActivity()));
        booking.setFirstName(getStringFormTextView(firstNameEt));
        booking.setLastName(getStringFormTextView(lastNameEt));
        booking.setOrgName(getStringFormTextView(orgNameEt));
        booking.setOrgType(orgTypeId);
        booking.setJobTitle(getStringFormTextView(jobtitleEt));
        booking.setEmail(getStringFormTextView(emailEt));
        booking.setMobileConvertBase64(getStringFormTextView(mobileEt));
        // Parsing cannot fail after validation, since the count is non-empty and the drop-down
        // only writes "1" to "10". An empty field would throw NumberFormatException.
        booking.setTotalNum(Integer.parseInt(getStringFormTextView(totalNumTv)));
        booking.setDepartment(getStringFormTextView(departmentEt));
        booking.setContactNumConvertBase64(getStringFormTextView(contactNumEt));
        booking.setDelegationOrgName(getStringFormTextView(deleOrgNameEt));
        booking.setDelegationOrgType(deleOrgTypeId);
        booking.setVipNo(getStringFormTextView(vipNoEt));
        booking.setInterests(getStringFormTextView(interestsEt));
        booking.setFllowUpActions(getStringFormTextView(followUpActionsEt));

        // Any language setting other than the two handled values leaves the booking's language as
        // it was.
        int languageSettingPref = ((BaseApplication) (getActivity().getApplication())).getLanguageSettingPref();
        // 0 for English, 1 for TraditionChinese
        if (languageSettingPref == 0) {
            booking.setLanguage(LanguageEnum.English);
        } else if (languageSettingPref == 1) {
            booking.setLanguage(LanguageEnum.TraditionChinese);
        }
        return booking;
    }

    /**
     * Returns true when any check fails. Checks run in order and stop at the first failure, so
     * only one toast is shown. The HKSTP-only fields are required when the name is "hkstp",
     * ignoring case, the name that shows them.
     */
    private boolean verifyIsEmpty() {
        // The mobile number counts as empty when it is blank or still equals mobileZone exactly.
        // Interests and follow-up actions are never required, even for "hkstp".
        boolean mayEmpty = false;
        if (verifyIsEmpty(firstNameEt, R.string.toast_info_first_name_not_empty)) {
            mayEmpty = true;
            return mayEmpty;
        } else if (verifyIsEmpty(lastNameEt, R.string.toast_info_last_name_not_empty)) {
            mayEmpty = true;
            return mayEmpty;
        } else if (verifyIsEmpty(orgNameEt, R.string.toast_info_organisation_name_not_empty)) {
            mayEmpty = true;
            return mayEmpty;
        } else if (TextUtils.isEmpty(orgTypeId)) {
            mayEmpty = true;
            Toaster.toast(R.string.toast_info_type_of_organisation_not_empty);
            return mayEmpty;
        } else if (verifyIsEmpty(jobtitleEt, R.string.toast_info_job_title_not_be_empty)) {
            mayEmpty = true;
            return mayEmpty;
        } else if (verifyIsEmpty(emailEt, R.string.toast_info_email_not_be_empty)) {
            mayEmpty = true;
            return mayEmpty;
        } else if (!verifyEmail(emailEt.getText().toString())) {
            mayEmpty = true;
            return mayEmpty;
        } else if (verifyIsEmpty(mobileEt, R.string.toast_info_mobile_number_not_be_empty)) {
            mayEmpty = true;
            return mayEmpty;
        } else if (mobileZone.equals(mobileEt.getText().toString())) {
            mayEmpty = true;
            Toaster.toast(R.string.toast_info_mobile_number_not_be_empty);
            return mayEmpty;
        }
        else if (verifyIsEmpty(totalNumTv, R.string.toast_info_total_num_not_be_empty)) {
            mayEmpty = true;
            return mayEmpty;
        } else if ("hkstp".equalsIgnoreCase(orgNameEt.getText().toString())) {
            if (verifyIsEmpty(departmentEt, R.string.toast_confirm_your_info_department_not_be_empty)) {
                mayEmpty = true;
                return mayEmpty;
            } else if (verifyIsEmpty(contactNumEt, R.string.toast_confirm_your_info_contact_num_not_be_empty)) {
                mayEmpty = true;
                return mayEmpty;
            } else if (contactNumZone.equals(contactNumEt.getText().toString())) {
                mayEmpty = true;
                Toaster.toast(R.string.toast_confirm_your_info_contact_num_not_be_empty);
                return mayEmpty;
            } else if (verifyIsEmpty(deleOrgNameEt, R.string.toast_confirm_your_info_delegation_organisation_not_be_empty)) {
                mayEmpty = true;
                return mayEmpty;
            } else if (TextUtils.isEmpty(deleOrgTypeId)) {
                mayEmpty = true;
                Toaster.toast(R.string.toast_confirm_your_info_delegation_organisation_type_not_be_empty);
                return mayEmpty;
            } else if (verifyIsEmpty(vipNoEt, R.string.toast_confirm_your_info_num_of_vip_not_be_empty)) {
                mayEmpty = true;
                return mayEmpty;
            }
        }
        return mayEmpty;
    }

    /**
     * Returns true and shows the given text resource when the view's text is null or empty. Text
     * made only of spaces counts as filled.
     */
    private boolean verifyIsEmpty(TextView tv, int resId) {
        boolean mayEmpty = false;
        if (tv.getText() == null || TextUtils.isEmpty(tv.getText().toString())) {
            Toaster.toast(resId);
            mayEmpty = true;
        }
        return mayEmpty;
    }

    /**
     * Same test as the resource overload, but the toast shows the given string.
     */
    private boolean verifyIsEmpty(TextView tv, String message) {
        boolean mayEmpty = false;
        if (tv.getText() == null || TextUtils.isEmpty(tv.getText().toString())) {
            Toaster.toast(message);
            mayEmpty = true;
        }
        return mayEmpty;
    }

    /**
     * Uses the same pattern as the focus check and shows the invalid email toast on a mismatch. It
     * returns whether the whole string matched.
     */
    private boolean verifyEmail(String email) {
        String check = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(email);
        boolean isMatched = matcher.matches();
        if (!isMatched) {
            Toaster.toast(R.string.toast_info_invalid_email);
        }
        return isMatched;
    }

    /**
     * Returns the view's text untrimmed, so spaces the user typed go into the booking.
     */
    private String getStringFormTextView(TextView tv) {
        return tv.getText().toString();
    }


}
