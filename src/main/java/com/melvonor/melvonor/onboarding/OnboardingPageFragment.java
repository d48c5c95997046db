/*
 * Builds the view for one onboarding page, taken from the fragment arguments, and picks the layout
 * by page type: presentation, function preference, a single-choice radio list or a multi-choice
 * checkbox list. Choices for a list come either at once from an options provider, falling back to
 * its default choices when it returns null, or from a Retrofit call that uses this fragment as its
 * callback. onResponse parses the body through the data source and adds the list. A failure or a
 * refused request shows an error view instead. Each selection goes to the selection listener. The
 * three collaborators live only on the instance, so after the system recreates the fragment,
 * onCreateView looks them up again among the app's pages.
 */
package com.melvonor.melvonor.onboarding;

import static com.melvonor.melvonor.utils.AppUtils.dpToPx;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.melvonor.melvonor.endpoint.EndpointInterface;
import com.melvonor.melvonor.onboarding.adapter.OnBoardingChoice;
import com.melvonor.melvonor.onboarding.adapter.OnBoardingPage;
import com.melvonor.melvonor.utils.HttpClients;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.appschov2.escrennes.R;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OnboardingPageFragment extends Fragment implements Callback {

    /**
     * Supplies choices locally. getChoices is asked first and getDefaultChoices only when it
     * returns null, and no request is made while a provider is set.
     */
    public interface ChoiceOptionsProvider {
        @Nullable List<OnBoardingChoice> getChoices(@Nullable String category, @Nullable String subcategory);
        @Nullable List<OnBoardingChoice> getDefaultChoices(@Nullable String category, @Nullable String subcategory);
    }

    /**
     * Used only when there is no options provider. fetchChoices builds the call from the endpoint,
     * and parseChoices turns the body into choices, which onResponse then tests with isEmpty.
     * getErrorResource maps a server message, or null for an empty result, to the string that
     * showError displays.
     */
    public interface ChoiceDataSource<T> {
        @Nullable Call<T> fetchChoices(Context context, EndpointInterface endpointInterface);
        @NonNull List<OnBoardingChoice> parseChoices(@Nullable String category, @Nullable String subcategory, @Nullable T rawChoices);
        @StringRes int getErrorResource(@Nullable String message);
    }

    /**
     * Receives the picked radio choice, or null when the radio selection is cleared. For a
     * checkbox it receives the clicked choice with its checked flag already updated.
     */
    public interface ChoiceSelectionListener {
        void onChoiceSelected(@Nullable OnBoardingChoice choice);
    }

    private static final String ARG_VIEW_PAGER_ID = "ARG_VIEW_PAGER_ID";
    private static final String ARG_SECTION_ONBOARDING = "ARG_SECTION_ONBOARDING";

    /**
     * Read from the arguments in onCreateView and stays null until then.
     */
    private transient OnBoardingPage page;
    private transient ChoiceOptionsProvider optionsProvider;
    /**
     * Raw type, because the body type differs per page. The enqueued call reports to this fragment
     * as an untyped Callback.
     */
    private transient ChoiceDataSource dataSource;
    private transient ChoiceSelectionListener selectionListener;

    private transient CardView contentContainer;
    /**
     * Id of the radio button last checked, or -1 when none is checked. It is updated one animation
     * frame late so that the click listener can tell whether a button was tapped again.
     */
    private transient int checkedId = -1;
    /**
     * Number of checkboxes currently checked, compared with the app's page limit after each click.
     */
    private transient int checkedCount = 0;
    /**
     * Kept in the same order as the choices, so a box's index, which is also its view id, selects
     * its choice.
     */
    private transient ArrayList<CheckBox> checkBoxes = new ArrayList<>();

    /**
     * The page goes into the arguments Bundle so it survives recreation. The data source, options
     * provider and listener are set directly on the instance.
     */
    public static OnboardingPageFragment newInstance(int sectionViewPagerId, OnBoardingPage page) {
        OnboardingPageFragment fragment = new OnboardingPageFragment();
        Bundle args = new Bundle();

        args.putInt(ARG_VIEW_PAGER_ID, sectionViewPagerId);
        args.putParcelable(ARG_SECTION_ONBOARDING, page);

        fragment.setDataSource(page.getDataSource());
        fragment.setOptionsProvider(page.getOptionsProvider());
        fragment.setSelectionListener(page.getSelectionListener());

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Used by the system when it recreates the fragment, which leaves all three collaborators null
     * until onCreateView restores them.
     */
    public OnboardingPageFragment() {

    }

    /**
     * Each button's id is the group's child count before the button is added, so the id is its
     * index in choices. The first button gets 0, the third gets 2.
     */
    private @NonNull View createRadioList(final List<OnBoardingChoice> choices) {

        Context context = getContext();

        RadioGroup radioGroup = new RadioGroup(context);
        radioGroup.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        radioGroup.setPaddingRelative((int) dpToPx(getResources(), 8), (int) dpToPx(getResources(), 8),
                (int) dpToPx(getResources(), 8), (int) dpToPx(getResources(), 8));
        radioGroup.setOrientation(RadioGroup.VERTICAL);

        for (OnBoardingChoice choice : choices) {

            RadioButton radioButton = new RadioButton(context);
            radioButton.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            radioButton.setPaddingRelative((int) dpToPx(getResources(), 8), (int) dpToPx(getResources(), 8),
                    (int) dpToPx(getResources(), 8), (int) dpToPx(getResources(), 8));

            radioButton.setText(choice.getLabel());
            radioButton.setId(radioGroup.getChildCount());

            // By the time this runs, the button has already checked itself. If it was checked
            // before the tap, no change event fires and its id equals checkedId, so clearCheck
            // unchecks it. A newly checked button still sees the old checkedId here, because the
            // change listener sets the new id only on the next animation frame.
            radioButton.setOnClickListener(v -> {
                if(radioButton.isChecked() && radioButton.getId() == checkedId) {
                    radioGroup.clearCheck();
                }

                checkedId = -1;
            });

            radioGroup.addView(radioButton);
        }

        // The checked id doubles as the index into choices. A clear reports -1, which becomes a
        // null selection.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId > -1) {
                selectionListener.onChoiceSelected(choices.get(checkedId));
            } else {
                selectionListener.onChoiceSelected(null);
            }

            // Save the last "pressed" radio button
            group.postOnAnimation(() -> this.checkedId = checkedId);
        });

        // Wraps the list so a long list scrolls, and the scrollbar stays visible because fading is
        // off.
        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.setScrollbarFadingEnabled(false);
        scrollView.addView(radioGroup);

        return scrollView;
    }

    /**
     * Shows only the title, description and logo. The resource ids are applied as given, without
     * the zero check the list views use.
     */
    private View createFuncPrefView(LayoutInflater inflater,
                                    @Nullable ViewGroup container,
                                    @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_onboarding_func_pref, container, false);
        rootView.setBackgroundResource(R.color.colorAppThemePrimary);

        TextView title = rootView.findViewById(R.id.title);
        TextView description = rootView.findViewById(R.id.description);
        ImageView logo = rootView.findViewById(R.id.logo);

        if (page != null) {
            title.setText(page.getTitle());
            description.setText(page.getDescriptionRes());
            logo.setImageResource(page.getLogoRes());
        }

        return rootView;
    }

    /**
     * Shares its layout with the single-choice view. It either fills the container at once from
     * the options provider or starts a request, and the loader stays visible until onResponse or
     * showError hides it.
     */
    private View createMultiChoiceView(LayoutInflater inflater,
                                       @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_onboarding_list_choice_pref, container, false);
        rootView.setBackgroundResource(R.color.colorAppThemePrimary);

        TextView title = rootView.findViewById(R.id.title);
        TextView description = rootView.findViewById(R.id.description);
        ImageView logo = rootView.findViewById(R.id.logo);
        // Kept in a field because the async callbacks later add the list or the error view into
        // it.
        contentContainer = rootView.findViewById(R.id.content_container);

        if (page != null) {
            title.setText(page.getTitle());

            // A resource id of 0 means the page has none, so the view is hidden.
            if(page.getDescriptionRes() != 0) {
                description.setText(page.getDescriptionRes());
            } else {
                description.setVisibility(View.GONE);
            }

            if(page.getLogoRes() != 0) {
                logo.setImageResource(page.getLogoRes());
            } else {
                logo.setVisibility(View.GONE);
            }

            // The options provider takes precedence; the data source and network are used only
            // when it is null.
            if(optionsProvider != null) {

                List<OnBoardingChoice> choices = optionsProvider.getChoices(page.getCategory(), page.getSubcategory());

                if(choices == null) {
                    choices = optionsProvider.getDefaultChoices(page.getCategory(), page.getSubcategory());
                }

                // The loader is hidden at once because the choices are already available.
                contentContainer.findViewById(R.id.content_loader).setVisibility(View.GONE);
                contentContainer.addView(createCheckBoxList(choices));

            } else {
                // Each page carries its own base URL and API key, and a new client and Retrofit
                // instance are built every time the view is created.
                String baseUrl = page.getUrl();

                OkHttpClient okHttpClient = HttpClients.createClient(rootView.getContext().getApplicationContext(), page.getApiKey());

                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(okHttpClient)
                        .build();

                EndpointInterface service = retrofit.create(EndpointInterface.class);

                Call call = dataSource.fetchChoices(rootView.getContext().getApplicationContext(), service);
                // Runs asynchronously and reports to onResponse or onFailure of this fragment.
                call.enqueue(this);
            }
        }

        return rootView;
    }

    /**
     * Same flow as the multi-choice view, except the choices become a radio list.
     */
    private View createSingleChoiceView(LayoutInflater inflater,
                                        @Nullable ViewGroup container,
                                        @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_onboarding_list_choice_pref, container, false);
        rootView.setBackgroundResource(R.color.colorAppThemePrimary);

        TextView title = rootView.findViewById(R.id.title);
        TextView description = rootView.findViewById(R.id.description);
        ImageView logo = rootView.findViewById(R.id.logo);
        contentContainer = rootView.findViewById(R.id.content_container);

        if (page != null) {
            title.setText(page.getTitle());
            if(page.getDescriptionRes() != 0) {
                description.setText(page.getDescriptionRes());
            } else {
                description.setVisibility(View.GONE);
            }

            if(page.getLogoRes() != 0) {
                logo.setImageResource(page.getLogoRes());
            } else {
                logo.setVisibility(View.GONE);
            }

            if(optionsProvider != null) {
                List<OnBoardingChoice> choices = optionsProvider.getChoices(page.getCategory(), page.getSubcategory());

                if(choices == null) {
                    choices = optionsProvider.getDefaultChoices(page.getCategory(), page.getSubcategory());
                }

                contentContainer.findViewById(R.id.content_loader).setVisibility(View.GONE);
                contentContainer.addView(createRadioList(choices));
            } else {
                String baseUrl = page.getUrl();

                OkHttpClient okHttpClient = HttpClients.createClient(rootView.getContext().getApplicationContext(), page.getApiKey());

                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(okHttpClient)
                        .build();

                EndpointInterface service = retrofit.create(EndpointInterface.class);

                Call call = dataSource.fetchChoices(rootView.getContext().getApplicationContext(), service);
                call.enqueue(this);
            }
        }

        return rootView;
    }

    /**
     * Besides the title, description and logo, the page's logo margin, read as dp and converted to
     * pixels, caps the logo's width under its constraints.
     */
    private View createPresentationView(LayoutInflater inflater,
                                        @Nullable ViewGroup container,
                                        @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_onboarding_presentation, container, false);
        rootView.setBackgroundResource(R.color.colorAppThemePrimary);

        TextView title = rootView.findViewById(R.id.title);
        TextView description = rootView.findViewById(R.id.description);
        ImageView logo = rootView.findViewById(R.id.logo);

        if (page != null) {
            title.setText(page.getTitle());
            description.setText(page.getDescriptionRes());
            logo.setImageResource(page.getLogoRes());

            ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams) logo.getLayoutParams();
            p.matchConstraintMaxWidth = (int) dpToPx(getResources(), page.getLogoMargin());
            logo.setLayoutParams(p);
        }

        return rootView;
    }

    /**
     * Add an error message to the {@link OnboardingPageFragment#contentContainer}
     * @param message The error message given from the server, used to pick the text to display
     */
    private void showError(@Nullable String message) {
        // Needs a context to build the error view, so nothing is shown once the fragment is
        // detached.
        Context context = getContext();
        if(context == null) {
            return;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        // Create the TextView to display the error message
        TextView errorView = new TextView(context);
        errorView.setLayoutParams(params);
        errorView.setPaddingRelative(
                (int) dpToPx(getResources(), 16),
                (int) dpToPx(getResources(), 16),
                (int) dpToPx(getResources(), 16),
                (int) dpToPx(getResources(), 16));

        // mutate gives this drawable its own state, so tinting it red does not recolor other uses
        // of the same resource.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_cancel_24dp, context.getTheme())
                .mutate();
        drawable.setTint(Color.RED);
        errorView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

        // The data source picks the text from the server message. An empty result passes null.
        errorView.setText(dataSource.getErrorResource(message));
        errorView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        errorView.setTextColor(Color.BLACK);

        // Hide the loader view
        contentContainer.findViewById(R.id.content_loader).setVisibility(View.GONE);
        // Add the error view over the container
        contentContainer.addView(errorView);
    }

    /**
     * Reports each click to the listener and enforces the app's page limit on how many boxes can
     * be checked.
     */
    private @NonNull View createCheckBoxList(final List<OnBoardingChoice> choices) {
        Context context = getContext();

        LinearLayout checkBoxList = new LinearLayout(context);
        checkBoxList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        checkBoxList.setPaddingRelative((int) dpToPx(getResources(), 8), (int) dpToPx(getResources(), 8),
                (int) dpToPx(getResources(), 8), (int) dpToPx(getResources(), 8));
        checkBoxList.setOrientation(LinearLayout.VERTICAL);

        // A view built again starts afresh: the boxes of the earlier view are gone and none of the
        // new ones is checked.
        checkBoxes.clear();
        checkedCount = 0;

        View.OnClickListener checkBoxOnClick = v -> {
            // A box's view id is its index, so it picks the matching choice.
            OnBoardingChoice clickedChoice = choices.get(v.getId());
            // The choice object itself records the checked state, so the choices list carries the
            // selection.
            clickedChoice.setChecked(((CheckBox) v).isChecked());
            selectionListener.onChoiceSelected(clickedChoice);

            // With a limit of 3, checking a third box disables every unchecked one. Unchecking any
            // box brings the count back to 2 and enables them all again.
            if (choices.get(v.getId()).isChecked()) {
                checkedCount++;
            } else {
                checkedCount--;
            }

            // Without an attached context, no limit applies.
            int limit = (getContext() != null)
                    ? ((Config) getContext().getApplicationContext()).getPageLimit()
                    : Integer.MAX_VALUE;

            // Disable the unchecked boxes once the limit is reached
            if (checkedCount >= limit) {
                // choices.size() equals checkBoxes.size() because one box is created per choice.
                for (int i = 0; i < choices.size(); i++) {
                    if (!checkBoxes.get(i).isChecked()) {
                        checkBoxes.get(i).setEnabled(false);
                    }
                }
            } else {
                for (int i = 0; i < choices.size(); i++) {
                    checkBoxes.get(i).setEnabled(true);
                }
            }

        };

        for (OnBoardingChoice choice : choices) {

            CheckBox checkBox = new CheckBox(context);
            // RadioGroup.LayoutParams extends LinearLayout.LayoutParams, so it fits the
            // LinearLayout parent.
            checkBox.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            checkBox.setPaddingRelative((int) dpToPx(getResources(), 8), (int) dpToPx(getResources(), 8),
                    (int) dpToPx(getResources(), 8), (int) dpToPx(getResources(), 8));

            checkBox.setText(choice.getLabel());
            // The child count before adding is the box's index in choices.
            checkBox.setId(checkBoxList.getChildCount());

            checkBox.setOnClickListener(checkBoxOnClick);

            checkBoxes.add(checkBox);

            checkBoxList.addView(checkBox);
        }

        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.setScrollbarFadingEnabled(false);
        scrollView.addView(checkBoxList);

        return scrollView;
    }

    /**
     * Called when the request could not be made or its response could not be processed. The
     * throwable's message is passed on to pick the error text.
     */
    @Override
    public void onFailure(Call call, Throwable t) {
        Crashlytics.logException(t);
        // Make an error view to be displayed on the screen
        showError(t.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Posted with zero delay to the looper of the calling thread, so the view work runs in a
        // later message after this callback returns.
        new Handler().postDelayed(() -> {
            // Nothing is shown once the fragment is no longer attached, for example when the
            // response arrives after the page was left.
            if (getContext() == null) {
                return;
            }
            // isSuccessful means an HTTP status in the 2xx range.
            if (response.isSuccessful()) {
                List<OnBoardingChoice> choices = dataSource.parseChoices(
                        page.getCategory(), page.getSubcategory(), response.body());

                // An empty parse result shows the generic error chosen by getErrorResource(null).
                if (choices.isEmpty()) {
                    // Show an error view if the given data set is empty
                    showError(null);
                } else {
                    // Only the two list types add a list, but the loader is hidden whatever the
                    // type.
                    if (page.getType() == OnBoardingPage.Type.LIST_SIMPLE_CHOICE_PREF) {
                        // Individually build every RadioButton found in the response
                        // assign them an ID and make them and act as group
                        // Once all are inflated, and are ready, we can add them to the layout
                        contentContainer.addView(createRadioList(choices));
                    } else if (page.getType() == OnBoardingPage.Type.LIST_MULTI_CHOICES_PREF) {
                        contentContainer.addView(createCheckBoxList(choices));
                    }

                    // Hide the loader view
                    contentContainer.findViewById(R.id.content_loader).setVisibility(View.GONE);
                }
            } else {
                // The request has been sent, but was actually refused by the host
                Crashlytics.logException(new Exception(response.message()));

                // Mark the response's message as an error so that it can be displayed on the screen
                showError(response.message());
            }
        }, TimeUnit.SECONDS.toMillis(0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Without arguments no page can be built, so a blank View is returned after logging.
        if (getArguments() == null) {
            Crashlytics.logException(new NullPointerException(
                    "The method `getArguments()` return a null object reference."));
            return new View(getContext());
        }

        // Read again on every view creation, including after the fragment is recreated.
        page = getArguments().getParcelable(ARG_SECTION_ONBOARDING);
        final int sectionViewPagerId = getArguments().getInt(ARG_VIEW_PAGER_ID);

        if (page == null) {
            Crashlytics.logException(new NullPointerException(
                    "The method "
                            + "`getArguments().getParcelable(ARG_SECTION_ONBOARDING)` return a "
                            + "null object reference."));
            return new View(getContext());
        }

        // Recreated by the system through the empty constructor, the fragment takes its page's
        // data source, options provider and listener again from the app's pages.
        if (dataSource == null && optionsProvider == null && selectionListener == null) {
            // Pages are matched by id. If several share an id, the last one wins, because each
            // match overwrites the collaborators.
            for (OnBoardingPage configured : ((Config) requireContext().getApplicationContext()).getPages()) {
                if (configured.getId() == page.getId()) {
                    setDataSource(configured.getDataSource()).setOptionsProvider(configured.getOptionsProvider())
                            .setSelectionListener(configured.getSelectionListener());
                }
            }
        }

        // The hosting activity must contain the view pager whose id was passed to newInstance, or
        // a blank View is returned.
        if (getActivity() == null || getActivity().findViewById(sectionViewPagerId) == null) {
            Crashlytics.logException(new NullPointerException(
                    "The method `getActivity()` or `getActivity().findViewById("
                            + sectionViewPagerId + ")` return a null object reference."));
            return new View(getContext());
        } else {
            // Any type other than the three listed falls through to the presentation view.
            switch (page.getType()) {
                case LIST_SIMPLE_CHOICE_PREF:
                    return createSingleChoiceView(inflater, container, savedInstanceState);
                case LIST_MULTI_CHOICES_PREF:
                    return createMultiChoiceView(inflater, container, savedInstanceState);
                case FUNC_PREF:
                    return createFuncPrefView(inflater, container, savedInstanceState);
                default:
                    return createPresentationView(inflater, container, savedInstanceState);
            }
        }
    }

    /**
     * Each setter returns this so calls can be chained, as onCreateView does.
     */
    public OnboardingPageFragment setOptionsProvider(@Nullable ChoiceOptionsProvider optionsProvider) {
        this.optionsProvider = optionsProvider;
        return this;
    }

    public OnboardingPageFragment setDataSource(@Nullable ChoiceDataSource dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    public OnboardingPageFragment setSelectionListener(@Nullable ChoiceSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
        return this;
    }
}
