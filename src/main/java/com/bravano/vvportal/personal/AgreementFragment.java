/*
 * A page that loads one of the server's agreement pages into a WebView and asks to be closed by
 * posting CloseEvent rather than removing itself.
 */
package com.bravano.vvportal.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bravano.vvportal.BaseApplication;
import com.publish.app.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The user agreement (type 1), privacy policy (2) or dictionary manual (4), loaded from the
 * server's web pages. Its return posts CloseEvent; the page that opened it closes it.
 */
public class AgreementFragment extends Fragment {

    public static class CloseEvent {
    }

    public static AgreementFragment newInstance(int type) {
        AgreementFragment fragment = new AgreementFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agreement, container, false);
        int type = requireArguments().getInt("type");
        ((TextView) view.findViewById(R.id.agreement_title)).setText(type == 1 ? R.string.agreement_user : type == 2 ? R.string.agreement_privacy : R.string.agreement_manual);
        view.findViewById(R.id.agreement_return).setOnClickListener(v -> EventBus.getDefault().post(new CloseEvent()));
        WebView web = view.findViewById(R.id.agreement_web);
        // With a WebViewClient set, links followed in the page load inside this WebView.
        web.setWebViewClient(new WebViewClient());
        // For type 2 the address is the configured base url followed by "/agreement?type=2".
        web.loadUrl(BaseApplication.instance.config.baseUrl + "/agreement?type=" + type);
        return view;
    }
}
