/*
 * Shows one FAQ entry. It sets the title, shows a loading dialog and asks CommonProblemApi for the
 * entry. It then either fills the title and the HTML-rendered answer or shows a toast. The dialog
 * is hidden first on every outcome, success or failure.
 */
package cn.zalvivio.smart.ui.activity;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.api.CommonProblemApi;
import cn.zalvivio.smart.model.CommonProblemDetailBean;

import com.calsalio.ui.sdk.CommonToast;

/**
 * One common problem and its answer ("faqId" extra).
 */
public class CommonProblemDetailActivity extends BaseActivity {

    @Override
    protected View initView(LayoutInflater inflater) {
        // Inflated with a null parent, so the root's layout params are not resolved against a
        // container.
        return inflater.inflate(R.layout.activity_common_problem_detail, null);
    }

    @Override
    protected void initData() {
        super.initData();
        mTitleView.setTitleText(getString(R.string.problem_detail));
        TextView title = (TextView) findViewById(R.id.problem_title);
        TextView content = (TextView) findViewById(R.id.problem_content);
        showDialog();
        // A missing "faqId" extra gives 0, which is still sent as the id.
        CommonProblemApi.getInstance().getCommonProblemDetail(getIntent().getIntExtra("faqId", 0))
                .subscribe(result -> {
                    hideDialog();
                    CommonProblemDetailBean bean = result.getData();
                    // Only code 0 with non-null data fills the views. Any other code, or missing
                    // data, shows the get_error toast.
                    if (result.getCode() == 0 && bean != null) {
                        title.setText(bean.getTitle());
                        // The answer is HTML rendered into styled text; null content shows an
                        // empty answer.
                        content.setText(bean.getContent() == null ? "" : Html.fromHtml(bean.getContent()));
                    } else {
                        CommonToast.showShortToast(this, getString(R.string.get_error));
                    }
                }, e -> {
                    hideDialog();
                    // Any error from the Observable shows network_error rather than get_error.
                    CommonToast.showShortToast(this, getString(R.string.network_error));
                });
    }
}
