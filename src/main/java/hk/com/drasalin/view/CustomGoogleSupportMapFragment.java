/*
 * Wraps the map view built by SupportMapFragment in a TouchableWrapper and returns the wrapper as
 * the fragment's root, while getView hands back the inner map view.
 */
package hk.com.drasalin.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

public class CustomGoogleSupportMapFragment extends SupportMapFragment {
    public View mOriginalContentView;
    public TouchableWrapper mTouchView;

    @Override
    public View getView() {
        return mOriginalContentView;
    }

    public View getVisiableView()
    {
        return mTouchView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        mOriginalContentView = super.onCreateView(inflater, parent, savedInstanceState);
        mTouchView = new TouchableWrapper(getActivity());
        mTouchView.addView(mOriginalContentView);
        return mTouchView;
    }

    public void setEnableTouch(boolean enable)
    {
        // mTouchView is set only in onCreateView, so calling this earlier throws
        // NullPointerException.
        mTouchView.setTouchable(enable);
    }

    public static class GoogleMapTouchEvent
    {
    }
}
