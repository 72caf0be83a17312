/*
 * Base for toolbar-aware fragments: each subclass supplies a layout id, which onCreateView
 * inflates and binds with ButterKnife. The fragment receives its host's toolbar events only
 * between onResume and onPause.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import app.listener.ToolbarClickListener;

import tm.alashow.ctkm.ui.activity.ToolbarActivity;

public abstract class BaseFragment extends Fragment implements ToolbarClickListener {
    /**
     * Empty default, so subclasses override it only if they react.
     */
    @Override
    public void onBind() {

    }

    /**
     * The host must be a ToolbarActivity; any other activity makes this cast throw.
     */
    public ToolbarActivity getMainActivity() {
        return (ToolbarActivity) getActivity();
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
