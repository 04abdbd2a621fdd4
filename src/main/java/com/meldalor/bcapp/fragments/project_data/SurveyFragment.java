/*
 * Shows one survey question with yes and no radio buttons and a description field. Every change is
 * written straight back into the Survey object it was given. getInstance stores that object before
 * the view exists. onCreateView binds the views and applies the user's access level, then
 * onViewCreated registers the listeners and fills the views from the stored answer. Nothing is
 * saved here; the caller reads the edited mSurvey afterwards.
 */
package com.meldalor.bcapp.fragments.project_data;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldalor.bcapp.R;
import com.meldalor.bcapp.beans.models.myproject.Survey;
import com.meldalor.bcapp.config.AppConfig;
import com.meldalor.bcapp.enums.UserAccessLevel;
import com.meldalor.bcapp.fragments.base.BaseFragment;

public class SurveyFragment extends BaseFragment {

    /**
     * Shared with the caller, which sees every edit. It must be set through getInstance or
     * setSurvey before the view is created, because onViewCreated reads it without a null check.
     */
    public Survey mSurvey;
    private RadioButton rbYes, rbNo;
    private EditText etDesc;
    private TextView tv_ques;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_survey, container, false);
        initViews(view);
        setUserAccess(view);
        return view;
    }

    private void initViews(View view) {
        rbYes = view.findViewById(R.id.cb_yes);
        rbNo = view.findViewById(R.id.cb_no);
        etDesc = view.findViewById(R.id.et_desc);
        tv_ques = view.findViewById(R.id.tv_ques);
    }

    private void setUserAccess(View view) {
        // Every level other than read-only may edit. For a read-only user, both radio buttons, the
        // save button and the description views are passed to the base class with false.
        boolean isAccess = (AppConfig.USER_ACCESS_LEVEL != UserAccessLevel.READ_ONLY.getValue());
        enableDisableViews(isAccess,
                view.findViewById(R.id.cb_yes),
                view.findViewById(R.id.cb_no),
                view.findViewById(R.id.btn_save),
                view.findViewById(R.id.et_desc),
                view.findViewById(R.id.til_desc)
        );
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listeners are registered first, so the setText and setChecked calls in the preload
        // also fire them and write the same values back into mSurvey.
        setListeners();
        setPreLoadedData();
    }

    private void setPreLoadedData() {
        tv_ques.setText(mSurvey._Question);
        if (mSurvey._IsAnswered) {
            etDesc.setText(mSurvey._Description);
            rbNo.setChecked(!mSurvey._IsYes);
            rbYes.setChecked(mSurvey._IsYes);
        } else {
            rbNo.setChecked(false);
            rbYes.setChecked(false);
        }
    }

    private void setListeners() {
        etDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                try {
                    mSurvey._Description = s.toString();
                    // Non-empty text marks the survey answered; clearing the field marks it
                    // unanswered again unless yes or no is picked.
                    mSurvey._IsAnswered = !TextUtils.isEmpty(s.toString()) || rbYes.isChecked() || rbNo.isChecked();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        rbNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking No records a no answer and unchecking it records yes; any state change
                // marks the survey answered.
                mSurvey._IsYes = !b;
                mSurvey._IsAnswered = true;
            }
        });

        rbYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mSurvey._IsYes = b;
                mSurvey._IsAnswered = true;
            }
        });
    }

    /**
     * Creates the fragment with its survey already attached, so the view callbacks have data to
     * show.
     */
    public static SurveyFragment getInstance(Survey survey) {
        SurveyFragment fragment = new SurveyFragment();
        fragment.setSurvey(survey);
        return fragment;
    }

    public void setSurvey(Survey survey) {
        this.mSurvey = survey;
    }
}
