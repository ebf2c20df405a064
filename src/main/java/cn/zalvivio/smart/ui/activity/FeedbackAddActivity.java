/*
 * Android screen that gathers a suggestion, an optional contact, a question type and, for type 1,
 * a device, then submits them through FeedbackApi. initData wires the title bar's commit action
 * and the two clickable rows. onClick opens either the type picker dialog or BelongToActivity,
 * whose result comes back through onActivityResult into productId and the device label. The picker
 * keeps the pending choice in tempFeedbackType and copies it to feedbackType only on confirm.
 * submitFeedback validates the input, shows a progress dialog, calls the API and, on success,
 * opens FeedBackActivity and finishes.
 */
package cn.zalvivio.smart.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.api.FeedbackApi;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.ui.sdk.CommonBottomDialog;
import com.calsalio.ui.sdk.CommonToast;

/**
 * @description：意见反馈
 */
public class FeedbackAddActivity extends BaseActivity {

    /**
     * Index 0 to 4 into the picker's options, starting at 0; type 1 is the only one that needs a
     * device, and the server receives this value plus one.
     */
    private int feedbackType;

    private EditText suggestion_et, suggestion_contact;
    private TextView tv_device_name;
    private LinearLayout belongDevice;

    /**
     * DEFAULT_ID is a compile-time constant, so this initializer gets -1 despite the later
     * declaration; -1 means no device chosen.
     */
    private int productId = DEFAULT_ID;
    private static final int DEFAULT_ID = -1;
    private TextView tv_question_type;
    /**
     * Starts at 0 because feedbackType is still 0 here; it holds the radio choice while the picker
     * is open.
     */
    private int tempFeedbackType = feedbackType;//临时变量


    @Override
    protected View initView(LayoutInflater inflater) {
        return View.inflate(this, R.layout.activity_feedback_add, null);
    }

    @Override
    protected void initData() {
        super.initData();

        mTitleView.setTitleText(getString(R.string.feedback));
        // The title bar's right text is the submit button.
        mTitleView.setRightText(getString(R.string.commit), view -> submitFeedback());
        tv_question_type = (TextView) findViewById(R.id.tv_question_type);
        LinearLayout questionType = (LinearLayout) findViewById(R.id.questionType);
        questionType.setOnClickListener(this);

        tv_device_name = (TextView) findViewById(R.id.tv_device_name);
        belongDevice = (LinearLayout) findViewById(R.id.belongDevice);
        belongDevice.setOnClickListener(this);

        suggestion_et = (EditText) findViewById(R.id.suggestion_et);
        suggestion_contact = (EditText) findViewById(R.id.suggestion_contact);

    }

    private void submitFeedback() {

        String suggestion = suggestion_et.getText().toString();
        String contact = suggestion_contact.getText().toString();
        // The suggestion is the only required text; empty input stops with a toast before any
        // network call.
        if (TextUtils.isEmpty(suggestion)) {
            CommonToast.showShortToast(FeedbackAddActivity.this, getResources().getString(R.string.suggestion_question_input));
            return;
        }
        // Contact is optional, but when given it must match one of the two patterns; for example
        // "13812345678" passes as phone (prefix 138 plus 8 digits, 11 in all).
        if (!TextUtils.isEmpty(contact)) {

            boolean isPhone = contact.matches("^((17[0-9])|(13[0-9])|(15[0-3,5-9])|(18[0-9])|(145)|(147))\\d{8}$");
            boolean isEmail = contact.matches("^[0-9a-zA-Z][_.0-9a-zA-Z-]{0,43}@([0-9a-zA-Z][0-9a-zA-Z-]{0,30}[0-9a-zA-Z].){1,4}[a-zA-Z]{2,4}$");
            if (!isPhone && !isEmail) {
                CommonToast.showShortToast(FeedbackAddActivity.this, getResources().getString(R.string.common_account_format_wrong));
                return;
            }
        }
        // Type 1 is the device-related type, so it cannot be sent until a device has been picked.
        if (feedbackType == 1 && productId == DEFAULT_ID) {
            CommonToast.showToast(FeedbackAddActivity.this, getString(R.string.please_choose));
            return;
        }

        showDialog(getString(R.string.submit_now));
        // A chosen device is sent only for type 1, otherwise -1; the type is shifted so picker
        // values 0..4 become 1..5.
        FeedbackApi.getInstance().addFeedback(contact,
                suggestion,
                feedbackType == 1 ? productId : DEFAULT_ID,
                feedbackType + 1)
                .subscribe(result -> {
                    // On success the list screen opens and this form closes, so its input is
                    // discarded.
                    hideDialog();
                    toActivity(FeedBackActivity.class);
                    finish();
                }, throwable -> {
                    // On failure the form stays open with its input, so the user can submit again.
                    CommonToast.showShortToast(FeedbackAddActivity.this, getString(R.string.submit_fail));
                   hideDialog();
                });


    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.belongDevice:

                // Request code 0; the chosen device comes back in onActivityResult.
                Intent intent = new Intent(this, BelongToActivity.class);
                intent.putExtra("productId", productId);
                startActivityForResult(intent, 0);

                break;
            case R.id.questionType:
                showQuestionTypeBottomDialog();

                break;

            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode and resultCode are not checked, so any returned Intent replaces productId,
        // and a missing extra resets it to DEFAULT_ID.
        if (data != null) {
            productId = data.getIntExtra("productId", DEFAULT_ID);
            String deviceName = data.getStringExtra("deviceName");
            tv_device_name.setText(deviceName);
        }

    }

