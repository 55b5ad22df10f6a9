/*
 * Shows the special images the server returns for the special codes saved in preferences and
 * delivers a chosen image's local path to the host activity. onActivityCreated wires the views,
 * adapter, pull-to-refresh and code-entry button, then loads the list through
 * GetSpecialsImagesCall, which filters results with getfilterlist before setListview appends them.
 * Tapping an image either hands over a file already in storage or downloads it through
 * DownloadImageCall and writeResponseBodyToDisk first. The host is reached through mListener,
 * which onAttach sets and onDetach clears, so hand-offs happen only while attached.
 */
package com.ixtera.chromavid.ui.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixtera.chromavid.R;
import com.ixtera.chromavid.adapter.SpecialListAdapter;
import com.ixtera.chromavid.restclient.RetroClient;
import com.ixtera.chromavid.restclient.model.BundleList;
import com.ixtera.chromavid.restclient.model.FilePath;
import com.ixtera.chromavid.restclient.model.SpecialList;
import com.ixtera.chromavid.utils.AppUtils;
import com.ixtera.chromavid.utils.Pref;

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

public class SpecialsImagesFragment extends Fragment {

    private  View mView;
    private RecyclerView gvDefault;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView imgEmptySpecial;
    /**
     * One dialog shared by the download and write steps; it is shown before a download and
     * dismissed on every outcome, including server errors and network failures.
     */
    private ProgressDialog progressDialog;
    private Button btn_enter_special;
    private SpecialListAdapter specialListAdapter;
    private List<SpecialList.Response> specialLists;
    public SpecialsImagesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field because onActivityCreated looks up the child views from it, so
        // onCreateView must have run first.
        mView = inflater.inflate(R.layout.fragment_default_images, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gvDefault = (RecyclerView) mView.findViewById(R.id.gvDefault);
        imgEmptySpecial = (ImageView) mView.findViewById(R.id.imgEmptySpecial);
        btn_enter_special = (Button) mView.findViewById(R.id.btn_enter_special);
        swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);
        gvDefault.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Not cancelable, so the user cannot dismiss it while a download is still being written to
        // disk.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Downloading...");
        btn_enter_special.setVisibility(View.VISIBLE);


