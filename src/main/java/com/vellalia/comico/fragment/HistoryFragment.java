/*
 * Inflates the history layout and returns it; the three init steps called from onCreateView have
 * empty bodies, so the page shows only the static layout.
 */
package com.vellalia.comico.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.icomicohd.comi.R;

public class HistoryFragment extends Fragment {

    private View mView;
    private String TAG = "LeyoGameSDK";

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent drops the root's layout_ attributes, and a new view is
        // built each time the view is recreated.
        mView = View.inflate(getContext(), R.layout.fragment_history, null);

        initView();
        initData();
        initEvent();

        return mView;
    }



    private void initEvent() {

    }

    private void initData() {

    }

    private void initView() {

    }
}