    /**
     * 弹出提问类型
     */
    private void showQuestionTypeBottomDialog() {
        final CommonBottomDialog commonBottomDialog = new CommonBottomDialog(this);
        // Ordered to match radio ids type0..type4, so tempFeedbackType indexes it directly.
        final String[] questionTypeStrings = new String[]{getString(R.string.suggestion_desc), getString(R.string.hardware_device), getString(R.string.network_rel), getString(R.string.suggestion_), getString(R.string.others) + "     "};
        View typeView = View.inflate(this, R.layout.pop_feedback_question_type, null);
        //取消按钮
        TextView tv_cancel = (TextView) typeView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(view -> commonBottomDialog.dismiss());

        //确定按钮
        TextView tv_confirm = (TextView) typeView.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(view -> {
            // feedbackType changes only on confirm. Cancelling keeps the old type, and on dismiss
            // belongDevice visibility follows the saved type again.
            feedbackType = tempFeedbackType;

            tv_question_type.setText("");
            tv_question_type.setText(questionTypeStrings[tempFeedbackType]);
            commonBottomDialog.dismiss();
        });

        RadioGroup rg_type = (RadioGroup) typeView.findViewById(R.id.rg_type);

        // Resets the pending choice so a value picked and then cancelled earlier does not leak
        // into this opening.
        tempFeedbackType = feedbackType;
        setChecked(feedbackType, rg_type);
        // Visibility changes here are only a preview while choosing; the dismiss listener below
        // sets the final state.
        rg_type.setOnCheckedChangeListener((radioGroup, id) -> {
            switch (id) {
                case R.id.type0:
                    tempFeedbackType = 0;
                    belongDevice.setVisibility(View.GONE);
                    break;
                case R.id.type1:
                    tempFeedbackType = 1;
                    belongDevice.setVisibility(View.VISIBLE);
                    break;
                case R.id.type2:
                    tempFeedbackType = 2;
                    belongDevice.setVisibility(View.GONE);
                    break;
                case R.id.type3:
                    tempFeedbackType = 3;
                    belongDevice.setVisibility(View.GONE);
                    break;
                case R.id.type4:
                    tempFeedbackType = 4;
                    belongDevice.setVisibility(View.GONE);
                    break;
            }

        });
        commonBottomDialog.setContentView(typeView);
        commonBottomDialog.setOnDismissListener(d -> belongDevice.setVisibility(feedbackType == 1 ? View.VISIBLE : View.GONE));
        commonBottomDialog.show();
    }

    /**
     * 设置选中单选框
     *
     * @param type
     * @param rg_type
     */
    private void setChecked(int type, RadioGroup rg_type) {
        // Values outside 0..4 leave the radio group unchanged.
        switch (type) {
            case 0:
                rg_type.check(R.id.type0);
                break;
            case 1:
                rg_type.check(R.id.type1);
                break;
            case 2:
                rg_type.check(R.id.type2);
                break;
            case 3:
                rg_type.check(R.id.type3);
                break;
            case 4:
                rg_type.check(R.id.type4);
                break;
        }
    }
}
