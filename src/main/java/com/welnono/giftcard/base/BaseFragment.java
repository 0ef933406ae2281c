/*
 * Base for the app's fragments. It inflates the subclass's layout once into rootView and then, on
 * every onCreateView, runs initPresenter and initView against that same view. mContext is taken
 * from the hosting activity in onCreate. The progress-dialog helpers forward to the shared
 * LoadingDialog with the current activity.
 */
package com.welnono.giftcard.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welnono.giftcard.utils.LoadingDialog;

public abstract class BaseFragment extends Fragment {
    public Context mContext;
    public String TAG = this.getClass().getSimpleName() + "====";
    /**
     * 所需要加载的布局
     */
    protected View rootView;

    public BaseFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity is already non-null here because onCreate follows onAttach.
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 如果布局为空就加载布局
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutResource(), container, false);
        }
        // These run on every call, including when rootView was reused, so subclasses look up views
        // and set listeners again each time the view is recreated.
        initPresenter();
        initView(savedInstanceState);
        return rootView;
    }

    protected abstract int getLayoutResource();

    public void initPresenter(){}

    protected abstract void initView(@Nullable Bundle savedInstanceState);

    public void startProgressDialog() {
        LoadingDialog.showDialogForLoading(getActivity());
    }

    public void startProgressDialog(String msg) {
        LoadingDialog.showDialogForLoading(getActivity(), msg, true);
    }

    public void stopProgressDialog() {
        LoadingDialog.cancelDialogForLoading();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }
}
