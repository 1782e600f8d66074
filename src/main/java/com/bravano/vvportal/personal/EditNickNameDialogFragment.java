package com.bravano.vvportal.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.publish.app.R;

import org.greenrobot.eventbus.EventBus;

import event.NickNameModEvent;

/**
 * Text editor for the nickname (type 1), student number (3) or student name (4). Save posts a
 * NickNameModEvent with the edit worker's field code; the page closes the editor on success.
 */
public class EditNickNameDialogFragment extends DialogFragment {

    public static EditNickNameDialogFragment newInstance(String value, int type) {
        Bundle args = new Bundle();
        args.putString("KEY_VALUE", value);
        args.putInt("KEY_TYPE", type);
        EditNickNameDialogFragment fragment = new EditNickNameDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edit_nick_name, container, false);
        int type = requireArguments().getInt("KEY_TYPE");
        TextView title = view.findViewById(R.id.tv_edit_nick_name_title);
        EditText input = view.findViewById(R.id.et_edit_nick_name);
        title.setText(type == 3 ? R.string.edit_info_stu_num : type == 4 ? R.string.edit_info_stu_name : R.string.edit_info_nick_name);
        if (savedInstanceState == null) input.setText(requireArguments().getString("KEY_VALUE"));
        // Field codes of the edit worker: 3 nickname, 5 student number, 6 student name.
        int infoType = type == 3 ? 5 : type == 4 ? 6 : 3;
        view.findViewById(R.id.btn_edit_nick_name_save).setOnClickListener(v -> {
            String value = input.getText().toString().trim();
            if (!value.isEmpty()) EventBus.getDefault().post(new NickNameModEvent(type, infoType, value));
        });
        view.findViewById(R.id.btn_edit_nick_name_cancel).setOnClickListener(v -> dismiss());
        return view;
    }
}
