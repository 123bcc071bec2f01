/*
 * Scans a promo QR code with the back camera and shows the server's verdict as text. onViewCreated
 * first recolours the host through OnSlotSelectedListener. It then binds the views, attaches the
 * click listeners and the presenter, starts the scanner and installs the fade-out listener.
 * bindViews must run first, because setListeners and fadeOutProgress read the fields it sets. A
 * scan result goes to PromoScannerPresenter, which calls back showProgress and then
 * hideProgressWithMessage on this fragment. onDetach restores the host colours and sets
 * MoreFragment's flag back to true.
 */
package app.promo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.database.UserDatabaseHelper;
import app.more.MoreFragment;

import com.cunoraz.gifview.library.GifView;
import com.google.android.gms.vision.barcode.Barcode;
import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.ui.base.BaseFragment;
import com.velroro.dubaidesignweek.ui.base.BaseView;
import com.velroro.dubaidesignweek.utils.materialbarcodescanner.BarcodeScanner;
import com.velroro.dubaidesignweek.utils.materialbarcodescanner.BarcodeScannerBuilder;

import java.util.HashMap;

import kotlin.UninitializedPropertyAccessException;
import kotlin.jvm.internal.Intrinsics;
import ui.callbacks.OnSlotSelectedListener;

public final class PromoScannerFragment extends BaseFragment implements BaseView, View.OnClickListener {
    /**
     * Animated loader shown while a code is being checked; it is hidden and paused when the
     * fade-out ends.
     */
    private GifView progressBar;
    private View progressView;
    /**
     * A single Animation instance shared by the GIF and the overlay; its listener, set in
     * fadeOutProgress, hides both when it ends.
     */
    private Animation fadeOutAnimation;
    /**
     * Null when the host activity does not implement OnSlotSelectedListener; the null checks in
     * onViewCreated and onDetach then throw.
     */
    private OnSlotSelectedListener host;
    private Button scanQrButton;
    private TextView noDataTextView;
    /**
     * Created with the fragment and attached to it in setListeners, so that scan results can call
     * back into this fragment.
     */
    private PromoScannerPresenter presenter = new PromoScannerPresenter();
    private UserDatabaseHelper userDatabaseHelper;
    private TextView pageBackText;
    private HashMap viewCache;

