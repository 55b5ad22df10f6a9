/*
 * Embeds a MultiImageSelectorFragment as a child fragment, set up for a single pick with no camera
 * tile. onActivityCreated adds it only when the container is empty, and loadImageToGallery builds
 * the options Bundle and commits the add.
 */
package com.ixtera.chromavid.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixtera.chromavid.R;

import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorFragment;

public class PhoneImagesFragment extends Fragment{

    /**
     * Passed as the selector's preselection; nothing here adds to it, so the selector opens with
     * nothing selected.
     */
    private ArrayList<String> resultList = new ArrayList<>();

    public PhoneImagesFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_phone_images, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A restored selector is kept by the child fragment manager, so only a new one is added.
        if (getChildFragmentManager().findFragmentById(R.id.fl_container) == null) {
            loadImageToGallery();
        }
    }

    private void loadImageToGallery() {
        Bundle mSelectorOptions = new Bundle();
        mSelectorOptions.putInt("max_select_count", 1);//select one image
        mSelectorOptions.putInt("select_count_mode", 1);
        mSelectorOptions.putBoolean("show_camera", false);//not show camera in gallery
        mSelectorOptions.putStringArrayList("default_result", resultList);

        // Fragment.instantiate hands the options Bundle to the selector as its arguments.
        getChildFragmentManager().beginTransaction().add(R.id.fl_container,
                Fragment.instantiate(getContext(),
                        MultiImageSelectorFragment.class.getName(), mSelectorOptions)).commit();

    }
}
