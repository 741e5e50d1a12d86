/*
 * Shows pairing instructions for an IP device in a WebView, built from two downloaded HTML pages.
 * onCreate reads the manufacturer, model and device name from intent extras and, once an active
 * hub exists, starts the fetch. initiateBTInstructionFetch fills in the FAQ URL template.
 * fetchContent then downloads the hub's instruction page and that FAQ page off the main thread and
 * splices the second into the first. The ViewFlipper shows child 0 for the page and child 1 for an
 * error screen, whose Try Again button repeats the fetch.
 */
package com.garnelix.harmonyhub.ui.tablet.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.sdk.Loggly;
import com.garnelix.harmonyhub.sdk.imp.BackendServiceManager;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import logitech.HarmonyButton;

import androidx.lifecycle.viewmodel.CreationExtras.Empty;
import androidx.lifecycle.viewmodel.CreationExtras;

public class IPInstructionActivity extends BaseActivity {

    private ViewFlipper mviewflipper;
    private WebView web_view;
    private ProgressBar buffer_progress;
    /**
     * These come from intent extras and stay null when the extras or keys are missing.
     */
    private String mModelNumber,mManufacturer,mDeviceName;
    private Bundle mExtras;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Explicitly setting flag to show Title Bar
        mShowTitleBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_instruction);

        mviewflipper = (ViewFlipper) findViewById(R.id.instruction_flipper);
        web_view = (WebView) findViewById(R.id.web_view);
        buffer_progress = (ProgressBar)findViewById(R.id.buffer_progress);

        // Next simply closes the screen.
        HarmonyButton nxt = (HarmonyButton) findViewById(R.id.BLE_inst_footer);
        nxt.setText(R.string.COMMON_Next);
        nxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        web_view.setBackgroundColor(getResources().getColor(R.color.color_black));

        web_view.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The page is revealed and the spinner hidden only once loading finishes, so the
                // spinner covers the whole load.
                web_view.setVisibility(View.VISIBLE);
                buffer_progress.setVisibility(View.INVISIBLE);
            }
        });

        // Views and listeners are already set up when this early return skips the rest of setup.
        if (mShouldAbort){
            return;
        }

        mExtras = getIntent().getExtras();

        if(mExtras != null)
        {
            mModelNumber = mExtras.getString("key:BTDeviceModelNumber");
            mManufacturer = mExtras.getString("key:BTDevicemManufacturerNumber");
            mDeviceName = mExtras.getString("key:IPDeviceName");
        }

        // Without an active hub neither the FAQ URL nor the instruction URL can be read, so the
        // app returns to the splash screen.
        if (mSession.getActiveHub() == null){
            startSplashActivity();
            finish();
            return;
        }

        if(mSession.isTablet()){
            setbackgroundTransparent(R.id.BTPWRON_InnerLayout);
        }
        initTitleBar();

        initiateBTInstructionFetch();

    }

    private void initTitleBar()
    {
        if(getTitleBar() != null){
            getTitleBar()
                    .setTitle( getString(R.string.ip_pair,mDeviceName) )
                    .setTitleColor( getColor(R.color.white) )
                    .setBgColor( getColor(R.color.titlebar_bg_color))
                    .setDividerLineColor(getColor(R.color.title_divider_line_bgcolor))
        			.setRightIcon(R.drawable.cross_white)
                    .build();
        }
        setStatusBarColor( getColor(R.color.titlebar_bg_color));
    }



    /**
     * Shows the instructions page with its spinner over the web view; onPageFinished hides the spinner.
     */
    private void initiateBTInstructionFetch() {
        // Resets to the content page, which also clears an earlier error screen on retry.
        mviewflipper.setDisplayedChild(0);
        buffer_progress.setVisibility(View.VISIBLE);
        String urlFetchBtInstruction = mSession.getActiveHub().getHubInfo().getFAQBaseUrl();
        // If the template is null, it is passed on as null; the task then downloads no FAQ page
        // and reports failure.
        if (urlFetchBtInstruction != null) {
            // Uri.encode escapes everything except letters, digits, its default safe characters
            // and the listed extras. For example, a manufacturer "A B" becomes "A%20B".
            String encodedManufacturer = Uri.encode(mManufacturer, "@*-_.,:!?~'%"); // allowing a few additional characters
            String encodedModelNumber = Uri.encode(mModelNumber, "@*-_.,:!?~'%");
            urlFetchBtInstruction = urlFetchBtInstruction + "&category=pairinginstructions&strict=true&lang=" + getResources().getConfiguration().locale.getLanguage();
            // Fills {0} with the manufacturer, {1} with the model and {2} with the hub type id.
            // replaceNull is needed because Uri.encode returns null for null input, and
            // String.replace throws on a null replacement.
            urlFetchBtInstruction = urlFetchBtInstruction.replace("{0}", replaceNull(encodedManufacturer)).replace("{1}", replaceNull(encodedModelNumber)).replace("{2}", replaceNull(mHub.getHubType().getID()));

        }
        // start the async task for fetching html data from the URL

        new fetchContent().execute(urlFetchBtInstruction);
    }

    private static String replaceNull(String input)
    {
        return input == null ? "":input;
    }

    /**
     * The result is the merged HTML, or null on any failure, which onPostExecute treats as the
     * error case.
     */
    public class fetchContent extends AsyncTask<String, String, String> {
        private fetchContent() {}

        @Override
        public String doInBackground(String... urlKey) {
            String fetchURL = mSession.getActiveHub().getHubInfo().getBTInstructionURL();
            String btInstructionHTMLContent = null;
            // The hub info may not hold the URL yet, so it is read again up to three more times,
            // 2.5 s apart, for at most about 7.5 s of waiting.
            if (fetchURL == null) {
                int i = 0;
                while (i < 3) {
                    Utils.sleep(2500L);
                    fetchURL = mSession.getActiveHub().getHubInfo().getBTInstructionURL();
                    if (fetchURL == null) {
                        i++;
                    } else break;
                }
            }
            // An empty or still-null URL ends the task before any download.
            if(TextUtils.isEmpty(fetchURL)) {
                return null;
            }
            btInstructionHTMLContent = BackendServiceManager.downloadHtml(fetchURL);
            String ipSwapInstructionHTMLContent = null;
            String urlFetchIPSwapInstruction = urlKey[0];
            if(urlFetchIPSwapInstruction!=null) {
                ipSwapInstructionHTMLContent = BackendServiceManager.downloadHtml(urlFetchIPSwapInstruction);
            }

            // Both pages are required; the FAQ page replaces every BT_SWAP_INS marker in the
            // instruction page.
            if ((btInstructionHTMLContent != null) && ipSwapInstructionHTMLContent != null) {
                return btInstructionHTMLContent.replace("BT_SWAP_INS"
                                                                       , ipSwapInstructionHTMLContent);
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if (result!= null) {
                // The XML declaration plus the charset in the MIME type keep non-ASCII text from
                // being garbled; "%" and "#" are percent-encoded, as the data URL would read them as
                // an escape and the start of a fragment.
                String page = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + result;
                web_view.loadData(page.replace("%", "%25").replace("#", "%23"), "text/html; charset=utf-8", null);
            } else {
                // The failure is logged before the error screen is shown.
                Loggly.post(IPInstructionActivity.this, "E5012", "IP instruction fetch failed", "Launching from Notification", "error");
                mviewflipper.setDisplayedChild(1);
                ((TextView) findViewById(R.id.error_message)).setText(getString(R.string.BT_INSTRUCTION_FETCH_FAILURE, mManufacturer + " " + mModelNumber));
                HarmonyButton skip = (HarmonyButton) findViewById(R.id.error_skip);
                HarmonyButton try_again = (HarmonyButton) findViewById(R.id.error_try_again);
                skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                try_again.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts a new fetchContent, since an AsyncTask instance can run only
                        // once.
                        initiateBTInstructionFetch();
                    }
                });
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Handles the right cross icon set in initTitleBar by closing the screen.
     */
    @Override
    public void onRightCommandClick(View view) {
        super.onRightCommandClick(view);
        finish();
    }

    /**
     * Supplies no creation extras to ViewModel factories.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return Empty.INSTANCE;
    }

}
