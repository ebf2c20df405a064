/*
 * Collects a suggestion and a contact, validates them and sends them through FeedBackPresenter.
 * The presenter answers through success, which shows a tip and closes the screen, or through
 * Failed, which shows the message.
 */
package com.calsalio.hetsettingsdk.ui.activity.feedback;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calsalio.hetloginbizsdk.utils.HetLoginSDKStringUtils;
import com.calsalio.hetsettingsdk.R;
import com.calsalio.hetsettingsdk.ui.activity.HetSettingBaseActivity;
import com.calsalio.ui.sdk.CommonEditText;

/**
 * 意见反馈
 *
 */
public class HetFeedBackActivity extends HetSettingBaseActivity<FeedBackPresenter, FeedBackModel> implements FeedBackContract
        .View {

    CommonEditText contactEdt;
    Button submitBtn;
    EditText suggestionEdt;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance in the task forward and finishes the
     * activities above it instead of stacking a second copy.
     */
    public static void startFeedBackActivity(Context context) {
        final Intent intent = new Intent(context, HetFeedBackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.het_setting_activity_feedback;
    }

    @Override
    public void initView() {
        super.initView();
        setTopTitle(getString(R.string.suggestion_feedback));
        setUpNavigateMode();
        suggestionEdt = (EditText) findViewById(R.id.edt_suggestion);
        contactEdt = (CommonEditText) findViewById(R.id.edt_contact);
        submitBtn = (Button) findViewById(R.id.btn_submit);
        submitBtn.setOnClickListener(this);
    }

    /**
     * Neither field is trimmed, so whitespace-only text passes the empty checks; both fields are
     * required, and the contact must pass either the phone-number or the email check before the
     * presenter is called.
     */
    private void submit() {
        String suggestion = suggestionEdt.getText().toString();
        String contact = contactEdt.getText().toString();

        if (TextUtils.isEmpty(suggestion)) {
            tips(getString(R.string.suggestion_question_input));
            return;
        }
        if (TextUtils.isEmpty(contact)) {
            tips(getString(R.string.login_input_phone_email));
            return;
        }

        if (!TextUtils.isEmpty(contact)) {
            boolean phoneNum = HetLoginSDKStringUtils.isPhoneNum(contact);
            boolean email = HetLoginSDKStringUtils.isEmail(contact);

            if (!phoneNum && !email) {
                tips(getString(R.string.common_account_format_wrong));
                return;
            }
        }


        mPresenter.feedback(suggestion, contact);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Only the submit button triggers sending; other clicks are handled by the base class
        // alone.
        if (v.getId() == R.id.btn_submit) {
            submit();
        }
    }

    @Override
    public void success() {
        tips(getString(R.string.suggestion_success));
        closeActivity();
    }

    /**
     * Shows the message from a non-zero result code or from a failed request.
     */
    @Override
    public void Failed(String msg) {
        tips(msg);
    }

}
