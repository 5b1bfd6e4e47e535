/*
 * Inflates fragment_pid and writes text into its header, value and footer views by id. Each setter
 * does nothing while getView is null, that is, before the view is created or after it is
 * destroyed.
 */
package com.sylavel.xsel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One value tile: the PID's name above, its value and its unit below.
 */
public class PIDFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_pid, container, false);
    }

    public void setPidHeader(String pidHeader) {
        setText(R.id.pid_header, pidHeader);
    }

    public void setPidValue(String pidValue) {
        setText(R.id.pid_value, pidValue);
    }

    public void setPidFooter(String pidFooter) {
        setText(R.id.pid_footer, pidFooter);
    }

    private void setText(int id, String text) {
        if (getView() != null) ((TextView) getView().findViewById(id)).setText(text);
    }
}
