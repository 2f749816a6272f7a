/*
 * Shows one advert: an image fetched with Glide into mainAdImage, cropped to fill, above its
 * description text. newInstance writes both values straight into fields, setRetainInstance keeps
 * that same object across configuration changes, and the saved-state bundle carries the two
 * strings when the fragment is rebuilt from state.
 */
package com.calteMex.ntvuganda.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calteMex.ntvuganda.R;

public class AdFragment extends Fragment {
    private static final String KEY_IMAGEUrl = "AdFragment:imageUrl";
    private static final String KEY_DESCRIPTION = "AdFragment:desc";
    private ImageView mImageView;
    private TextView mDesc;
    private String mImageUrl;
    private String description;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restore the ad values from the saved state, if present

        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_IMAGEUrl)) {

            // The description is read back only when the image key is present; onSaveInstanceState
            // always writes both, so they return together.
            description = savedInstanceState.getString(KEY_DESCRIPTION);
            mImageUrl = savedInstanceState.getString(KEY_IMAGEUrl);


        }

        rootView = inflater.inflate(R.layout.detail_ad, container, false);
        mImageView = (ImageView) rootView.findViewById(R.id.mainAdImage);
        // CENTER_CROP fills the view and trims any overflow while keeping the image's proportions.
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mDesc = (TextView) rootView.findViewById(R.id.adText);
        mDesc.setText(description);
        // The placeholder shows until the image loads, for as long as this fragment's activity lives.
        Glide.with(this).load(mImageUrl).placeholder(R.drawable.placeholder).into(mImageView);
        return rootView;

    }

    /**
     * Fields are set directly instead of through setArguments, so they survive only through the
     * retained instance or the saved-state bundle.
     */
    public static Fragment newInstance( String desc, String url,Context context) {
        AdFragment f = new AdFragment();
        f.mImageUrl = url;
        f.description = desc;
        return f;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(KEY_DESCRIPTION, description);
        outState.putString(KEY_IMAGEUrl, mImageUrl);
    }
}
