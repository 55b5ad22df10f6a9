/*
 * Lets the user pick a background image from four tabbed categories (Default, Premium, Specials,
 * Phone), preview it, and then reopen a camera screen with that choice. It also runs a
 * subscription purchase through IabHelper and the Play Billing library, and reports the result to
 * the app's REST backend. A pick from any tab or from the image selector goes to
 * SelectedBackgroundPreviewActivity for a result. onActivityResult then closes the camera screens
 * and starts a new one with the chosen FilePath. On the billing side, purchaseList is shared by
 * the setup query, onPurchasesUpdated, buyBundle and verifySubPurchase. Acknowledged purchases go
 * to PurchaseBundleCall, and known or already-owned ones go to RestoreBundleCall.
 */
package com.ixtera.chromavid.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ixtera.chromavid.R;
import com.ixtera.chromavid.googleutil.IabHelper;
import com.ixtera.chromavid.restclient.RetroClient;
import com.ixtera.chromavid.restclient.model.BundleList;
import com.ixtera.chromavid.restclient.model.FilePath;
import com.ixtera.chromavid.restclient.model.ProcessPayment;
import com.ixtera.chromavid.restclient.model.RestoreBundle;
import com.ixtera.chromavid.ui.fragment.DefaultImagesFragment;
import com.ixtera.chromavid.ui.fragment.PhoneImagesFragment;
import com.ixtera.chromavid.ui.fragment.PremiumImagesFragment;
import com.ixtera.chromavid.ui.fragment.SpecialsImagesFragment;
import com.ixtera.chromavid.ui.view.MyBounceInterpolator;
import com.ixtera.chromavid.utils.AppConst;
import com.ixtera.chromavid.utils.AppUtils;
import com.ixtera.chromavid.utils.Pref;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorFragment;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the listener for all three image-category fragments and the multi-image selector, and as
 * the PurchasesUpdatedListener for billing updates.
 */
public class SelectImageActivity extends BaseActivity implements DefaultImagesFragment.OnDefaultImagesFragmentInteractionListener, PremiumImagesFragment.OnPremiumImagesFragmentInteractionListener, SpecialsImagesFragment.OnSpecialImagesFragmentInteractionListener, MultiImageSelectorFragment.Callback, PurchasesUpdatedListener {

    /**
     * The custom views set in setupTabIcons must exist before the tab listener runs, because it
     * reads them through tab.getCustomView().
     */
    private TabLayout tabs;
    private ViewPager viewpager;
    private ViewPagerAdapter adapter;
    /**
     * Header strip whose background drawable is swapped on each tab change, so its colour follows
     * the selected tab.
     */
    private LinearLayout llTop;
    private ImageView iv_setting;
    private ImageView iv_tutorial;
    private LinearLayout llQuickTutorialBoard;
    private TextView txtTutorialContinue;

    /**
     * Request code for the preview screen; onActivityResult acts on it only together with
     * RESULT_OK.
     */
    public final static int SELECTED_IMAGE_CODE = 1520;
    /**
     * Gates the subscription launch in buyBundle; it starts true and nothing in this class assigns
     * it again.
     */
    private boolean inAppReady = true;
    /**
     * Created in onCreate and used by buyBundle to launch the subscription, by verifySubPurchase
     * for its billing client, and by onActivityResult and buyBundle's catch block through
     * flagEndAsync.
     */
    IabHelper mHelper;
    /**
     * Request code that onActivityResult matches for the purchase result branch.
     */
    public static int BUY_CODE = 1562;
    /**
     * Stays null until the setup query or a purchase update delivers a list. buyBundle restores
     * through the backend when this list is non-empty and launches a new subscription otherwise.
     */
    private List<Purchase> purchaseList;

    /**
     * Both animation fields are replaced with freshly loaded animations on every tab selection, so
     * they only hold the latest transition.
     */
    private Animation fadeIn;
    private Animation fadeOut;