        btn_enter_special.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialog();
            }
        });
        specialLists=new ArrayList<>();
        // The clicked image name maps to a file in local storage; a file that already exists goes
        // straight to the host, and a missing one is downloaded only when the device is online.
        specialListAdapter = new SpecialListAdapter(getActivity(), new SpecialListAdapter.ItemClickListener() {
            @Override
            public void onClick(String imageName) {
                File selectedfile = AppUtils.getFileFromStorage(getContext(),imageName);
                AppUtils.logD("::::::selected_file::::::" + selectedfile.getAbsolutePath());
                if (!selectedfile.exists()) {
                    if (AppUtils.isOnline(getContext())) {
                        DownloadImageCall(imageName,selectedfile);
                    } else {
                        Toast.makeText(getContext(), "No internet", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (mListener != null) {
                        mListener.onSpecialImagesListener(new FilePath(4,selectedfile.getAbsolutePath()));
                    }
                }

            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped here and GetSpecialsImagesCall turns it back on only if
                // it really sends a request; with no saved codes it returns early, leaving the
                // cleared list empty.
                swipeRefreshLayout.setRefreshing(false);
                specialListAdapter.clearAll();
                GetSpecialsImagesCall(1, Pref.getValue("PREF_SPECIAL_CODES",""),false);

            }
        });

        gvDefault.setAdapter(specialListAdapter);
        // The adapter appends results, so it is cleared before the first load of all saved codes.
        specialListAdapter.clearAll();
        GetSpecialsImagesCall(1, Pref.getValue("PREF_SPECIAL_CODES",""),false);

    }

    public void ShowDialog() {
        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_special_code);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
        dialog.setCancelable(true);

        final  EditText edtCode = (EditText) dialog.findViewById(R.id.edtCode);
        Button btn_submit = (Button) dialog.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!edtCode.getText().toString().trim().isEmpty()){
                    // Saved codes are one comma-joined string; when nothing is saved the split
                    // yields a single empty entry, which never matches a non-empty trimmed code,
                    // so a first code is always fetched.
                    String[] isSpecialCodes=Pref.getValue("PREF_SPECIAL_CODES","").split(",");
                    boolean isCodeExist=false;
                    for(String code:isSpecialCodes){if(code.equalsIgnoreCase(edtCode.getText().toString().trim())){isCodeExist=true;break;}};
                    // A code that is already saved sends no request and the dialog simply closes.
                    if(!isCodeExist){
                        GetSpecialsImagesCall(1, edtCode.getText().toString().trim(),true);
                    }
                    dialog.dismiss();
                }
            }
        });
        ImageView imgClose = (ImageView) dialog.findViewById(R.id.imgClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }
    /**
     * The shown progress dialog stays up until the write finishes or the request fails; the
     * isShowing guard keeps repeated taps from showing it twice.
     */
    public void DownloadImageCall(String imageName, final File diskfile) {
        if (!progressDialog.isShowing())
            progressDialog.show();
        Call<ResponseBody> call = RetroClient.getServicesAPI().DownloadFile(imageName);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // The body is written inside this callback, and writeResponseBodyToDisk
                    // dismisses the dialog and notifies the host.
                    writeResponseBodyToDisk(response.body(), diskfile);
                } else {
                    AppUtils.logD("::::::::::::server contact failed");
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });

    }

    private void writeResponseBodyToDisk(ResponseBody body, File diskfile) {
        boolean writtenToDisk;
        try {
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                // Copies the body in 4096-byte chunks until read returns -1; contentLength can be
                // -1 when the size is unknown, and it is only used for logging.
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
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
            writtenToDisk = true;
        } catch (IOException e) {
            writtenToDisk = false;
            // drop a partial file so it is not taken as downloaded next time
            diskfile.delete();
        }

        if (progressDialog.isShowing())
            progressDialog.dismiss();

        // only hand the file over once it was fully written and closed
        if (writtenToDisk && mListener != null) {
            mListener.onSpecialImagesListener(new FilePath(4,diskfile.getAbsolutePath()));
        }
    }


    /**
     * Requests page 1 of the special images for a code, or for several comma-joined codes, and
     * returns at once for an empty code. When isToBeUpdateCode is true the code came from the
     * dialog and is saved only if the server accepts it.
     */
    public void GetSpecialsImagesCall(int page, String code, boolean isToBeUpdateCode) {
        if(code.isEmpty()){
            return;
        }
        if (AppUtils.isOnline(getContext()))
        {
            if(!swipeRefreshLayout.isRefreshing())swipeRefreshLayout.setRefreshing(true);
            // The page size is 500 and the code string is passed to the server exactly as stored
            // or typed.
            RetroClient.getServicesAPI().getSpecialImages(AppUtils.getHeader(), Pref.getValue("PREF_USER_ID",0), page, 500,code).enqueue(new Callback<SpecialList>() {
                @Override
                public void onResponse(Call<SpecialList> call, Response<SpecialList> response) {
                    swipeRefreshLayout.setRefreshing(false);
                    if (response.isSuccessful()) {
                        if(response.body()!=null && response.body().getResponse()!=null){
                            // A status of 1 appends the new code to the saved list, so "A1"
                            // becomes "A1,B2"; any other status shows a toast, guarded against the
                            // fragment being detached.
                            if(isToBeUpdateCode){
                                if(response.body().getStatus()==1){
                                    if (Pref.getValue("PREF_SPECIAL_CODES", "").isEmpty()) {
                                        Pref.setValue("PREF_SPECIAL_CODES", code);
                                    } else {
                                        Pref.setValue("PREF_SPECIAL_CODES", Pref.getValue("PREF_SPECIAL_CODES", "") + "," + code);
                                    }

                                }else if(getActivity()!=null){Toast.makeText(getContext(),getActivity().getResources().getString(R.string.no_code_found),Toast.LENGTH_SHORT).show();}
                            }

                            // Results are appended to the adapter, so a newly entered code adds
                            // its images under the ones already shown rather than replacing them.
                            if(response.body().getResponse().size()>0){
                                setListview(getfilterlist(response.body().getResponse()));
                                imgEmptySpecial.setVisibility(View.GONE);
                                gvDefault.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<SpecialList> call, Throwable t) {
                    swipeRefreshLayout.setRefreshing(false);
                    AppUtils.logD("Response Failed");
                }
            });

        }else{
            // Offline, no request is made and the empty-state image replaces the list.
            swipeRefreshLayout.setRefreshing(false);
            imgEmptySpecial.setVisibility(View.VISIBLE);
            gvDefault.setVisibility(View.GONE);
        }
    }
    public void setListview(List<SpecialList.Response> photoList) {
        if (photoList != null && photoList.size() > 0) {
            imgEmptySpecial.setVisibility(View.GONE);
            gvDefault.setVisibility(View.VISIBLE);
            specialListAdapter.addAll(photoList);
        } else {
            imgEmptySpecial.setVisibility(View.VISIBLE);
            gvDefault.setVisibility(View.GONE);
        }
    }
    /**
     * Keeps each response only if at least one of its photos survives getfilterdetaillist, and
     * replaces its photo list in place with the survivors; photos typed [1, 2, 2] keep two
     * entries, while photos typed [1] drop the whole response.
     */
    public List<SpecialList.Response> getfilterlist(List<SpecialList.Response> specialList){

        List<SpecialList.Response> speciallistfilterlist=new ArrayList<>();
        for(SpecialList.Response response:specialList){
            List<SpecialList.CorporatePhotoList> listfilter= getfilterdetaillist(response.getCorporatePhotoList());
            if(listfilter.size()>0){
                response.setCorporatePhotoList(listfilter);
                speciallistfilterlist.add(response);
            }
        }
        return speciallistfilterlist;
    }
    public List<SpecialList.CorporatePhotoList> getfilterdetaillist(List<SpecialList.CorporatePhotoList> corporatePhotoLists){

        List<SpecialList.CorporatePhotoList> specialcorparateDetaillist=new ArrayList<>();
        for(SpecialList.CorporatePhotoList specialDetails:corporatePhotoLists){
            // Only photos whose type ID is 2 are kept.
            if(specialDetails.getTypeID()==2){
                specialcorparateDetaillist.add(specialDetails);
            }
        }
        return specialcorparateDetaillist;
   }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching fails immediately
        // with a RuntimeException.
        if (context instanceof OnSpecialImagesFragmentInteractionListener) {
            mListener = (OnSpecialImagesFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a download finishing after detach does not call into the old activity.
        mListener = null;
    }

    private OnSpecialImagesFragmentInteractionListener mListener;

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */

    public interface OnSpecialImagesFragmentInteractionListener {
        /**
         * Receives the local path of an image that is ready to use, either already stored or just
         * fully downloaded.
         */
        void onSpecialImagesListener(FilePath imageName);
    }

    public interface OnBundleClickListener {
        void onClick(BundleList.Response response);
    }
}
