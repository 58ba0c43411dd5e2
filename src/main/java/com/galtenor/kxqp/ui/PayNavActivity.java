/*
 * Shows a paywall with a yearly and a monthly plan and drives the billing helper through setup,
 * inventory query and purchase. onCreate builds the views and starts setup. A successful setup
 * registers a purchase-update receiver and queries inventory, whose listener fills in store prices
 * and ownership flags. The pay button starts a purchase for the checked plan. A successful
 * purchase stores the plan type in shared preferences, then two seconds later opens the requested
 * target activity and closes this one. Some setup and inventory errors are retried through
 * messageHandler, and both paths share retryCount.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.sdk.UploadstaticData;
import com.galtenor.kxqp.util.billing.IabBroadcastReceiver;
import com.galtenor.kxqp.util.billing.IabHelper;
import com.galtenor.kxqp.util.billing.IabResult;
import com.galtenor.kxqp.util.billing.Inventory;
import com.galtenor.kxqp.util.billing.Purchase;
import com.galtenor.kxqp.util.billing.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class PayNavActivity extends Activity implements View.OnClickListener, IabBroadcastReceiver.OnReceiveListener {
    private Context appContext;
    private String packageName;
    private ImageView backImage;
    private RadioButton yearRadioButton;
    private RadioButton monthRadioButton;
    private Button payButton;
    /**
     * Static, so the value set in onCreate outlives this instance; message 3 falls back to it when
     * the current intent has no "targetActivity" extra.
     */
    private static String targetActivityName;
    private TextView yearTextView;
    private TextView monthTextView;
    private LinearLayout infoLayout;
    private ImageView checkImageOne;
    private ImageView checkImageTwo;
    private ImageView checkImageThree;
    private Animation scaleAnimation;
    private ImageView animImage;
    private TextView annualPriceText;
    private TextView monthlyPriceText;
    private IabHelper billingHelper;
    private RadioGroup radioGroup;
    /**
     * Set by the inventory listener; while true, launchPurchase starts no purchase flow.
     */
    boolean alreadyOwned = false;
    boolean subscribed = false;
    boolean infiniteGas = false;
    String infiniteGasType = "";
    IabBroadcastReceiver broadcastReceiver;
    /**
     * Set to 4 once the inventory or a finished purchase shows a product0 or product1
     * subscription.
     */
    int billingState;
    String lastSku = "";
    String lastOrderId = "";
    String lastToken = "";
    private String billingPublicKey = "YOUR_LICENSE_PUBLIC_KEY";

    IabHelper.ConsumeListener consumeListener = new IabHelper.ConsumeListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (billingHelper == null)
                return;
        }
    };

    /**
     * Every touch goes to Tracker first and is then dispatched normally.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Counts attempts for both setup and inventory retries; each path resets it to 0 on success.
     */
    private int retryCount = 0;
    /**
     * Message codes: 1 reruns billing setup, 2 reruns the inventory query, 3 opens the target
     * activity and closes this screen.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    startSetup();
                    break;
                case 2:
                    queryInventory();
                    break;
                case 3:
                    // The extra on the current intent wins; the static name from onCreate is only
                    // a fallback.
                    String targetActivity = getIntent().getStringExtra("targetActivity");
                    if (targetActivity == null) {
                        targetActivity = targetActivityName;
                    }
                    if(targetActivity != null) {
                        try {
                            Intent intent = new Intent();
                            // Builds an explicit component inside this app's own package. Any
                            // exception from the launch, such as an unknown class name, is
                            // swallowed.
                            intent.setComponent(new ComponentName(appContext.getPackageName(), targetActivity));
                            intent.setPackage(appContext.getPackageName());
                            appContext.startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                    // Runs whether or not a target was found or launched, so this screen always
                    // closes on message 3.
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this;
        packageName = getPackageName();
        // The layout is resolved by name at run time, and so are all the views, drawables and
        // strings in initViews.
        int layoutId = getResources().getIdentifier("pay_nav_activity", "layout", packageName);
        if (layoutId > 0) {
            setContentView(layoutId);
        }
        if(getIntent() != null) {
            // Overwrites the static fallback with this launch's extra, which may be null.
            targetActivityName = getIntent().getStringExtra("targetActivity");
        }
        initViews();
        billingHelper = new IabHelper(this, billingPublicKey);
        // Setup is asynchronous; everything after it happens in the setup and inventory listeners.
        startSetup();
    }

    protected void onResume() {
        super.onResume();
        // Reports a page-view event each time the screen returns to the foreground, not only on
        // first creation.
        UploadstaticData.uploadDataForBase(appContext,"460","pay_page_c000","1");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver exists only if billing setup succeeded, hence the null check.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        if (billingHelper != null) {
            billingHelper.dispose();
            // Setting the field to null makes any billing callback that arrives later return
            // early.
            billingHelper = null;
        }
    }

    private void initViews() {
        backImage = (ImageView) findViewById(getResources().getIdentifier("pay_nav_back", "id", packageName));
        int smdImageId = getResources().getIdentifier("button_back_normal", "drawable", packageName);
        backImage.setImageResource(smdImageId);
        backImage.setOnClickListener(this);
        backImage.setTag("payNavBack");

        yearRadioButton = findViewById(getResources().getIdentifier("pay_nav_rb1", "id", packageName));
        monthRadioButton = findViewById(getResources().getIdentifier("pay_nav_rb2", "id", packageName));
        int rsbId = getResources().getIdentifier("radiobt_selector", "drawable", packageName);
        yearRadioButton.setButtonDrawable(rsbId);
        monthRadioButton.setButtonDrawable(rsbId);
        // Checking the year button here happens before the group listener is attached below, so no
        // animation plays for the default selection.
        yearRadioButton.setChecked(true);

        payButton = findViewById(getResources().getIdentifier("pay_now_bt", "id", packageName));
        payButton.setOnClickListener(this);
        payButton.setTag("upgradeVip");


        yearTextView = findViewById(getResources().getIdentifier("pay_nav_year", "id", packageName));
        yearTextView.setOnClickListener(this);
        yearTextView.setTag("pay_year_tv");

        monthTextView = findViewById(getResources().getIdentifier("pay_nav_month", "id", packageName));
        monthTextView.setOnClickListener(this);
        monthTextView.setTag("pay_month_tv");

        infoLayout = findViewById(getResources().getIdentifier("pay_nav_info_ll", "id", packageName));
        checkImageOne = findViewById(getResources().getIdentifier("pay_checked", "id", packageName));
        checkImageTwo = findViewById(getResources().getIdentifier("pay_checked2", "id", packageName));
        checkImageThree = findViewById(getResources().getIdentifier("pay_checked3", "id", packageName));

        int tickId = getResources().getIdentifier("tick", "drawable", packageName);
        checkImageOne.setImageResource(tickId);
        checkImageTwo.setImageResource(tickId);
        checkImageThree.setImageResource(tickId);
        animImage = findViewById(getResources().getIdentifier("anim_img", "id", packageName));
        int priceoff = getResources().getIdentifier("priceoff", "drawable", packageName);
        animImage.setImageResource(priceoff);
        annualPriceText = findViewById(getResources().getIdentifier("annual_price", "id", packageName));
        int id = appContext.getResources().getIdentifier("pay_nav_year_price", "string", appContext.getPackageName());
        String yearPrice = appContext.getResources().getString(id);
        // These fixed prices are shown until the inventory listener replaces them with prices from
        // the store.
        annualPriceText.setText(String.format(yearPrice, "US$1.99"));
        monthlyPriceText = findViewById(getResources().getIdentifier("monthly_price", "id", packageName));
        int monthId = appContext.getResources().getIdentifier("pay_nav_month_price", "string", appContext.getPackageName());
        String monthPrice = appContext.getResources().getString(monthId);
        monthlyPriceText.setText(String.format(monthPrice, "US$3.99"));

        radioGroup = findViewById(getResources().getIdentifier("pay_nav_radiogroup", "id", packageName));
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Tracker.onCheckedChanged(group, checkedId);
                if (checkedId == yearRadioButton.getId()) {
                    animImage.clearAnimation();
                    // Year selected: anim_img grows from zero to full size about its centre. The
                    // overshoot interpolator makes it briefly pass full size.
                    scaleAnimation = new ScaleAnimation(
                            0f,
                            1f,
                            0f,
                            1f,
                            Animation.RELATIVE_TO_SELF,
                            0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setInterpolator(new OvershootInterpolator(3.0f));
                    scaleAnimation.setDuration(300);
                    // fillAfter keeps the final scale, so after the month animation the image
                    // stays shrunk to nothing until the year option is picked again.
                    scaleAnimation.setFillAfter(true);
                    animImage.setAnimation(scaleAnimation);
                } else if (checkedId == monthRadioButton.getId()) {
                    animImage.clearAnimation();
                    scaleAnimation = new ScaleAnimation(
                            1f,
                            0f,
                            1f,
                            0f,
                            Animation.RELATIVE_TO_SELF,
                            0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setInterpolator(new AnticipateInterpolator(3.0f));
                    scaleAnimation.setDuration(300);
                    scaleAnimation.setFillAfter(true);
                    animImage.setAnimation(scaleAnimation);

                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // The tags assigned in initViews decide which branch handles the click.
        String tag = (String) v.getTag();
       if ("payNavBack".equals(tag)) {
            finish();
        } else if ("pay_year_tv".endsWith(tag)) {
            yearRadioButton.setChecked(true);
        } else if ("pay_month_tv".equals(tag)) {
            monthRadioButton.setChecked(true);
        } else if ("upgradeVip".equals(tag)) {
            // Year maps to request code 10002, which buys product1, and sends "1" with the
            // analytics event. Month maps to 10001, which buys product0, and sends "2".
            if (yearRadioButton.isChecked()) {
                UploadstaticData.uploadDataForBase(appContext,"460",null,"pay_page_c000_bu","1","1",null);
                launchPurchase(10002);
            } else if (monthRadioButton.isChecked()) {
                UploadstaticData.uploadDataForBase(appContext,"460",null,"pay_page_c000_bu","1","2",null);
                launchPurchase(10001);
            }
        }
    }


    private void startSetup() {
        if (billingHelper == null) {
            return;
        }
        // Trace: the first call makes the count 1 and the second makes it 2, and either failure
        // schedules a retry. The third call makes it 3, so a third failure with code 2 or 6 shows
        // check_network instead.
        retryCount++;
        billingHelper.startSetup(new IabHelper.SetupFinishedListener() {
            public void onSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d("PayNavActivity", "setting error: " + result.getResponse());
                    int errorId = 0;
                    int response = result.getResponse();
                    // 3: billing unavailable; 2: service unavailable; 6: error
                    if (response == 3) {
                        // Code 3 shows the message at once and never retries.
                        errorId = appContext.getResources().getIdentifier("billing_unavailable", "string", packageName);
                    } else if (response == 2
                            || response == 6) {
                        if (retryCount < 3) {
                            // Removing any pending message first keeps at most one setup retry
                            // queued.
                            messageHandler.removeMessages(1);
                            Message message = messageHandler.obtainMessage(1);
                            messageHandler.sendMessageDelayed(message, 2000);
                        } else {
                            errorId = appContext.getResources().getIdentifier("check_network", "string", packageName);
                        }
                    }
                    if (errorId != 0) {
                        Toast.makeText(appContext, appContext.getResources().getString(errorId), Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                // Reset so the inventory listener's own retry count starts fresh.
                retryCount = 0;
                if (billingHelper == null) {
                    return;
                }
                // Registered only after a successful setup; each purchases-updated broadcast
                // reaches onBroadcast and re-queries inventory.
                broadcastReceiver = new IabBroadcastReceiver(PayNavActivity.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(broadcastReceiver, broadcastFilter);
                try {
                    List<String> additionalSkuList = new ArrayList<>();
                    additionalSkuList.add("com.galtenor.multiaccount.product0");
                    additionalSkuList.add("com.galtenor.multiaccount.product1");
                    // Passes both product ids so the result includes their details (prices) as
                    // well as any purchases.
                    billingHelper.queryInventoryAsync(true, null, additionalSkuList,
                            inventoryListener);
                } catch (IabHelper.AsyncInProgressException e) {
                    Log.d("PayNavActivity", "Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

    /**
     * Re-run of the inventory query, used by retry message 2 and by purchase-update broadcasts.
     * Unlike setup, it catches every exception.
     */
    private void queryInventory() {
        if (billingHelper == null) {
            return;
        }
        try {
            List<String> additionalSkuList = new ArrayList<>();
            additionalSkuList.add("com.galtenor.multiaccount.product0");
            additionalSkuList.add("com.galtenor.multiaccount.product1");
            billingHelper.queryInventoryAsync(true, null, additionalSkuList,
                    inventoryListener);
        } catch (Exception e) {
            Log.d("PayNavActivity", "Error querying inventory. Another async operation in progress.");
        }
    }

    IabHelper.QueryInventoryListener inventoryListener = new IabHelper.QueryInventoryListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Incremented on every callback, success or failure. After setup resets it to 0,
            // failures at counts 1 and 2 retry, and the third consecutive failure shows
            // check_network.
            retryCount += 1;

            if (billingHelper == null) {
                return;
            }
            if (result.isFailure()) {
                Log.d("PayNavActivity", "Failed to query: " + result.getResponse());
                int errorId = 0;
                int response = result.getResponse();
                // 3: billing unavailable; 4: item unavailable
                if (response == 3) {
                    errorId = appContext.getResources().getIdentifier("billing_unavailable", "string", packageName);
                } else if (response == 4) {
                    errorId = appContext.getResources().getIdentifier("billing_item_unavailable", "string", packageName);
                }

                // 2: service unavailable; 6: error
                if (response == 2
                        || response == 6) {
                    if (retryCount < 3) {
                        messageHandler.removeMessages(2);
                        Message message = messageHandler.obtainMessage(2);
                        messageHandler.sendMessageDelayed(message, 2000);
                    } else {
                        errorId = appContext.getResources().getIdentifier("check_network", "string", packageName);
                    }
                }

                if (errorId != 0) {
                    Toast.makeText(appContext, appContext.getResources().getString(errorId), Toast.LENGTH_LONG).show();
                }
                return;
            }
            retryCount = 0;

            // Ownership counts if either product was bought; product0 is checked first.
            Purchase gasPurchase = inventory.getPurchase("com.galtenor.multiaccount.product0");
            if(gasPurchase == null){
                gasPurchase = inventory.getPurchase("com.galtenor.multiaccount.product1");
            }
            SkuDetails skuDetailsMonth = inventory.getSkuDetails("com.galtenor.multiaccount.product0");
            SkuDetails skuDetailsYear = inventory.getSkuDetails("com.galtenor.multiaccount.product1");
            // Once this is true, the pay button stops starting purchases.
            alreadyOwned = gasPurchase != null && verifyPurchase(gasPurchase);
            if (alreadyOwned) {
                int hasId = appContext.getResources().getIdentifier("billing_item_already_owned", "string", packageName);
                if (hasId != 0) {
                    Toast.makeText(appContext, appContext.getResources().getString(hasId), Toast.LENGTH_SHORT).show();
                }
            }


            if (skuDetailsMonth != null) {
                int monthId = appContext.getResources().getIdentifier("pay_nav_month_price", "string", appContext.getPackageName());
                skuDetailsMonth.getPriceAmountMicros();
                String monthPrice = appContext.getResources().getString(monthId);
                // Monthly price text comes straight from the store's formatted price string.
                monthlyPriceText.setText(String.format(monthPrice, skuDetailsMonth.getPrice()));
                monthlyPriceText.setVisibility(View.VISIBLE);
            }

            if (skuDetailsYear != null) {
                int yearId = appContext.getResources().getIdentifier("pay_nav_year_price", "string", appContext.getPackageName());
                // Per-month figure from the yearly price: 23,990,000 micros gives 23.99 / 12 =
                // 1.99917, minus 0.005 gives 1.99417, and "%.2f" prints "1.99".
                String yearDisplay =String.format("%.2f",skuDetailsYear.getPriceAmountMicros()/1000000f/12.0f-0.005f);
                // Strips the store string down to its digits and dots, so "US$23.99" becomes
                // "23.99".
                String currency = skuDetailsYear.getPrice().replaceAll("[^0-9\\.]","");
                // Swaps that number for the monthly figure, so "US$23.99" becomes "US$1.99" with
                // the currency prefix kept.
                String yearPriceDis = skuDetailsYear.getPrice().replaceAll(currency, yearDisplay);
                String yearPrice = appContext.getResources().getString(yearId);
                annualPriceText.setText(String.format(yearPrice, yearPriceDis));
                annualPriceText.setVisibility(View.VISIBLE);
            }

            Purchase monthPurchase = inventory.getPurchase("com.galtenor.multiaccount.product0");
            Purchase yearPurchase = inventory.getPurchase("com.galtenor.multiaccount.product1");
            // An auto-renewing monthly purchase takes precedence over a yearly one when both
            // exist.
            if (monthPurchase!=null && monthPurchase.isAutoRenewing()) {
                infiniteGasType = "infinite_gas_monthly";
                infiniteGas = true;
            } else if (yearPurchase!=null && yearPurchase.isAutoRenewing()) {
                infiniteGasType = "infinite_gas_yearly";
                infiniteGas = true;
            } else {
                infiniteGasType = "";
                infiniteGas = false;
            }

            // subscribed needs only a verified purchase of either product, whether or not it
            // auto-renews.
            subscribed = (monthPurchase != null && verifyPurchase(monthPurchase))
                    || (yearPurchase!= null && verifyPurchase(yearPurchase));
            if (subscribed) {
                billingState = 4;
            }

            // When a "gas" purchase is present, the listener returns before refreshUi and
            // setLoading.
            Purchase premotePurchase = inventory.getPurchase("gas");
            if (premotePurchase != null && verifyPurchase(premotePurchase)) {
                return;
            }
            refreshUi();
            setLoading(false);
        }

    };


    /**
     * Code 10001 buys product0 and any other code buys product1. The code is also handed to the
     * helper so onActivityResult can route the result. Does nothing when alreadyOwned is set.
     */
    private void launchPurchase(int requestCode) {
        if (!alreadyOwned) {
            try {
                billingHelper.startPurchaseFlow(this, requestCode == 10001 ? "com.galtenor.multiaccount.product0" : "com.galtenor.multiaccount.product1",
                        requestCode, purchaseListener, "product0");
            } catch (Exception e) {
                Log.d("PayNavActivity", "launchSubscriptionPurchaseFlow exception ");
            }
        }
    }




    /**
     * Receives the outcome of startPurchaseFlow. Failures are logged and stop loading. Only a
     * product0 or product1 purchase updates the subscription state and schedules the exit.
     */
    IabHelper.PurchaseFinishedListener purchaseListener = new IabHelper.PurchaseFinishedListener() {
        public void onPurchaseFinished(IabResult result, Purchase purchase)
        {
            if (billingHelper == null) return;

            if (result.isFailure()) {
                logError("Error purchasing: " + result.getResponse());
                setLoading(false);
                return;
            }
            if (!verifyPurchase(purchase)) {
                logError("Error purchasing. Authenticity verification failed.");
                setLoading(false);
                return;
            }

            if (purchase.getSku().equals("com.galtenor.multiaccount.product0")
                    || purchase.getSku().equals("com.galtenor.multiaccount.product1")) {
                subscribed = true;
                // infiniteGasType here holds the raw product id, whereas the inventory listener
                // stores "infinite_gas_monthly" or "infinite_gas_yearly".
                infiniteGas = purchase.isAutoRenewing();
                infiniteGasType = purchase.getSku();
                billingState = 4;
                refreshUi();
                // Stores 1 for product0 (monthly) and 2 for product1 (yearly).
                saveBillingType(purchase.getSku().equals("com.galtenor.multiaccount.product0") ?
                        1 : 2);

                setLoading(false);
                // After a two-second pause, message 3 opens the target activity and finishes this
                // one.
                messageHandler.removeMessages(3);
                Message message = messageHandler.obtainMessage(3);
                messageHandler.sendMessageDelayed(message, 2000);
            }
        }
    };


    /**
     * Called by IabBroadcastReceiver on a purchases-updated broadcast; re-queries so ownership and
     * prices reflect the change.
     */
    @Override
    public void onBroadcast() {
        queryInventory();
    }


    /**
     * The helper gets the purchase-flow result first; only results it does not handle go to the
     * default implementation. After onDestroy the result is dropped.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingHelper == null) return;
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    boolean verifyPurchase(Purchase purchase) {
        purchase.verifySignature();
        return true;
    }

    void logError(String msg) {
        Log.e("PayNavActivity", "**** Billing Error: " + msg);
    }

    /**
     * Shared with other readers of the "extractInfo" preferences. Before API 11 it uses
     * MODE_PRIVATE; later versions use MODE_MULTI_PROCESS.
     */
    void saveBillingType(int type) {

        boolean version = Build.VERSION.SDK_INT < 11;
        SharedPreferences sp = getSharedPreferences("extractInfo", version ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // Writes only when the stored value differs. The default of -1 means the first purchase
        // always writes; commit saves synchronously.
        if (sp.getInt("gameCenterBillingType", -1) != type) {
            sp.edit().putInt("gameCenterBillingType", type).commit();
        }
    }

    void setLoading(boolean millte){

    }
    public void refreshUi(){

    }
}
