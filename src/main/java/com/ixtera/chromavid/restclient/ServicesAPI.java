/*
 * Describes the backend's endpoints for Retrofit, which RetroClient turns into one ServicesAPI
 * instance whose answers arrive on the main thread. Every method returns a Call that sends nothing
 * until the caller enqueues or executes it. Fields go as given, strings or ints, and the calls
 * with an Authorization header expect the caller to pass its whole value. Gson turns each JSON
 * answer into the model class named in the Call's type, except DownloadFile, which keeps the raw
 * body.
 */
package com.ixtera.chromavid.restclient;

import com.ixtera.chromavid.restclient.model.BundleList;
import com.ixtera.chromavid.restclient.model.CreateTempUser;
import com.ixtera.chromavid.restclient.model.Feedback;
import com.ixtera.chromavid.restclient.model.ProcessPayment;
import com.ixtera.chromavid.restclient.model.RestoreBundle;
import com.ixtera.chromavid.restclient.model.SaveInfo;
import com.ixtera.chromavid.restclient.model.SpecialList;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The backend's calls. Each posts a form to its name under the base URL; DownloadFile fetches the
 * file URL the server gave.
 */
public interface ServicesAPI {

    /** Data: JSON array of launches {UserID, OS, DeviceName, MilliSeconds}. */
    @FormUrlEncoded
    @POST("StoreDevices")
    Call<SaveInfo> StoreDevices(@Field("Data") String data);

    /**
     * Sends the user's old and new device ids together; the answer is read as SaveInfo, so Gson
     * keeps only that class's four keys and drops any others.
     */
    @FormUrlEncoded
    @POST("UpdateDeviceID")
    Call<SaveInfo> UpdateDeviceID(@Field("DeviceID") String deviceID, @Field("DeviceType") String deviceType,
                                  @Field("UserID") String userID, @Field("OldDeviceID") String oldDeviceID);

    /**
     * Registers a user from the given contact details and device; the new user's id comes back as
     * CreateTempUser's Response.ID.
     */
    @FormUrlEncoded
    @POST("createTempUser")
    Call<CreateTempUser> createTempUser(@Field("FirstName") String firstName, @Field("LastName") String lastName,
                                        @Field("Email") String email, @Field("Phone") String phone,
                                        @Field("DeviceID") String deviceID, @Field("DeviceType") String deviceType);

    /**
     * Takes no Authorization header, unlike the bundle, special and payment calls.
     */
    @FormUrlEncoded
    @POST("addFeedback")
    Call<Feedback> addFeedback(@Field("Name") String name, @Field("Email") String email,
                               @Field("Description") String description);

    @GET
    Call<ResponseBody> DownloadFile(@Url String fileUrl);

    /**
     * Every field is a string, numbers included, so the caller formats the page index, page size
     * and type id itself; Retrofit leaves out any field passed as null.
     */
    @FormUrlEncoded
    @POST("getBundleList")
    Call<BundleList> getBundleList(@Header("Authorization") String header, @Field("UserID") String userID,
                                   @Field("Search") String search, @Field("PageIndex") String pageIndex,
                                   @Field("PageSize") String pageSize, @Field("TypeID") String typeID);

    /**
     * UserID, Page and Limit are ints here, sent as their decimal text, while getBundleList takes
     * its paging as strings.
     */
    @FormUrlEncoded
    @POST("getSpecialImages")
    Call<SpecialList> getSpecialImages(@Header("Authorization") String header, @Field("UserID") int userID,
                                       @Field("Page") int page, @Field("Limit") int limit, @Field("Code") String code);

    /** TransactionIDs: JSON holding the order ids of the user's purchases. */
    @FormUrlEncoded
    @POST("GetUserFromTransactionId")
    Call<RestoreBundle> GetUserFromTransactionId(@Header("Authorization") String header, @Field("UserID") String userID,
                                                 @Field("TransactionIDs") String transactionIDs);

    /**
     * Sends the bundle, the transaction id and the device for the user; a Status of 1 in the
     * answer means the payment was recorded.
     */
    @FormUrlEncoded
    @POST("ProcessPayment")
    Call<ProcessPayment> ProcessPayment(@Header("Authorization") String header, @Field("UserID") String userID,
                                        @Field("BundleID") String bundleID, @Field("TransactionID") String transactionID,
                                        @Field("DeviceID") String deviceID, @Field("DeviceType") String deviceType);

    /** Data: JSON array of save records {Milliseconds, Duration, IsSave, Type}. */
    @FormUrlEncoded
    @POST("StoreSaveToDeviceMultiple")
    Call<SaveInfo> StoreSaveToDeviceMultiple(@Field("Data") String data, @Field("DeviceType") String deviceType);

    /** Data: JSON array of share records {ShareType, ShareID, FirstName, LastName}. */
    @FormUrlEncoded
    @POST("SendShareInformation")
    Call<SaveInfo> SendShareInformation(@Field("Data") String data, @Field("DeviceType") String deviceType);
}
