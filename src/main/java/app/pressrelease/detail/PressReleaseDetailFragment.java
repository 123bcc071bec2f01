/*
 * Shows one press release, chosen by the ID in the fragment arguments. On view creation it reads
 * the ID, binds the layout views, attaches the presenter and sets the back label's click handler.
 * It then either shows a no-internet message or asks the presenter to load the release. The
 * presenter calls back into showProgress, showDetails or hideProgressWithMessage. showDetails
 * fills the title, description, PDF list and image gallery from the first data entry, then fades
 * out the loader with the shared fadeOut animation; the listener set in fetchDetails hides the
 * progress views when that animation ends. The UI methods read view fields that only bindViews
 * sets, so bindViews must run before them.
 */
package app.pressrelease.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppUtilsKt;
import app.database.UserDatabaseHelper;
import app.press.pdf.PressPdfAdapter;
import app.press.pdf.PressReleaseGalleryAdapter;

import com.cunoraz.gifview.library.GifView;
import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.pojo.press.PressResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeDetailResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BaseFragment;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The PressReleaseDetailFragment class is used for fetching the details of a press release on basis of ID and showing them to user.
 */
public final class PressReleaseDetailFragment extends BaseFragment implements PressReleaseDetailView, View.OnClickListener {

    /**
     * Created with the fragment, attached to it in setupBackButton and detached in onDestroyView,
     * so its callbacks reach this fragment only between those two points.
     */
    private PressReleaseDetailPresenter presenter = new PressReleaseDetailPresenter();
    /**
     * Loaded in bindViews. fetchDetails gives it the listener that hides the progress views, and
     * hideProgress starts it on both of them.
     */
    private Animation fadeOut;
    /**
     * Starts empty and is replaced in onViewCreated by the "press_release_id" argument; a missing
     * argument throws there rather than loading with an empty ID.
     */
    private String pressReleaseId = "";

    /**
     * The loader overlay and its animated GIF: showProgress shows them, hideProgressWithMessage
     * hides only the GIF, and hideProgress fades both out.
     */
    private View progressView;
    private GifView progressBar;
    /**
     * Made visible only by hideProgressWithMessage, and hidden again by showProgress, so a message
     * and the loader GIF are not shown at the same time.
     */
    private TextView noDataTextView;

    /**
     * Cleared in bindViews and later set to the release title in showDetails; onClick treats a
     * click on it as back navigation.
     */
    private TextView backTextView;

    private TextView descriptionView;

    /**
     * Created empty in bindViews. showDetails appends the first entry's PDFs to it, and
     * setupPdfList passes this same list instance to the adapter.
     */
    private ArrayList<PressResponseDataObject.Pdf> pdfFiles;
    private RecyclerView pdfRecyclerView;
    private PressPdfAdapter pdfAdapter;

    private RecyclerView galleryRecyclerView;
    private PressReleaseGalleryAdapter galleryAdapter;

    private UserDatabaseHelper helper;

    private HashMap cache;

    /**
     * fetchDetails method is used for calling web service to fetch the press release details.
     */
    public void fetchDetails() {
        // fadeOut is set only in bindViews; if bindViews has not run, checkNotNull throws here
        // before any request is made.
        Animation animation = fadeOut;
        Intrinsics.checkNotNull(animation);
        // The listener is installed before the request is started, so it is already in place when
        // a later hideProgress starts the animation; setAnimationListener replaces any earlier
        // listener.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                Intrinsics.checkNotNullParameter(animation, "animation");
                View progressBar = PressReleaseDetailFragment.this.progressBar;
                Intrinsics.checkNotNull(progressBar);
                // INVISIBLE hides the views but keeps their space in the layout, unlike the GONE
                // used in hideProgressWithMessage.
                progressBar.setVisibility(View.INVISIBLE);
                View progressView = PressReleaseDetailFragment.this.progressView;
                Intrinsics.checkNotNull(progressView);
                progressView.setVisibility(View.INVISIBLE);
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


        // With no connection, the no-internet text replaces the loader and the presenter is never
        // called, so showProgress does not run on this path.
        if (!AppUtilsKt.isNetworkConnected(getActivity())) {
            String noInternet = getString(R.string.no_internet);
            Intrinsics.checkNotNullExpressionValue(noInternet, "getString(R.string.no_internet)");
            hideProgressWithMessage(noInternet);
        } else {
            // The presenter shows progress itself, then answers later through showDetails or, for
            // an HTTP error, hideProgressWithMessage.
            this.presenter.loadPressRelease(pressReleaseId);
        }
    }

