/*
 * Lists premium bundles from the server, keeping only their image entries, and downloads a tapped
 * image before passing its local path to the hosting activity. GetBundleCall loads the list
 * online, caching the JSON in preferences, or reads that cache offline; both paths run through
 * getfilterlist and then setListview. An item tap reports a file already on disk at once;
 * otherwise DownloadImageCall fetches it and writeResponseBodyToDisk saves and reports it. Bundle
 * taps go to the listener given to setBundleclick, and the one progressDialog covers each download
 * until it succeeds or fails.
 */
package com.ixtera.chromavid.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixtera.chromavid.R;
import com.ixtera.chromavid.adapter.BundleListAdapter;
import com.ixtera.chromavid.restclient.RetroClient;
import com.ixtera.chromavid.restclient.model.BundleList;
import com.ixtera.chromavid.restclient.model.FilePath;
import com.ixtera.chromavid.utils.AppUtils;
import com.ixtera.chromavid.utils.Pref;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PremiumImagesFragment extends Fragment {
    private OnPremiumImagesFragmentInteractionListener mListener;

    private SwipeRefreshLayout swipeRefreshLayout;

    private View mView;
    private RecyclerView gvDefault;

    private List<BundleList.Response> bundleLists;
    private BundleListAdapter bundleListAdapter;
    private ProgressDialog progressDialog;
    private TextView txtNoData;
    /**
     * May stay null, in which case bundle taps are only logged.
     */
    private OnBundleClickListener onBundleClickListener;

    public PremiumImagesFragment() {

    }

    /**
     * The adapter callback reads this field when a tap happens, so a listener set after the view
     * is built still takes effect.
     */
    public void setBundleclick(OnBundleClickListener listener){
        onBundleClickListener = listener;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the default-images layout; this fragment also needs txtNoData from it.
        mView = inflater.inflate(R.layout.fragment_default_images, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        gvDefault = mView.findViewById(R.id.gvDefault);
        txtNoData = mView.findViewById(R.id.txtNoData);
        swipeRefreshLayout = mView.findViewById(R.id.swipeRefreshLayout);
        gvDefault.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressDialog = new ProgressDialog(getContext());
        // Not cancelable, so the dialog blocks input until a download callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Downloading...");

        bundleLists = new ArrayList<>();
        bundleListAdapter = new BundleListAdapter(getActivity(), new BundleListAdapter.ItemClickListener() {
            @Override
            public void onClick(String FilePath) {
                // The adapter's path string both locates the local copy and is sent as the
                // download path.
                File file = AppUtils.getFileFromStorage(getContext(), FilePath);
                AppUtils.logD("::::::selected_file::::::"+file.getAbsolutePath());
                // The file's presence is the only check for a finished download, which is why a
                // failed write deletes the file.
                if (!file.exists()) {
                    if(AppUtils.isOnline(getContext())){
                        DownloadImageCall(FilePath,file);
                    }else{
                        Toast toastMessage = Toast.makeText(getContext(),"No internet", Toast.LENGTH_SHORT);
                        toastMessage.show();
                    }

                } else {
                    if (mListener != null) {
                        // type 3: downloaded file on disk
                        mListener.onPremiumImagesListener(new FilePath(3, file.getAbsolutePath()));
                    }
                }
            }
        }, new BundleListAdapter.BundleClickListener() {
            @Override
            public void onClick(BundleList.Response response) {
                // A bundle tap with a null response or no listener is logged and otherwise
                // ignored.
                if(onBundleClickListener!=null && response!=null){
                    onBundleClickListener.onClick(response);
                }
                else{
                    AppUtils.logD(":::::response null PremiumImagesFragment:::::");
                }

            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                GetBundleCall();
            }
        });
        // bundleLists is still empty here, so the adapter starts empty until setListview fills it.
        bundleListAdapter.addAll(bundleLists);
        gvDefault.setAdapter(bundleListAdapter);

        // The first load runs every time onActivityCreated runs; later reloads come from the swipe
        // gesture.
        GetBundleCall();
    }

    /**
     * Shows the dialog only if it is not already up, then enqueues the download. On success the
     * body and target file go to writeResponseBodyToDisk, which then dismisses the dialog. On an
     * error status or a failed call the dialog is dismissed here and no file is created.
     */
    public void DownloadImageCall(String getPath, File diskfile){
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        RetroClient.getServicesAPI().DownloadFile(getPath)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            writeResponseBodyToDisk(response.body(), diskfile);
                        }else{
                            AppUtils.logD("::::::::::::server contact failed");
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                });
    }

    /**
     * Copies the body to diskfile in chunks of up to 4096 bytes. A 10000-byte body might arrive as
     * reads of 4096, 4096 and 1808, then -1 ends the loop with fileSizeDownloaded at 10000.
     * contentLength may be -1 when the size is unknown; it is used only in the log line. Success
     * reports the file to the listener as type 3, the same as the already-on-disk branch.
     */
    private void writeResponseBodyToDisk(ResponseBody body, File diskfile) {
        boolean writtenToDisk = false;
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            // The inner finally closes both streams whether or not the copy finishes; the null
            // checks cover a failure before a stream was opened.
            try {
                byte[] fileReader = new byte[4096];

                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(diskfile);
                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;
                    AppUtils.logD("file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                // Set only after the whole copy and the flush succeed; an exception skips it and
                // leaves the flag false.
                writtenToDisk = true;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            // a failed write or close counts as not downloaded
            writtenToDisk = false;
        }
        if (writtenToDisk) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // mListener is null once the fragment is detached, so a download that finishes
            // afterwards is saved but not reported.
            if (mListener != null) {
                mListener.onPremiumImagesListener(new FilePath(3, diskfile.getAbsolutePath()));
            }

        } else {
            // drop a partial file so it is not taken as downloaded next time
            diskfile.delete();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }


    /**
     * Online, this shows the refresh spinner and requests the list with the stored user id, which
     * defaults to 0. Every way the request ends stops the spinner. Offline, it falls back to the
     * last cached JSON. An empty, missing or failed response shows txtNoData without touching the
     * cache, so offline use always reads the last non-empty list.
     */
    public void GetBundleCall(){
        if(AppUtils.isOnline(getContext())){
            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
            }
            Log.d("Header", String.valueOf(AppUtils.getHeader()));
            Log.d("USERID", String.valueOf(Pref.getValue("PREF_USER_ID",0)));
            RetroClient.getServicesAPI().getBundleList(AppUtils.getHeader(),String.valueOf(Pref.getValue("PREF_USER_ID",0)),"","0","","").enqueue(new Callback<BundleList>() {
                @Override
                public void onResponse(Call<BundleList> call, Response<BundleList> response) {
                    swipeRefreshLayout.setRefreshing(false);
                    if (response.isSuccessful()) {
                        if(response.body()!=null && response.body().getResponse()!=null){
                            if(response.body().getResponse().size()>0){
                                for(int i=0;i<response.body().getResponse().size();i++){
                                    // Every bundle gets the same purchased flag, taken from the
                                    // subscription preference, which defaults to false. It is set
                                    // before caching, so the cached JSON carries the flag too.
                                    response.body().getResponse().get(i).setHasPurchased(Pref.getValue("PREF_IS_SUBSCRIBE",false));
                                }
                                // The cache is written before filtering, so it keeps every detail
                                // type and is filtered again whenever it is read offline.
                                Pref.setValue("PREF_BUNDLE_RESPONSE",new Gson().toJson(response.body()));
                                setListview(getfilterlist(response.body().getResponse()));
                            }else{
                                txtNoData.setVisibility(View.VISIBLE);
                                gvDefault.setVisibility(View.GONE);
                            }

                        }else{
                            txtNoData.setVisibility(View.VISIBLE);
                            gvDefault.setVisibility(View.GONE);
                        }
                        AppUtils.logD("Response Success");
                    } else {
                        txtNoData.setVisibility(View.VISIBLE);
                        gvDefault.setVisibility(View.GONE);
                        AppUtils.logD("Response Failed");
                    }
                }

                @Override
                public void onFailure(Call<BundleList> call, Throwable t) {
                    swipeRefreshLayout.setRefreshing(false);
                    AppUtils.logD("Response Failed");
                    txtNoData.setVisibility(View.VISIBLE);
                    gvDefault.setVisibility(View.GONE);

                }
            });
        }else{
            swipeRefreshLayout.setRefreshing(false);
            String data = Pref.getValue("PREF_BUNDLE_RESPONSE","");
            // The empty default from Pref means nothing has been cached yet, so the no-data view
            // is shown.
            if(!data.equalsIgnoreCase("")){
                setListview(getfilterlist(new Gson().fromJson(data,BundleList.class).getResponse()));
            }
            else{
                txtNoData.setVisibility(View.VISIBLE);
                gvDefault.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Replaces the adapter contents with a non-empty list. For a null or empty list it only hides
     * the grid, leaving the old adapter contents in place behind txtNoData.
     */
    public void setListview(List<BundleList.Response> bundleLists){
        if(bundleLists!=null && bundleLists.size()>0){
            txtNoData.setVisibility(View.GONE);
            gvDefault.setVisibility(View.VISIBLE);
            bundleListAdapter.clearAll();
            bundleListAdapter.addAll(bundleLists);
        }
        else{
            txtNoData.setVisibility(View.VISIBLE);
            gvDefault.setVisibility(View.GONE);
        }
    }

    /**
     * Sets each bundle's filtered detail list in place and keeps only bundles left with at least
     * one image entry. For example, a bundle whose details have types 1, 2 and 2 keeps the two
     * type-2 entries, while a bundle holding only type 1 is dropped. The online path calls this
     * after caching, so the stored JSON is not affected.
     */
    public List<BundleList.Response> getfilterlist(List<BundleList.Response> response){
        List<BundleList.Response> responsenew = new ArrayList<>();
        for(BundleList.Response responsefilter: response){
            List<BundleList.BundleDetail> bundleDetail = getfilterdetaillist(responsefilter.getBundleDetail());
            if(bundleDetail.size()>0){
                responsefilter.setBundleDetail(bundleDetail);
                responsenew.add(responsefilter);
            }
        }
        return responsenew;
    }

    public List<BundleList.BundleDetail> getfilterdetaillist(List<BundleList.BundleDetail> response){
        List<BundleList.BundleDetail> bundleDetailsnew = new ArrayList<>();
        // Order is kept because entries are copied in the order they are read.
        for(BundleList.BundleDetail responsefilter: response){
            // keep image entries only
            if(responsefilter.getTypeID().intValue() == 2){
                bundleDetailsnew.add(responsefilter);
            }
        }
        return bundleDetailsnew;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails at attach time.
        if (context instanceof OnPremiumImagesFragmentInteractionListener) {
            mListener = (OnPremiumImagesFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops late download callbacks and item taps from reaching a
        // detached activity.
        mListener = null;
    }


    public interface OnPremiumImagesFragmentInteractionListener {
        void onPremiumImagesListener(FilePath image);
    }

    /**
     * Lets the caller of setBundleclick receive the whole bundle that was tapped, not a single
     * image.
     */
    public interface OnBundleClickListener {
        void onClick(BundleList.Response response);
    }
}
