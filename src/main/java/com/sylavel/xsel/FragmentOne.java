package com.sylavel.xsel;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Shows a line chart built from twenty fixed points. The host activity must implement
 * OnFragmentInteractionListener, or onAttach throws.
 */
public class FragmentOne extends Fragment {

    private LinearLayout chartLinearLayout;

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * The framework recreates fragments through this no-argument constructor, so any setup has to
     * go through the arguments bundle.
     */
    public FragmentOne() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentOne.
     */
    // TODO: Rename and change types and number of parameters
    public static FragmentOne newInstance(String param1, String param2) {
        FragmentOne fragment = new FragmentOne();
        // The parameters go in the arguments bundle rather than fields so they are restored when
        // the framework recreates the fragment.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the constructor directly, and both
        // parameters then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one, container, false);

        // The fragment_one layout must contain a LinearLayout with id linechart. Otherwise the
        // lookup returns null and addView throws.
        chartLinearLayout = (LinearLayout) view.findViewById(R.id.linechart);
        // Index 0 puts the chart before any children the layout already declares.
        chartLinearLayout.addView(createFuelGraph(), 0);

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
        // The listener is cleared so a detached fragment never calls back into its old activity;
        // onButtonPressed checks for null.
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
     * Builds the chart view. The points run x = 0..19 with y between 3 and 23, all inside the
     * fixed Y range of 0..35.
     */
    private View createFuelGraph() {

        XYSeries fuelSeries = new XYSeries("Fuel Consumption");

        fuelSeries.add(0, 4);
        fuelSeries.add(1, 15);
        fuelSeries.add(2, 20);
        fuelSeries.add(3, 18);
        fuelSeries.add(4, 16);
        fuelSeries.add(5, 15);
        fuelSeries.add(6, 5);
        fuelSeries.add(7, 11);
        fuelSeries.add(8, 17);
        fuelSeries.add(9, 23);
        fuelSeries.add(10, 10);
        fuelSeries.add(11, 12);
        fuelSeries.add(12, 17);
        fuelSeries.add(13, 23);
        fuelSeries.add(14, 20);
        fuelSeries.add(15, 18);
        fuelSeries.add(16, 15);
        fuelSeries.add(17, 10);
        fuelSeries.add(18, 6);
        fuelSeries.add(19, 3);

        //create a series renderers
        XYSeriesRenderer fuelRenderer = new XYSeriesRenderer();
        fuelRenderer.setLineWidth(2);
        //set the series color
        fuelRenderer.setColor(Color.RED);
        //display the bounding points of the series
        fuelRenderer.setDisplayBoundingPoints(true);
        //set the series show points
        fuelRenderer.setPointStyle(PointStyle.CIRCLE);
        fuelRenderer.setPointStrokeWidth(3);

        //set the series data
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

        //set the data series
        dataset.addSeries(fuelSeries);

        //create a multiple series renderer to set the whole renderer.
        XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
        // The renderer at each index draws the series at the same index in the dataset, so the two
        // must be added in matching order and number.
        mRenderer.addSeriesRenderer(fuelRenderer);
        //set the margins colors which surround the graph
        mRenderer.setMarginsColor(Color.argb(0, 255, 0, 0));
        //don't let the graph pan
        mRenderer.setPanEnabled(false, false);

        //set the max value of Y axis
        mRenderer.setYAxisMax(35);

        //set the min value of Y axis
        mRenderer.setYAxisMin(0);

        //show the lines on the graph
        mRenderer.setShowGrid(true);

        //create a line chart and return it
        View lineChartView = ChartFactory.getLineChartView(getActivity(), dataset, mRenderer);

        // getActivity() is non-null here because this method is only called from onCreateView,
        // after the fragment is attached.
        return lineChartView;
    }

}
