/*
 * Lets the user pick one of four plans and send a plan-change request. The code does not group the
 * four radio buttons. Instead, onCheckedChanged makes them exclusive by clearing all four and
 * re-checking the one just turned on, and it records that button's label as requestedPlanName. The
 * status label shows the current plan, plus the requested one when a request is pending. Save
 * writes the chosen name into loggedInUser and submits the request, closing only when the result
 * reports success.
 */
package com.meldalor.bcapp.activities.rest_operations;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.meldalor.bcapp.R;
import com.meldalor.bcapp.activities.base.BaseActivity;
import com.meldalor.bcapp.config.AppConfig;
import com.meldalor.bcapp.server.communicator.PlanRequestListener;
import com.meldalor.bcapp.server.helper.DataProvider;

public class SubscriptionActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private TextView mTV;
    private RadioButton rb1, rb2, rb3, rb4;
    private String requestedPlanName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        setBackButton(true);
        setTitle(R.string.nav_subscription);
        initViews();
    }

    private void initViews() {
        rb1 = findViewById(R.id.rb_p1);
        rb2 = findViewById(R.id.rb_p2);
        rb3 = findViewById(R.id.rb_p3);
        rb4 = findViewById(R.id.rb_p4);
        mTV = findViewById(R.id.tv_status);
        rb1.setOnCheckedChangeListener(this);
        rb2.setOnCheckedChangeListener(this);
        rb3.setOnCheckedChangeListener(this);
        rb4.setOnCheckedChangeListener(this);

        // The requested plan is appended only when one is already pending; otherwise only the
        // current plan is shown.
        String str = String.format(getString(R.string.current_plan), AppConfig.loggedInUser._CurrentPlanName);
        // add requested plan
        if (!TextUtils.isEmpty(AppConfig.loggedInUser._RequestedPlanName)) {
            str += String.format(getString(R.string.requested_plan), AppConfig.loggedInUser._RequestedPlanName);
        }
        mTV.setText(str);

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null if no button was checked, and then nothing is sent; the screen closes only
                // once the request is stored.
                if (TextUtils.isEmpty(requestedPlanName)) {
                    makeToast(R.string.select_plan);
                } else {
                    // The name is set on the user before submitting, so it stays set even when the
                    // request fails.
                    AppConfig.loggedInUser._RequestedPlanName = requestedPlanName;
                    new DataProvider().SubmitPlanRequest(new PlanRequestListener() {
                        @Override
                        public void OnResult(boolean isSuccess, String message) {
                            makeToast(message);
                            if (isSuccess) finish();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every change clears all four buttons; only a check re-checks the tapped button and
        // records a plan, while an uncheck just clears.
        clearAll();
        if (isChecked) {
            RadioButton rb = findViewById(buttonView.getId());
            // The button's visible text is what gets sent as the plan name, so changing a label
            // changes the request.
            requestedPlanName = rb.getText().toString();
            rb.setChecked(true);
        }
    }

    private void clearAll() {
        rb1.setChecked(false);
        rb2.setChecked(false);
        rb3.setChecked(false);
        rb4.setChecked(false);
    }
}
