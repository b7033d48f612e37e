/*
 * Screen where a user types a pick-up code and submits it for verification. An empty or blank
 * entry only shows a toast. A successful check posts CommunityOrderVerified on the default
 * EventBus, shows a success toast and finishes the host activity. A failure shows the error and
 * leaves the screen open.
 */
package com.ixdelin.mobile.module.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.ApiClient;
import com.ixdelin.mobile.module.common.util.ToastUtils;
import com.ixdelin.mobile.module.common.models.AMEvent;

import org.greenrobot.eventbus.EventBus;

import okhttp3.ResponseBody;

public class WithdrawalCodeFragment extends Fragment {

    /**
     * Saved in onAttach and used for toasts in the click handler and in the API callbacks.
     */
    private Context context;
    private EditText codeInput;
    private Button confirmButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mcommon_fragment_withdrawal_code, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        codeInput = (EditText) view.findViewById(R.id.ed_withdrawal_code);
        confirmButton = (Button) view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input with only spaces count as empty.
                String code = codeInput.getText().toString().trim();
                if (!TextUtils.isEmpty(code)) {
                    verifyCode(code);
                }else{
                    ToastUtils.showToast(context, context.getResources().getString(R.string.community_no_pick_up_code));
                }
            }
        });
    }

    private void verifyCode(String code) {
        ApiClient.getInstance().verifyPickUpCode(code, new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                // Posted before the activity finishes, so screens subscribed to this event are
                // told about the verification.
                EventBus.getDefault().post(new AMEvent.CommunityOrderVerified());
                ToastUtils.showSuccess(context, R.string.community_toast_check_off_success);
                // The callback can arrive after the fragment has been detached; then there is no
                // activity to finish.
                if(getActivity() != null){
                    getActivity().finish();
                }
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtils.showError(context, e);
            }
        });
    }
}
