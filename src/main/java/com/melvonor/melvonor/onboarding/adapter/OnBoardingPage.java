/*
 * Describes one onboarding page that can be written to a Parcel. Three public constructors exist:
 * the presentation one and the choice one both chain to the private ten-field constructor, which
 * is the only place the final fields are set. The choice constructor then also attaches the three
 * callbacks. The Parcel constructor reads the ten fields in the order writeToParcel writes them,
 * so the two must be kept in step. Apart from the constructors, nothing reassigns a field, so a
 * page never changes after it is built.
 */
package com.melvonor.melvonor.onboarding.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.melvonor.melvonor.onboarding.OnboardingPageFragment;

/**
 * One onboarding page. The id is the key under which the page is stored as seen. The data source,
 * options provider and selection listener are not parcelled: they only live in memory.
 */
public class OnBoardingPage implements Parcelable {

    /**
     * A Type is parcelled by its ordinal and read back through Type.values(). Reordering or
     * inserting constants therefore changes what an already written parcel decodes to, while
     * appending a constant keeps the existing ordinals.
     */
    public enum Type {
        PRESENTATION,
        LIST_SIMPLE_CHOICE_PREF,
        LIST_MULTI_CHOICES_PREF,
        FUNC_PREF
    }

    private final int id;
    private final Type type;
    private final String title;
    private final @StringRes int descriptionRes;
    private final @DrawableRes int logoRes;
    /**
     * Only the presentation constructor sets this margin; choice pages always get 0.
     */
    private final float logoMargin;
    /**
     * These four strings are null on pages built with the presentation constructor.
     */
    private final String category;
    private final String subcategory;
    private final String url;
    private final String apiKey;

    /**
     * The transient keyword only affects Java serialization. These callbacks are kept out of a
     * parcel because writeToParcel never writes them, so a page rebuilt through CREATOR returns
     * null from all three callback getters.
     */
    private transient OnboardingPageFragment.ChoiceDataSource dataSource;
    private transient OnboardingPageFragment.ChoiceOptionsProvider optionsProvider;
    private transient OnboardingPageFragment.ChoiceSelectionListener selectionListener;

    /**
     * A presentation or func pref page.
     */
    public OnBoardingPage(int id, Type type, String title, @StringRes int descriptionRes,
                          @DrawableRes int logoRes, float logoMargin) {
        // Null is passed for category, subcategory, url and apiKey, so those getters return null
        // on presentation and func pref pages.
        this(id, type, title, descriptionRes, logoRes, logoMargin, null, null, null, null);
    }

    /**
     * A choice page: the choices come from the options provider when given, else from the data
     * source called on {@code url} with the cache named {@code apiKey}.
     */
    public OnBoardingPage(int id, Type type, String title, @StringRes int descriptionRes,
                          @DrawableRes int logoRes, String category, String subcategory,
                          String url, String apiKey,
                          OnboardingPageFragment.ChoiceDataSource dataSource,
                          OnboardingPageFragment.ChoiceOptionsProvider optionsProvider,
                          OnboardingPageFragment.ChoiceSelectionListener selectionListener) {
        // The private constructor takes no callbacks, so they are assigned after it returns. The
        // logo margin is fixed at 0 here.
        this(id, type, title, descriptionRes, logoRes, 0, category, subcategory, url, apiKey);
        this.dataSource = dataSource;
        this.optionsProvider = optionsProvider;
        this.selectionListener = selectionListener;
    }

    private OnBoardingPage(int id, Type type, String title, int descriptionRes, int logoRes,
                           float logoMargin, String category, String subcategory, String url,
                           String apiKey) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.descriptionRes = descriptionRes;
        this.logoRes = logoRes;
        this.logoMargin = logoMargin;
        this.category = category;
        this.subcategory = subcategory;
        this.url = url;
        this.apiKey = apiKey;
    }

    protected OnBoardingPage(Parcel in) {
        // Java evaluates arguments left to right, so the reads run in write order: int id, int
        // ordinal, string title, int description, int logo, float margin, then four strings. A new
        // field has to go in at the same place here and in writeToParcel.
        this(in.readInt(), Type.values()[in.readInt()], in.readString(), in.readInt(), in.readInt(),
                in.readFloat(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public static final Creator<OnBoardingPage> CREATOR = new Creator<OnBoardingPage>() {
        @Override
        public OnBoardingPage createFromParcel(Parcel in) {
            return new OnBoardingPage(in);
        }

        @Override
        public OnBoardingPage[] newArray(int size) {
            return new OnBoardingPage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // The ordinal is looked up in Type.values() on read, so a null type would fail here with a
        // NullPointerException.
        dest.writeInt(type.ordinal());
        dest.writeString(title);
        dest.writeInt(descriptionRes);
        dest.writeInt(logoRes);
        dest.writeFloat(logoMargin);
        dest.writeString(category);
        dest.writeString(subcategory);
        dest.writeString(url);
        dest.writeString(apiKey);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    public int getId() {
        return id;
    }

    public Type getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public @StringRes int getDescriptionRes() {
        return descriptionRes;
    }

    public @DrawableRes int getLogoRes() {
        return logoRes;
    }

    public float getLogoMargin() {
        return logoMargin;
    }

    public String getCategory() {
        return category;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public String getUrl() {
        return url;
    }

    public String getApiKey() {
        return apiKey;
    }

    public OnboardingPageFragment.ChoiceDataSource getDataSource() {
        return dataSource;
    }

    public OnboardingPageFragment.ChoiceOptionsProvider getOptionsProvider() {
        return optionsProvider;
    }

    public OnboardingPageFragment.ChoiceSelectionListener getSelectionListener() {
        return selectionListener;
    }

}