    /**
     * The listener goes on the shared animation, so it fires at the end of every fade started by
     * hideProgress or hideProgressWithMessage. It needs bindViews to have loaded fadeOutAnimation
     * first, or the null check throws.
     */
    public void fadeOutProgress() {
        Animation animation = this.fadeOutAnimation;
        Intrinsics.checkNotNull(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                Intrinsics.checkNotNullParameter(animation, "animation");
                GifView gifView = PromoScannerFragment.this.progressBar;
                Intrinsics.checkNotNull(gifView);
                // INVISIBLE keeps the loader's space in the layout, and pause() halts the GIF
                // while it is hidden.
                gifView.setVisibility(View.INVISIBLE);
                GifView gifView2 = PromoScannerFragment.this.progressBar;
                Intrinsics.checkNotNull(gifView2);
                gifView2.pause();
                View view = PromoScannerFragment.this.progressView;
                Intrinsics.checkNotNull(view);
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Intrinsics.checkNotNullParameter(animation, "animation");
            }

            @Override
            public void onAnimationStart(Animation animation) {
                Intrinsics.checkNotNullParameter(animation, "animation");
            }
        });
    }

    /**
     * Attaching the view here lets the presenter's callbacks reach this fragment. It throws
     * UninitializedPropertyAccessException if bindViews has not set the back text or the scan
     * button.
     */
    public final void setListeners() {
        this.presenter.attachView(this);
        TextView textView = this.pageBackText;
        if (textView != null) {
            textView.setOnClickListener(this);
            Button button = this.scanQrButton;
            if (button != null) {
                button.setOnClickListener(this);
                return;
            }
            throw new UninitializedPropertyAccessException("lateinit property buttonScanQR has not been initialized");
        }
        throw new UninitializedPropertyAccessException("lateinit property textViewPageBack has not been initialized");
    }

    @Override
    public void hideProgressWithMessage(String stringError) {
        Intrinsics.checkNotNullParameter(stringError, "stringError");
        GifView gifView = progressBar;
        Intrinsics.checkNotNull(gifView);
        gifView.startAnimation(this.fadeOutAnimation);
        TextView textView = this.noDataTextView;
        if (textView != null) {
            textView.setVisibility(View.VISIBLE);
            TextView textView2 = this.noDataTextView;
            if (textView2 != null) {
                textView2.setText(stringError);
                return;
            }
            throw new UninitializedPropertyAccessException("lateinit property textviewNoDataFound has not been initialized");
        }
        throw new UninitializedPropertyAccessException("lateinit property textviewNoDataFound has not been initialized");
    }

    @Override
    public void showProgress() {
        GifView gifView = progressBar;
        Intrinsics.checkNotNull(gifView);
        gifView.setVisibility(View.VISIBLE);
        GifView gifView2 = progressBar;
        Intrinsics.checkNotNull(gifView2);
        gifView2.setGifResource(R.raw.p_loader);
        GifView gifView3 = progressBar;
        Intrinsics.checkNotNull(gifView3);
        gifView3.getGifResource();
        GifView gifView4 = progressBar;
        Intrinsics.checkNotNull(gifView4);
        gifView4.play();
        View view = progressView;
        Intrinsics.checkNotNull(view);
        view.setVisibility(View.VISIBLE);
        TextView textView = this.noDataTextView;
        if (textView != null) {
            textView.setVisibility(View.GONE);
        } else {
            throw new UninitializedPropertyAccessException("lateinit property textviewNoDataFound has not been initialized");
        }
    }

    /**
     * Needs the fragment to be attached, because getActivity() feeds both the fade animation and
     * UserDatabaseHelper; the back control's text is set to the promo_scanner string.
     */
    public final void bindViews(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        View backView = view.findViewById(R.id.about_toolbar_back);
        Intrinsics.checkNotNullExpressionValue(backView, "view.findViewById(R.id.about_toolbar_back)");
        this.pageBackText = (TextView) backView;
        TextView textView = this.pageBackText;
        if (textView != null) {
            textView.setText(getString(R.string.promo_scanner));
            progressBar = (GifView) view.findViewById(R.id.promo_scanner_progress_bar);
            progressView = view.findViewById(R.id.promo_scanner_progress_view);
            this.fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            View noDataView = view.findViewById(R.id.promo_scanner_no_data_textView);
            Intrinsics.checkNotNullExpressionValue(noDataView, "view.findViewById(R.id.p\u2026scanner_no_data_textView)");
            this.noDataTextView = (TextView) noDataView;
            RelativeLayout scannerLayout = (RelativeLayout) view.findViewById(R.id.promo_scanner_rl);
            RelativeLayout toolbarLayout = (RelativeLayout) view.findViewById(R.id.toolbar_relativelayout);
            TextView titleText = (TextView) view.findViewById(R.id.promo_scanner_title_textView);
            TextView subTitleText = (TextView) view.findViewById(R.id.promo_scanner_sub_title_textView);
            TextView userNameLabel = (TextView) view.findViewById(R.id.promo_scanner_user_name_label_textView);
            TextView userNameText = (TextView) view.findViewById(R.id.promo_scanner_user_name_textView);
            View scanButtonView = view.findViewById(R.id.promo_scanner_scan_qr_button);
            Intrinsics.checkNotNullExpressionValue(scanButtonView, "view.findViewById(R.id.p\u2026o_scanner_scan_qr_button)");
            this.scanQrButton = (Button) scanButtonView;
            FragmentActivity activity = getActivity();
            Intrinsics.checkNotNull(activity);
            Intrinsics.checkNotNullExpressionValue(activity, "this.activity!!");
            // A new helper is created on each bind, and the stored token is only checked for
            // presence.
            this.userDatabaseHelper = new UserDatabaseHelper(activity);
            UserDatabaseHelper userDatabaseHelper = this.userDatabaseHelper;
            Intrinsics.checkNotNull(userDatabaseHelper);
            if (userDatabaseHelper.getUserToken() != null) {
                UserDatabaseHelper userDatabaseHelper2 = this.userDatabaseHelper;
                Intrinsics.checkNotNull(userDatabaseHelper2);
                // The resulting string is not used
                String.valueOf(userDatabaseHelper2.getUserToken());
                return;
            }
            return;
        }
        throw new UninitializedPropertyAccessException("lateinit property textViewPageBack has not been initialized");
    }

    /**
     * This is an instance method, so a caller needs an existing fragment to get a fresh one.
     */
    public final PromoScannerFragment newInstance() {
        return new PromoScannerFragment();
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        // A host that does not implement OnSlotSelectedListener leaves host null here instead of
        // failing at attach time.
        try {
            this.host = (OnSlotSelectedListener) context;
        } catch (ClassCastException ignored) {
        }
    }

    @Override
    public void onClick(View view) {
        TextView textView = this.pageBackText;
        if (textView != null) {
            // Views are matched by identity: the back text triggers the activity's back handling
            // and the scan button starts a new scanner; clicks on any other view are ignored.
            if (Intrinsics.areEqual(view, textView)) {
                FragmentActivity activity = getActivity();
                Intrinsics.checkNotNull(activity);
                activity.onBackPressed();
                return;
            }
            Button button = this.scanQrButton;
            if (button != null) {
                if (Intrinsics.areEqual(view, button)) {
                    startScanner();
                    return;
                }
                return;
            }
            throw new UninitializedPropertyAccessException("lateinit property buttonScanQR has not been initialized");
        }
        throw new UninitializedPropertyAccessException("lateinit property textViewPageBack has not been initialized");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_promo_scanner, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseViews();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reverses onViewCreated: the MoreFragment flag goes back to true and both host colours
        // return to colorThemeOne.
        MoreFragment.Companion.setInitialized(true);
        OnSlotSelectedListener onSlotSelectedListener = this.host;
        Intrinsics.checkNotNull(onSlotSelectedListener);
        onSlotSelectedListener.onRangeSelected(R.color.colorThemeOne, R.color.colorThemeOne);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onActivityCreated(savedInstanceState);
        // The flag is false while this screen is shown, and the host is recoloured to colorWhite
        // and colorThemeFifteen; onDetach undoes both.
        MoreFragment.Companion.setInitialized(false);
        OnSlotSelectedListener onSlotSelectedListener = this.host;
        Intrinsics.checkNotNull(onSlotSelectedListener);
        onSlotSelectedListener.onRangeSelected(R.color.colorWhite, R.color.colorThemeFifteen);
        // bindViews must come before setListeners and fadeOutProgress, which read the views and
        // the animation it loads; the scanner opens at once, without waiting for a tap.
        bindViews(view);
        setListeners();
        startScanner();
        fadeOutProgress();
    }

    @Override
    public void releaseViews() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    public void startScanner() {
        // Configure and start the QR scanner
        BarcodeScannerBuilder barcodeScannerBuilder = new BarcodeScannerBuilder();
        // Each call builds and starts a new scanner tied to the current activity, so the activity
        // must be attached.
        FragmentActivity activity = getActivity();
        Intrinsics.checkNotNull(activity);
        barcodeScannerBuilder.withActivity(activity);
        barcodeScannerBuilder.withCenterTracker(true);
        barcodeScannerBuilder.withAutoFocus(true);
        barcodeScannerBuilder.withTrackerImages(R.mipmap.initial_state_tracker_image, R.mipmap.detect_state_tracker_image);
        barcodeScannerBuilder.withBackCamera();
        barcodeScannerBuilder.withText("Scanning...");
        // The raw decoded text goes straight to the presenter, which shows progress and sends it
        // for validation.
        barcodeScannerBuilder.withResultListener(new BarcodeScanner.BarcodeScanListener() {
            @Override
            public void onResult(Barcode barcode) {
                presenter.validateQRcode(barcode.rawValue);
            }
        });
        barcodeScannerBuilder.build().startScan();
    }

    @Override
    public void hideProgress() {
        GifView gifView = progressBar;
        Intrinsics.checkNotNull(gifView);
        // Both views run the same Animation object; when it ends, the listener from
        // fadeOutProgress hides both and pauses the GIF.
        gifView.startAnimation(this.fadeOutAnimation);
        View view = progressView;
        Intrinsics.checkNotNull(view);
        view.startAnimation(this.fadeOutAnimation);
    }
}