    /**
     * Kept in one field so that onTabSelected and ViewPagerAdapter.instantiateItem attach the same
     * listener to the premium fragment, whichever of them runs first.
     */
    private final PremiumImagesFragment.OnBundleClickListener onBundleClickListener = bundleresponse -> buyBundle(bundleresponse);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);

        // Setup passes this activity twice: once as the context and once as the purchase-update
        // listener through its PurchasesUpdatedListener interface.
        mHelper = new IabHelper(this, "BASE64_PUBLIC_KEY_PLACEHOLDER");
        mHelper.startSetup(this, this, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                // Replaces any earlier list, including with an empty one. An empty list makes
                // buyBundle take the new-subscription path.
                purchaseList = list;
            }
        });

        tabs = findViewById(R.id.tabs);
        viewpager = findViewById(R.id.viewpager);
        llTop = findViewById(R.id.llTop);
        iv_setting = findViewById(R.id.iv_setting);
        iv_tutorial = findViewById(R.id.iv_tutorial);
        llQuickTutorialBoard = findViewById(R.id.llQuickTutorialBoard);
        txtTutorialContinue = findViewById(R.id.txtTutorialContinue);

        // The overlay appears only until the user taps Continue, which stores true under this key,
        // so later launches skip it.
        boolean isTutorialDone = Pref.getValue("PREF_QUICK_TUTORIAL_BACKGROUND_DEFAULT_IMAGE", false);
        if (!isTutorialDone) {
            show_Quick_tutorial();
        }

        // Order matters: the adapter must be set before setupWithViewPager builds one tab per
        // page, and those four tabs must exist before setupTabIcons calls getTabAt(0..3) on them.
        setupViewPager(viewpager);
        tabs.setupWithViewPager(viewpager);
        setupTabIcons();

        //Adding onclick listener
        iv_setting.setOnClickListener(v -> {
            playSound();
            Intent intent = new Intent(SelectImageActivity.this, SettingActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        });

        iv_tutorial.setOnClickListener(view -> {
            playSound();
            Intent intent = new Intent(SelectImageActivity.this, TutorialActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        });

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each custom view holds two labels: tv_tab is shown when the tab is unselected
                // and tv_tab_selected when it is selected. Selection swaps their visibility here,
                // and onTabUnselected swaps it back.
                View customView = tab.getCustomView();
                TextView tab1 = customView.findViewById(R.id.tv_tab);
                tab1.setVisibility(View.GONE);
                TextView tab2 = customView.findViewById(R.id.tv_tab_selected);
                tab2.setVisibility(View.VISIBLE);

                // Every position fades llTop out, swaps its background when the fade ends and
                // fades it back in. Position 0 uses green, 1 orange, 2 blue and 3 purple.
                if (tab.getPosition() == 0) {
                    tab2.setAlpha(1f);
                    // A new animation is loaded each time, so a quick second selection starts its
                    // own fade. The earlier listener can still finish and set its colour.
                    fadeOut = AnimationUtils.loadAnimation(SelectImageActivity.this, R.anim.fade_out);

                    llTop.startAnimation(fadeOut);
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The background is changed only in onAnimationEnd, so the swap
                            // happens while the strip is faded out rather than in full view.
                            llTop.setBackground(getResources().getDrawable(R.drawable.tab_green_bg));
                            fadeIn = AnimationUtils.loadAnimation(SelectImageActivity.this, R.anim.fade_in);
                            llTop.startAnimation(fadeIn);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                } else if (tab.getPosition() == 1) {
                    //attach the bundle click listener to the premium fragment
                    ((PremiumImagesFragment) adapter.getItem(1)).setBundleclick(onBundleClickListener);
                    // setupTabIcons gave tabs 1 to 3 a selected label at alpha 0.5, so this raises
                    // it to full opacity on the first selection.
                    tab2.setAlpha(1f);
                    fadeOut = AnimationUtils.loadAnimation(SelectImageActivity.this, R.anim.fade_out);

                    llTop.startAnimation(fadeOut);
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            llTop.setBackground(getResources().getDrawable(R.drawable.tab_orange_bg));
                            fadeIn = AnimationUtils.loadAnimation(SelectImageActivity.this, R.anim.fade_in);
                            llTop.startAnimation(fadeIn);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                } else if (tab.getPosition() == 2) {
                    tab2.setAlpha(1f);
                    fadeOut = AnimationUtils.loadAnimation(SelectImageActivity.this, R.anim.fade_out);

                    llTop.startAnimation(fadeOut);
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            llTop.setBackground(getResources().getDrawable(R.drawable.tab_blue_bg));
                            fadeIn = AnimationUtils.loadAnimation(SelectImageActivity.this, R.anim.fade_in);
                            llTop.startAnimation(fadeIn);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                } else if (tab.getPosition() == 3) {
                    tab2.setAlpha(1f);
                    fadeOut = AnimationUtils.loadAnimation(SelectImageActivity.this, R.anim.fade_out);

                    llTop.startAnimation(fadeOut);
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            llTop.setBackground(getResources().getDrawable(R.drawable.tab_purple_bg));
                            fadeIn = AnimationUtils.loadAnimation(SelectImageActivity.this, R.anim.fade_in);
                            llTop.startAnimation(fadeIn);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }

                // The shake animation runs on the selected label right after the header transition
                // starts. Both animations play at the same time on different views.
                Animation myAnim = AnimationUtils.loadAnimation(SelectImageActivity.this, R.anim.shake);
                // Use bounce interpolator
                MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
                myAnim.setInterpolator(interpolator);
                tab2.startAnimation(myAnim);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Restores the unselected label, the reverse of the swap done in onTabSelected.
                View customView = tab.getCustomView();
                TextView tab1 = customView.findViewById(R.id.tv_tab);
                tab1.setVisibility(View.VISIBLE);
                TextView tab2 = customView.findViewById(R.id.tv_tab_selected);
                tab2.setVisibility(View.GONE);

                // All four positions dim the unselected label to the same 0.5 alpha.
                if (tab.getPosition() == 0) {
                    tab1.setAlpha(0.5f);
                } else if (tab.getPosition() == 1) {
                    tab1.setAlpha(0.5f);
                } else if (tab.getPosition() == 2) {
                    tab1.setAlpha(0.5f);
                } else if (tab.getPosition() == 3) {
                    tab1.setAlpha(0.5f);
                }

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Chooses the starting tab from the incoming FilePath. pathType 1 opens Phone (page 3), 3
        // opens Premium (page 1) and 4 opens Specials (page 2). Any other type, or no extra, stays
        // on Default (page 0). The tabs follow the pager, so this jump also runs onTabSelected,
        // which sets the header colour and, for page 1, the bundle listener.
        FilePath filepath = (FilePath) getIntent().getSerializableExtra(AppConst.PATH_MODEL);
        if (filepath != null) {
            if (filepath.pathType == 1)
                viewpager.setCurrentItem(3, true);
            else if (filepath.pathType == 3)
                viewpager.setCurrentItem(1, true);
            else if (filepath.pathType == 4)
                viewpager.setCurrentItem(2, true);

        }
    }

    /**
     * Sends the given purchases, turned into transaction JSON by AppUtils, with the stored user id
     * (0 if none) to the backend. Only a successful response with status 1 changes state: it
     * clears the purchase-fail flag, marks the user subscribed, stores the user id the server
     * returned and shows a success toast. Other statuses and failures only log. Called from
     * buyBundle when purchases are already known and from verifySubPurchase when an item is
     * already owned.
     */
    public void RestoreBundleCall(final List<com.android.billingclient.api.Purchase> purchases) {

        if (AppUtils.isOnline(this)) {
            RetroClient.getServicesAPI().GetUserFromTransactionId(AppUtils.getHeader(), String.valueOf(Pref.getValue("PREF_USER_ID", 0)),
                    AppUtils.getTransactionJsonReturn(purchases, SelectImageActivity.this)).enqueue(new Callback<RestoreBundle>() {
                @Override
                public void onResponse(Call<RestoreBundle> call, Response<RestoreBundle> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null && response.body().getStatus() == 1) {
                            Pref.setValue("PREF_PURCHASE_FAIL", false);
                            showToast(getString(R.string.success_restore));
                            Pref.setValue("PREF_IS_SUBSCRIBE", true);
                            Pref.setValue("PREF_USER_ID", response.body().getResponse().getUserID().intValue());
                        }
                    } else {
                        AppUtils.logD("Response Failed");
                    }
                }

                @Override
                public void onFailure(Call<RestoreBundle> call, Throwable t) {
                    AppUtils.logD("Response Failed");
                }
            });
        } else {
            showToast("No internet");
        }
    }

    /**
     * Reports a purchase to the backend with the stored user id, the bundle and transaction ids,
     * the stored push id and the platform "ANDROID". Status 1 makes the premium fragment reload
     * through GetBundleCall. Every other outcome (another status, null status, HTTP error or
     * network failure) sets PREF_PURCHASE_FAIL to true, and only a successful RestoreBundleCall
     * clears it again. When offline it returns without a request or message.
     */
    public void PurchaseBundleCall(String bunddleId, String transactionId) {
        if (AppUtils.isOnline(this)) {
            // Both callbacks call hideProgress first, so the progress indicator is closed on every
            // path.
            showProgress();
            RetroClient.getServicesAPI().ProcessPayment(AppUtils.getHeader(),
                    String.valueOf(Pref.getValue("PREF_USER_ID", 0)), bunddleId, transactionId,
                    (String) Pref.getValue("PREF_CURRENT_PUSH_ID", ""),
                    "ANDROID").enqueue(new Callback<ProcessPayment>() {
                @Override
                public void onResponse(Call<ProcessPayment> call, Response<ProcessPayment> response) {
                    hideProgress();
                    if (response.isSuccessful()) {
                        // getStatus is checked for null before the comparison because comparing it
                        // with 1 unboxes the value.
                        if (response.body() != null && response.body().getStatus() != null && response.body().getStatus() == 1) {
                            // Page 1 is the Premium page by the order in setupViewPager.
                            // instantiateItem keeps this list entry pointing at the fragment
                            // actually shown.
                            PremiumImagesFragment premiumImagesFragment = (PremiumImagesFragment) adapter.getItem(1);
                            if (premiumImagesFragment != null) {
                                premiumImagesFragment.GetBundleCall();
                            }
                            AppUtils.logD("Response Success");
                        } else {
                            Pref.setValue("PREF_PURCHASE_FAIL", true);
                        }
                    } else {
                        AppUtils.logD("Response Failed");
                        Pref.setValue("PREF_PURCHASE_FAIL", true);
                    }
                }

                @Override
                public void onFailure(Call<ProcessPayment> call, Throwable t) {
                    hideProgress();
                    AppUtils.logD("Response Failed");
                    Pref.setValue("PREF_PURCHASE_FAIL", true);
                }
            });
        }
    }


    /**
     * Shows the quick-tutorial overlay. The empty click listener makes the board take taps, so
     * they do not reach the views beneath it while it is visible.
     */
    public void show_Quick_tutorial() {
        llQuickTutorialBoard.setVisibility(View.VISIBLE);
        llQuickTutorialBoard.setOnClickListener(v -> {
        });
        txtTutorialContinue.setOnClickListener(v -> {
            llQuickTutorialBoard.setVisibility(View.GONE);
            Pref.setValue("PREF_QUICK_TUTORIAL_BACKGROUND_DEFAULT_IMAGE", true);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Called through onBundleClickListener when a premium bundle is tapped. If any purchases are
     * known, it restores them through the backend instead of starting billing. Otherwise, if the
     * user is not marked subscribed, it launches the fixed "chromavid_subscription" product; the
     * bundle's id is only logged. When the user is already subscribed and no purchases are known,
     * nothing happens beyond the click sound.
     */
    public void buyBundle(BundleList.Response bundleresponse) {
        playSound();

        if (purchaseList != null && purchaseList.size() > 0) {
            RestoreBundleCall(purchaseList);
        } else {
            AppUtils.logD(":::::::::purchaseList null::::::");
            if (!(boolean) Pref.getValue("PREF_IS_SUBSCRIBE", false)) {
                try {
                    if (inAppReady) {
                        AppUtils.logD("::::::productId:::::::chromavid_subscription::::String.valueOf(bundleresponse.getID())::::" + bundleresponse.getID());
                        Log.d("bundleresponse.getID()", String.valueOf(bundleresponse.getID()));
                        mHelper.setUpSubscription(this, "chromavid_subscription");
                    } else
                        Toast.makeText(SelectImageActivity.this, "Check google play services", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    // An exception from the launch is caught here. It is logged after
                    // mHelper.flagEndAsync is called, the same call onActivityResult makes for
                    // BUY_CODE.
                    if (mHelper != null) mHelper.flagEndAsync();
                    AppUtils.logD("::::::Exception IN APP PURCHASE::::::::::" + e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Builds the four tab views from one layout, giving both labels the same text and icon. Only
     * tab 0 starts at full alpha, to match the pager's initial page 0, while the others start
     * dimmed at 0.5. Tab indices 0 to 3 rely on the page order set in setupViewPager.
     */
    private void setupTabIcons() {
        View tabOne = LayoutInflater.from(this).inflate(R.layout.tab_layout, null);
        TextView textView = (TextView) tabOne.findViewById(R.id.tv_tab);
        textView.setText("Default");
        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_default_selected, 0, 0);
        textView.setAlpha(1f);

        TextView textView2 = (TextView) tabOne.findViewById(R.id.tv_tab_selected);
        textView2.setText("Default");
        textView2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_default_selected, 0, 0);
        textView2.setAlpha(1f);
        tabs.getTabAt(0).setCustomView(tabOne);

        View tab_premium = LayoutInflater.from(this).inflate(R.layout.tab_layout, null);
        TextView textView_premium = (TextView) tab_premium.findViewById(R.id.tv_tab);
        textView_premium.setText("Premium");
        textView_premium.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_premium_selected, 0, 0);
        textView_premium.setAlpha(0.5f);

        TextView textView_premium2 = (TextView) tab_premium.findViewById(R.id.tv_tab_selected);
        textView_premium2.setText("Premium");
        textView_premium2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_premium_selected, 0, 0);
        textView_premium2.setAlpha(0.5f);

        tabs.getTabAt(1).setCustomView(tab_premium);

        View tab_specials = LayoutInflater.from(this).inflate(R.layout.tab_layout, null);
        TextView textView_specials = (TextView) tab_specials.findViewById(R.id.tv_tab);
        textView_specials.setText("Specials");
        textView_specials.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_specials_selected, 0, 0);
        textView_specials.setAlpha(0.5f);

        TextView textView_specials2 = (TextView) tab_specials.findViewById(R.id.tv_tab_selected);
        textView_specials2.setText("Specials");
        textView_specials2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_specials_selected, 0, 0);
        textView_specials2.setAlpha(0.5f);

        tabs.getTabAt(2).setCustomView(tab_specials);

        View tab_phone = LayoutInflater.from(this).inflate(R.layout.tab_layout, null);
        TextView textView_phone = (TextView) tab_phone.findViewById(R.id.tv_tab);
        textView_phone.setText("Phone");
        textView_phone.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_phone_selected, 0, 0);
        textView_phone.setAlpha(0.5f);

        TextView textView_phone2 = (TextView) tab_phone.findViewById(R.id.tv_tab_selected);
        textView_phone2.setText("Phone");
        textView_phone2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_phone_selected, 0, 0);
        textView_phone2.setAlpha(0.5f);

        tabs.getTabAt(3).setCustomView(tab_phone);
    }

    /**
     * The order of addFragment calls fixes the page positions that the tab listener, the pathType
     * mapping in onCreate and the getItem(1) casts rely on. An offscreen limit of 4 with four
     * pages keeps every fragment alive when switching tabs.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewpager.setOffscreenPageLimit(4);
        adapter.addFragment(new DefaultImagesFragment(), "Default");
        adapter.addFragment(new PremiumImagesFragment(), "Premium");
        adapter.addFragment(new SpecialsImagesFragment(), "Specials");
        adapter.addFragment(new PhoneImagesFragment(), "Phone");
        viewPager.setAdapter(adapter);
    }

    //Define the below interface methods --- default images
    @Override
    public void onDefaultImagesListener(FilePath filePath) {
        playSound();
        AppUtils.logD(";::::::::onFragmentInteraction::::::::" + filePath.res_path);
        startActivityForResult(new Intent(SelectImageActivity.this, SelectedBackgroundPreviewActivity.class).putExtra(AppConst.PATH_MODEL, filePath), SELECTED_IMAGE_CODE);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    //Define the below interface methods --- premium images
    @Override
    public void onPremiumImagesListener(FilePath filePath) {
        playSound();
        AppUtils.logD(";::::::::onFragmentInteraction::::::::" + filePath.res_path);
        startActivityForResult(new Intent(SelectImageActivity.this, SelectedBackgroundPreviewActivity.class).putExtra(AppConst.PATH_MODEL, filePath), SELECTED_IMAGE_CODE);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    //Define the below interface methods --- special images
    @Override
    public void onSpecialImagesListener(FilePath filePath) {
        playSound();
        AppUtils.logD(";::::::::onFragmentInteraction::::::::" + filePath.res_path);
        startActivityForResult(new Intent(SelectImageActivity.this, SelectedBackgroundPreviewActivity.class).putExtra(AppConst.PATH_MODEL, filePath), SELECTED_IMAGE_CODE);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Adopts the delivered list only when no purchases are known yet; otherwise purchaseList keeps
     * its earlier contents. On OK or ITEM_ALREADY_OWNED, each entry of purchaseList is
     * acknowledged. For example, if the setup query stored [A] and this update delivers [B],
     * purchaseList stays [A] and A is the one acknowledged. Any other response code, such as a
     * user cancel, shows the failure toast.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        final int resCode = billingResult.getResponseCode();
        final String debugMsg = billingResult.getDebugMessage();

        if (list != null && !list.isEmpty() && (purchaseList == null || purchaseList.isEmpty())) {
            purchaseList = list;
        }

        switch (resCode) {
            case BillingClient.BillingResponseCode.OK:
                if (list != null) {
                    //acknowledge each purchase
                    for (Purchase purchase : purchaseList) {
                        verifySubPurchase(purchase);
                    }
                }
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                //the user already owns the item
                if (list != null) {
                    //acknowledge each purchase
                    for (Purchase purchase : purchaseList) {
                        verifySubPurchase(purchase);
                    }
                }
                showToast(getString(R.string.already_payment));
                break;
            default:
                showToast(getString(R.string.fail_payment));
        }
    }

    /**
     * Acknowledges one purchase by its token, and the result arrives asynchronously. On OK it
     * shows success, marks the user subscribed and reports the order id through PurchaseBundleCall
     * with bundle id "5". On ITEM_ALREADY_OWNED it restores the whole purchaseList through the
     * backend. Any other code shows the failure toast.
     */
    void verifySubPurchase(final Purchase purchases) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchases.getPurchaseToken())
                        .build();

        mHelper.getClient().acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                final int resCode = billingResult.getResponseCode();
                AppUtils.logD("onActivityResult() - \"RESPONSE_CODE\" return " + resCode);
                switch (resCode) {
                    case BillingClient.BillingResponseCode.OK:
                        showToast(getString(R.string.success_payment));
                        try {

                            // The developer payload is read into bundleId, with "5" when it is
                            // null, but bundleId is only logged. The backend call below always
                            // sends "5".
                            String transactionId = purchases.getOrderId();
                            String bundleId = purchases.getDeveloperPayload();
                            if (bundleId == null)
                                bundleId = "5";

                            Pref.setValue("PREF_IS_SUBSCRIBE", true);
                            Log.d("bunddleId=", bundleId);
                            Log.d("transactionId=", transactionId);
                            PurchaseBundleCall("5", transactionId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.logD("::::Exception onActivityResult::::::::" + e.getLocalizedMessage());
                        }
                        break;
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        RestoreBundleCall(purchaseList);
                        showToast(getString(R.string.already_payment));
                        break;
                    default:
                        showToast(getString(R.string.fail_payment));
                }
            }
        });
        // These log lines run right after the acknowledgement is queued, before its callback
        // arrives.
        Log.d("TAG", "Purchase Time: " + purchases.getPurchaseTime());
        Log.d("TAG", "Purchase OrderID: " + purchases.getOrderId());
    }

    @Override
    public void onCameraShot(File imageFile) {

    }

    @Override
    public void onSingleImageSelected(String filePath) {
        AppUtils.logD("onSingleImageSelected : " + filePath);
    }

    /**
     * A path from the multi-image selector is wrapped as FilePath(1, path); type 1 is the same
     * type onCreate maps to the Phone tab. A null or empty path gets only the sound and log, with
     * no preview started.
     */
    @Override
    public void onImageSelected(String filePath) {
        AppUtils.logD("onImageSelected : " + filePath);
        playSound();
        if (filePath != null && filePath.length() > 0) {
            AppUtils.logD(";::::::::onFragmentInteraction::::::::" + filePath);
            startActivityForResult(new Intent(SelectImageActivity.this,
                            SelectedBackgroundPreviewActivity.class)
                            .putExtra(AppConst.PATH_MODEL, new FilePath(1, filePath)),
                    SELECTED_IMAGE_CODE);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onImageUnselected(String filePath) {

    }

    // Pager adapter holding the image category fragments
    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * The two lists are parallel: index i holds page i's fragment and its tab title, both
         * filled by addFragment.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * Returns the stored fragment. FragmentPagerAdapter calls this only when its manager has
         * no fragment for the position, and this class also calls it directly for page 1.
         */
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * After a recreation the pager shows the fragments the manager restored, not the new ones
         * added in setupViewPager: the list keeps the ones shown, with the bundle listener.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (fragment instanceof PremiumImagesFragment) {
                ((PremiumImagesFragment) fragment).setBundleclick(onBundleClickListener);
            }
            // Uses set, not add: the position must already have been filled by addFragment. The
            // list size, and so getCount, stays at four.
            mFragmentList.set(position, fragment);
            return fragment;
        }

        /**
         * Appending order decides the page position, so calls must follow the order setupViewPager
         * uses.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        /**
         * Titles come from the parallel list, although setupTabIcons replaces each tab with a
         * custom view that carries its own text.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * On a confirmed preview, finishes any camera activities held in their static fields and this
     * screen. It then starts CameraActivity when AppConst.IS_VIDEO_RECORDING_MODE is 1 and
     * VideoCameraActivity otherwise, passing the previewed FilePath from the result and CAM_ID
     * from this screen's own intent (0 if absent).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == SELECTED_IMAGE_CODE) {
            if (CameraActivity.activity != null)
                CameraActivity.activity.finish();
            if (VideoCameraActivity.activity != null)
                VideoCameraActivity.activity.finish();
            // finish() only marks this activity to close and does not stop the method, so the new
            // camera activity below still starts.
            finish();
            Intent intent = new Intent(SelectImageActivity.this, AppConst.IS_VIDEO_RECORDING_MODE == 1 ? CameraActivity.class : VideoCameraActivity.class)
                    .putExtra(AppConst.PATH_MODEL, data.getSerializableExtra(AppConst.PATH_MODEL))
                    .putExtra(AppConst.CAM_ID, getIntent().getIntExtra(AppConst.CAM_ID, 0));
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        // This branch reads RESPONSE_CODE from the result, using 1 when the extra is absent. Code
        // 0 parses INAPP_PURCHASE_DATA, 7 shows the already-paid message, and any other value
        // shows the failure message.
        if (requestCode == BUY_CODE) {
            if (mHelper != null)
                mHelper.flagEndAsync();
            int responseCode = data.getIntExtra("RESPONSE_CODE", 1);
            AppUtils.logD("onActivityResult() - \"RESPONSE_CODE\" return " + responseCode);
            if (responseCode == 0) {

                Bundle bundle = data.getExtras();
                if (bundle != null) {

                    showToast(getString(R.string.success_payment));
                    try {
                        // A missing or malformed purchase JSON throws inside the try. The
                        // exception is only logged, so no backend call is made.
                        JSONObject jsonObj = new JSONObject(bundle.getString("INAPP_PURCHASE_DATA"));
                        String transactionId = jsonObj.getString("orderId");
                        String bundleId = jsonObj.getString("developerPayload");
                        Pref.setValue("PREF_IS_SUBSCRIBE", true);
                        Log.d("bunddleId=", bundleId);
                        Log.d("transactionId=", transactionId);
                        PurchaseBundleCall(bundleId, transactionId);

                    } catch (Exception e) {
                        AppUtils.logD("::::Exception onActivityResult::::::::" + e.getLocalizedMessage());
                    }
                }

            } else if (responseCode == 7) {
                showToast(getString(R.string.already_payment));
            } else {
                showToast(getString(R.string.fail_payment));
            }

        }
    }
}
