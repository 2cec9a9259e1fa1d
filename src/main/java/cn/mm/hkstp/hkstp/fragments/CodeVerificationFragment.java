/*
 * A text field and a Next button: a tap trims the typed code and passes it to the registered
 * listener, and the caller reports the result back through setErrorResultIsVisiable, which shows
 * or hides the error line. The view references live only between onCreateView and onDestroyView,
 * so the error toggle has to tolerate being called while no view exists.
 */
package cn.mm.hkstp.hkstp.fragments;

import android.common.utils.AppUtils;
import android.common.utils.CommonUtils;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.mm.hkstp.R;

/**
 * First step of confirming a booking: the visitor types the access code and taps Next. The
 * activity checks the code and shows the inline error through setErrorResultIsVisiable.
 */
public class CodeVerificationFragment extends Fragment {

    private EditText codeEt;
    private TextView errorTv;
    private OnNextClickedListener mOnNextClickedListener;

    public CodeVerificationFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_code_verification, container, false);
        codeEt = (EditText) rootView.findViewById(R.id.et_access_code);
        errorTv = (TextView) rootView.findViewById(R.id.tv_access_code_error);
        rootView.findViewById(R.id.rl_code_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastDoubleClick drops a second tap that comes in quick succession, so the code
                // is not submitted twice; with no listener set, a tap does nothing and the
                // keyboard stays open.
                if (!CommonUtils.isFastDoubleClick() && mOnNextClickedListener != null) {
                    AppUtils.hideSoftKeyboard(codeEt);
                    // Leading and trailing spaces are dropped, so "  1234 " arrives as "1234"; an
                    // empty field arrives as "".
                    mOnNextClickedListener.onClick(codeEt.getText().toString().trim());
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the views lets them be collected while the fragment instance itself stays
        // alive, for example on the back stack.
        codeEt = null;
        errorTv = null;
    }

    /**
     * Only stores the listener: the activity sets it again on every start.
     */
    public void setOnNextClickedListener(OnNextClickedListener listener) {
        mOnNextClickedListener = listener;
    }

    public void setErrorResultIsVisiable(boolean visible) {
        // Before onCreateView or after onDestroyView the call is ignored, so the error state is
        // not kept; a recreated view starts with the layout's default visibility.
        if (errorTv != null) {
            errorTv.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public interface OnNextClickedListener {
        void onClick(String accessCode);
    }
}