    /**
     * setupPdfList method is used for setting adapter setup to the recycler view and update it.
     */
    public final void setupPdfList() {

        // getActivity is null when the fragment is detached, and checkNotNull then throws before
        // any adapter is built.
        FragmentActivity activity = getActivity();
        Intrinsics.checkNotNull(activity);
        Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
        ArrayList<PressResponseDataObject.Pdf> arrayList = this.pdfFiles;
        if (arrayList != null) {
            RecyclerView recyclerView = this.pdfRecyclerView;
            if (recyclerView != null) {
                // The adapter receives the same list that showDetails appended to, together with
                // the target RecyclerView.
                this.pdfAdapter = new PressPdfAdapter(activity, arrayList, recyclerView);

                final FragmentActivity activity1 = getActivity();
                // A vertical LinearLayoutManager lays out the PDF entries one under another.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity1);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                RecyclerView recyclerView1 = this.pdfRecyclerView;
                if (recyclerView1 != null) {
                    recyclerView1.setLayoutManager(linearLayoutManager);
                    RecyclerView recyclerView2 = this.pdfRecyclerView;
                    if (recyclerView2 != null) {
                        PressPdfAdapter adapter = this.pdfAdapter;
                        if (adapter != null) {
                            recyclerView2.setAdapter(adapter);
                            recyclerView2 = this.pdfRecyclerView;
                            if (recyclerView2 != null) {
                                // With nested scrolling off, this RecyclerView does not hand its
                                // scroll events to an enclosing scrolling parent.
                                recyclerView2.setNestedScrollingEnabled(false);

                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("recyclerViewPdfFiles");
                                return;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("pressReleasePdfFilesListRecyclerAdapter");
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("recyclerViewPdfFiles");
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("recyclerViewPdfFiles");
                }
                // This return is reached after a complete setup and skips the throw below, which
                // runs only when pdfRecyclerView is null.
                return;
            }

            Intrinsics.throwUninitializedPropertyAccessException("recyclerViewPdfFiles");
        } else {
            // Reached only if bindViews has not created the list.
            Intrinsics.throwUninitializedPropertyAccessException("arrayListPdfFiles");
        }
    }

    /**
     * hideProgressWithMessage method is used for showing response on screen in case of error or no data.
     *
     * @param stringError the error string from the web service
     */
    @Override
    public void hideProgressWithMessage(String stringError) {
        // This method is called in three cases: no connection in fetchDetails, missing or empty
        // data or a false success flag in showDetails, and an HTTP error reply in the presenter.
        Intrinsics.checkNotNullParameter(stringError, "stringError");

        GifView progressBar = this.progressBar;
        Intrinsics.checkNotNull(progressBar);
        // The GIF is paused and then removed with GONE, while progressView is kept VISIBLE so the
        // message appears in the loader's place.
        progressBar.pause();

        progressBar.setVisibility(View.GONE);
        View progressView = this.progressView;
        Intrinsics.checkNotNull(progressView);
        progressView.setVisibility(View.VISIBLE);

        TextView textView = this.noDataTextView;
        if (textView != null) {
            textView.setVisibility(View.VISIBLE);
            textView = this.noDataTextView;
            if (textView != null) {
                // The message is set only after the view is made visible, and both steps require
                // noDataTextView to be bound, or they throw.
                textView.setText(stringError);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("textviewNoDataFound");
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("textviewNoDataFound");
        }
    }

    /**
     * showProgress method is used for showing spinner until web response is not came from web service.
     */
    @Override
    public void showProgress() {
        GifView progressBar = this.progressBar;
        Intrinsics.checkNotNull(progressBar);

        progressBar.setVisibility(View.VISIBLE);

        // The GIF resource is assigned on every call before play, so the loader starts even if
        // nothing was set earlier.
        progressBar.setGifResource(R.raw.p_loader);
        progressBar.getGifResource();
        progressBar.play();


        View progressView = this.progressView;
        Intrinsics.checkNotNull(progressView);
        progressView.setVisibility(View.VISIBLE);

        TextView noDataTextView = this.noDataTextView;
        if (noDataTextView != null) {
            // Hides a message left by an earlier hideProgressWithMessage call, so a retry shows
            // only the loader.
            noDataTextView.setVisibility(View.GONE);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("textviewNoDataFound");
        }
    }

    /**
     * setupBackButton method is used for attaching the presenter and setting up back button.
     */
    public final void setupBackButton() {
        // onViewCreated calls this before fetchDetails, so the presenter already has this view
        // when loadPressRelease asks for progress.
        this.presenter.attachView(this);
        TextView backTextView = this.backTextView;
        if (backTextView != null) {
            backTextView.setOnClickListener(this);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("textviewPageBack");
        }
    }

    /**
     * showDetails method is used for showing the press release details, pdf files and gallery after getting the web response.
     *
     * @param obj The PressResponseDataObject web response object came the API.
     */
    @Override
    public void showDetails(PressResponseDataObject obj) {
        // A null response throws. When success is false the first error replaces the loader, and
        // null or empty data shows the no-press-release message. Only the first entry is
        // displayed.
        Intrinsics.checkNotNull(obj);
        Boolean success = obj.getSuccess();
        // A null success flag throws here; otherwise the Boolean is unboxed by the if below.
        Intrinsics.checkNotNullExpressionValue(success, "body!!.success");
        if (success) {
            if (obj.getData() != null) {
                if (obj.getData().size() != 0) {

                    TextView backTextView = this.backTextView;
                    if (backTextView != null) {

                        Intrinsics.checkNotNullExpressionValue(obj.getData().get(0), "body.data[0]");
                        // The first entry's title is placed in the back label, which bindViews had
                        // cleared.
                        backTextView.setText(obj.getData().get(0).getTitle());
                        TextView descriptionView = this.descriptionView;
                        if (descriptionView != null) {
                            descriptionView.setText(obj.getData().get(0).getDescription());

                            // With zero PDFs, setupPdfList is not called and the PDF RecyclerView
                            // gets no adapter.
                            if (obj.getData().get(0).getPdfs().size() != 0) {
                                ArrayList<PressResponseDataObject.Pdf> pdfFiles = this.pdfFiles;
                                if (pdfFiles != null) {
                                    Intrinsics.checkNotNullExpressionValue(obj.getData().get(0), "body.data[0]");
                                    pdfFiles.addAll(obj.getData().get(0).getPdfs());
                                    this.setupPdfList();
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("arrayListPdfFiles");
                                }
                            }

                            // Each image URL becomes one gallery item with an empty title, in the
                            // same order; for example, three URLs give three items, at positions 0
                            // to 2.
                            ArrayList<ProgrammeDetailResponseDataObject.ProductGallery> galleryList = new ArrayList<>();

                            int pos = 0;
                            Intrinsics.checkNotNullExpressionValue(obj.getData().get(0), "body.data[0]");
                            for (int size = obj.getData().get(0).getImageUrl().size(); pos < size; ++pos) {

                                ProgrammeDetailResponseDataObject programme = new ProgrammeDetailResponseDataObject();
                                // ProductGallery is an inner class, so each item needs an
                                // enclosing ProgrammeDetailResponseDataObject, and a new one is
                                // created for each URL.
                                ProgrammeDetailResponseDataObject.ProductGallery productGallery = programme.new ProductGallery();
                                productGallery.setTitle("");
                                Intrinsics.checkNotNullExpressionValue(obj.getData().get(0), "body.data[0]");
                                productGallery.setUrl(obj.getData().get(0).getImageUrl().get(pos));
                                galleryList.add(productGallery);
                            }

                            FragmentActivity activity = getActivity();
                            Intrinsics.checkNotNull(activity);
                            Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
                            RecyclerView recyclerView = this.galleryRecyclerView;
                            if (recyclerView != null) {
                                // A new adapter is built on every call, even when the list of
                                // images is empty.
                                this.galleryAdapter = new PressReleaseGalleryAdapter(activity, galleryList, recyclerView);

                                final FragmentActivity mActivity = getActivity();
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
                                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                RecyclerView recyclerView1 = this.galleryRecyclerView;
                                if (recyclerView1 != null) {
                                    recyclerView1.setLayoutManager(linearLayoutManager);
                                    RecyclerView galleryView = this.galleryRecyclerView;
                                    if (galleryView != null) {


                                        PressReleaseGalleryAdapter adapter = this.galleryAdapter;
                                        if (adapter != null) {
                                            galleryView.setAdapter(adapter);
                                            galleryView = this.galleryRecyclerView;
                                            if (galleryView != null) {
                                                galleryView.setNestedScrollingEnabled(false);
                                                // Only the full success path fades the loader out;
                                                // every other path keeps the overlay and shows a
                                                // message instead.
                                                this.hideProgress();

                                            } else {
                                                Intrinsics.throwUninitializedPropertyAccessException("recyclerViewGallery");
                                            }
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("pressReleaseGalleryListRecyclerAdapter");
                                        }
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("recyclerViewGallery");
                                    }
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("recyclerViewGallery");
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("recyclerViewGallery");
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("textviewDescription");
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("textviewPageBack");
                    }
                } else {
                    String noPressRelease = this.getString(R.string.no_press_release);
                    Intrinsics.checkNotNullExpressionValue(noPressRelease, "getString(R.string.no_press_release)");
                    // An empty data list and a null data list both end with the same
                    // no-press-release message.
                    this.hideProgressWithMessage(noPressRelease);
                }
            } else {
                this.hideProgressWithMessage(this.getString(R.string.no_press_release));
            }
        } else {
            this.hideProgressWithMessage(obj.getErrors().get(0));
        }
    }

    /**
     * bindViews method is used for finding view elements by id.
     *
     * @param view The view reference to the whole screen.
     */
    public final void bindViews(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // findViewById returns null for an ID that is not in this layout; later methods check
        // these fields and throw when they are null.
        this.descriptionView = view.findViewById(R.id.press_center_detail_brief_description_textView);
        this.pdfRecyclerView = view.findViewById(R.id.press_center_detail_pdf_files_recycler_view);
        this.galleryRecyclerView = view.findViewById(R.id.press_center_detail_gallery_recycler_view);
        // A new empty list on each bind, so PDFs appended by an earlier view are not carried over.
        this.pdfFiles = new ArrayList<>();
        this.progressBar = view.findViewById(R.id.press_center_detail_progress_bar);
        this.progressView = view.findViewById(R.id.press_center_detail_progress_view);

        // The fade-out animation is loaded with the activity as context and kept in fadeOut for
        // fetchDetails and hideProgress.
        this.fadeOut = AnimationUtils.loadAnimation(this.getActivity(), R.anim.fade_out);

        this.noDataTextView = view.findViewById(R.id.press_center_detail_no_data_textView);
        this.backTextView = view.findViewById(R.id.latest_toolbar_back);
        TextView backTextView = this.backTextView;
        if (backTextView != null) {
            // The title stays blank until showDetails fills it.
            backTextView.setText("");

            FragmentActivity activity = this.getActivity();
            Intrinsics.checkNotNull(activity);
            Intrinsics.checkNotNullExpressionValue(activity, "this.activity!!");
            // The database helper is built with the activity as context and kept in helper.
            UserDatabaseHelper databaseHelper = new UserDatabaseHelper(activity);
            this.helper = databaseHelper;
            UserDatabaseHelper currentHelper = this.helper;
            Intrinsics.checkNotNull(currentHelper);
            if (currentHelper.getUserToken() != null) {
                UserDatabaseHelper tokenHelper = this.helper;
                Intrinsics.checkNotNull(tokenHelper);
                String.valueOf(tokenHelper.getUserToken());
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("textviewPageBack");
        }

    }

    /**
     * hideProgress method is used for removing or hiding progress view from the screen.
     */
    @Override
    public void hideProgress() {
        View progressBar = this.progressBar;
        Intrinsics.checkNotNull(progressBar);
        // The same Animation instance is started on both views; when it ends, the listener from
        // fetchDetails sets both views INVISIBLE.
        progressBar.startAnimation(this.fadeOut);
        View progressView = this.progressView;
        Intrinsics.checkNotNull(progressView);
        progressView.startAnimation(this.fadeOut);
    }

    /**
     * releaseViews method is used for clearing the cached views.
     */
    @Override
    public void releaseViews() {

        // Clears the cache map only when it is not null.
        HashMap cache = this.cache;
        if (cache != null) {
            cache.clear();
        }

    }

    /**
     * onClick method is used for going back to the previous screen.
     *
     * @param v The clicked view.
     */
    @Override
    public void onClick(View v) {

        TextView backTextView = this.backTextView;
        if (backTextView != null) {
            // Only a click on the back label is acted on, and other views are ignored. If
            // backTextView was never bound, the method throws before the comparison.
            if (Intrinsics.areEqual(v, backTextView)) {
                FragmentActivity activity = this.getActivity();
                Intrinsics.checkNotNull(activity);
                // Hands the click to the activity's own back handling.
                activity.onBackPressed();
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("textviewPageBack");
        }
    }

    /**
     * This method inflates the layout of the screen.
     *
     * @param inflater           The LayoutInflater to set resource layout file.
     * @param container          The ViewGroup to set resource layout file.
     * @param savedInstanceState The Bundle savedInstanceState is reference to a Bundle object that is passed into the  method if the fragment is being re-initialized from a previous saved state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false, so the container only supplies layout parameters; the fragment
        // framework adds the view itself.
        return inflater.inflate(R.layout.fragment_press_release_details, container, false);
    }

    /**
     * onDestroyView method is used for releasing the cached views and detaching the presenter.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A request still running must not reach the views left behind.
        this.presenter.detachView();
        this.releaseViews();
    }

    /**
     * onViewCreated method reads the press release ID, binds the views, sets up the back button and fetches the details.
     *
     * @param view               The view reference to the whole screen.
     * @param savedInstanceState The Bundle savedInstanceState is reference to a Bundle object that is passed into the  method if the fragment is being re-initialized from a previous saved state.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = this.getArguments();
        String id;
        if (arguments != null) {
            // PressReleaseListAdapter stores this key when it pushes the fragment. Missing
            // arguments or a missing key give null, and checkNotNull turns that into an exception.
            id = arguments.getString("press_release_id");
        } else {
            id = null;
        }

        Intrinsics.checkNotNull(id);
        this.pressReleaseId = id;
        // The order matters: bindViews sets the fields that setupBackButton and fetchDetails read,
        // and the presenter must be attached before the request starts.
        this.bindViews(view);
        this.setupBackButton();
        this.fetchDetails();
    }
}
