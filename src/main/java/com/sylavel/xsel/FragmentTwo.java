package com.sylavel.xsel;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link FragmentTwo.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link FragmentTwo#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentTwo extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * These four references are overwritten by every update call with a fresh lookup, so between
     * calls they may point at stale children.
     */
    private GridLayout gridLayout = null;
    private PIDFragment pidFragment1 = null;
    private PIDFragment pidFragment2 = null;
    private PIDFragment pidFragment3 = null;
    private PIDFragment pidFragment4 = null;

    /**
     * The framework recreates fragments through this no-argument constructor.
     */
    public FragmentTwo() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentTwo.
     */
    // TODO: Rename and change types and number of parameters
    public static FragmentTwo newInstance(String param1, String param2) {
        FragmentTwo fragment = new FragmentTwo();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the constructor directly.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // With a retained instance, the fields survive configuration changes. onCreate is not
        // called again on recreation, but onCreateView is.
        this.setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The fragment_two layout must declare PIDFragment children with ids fragment_pid1 to
        // fragment_pid4; every update method finds them by those ids.
        View view = inflater.inflate(R.layout.fragment_two, container, false);

        return view;
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is cleared so a detached fragment never calls back into its old activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Each update looks the child up again through the child fragment manager. If the view is not
     * created yet, or the id is absent, the result is null and the update is silently dropped. If
     * the id holds a fragment of another type, the cast throws ClassCastException.
     */
    public void updatePIDOneHeader(String pidHeader) {
        pidFragment1 = (PIDFragment)getChildFragmentManager().findFragmentById(R.id.fragment_pid1);
        if(pidFragment1 != null) {
            pidFragment1.setPidHeader(pidHeader);
        }
    }

    public void updatePIDOneValue(String pidValue) {
        pidFragment1 = (PIDFragment)getChildFragmentManager().findFragmentById(R.id.fragment_pid1);
        if(pidFragment1 != null) {
            pidFragment1.setPidValue(pidValue);
        }
    }

    public void updatePIDOneFooter(String pidFooter) {
        pidFragment1 = (PIDFragment)getChildFragmentManager().findFragmentById(R.id.fragment_pid1);
        if(pidFragment1 != null) {
            pidFragment1.setPidFooter(pidFooter);
        }
    }

    /**
     * Same pattern as slot one, for the child with id fragment_pid2.
     */
    public void updatePIDTwoHeader(String pidHeader) {
        pidFragment2 = (PIDFragment)getChildFragmentManager().findFragmentById(R.id.fragment_pid2);
        if(pidFragment2 != null) {
            pidFragment2.setPidHeader(pidHeader);
        }
    }

    public void updatePIDTwoValue(String pidValue) {
        pidFragment2 = (PIDFragment)getChildFragmentManager().findFragmentById(R.id.fragment_pid2);
        if(pidFragment2 != null) {
            pidFragment2.setPidValue(pidValue);
        }
    }

    public void updatePIDTwoFooter(String pidFooter) {
        pidFragment2 = (PIDFragment)getChildFragmentManager().findFragmentById(R.id.fragment_pid2);
        if(pidFragment2 != null) {
            pidFragment2.setPidFooter(pidFooter);
        }
    }

    /**
     * Same pattern as slot one, for the child with id fragment_pid3.
     */
    public void updatePIDThreeHeader(String pidHeader) {
        pidFragment3 = (PIDFragment)getChildFragmentManager().findFragmentById(R.id.fragment_pid3);
        if(pidFragment3 != null) {
            pidFragment3.setPidHeader(pidHeader);
        }
    }

    public void updatePIDThreeValue(String pidValue) {
        pidFragment3 = (PIDFragment)getChildFragmentManager().findFragmentById(R.id.fragment_pid3);
        if(pidFragment3 != null) {
            pidFragment3.setPidValue(pidValue);
        }
    }

    public void updatePIDThreeFooter(String pidFooter) {
        pidFragment3 = (PIDFragment)getChildFragmentManager().findFragmentById(R.id.fragment_pid3);
        if(pidFragment3 != null) {
            pidFragment3.setPidFooter(pidFooter);
        }
    }

    /**
     * Same pattern as slot one, for the child with id fragment_pid4.
     */
    public void updatePIDFourHeader(String pidHeader) {
        pidFragment4 = (PIDFragment)getChildFragmentManager().findFragmentById(R.id.fragment_pid4);
        if(pidFragment4 != null) {
            pidFragment4.setPidHeader(pidHeader);
        }
    }

    public void updatePIDFourValue(String pidValue) {
        pidFragment4 = (PIDFragment)getChildFragmentManager().findFragmentById(R.id.fragment_pid4);
        if(pidFragment4 != null) {
            pidFragment4.setPidValue(pidValue);
        }
    }

    public void updatePIDFourFooter(String pidFooter) {
        pidFragment4 = (PIDFragment)getChildFragmentManager().findFragmentById(R.id.fragment_pid4);
        if(pidFragment4 != null) {
            pidFragment4.setPidFooter(pidFooter);
        }
    }
}
