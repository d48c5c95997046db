package com.melvonor.melvonor.endpoint.categories.adapter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson-mapped category node; subcategories nest the same type, so one response can describe a
 * whole category tree.
 */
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
     * Defaults to visibility "all", an empty tag and an empty, mutable subcategory list instead of
     * nulls.
     */
    public CategoriesResponse(List<CategoriesResponse.Translation> translations, Integer id, CategoriesResponse.Image image) {
        this(translations, id, image, "all", "", new ArrayList<CategoriesResponse>());
    }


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
        // Exact class match, so a subclass instance never equals a CategoriesResponse.
        if (o == null || CategoriesResponse.class != o.getClass()) {
            return false;
        }

        CategoriesResponse that = (CategoriesResponse) o;

        // A non-null id alone decides equality
        if (id != null) {
            return id.equals(that.id);
        }
        // Reached only when this id is null; image decides only if the other id is also null,
        // otherwise later fields are compared instead.
        if (that.id == null && image != null) {
            return image.equals(that.image);
        }
        // Each step applies only when the other side's previous field is null, so mismatched nulls
        // fall through to later fields rather than returning false.
        if (that.image == null && translations != null) {
            return translations.equals(that.translations);
        }
        if (that.translations == null && visibility != null) {
            return visibility.equals(that.visibility);
        }
        if (that.visibility == null && tag != null) {
            return tag.equals(that.tag);
        }
        if (that.tag == null && subcategories != null) {
            return subcategories.equals(that.subcategories);
        }
        // All of this object's fields are null here; equal only if the other has no subcategories
        // either.
        return that.subcategories == null;
    }

    /**
     * Returns -1 for a missing id, so callers cannot tell a real -1 from an absent one.
     */
    public Integer getId() {
        if (id != null) {
            return id;
        } else {
            return -1;
        }
    }

    /**
     * A missing image yields a fresh Image with a null url, whose getUrl gives "", so callers can
     * chain without null checks.
     */
    public Image getImage() {
        if (image != null) {
            return image;
        } else {
            return new Image(null);
        }
    }

    /**
     * The fallback list is new on each call and not stored, so adding to it does not change this
     * object.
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

    public List<CategoriesResponse> getSubcategories() {
        // As with translations, the empty fallback is not kept; use setSubcategories to attach
        // children.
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
     * Serializable so it can travel inside the subcategory list put into an Intent.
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

            // Null urls are equal to each other.
            return url != null ? url.equals(image.url) : image.url == null;
        }

        public String getUrl() {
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
     * null-chained rule as the outer class.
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

            // A non-null id alone decides equality
            if (id != null) {
                return id.equals(that.id);
            }
            // Language is used only when both ids are null.
            if (that.id == null && language != null) {
                return language.equals(that.language);
            }
            if (that.language == null && title != null) {
                return title.equals(that.title);
            }
            if (that.title == null && content != null) {
                return content.equals(that.content);
            }
            // All of this object's fields are null here, so the other must lack content too.
            return that.content == null;
        }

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
