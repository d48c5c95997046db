/*
 * Models one category as read by Gson: an image, translated titles and content, a visibility, a
 * tag and nested subcategories of the same type. It is Serializable, so whole lists can travel in
 * an Intent. The getters never return null: missing values come back as -1, an empty string, a new
 * empty list or an Image with no url, which lets callers such as the adapter chain calls without
 * checks. These defaults are made on each call and not stored, so changes to a returned empty list
 * are lost. equals is decided by the first field present on either side, starting with id, rather
 * than by all fields.
 */
package com.melvonor.melvonor.endpoint.categories.adapter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CategoriesResponse implements Serializable {


    @SerializedName("id")
    @Expose
    public Integer id;
    @SerializedName("image")
    @Expose
    public CategoriesResponse.Image image;
    @SerializedName("translations")
    @Expose
    public List<CategoriesResponse.Translation> translations;
    @SerializedName("visibility")
    @Expose
    public String visibility;
    @SerializedName("tag")
    @Expose
    public String tag;
    @SerializedName("subcategories")
    @Expose
    public List<CategoriesResponse> subcategories;

    /**
     * Defaults: visibility "all", an empty tag and a new empty subcategory list.
     */
    public CategoriesResponse(List<CategoriesResponse.Translation> translations, Integer id, CategoriesResponse.Image image) {
        this(translations, id, image, "all", "", new ArrayList<CategoriesResponse>());
    }


    /**
     * Keeps the given lists themselves, so later changes made by the caller show through here.
     */
    public CategoriesResponse(List<CategoriesResponse.Translation> translations, Integer id, CategoriesResponse.Image image, String visibility, String tag, List<CategoriesResponse> subcategories) {
        super();
        this.translations = translations;
        this.id = id;
        this.image = image;
        this.visibility = visibility;
        this.tag = tag;
        this.subcategories = subcategories;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || CategoriesResponse.class != o.getClass()) {
            return false;
        }

        // Example: both ids are null, both image urls are equal and the translations differ; the
        // objects are equal because the image alone decides.
        CategoriesResponse that = (CategoriesResponse) o;

        // An id on either side alone decides equality
        if (id != null || that.id != null) {
            return Objects.equals(id, that.id);
        }
        // Reached only when both ids are null; each later field decides as soon as either side has
        // it, so a field present on one side only makes them unequal.
        if (image != null || that.image != null) {
            return Objects.equals(image, that.image);
        }
        if (translations != null || that.translations != null) {
            return Objects.equals(translations, that.translations);
        }
        if (visibility != null || that.visibility != null) {
            return Objects.equals(visibility, that.visibility);
        }
        if (tag != null || that.tag != null) {
            return Objects.equals(tag, that.tag);
        }
        // All other fields are null on both sides here.
        return Objects.equals(subcategories, that.subcategories);
    }

    /**
     * A missing id reads as -1.
     */
    public Integer getId() {
        if (id != null) {
            return id;
        } else {
            return -1;
        }
    }

    /**
     * A missing image reads as an Image whose url is null, so getUrl gives an empty string; the
     * new Image is not stored.
     */
    public Image getImage() {
        if (image != null) {
            return image;
        } else {
            return new Image(null);
        }
    }

    /**
     * Missing translations read as a new empty list that is not stored on the object.
     */
    public List<Translation> getTranslations() {
        if (translations != null) {
            return translations;
        } else {
            return new ArrayList<>();
        }
    }

    public String getVisibility() {
        if (visibility != null) {
            return visibility;
        } else {
            return "";
        }
    }

    public String getTag() {
        return tag != null ? tag : "";
    }

    /**
     * Missing subcategories read as a new empty list that is not stored, so adding to it changes
     * nothing here.
     */
    public List<CategoriesResponse> getSubcategories() {
        return subcategories != null ? subcategories : new ArrayList<>();
    }


    public void setId(Integer id) {
        this.id = id;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setTranslations(List<Translation> translations) {
        this.translations = translations;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setSubcategories(List<CategoriesResponse> subcategories) {
        this.subcategories = subcategories;
    }

    /**
     * Prints the raw fields, so missing values show as null rather than as the getter defaults.
     */
    @Override
    public String toString() {
        return "CategoriesResponse{" +
                "id=" + id +
                ", tag=" + tag +
                ", image=" + image +
                ", translations=" + translations +
                ", visibility=" + visibility +
                ", subcategories=" + subcategories +
                '}';
    }

    /**
     * Wraps the image url; equality is by url, and two null urls count as equal.
     */
    public static class Image implements Serializable {


        @SerializedName("url")
        @Expose
        public String url;


        public Image(String url) {
            this.url = url;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || Image.class != o.getClass()) {
                return false;
            }

            Image image = (Image) o;

            return url != null ? url.equals(image.url) : image.url == null;
        }

        public String getUrl() {
            // A missing url reads as an empty string.
            return url != null ? url : "";
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "Image{" +
                    "url='" + url + '\'' +
                    '}';
        }
    }

    /**
     * One localized title and content for a category; equality follows the same id-first,
     * first-present-field rule as the outer class.
     */
    public static class Translation implements Serializable {

        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("language")
        @Expose
        public String language;
        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("content")
        @Expose
        public String content;

        /**
         * The parameter order is content, id, language, title, which differs from the field order.
         */
        public Translation(String content, Integer id, String language, String title) {
            this.content = content;
            this.id = id;
            this.language = language;
            this.title = title;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || Translation.class != o.getClass()) {
                return false;
            }

            Translation that = (Translation) o;

            // An id on either side alone decides equality
            if (id != null || that.id != null) {
                return Objects.equals(id, that.id);
            }
            if (language != null || that.language != null) {
                return Objects.equals(language, that.language);
            }
            if (title != null || that.title != null) {
                return Objects.equals(title, that.title);
            }
            // All other fields are null on both sides here.
            return Objects.equals(content, that.content);
        }

        /**
         * The getters turn a missing value into an empty string, or into -1 for the id.
         */
        public String getContent() {
            if (content != null) {
                return content;
            } else {
                return "";
            }
        }

        public Integer getId() {
            if (id != null) {
                return id;
            } else {
                return -1;
            }
        }

        public String getLanguage() {
            if (language != null) {
                return language;
            } else {
                return "";
            }
        }

        public String getTitle() {
            if (title != null) {
                return title;
            } else {
                return "";
            }

        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            return "Translation{" +
                    "id=" + id +
                    ", language='" + language + '\'' +
                    ", title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    '}';
        }
    }


}
