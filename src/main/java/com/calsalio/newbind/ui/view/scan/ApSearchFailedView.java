/*
 * Screen for a failed access-point search: it inflates the ap_failed layout, underlines the
 * not-found help text, and lets the caller attach click handlers to that text and to a re-search
 * button.
 */
package com.calsalio.newbind.ui.view.scan;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calsalio.newbind.ui.R;

public class ApSearchFailedView extends ApBaseView {
    private Button btnReSearch;
    private TextView tvTest;

    public ApSearchFailedView(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ap_failed;
    }

    @Override
    public void initView(Context context) {
        tvTest = (TextView) view.findViewById(R.id.ap_failed_text);
        // The text is wrapped in u tags so that Html.fromHtml renders it underlined.
        tvTest.setText(Html.fromHtml("<u>"+context.getString(R.string.bind_never_searchout)+"</u>"));
        btnReSearch = (Button) view.findViewById(R.id.research);
    }

    /**
     * This setter and the next use views found in initView, so calling them first throws a
     * NullPointerException.
     */
    public void setSearchFailedClick(View.OnClickListener searchFailedClick) {
        tvTest.setOnClickListener(searchFailedClick);
    }

    public void setReSearchClick(View.OnClickListener reSearchClick) {
        btnReSearch.setOnClickListener(reSearchClick);

    }
}
