/*
 * Shows ten bundled drawables in a four-column grid and passes the tapped one to the hosting
 * activity. onAttach takes the activity as the listener, onCreateView inflates the layout and
 * keeps its root in mView, and onActivityCreated then finds the views in mView, builds the list
 * and wires the adapter. A tap reports the FilePath at the tapped adapter position, read from
 * defaultImagesList.
 */
package com.ixtera.chromavid.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixtera.chromavid.R;
import com.ixtera.chromavid.adapter.DefaultImageAdapter;
import com.ixtera.chromavid.restclient.model.FilePath;

import java.util.ArrayList;
import java.util.List;

public class DefaultImagesFragment extends Fragment {
    private OnDefaultImagesFragmentInteractionListener mListener;

    private SwipeRefreshLayout swipeRefreshLayout;

    private View mView;
    private RecyclerView gvDefault;

    /**
     * The same list is handed to the adapter and read on click, so both see entries in one order
     * and a position maps straight back to its FilePath.
     */
    private List<FilePath> defaultImagesList;

    private DefaultImageAdapter defaultImageAdapter;
    public DefaultImagesFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_default_images, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        gvDefault = mView.findViewById(R.id.gvDefault);
        // With four columns the ten images fill two full rows and a third row holding two.
        gvDefault.setLayoutManager(new GridLayoutManager(getActivity(), 4));

        swipeRefreshLayout = mView.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is turned off because the list is fixed in code and there is nothing to
        // reload.
        swipeRefreshLayout.setEnabled(false);

        // The list is rebuilt from scratch each time onActivityCreated runs.
        defaultImagesList = new ArrayList<>();

        // type 2: bundled drawable resource
        defaultImagesList.add(new FilePath(2,R.drawable.image1));
        defaultImagesList.add(new FilePath(2,R.drawable.image2));
        defaultImagesList.add(new FilePath(2,R.drawable.image3));
        defaultImagesList.add(new FilePath(2,R.drawable.image4));
        defaultImagesList.add(new FilePath(2,R.drawable.image5));
        defaultImagesList.add(new FilePath(2,R.drawable.image6));
        defaultImagesList.add(new FilePath(2,R.drawable.image7));
        defaultImagesList.add(new FilePath(2,R.drawable.image8));
        defaultImagesList.add(new FilePath(2,R.drawable.image9));
        defaultImagesList.add(new FilePath(2,R.drawable.image10));

        defaultImageAdapter = new DefaultImageAdapter(getActivity());
        defaultImageAdapter.addAll(defaultImagesList);
        gvDefault.setAdapter(defaultImageAdapter);

            // The null check drops taps that arrive after onDetach has cleared the listener.
            defaultImageAdapter.setClickListener(position -> {
            if(mListener != null){
                mListener.onDefaultImagesListener(defaultImagesList.get(position));
            }
        });


    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails here at attach time rather than on
        // the first tap.
        if (context instanceof OnDefaultImagesFragmentInteractionListener) {
            mListener = (OnDefaultImagesFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    public interface OnDefaultImagesFragmentInteractionListener {
        void onDefaultImagesListener(FilePath image);
    }
}
