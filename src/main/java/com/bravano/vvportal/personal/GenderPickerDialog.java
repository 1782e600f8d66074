/*
 * A two-option gender dialog. It preselects male or female from the register info when its type is
 * 2, and from the current user otherwise. A click on the title posts a GenderPickedEvent with the
 * selected gender and the type, then dismisses; a click on the root view dismisses without
 * posting.
 */
package com.bravano.vvportal.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import base.BaseDialogFragment;

import org.greenrobot.eventbus.EventBus;

import com.publish.app.R;
import com.bravano.vvportal.BaseApplication;

import event.GenderPickedEvent;

import util.ClickUtil;
import util.DialogHelper;

public class GenderPickerDialog extends BaseDialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private TextView genderTitle;
    private RadioGroup genderGroup;

    /**
     * Set to 1 for male and 2 for female, by initGenderSelection and then by onCheckedChanged.
     */
    private int selectedGender;

    /**
     * Read from the arguments; it picks where the starting selection comes from and is sent back
     * unchanged in the event.
     */
    private int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialog_fragment_theme_no_full_screen);
        Bundle args = getArguments();
        if (args != null)
            type = args.getInt("KEY_TYPE");
    }

    public static GenderPickerDialog newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("KEY_TYPE", type);

        GenderPickerDialog fragment = new GenderPickerDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        DialogHelper.setupDialog(this, true);
        View view = inflater.inflate(R.layout.dialog_gender_picker, container, false);
        bindViews(view);
        initGenderSelection();
        bindListeners();
        view.setOnClickListener(this::onContainerClick);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        DialogHelper.fitWindow(getDialog());
    }

    private void bindViews(View view) {
        genderTitle = view.findViewById(R.id.tv_gender_picker_title);
        genderGroup = view.findViewById(R.id.gender_radio);
    }

    private void initGenderSelection() {
        // Any stored gender other than 1, or missing register info, falls back to female.
        boolean isMale = false;
        if (type == 2) {
            if (null != BaseApplication.instance.registerInfo) {
                if (BaseApplication.instance.registerInfo.gender == 1) {
                    isMale = true;
                }
            }
        } else {
            if (BaseApplication.instance.getUser().gender == 1) {
                isMale = true;
            }
        }

        if (isMale) {
            genderGroup.check(R.id.gender_male);
            // Called directly because the change listener is only attached later, in
            // bindListeners.
            selectMale();
        } else {
            genderGroup.check(R.id.gender_female);
            selectFemale();
        }
    }

    private void bindListeners() {
        genderGroup.setOnCheckedChangeListener(this);
        // The title is the only view wired to onClick, so it acts as the confirm action.
        genderTitle.setOnClickListener(this);
    }

    /**
     * A click on the root view calls dismiss without posting a choice.
     */
    private void onContainerClick(View view) {
        dismiss();
    }

    @Override
    public void onClick(View view) {
        if (ClickUtil.isFastClick()) return;
        // Posts whatever is selected, including the preselection when the user changed nothing.
        EventBus.getDefault().post(new GenderPickedEvent(selectedGender, type));
        dismiss();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.gender_female:
                selectFemale();
                break;
            case R.id.gender_male:
                selectMale();
                break;
        }
    }

    private void selectMale() {
        selectedGender = 1;
    }

    private void selectFemale() {
        selectedGender = 2;
    }

    @Override
    protected void onAttachContext(Context context) {

    }

}
