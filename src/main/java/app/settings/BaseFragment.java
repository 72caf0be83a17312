package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import app.listener.ToolbarClickListener;

import tm.alashow.ctkm.ui.activity.BaseActivity2;

public abstract class BaseFragment extends Fragment implements ToolbarClickListener {
    @Override
    public void onBind() {

    }

    public BaseActivity2 getMainActivity() {
        return (BaseActivity2) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        getMainActivity().removeToolbarListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getMainActivity().addToolbarListener(this);
    }

    abstract protected int getLayoutResId();
}
