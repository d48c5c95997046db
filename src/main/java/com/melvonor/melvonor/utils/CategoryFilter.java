package com.melvonor.melvonor.utils;

import android.content.Context;

import com.melvonor.melvonor.endpoint.categories.adapter.CategoriesResponse;
import com.melvonor.melvonor.endpoint.fcm.FcmObject;
import com.melvonor.appschov2.escrennes.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Visibility and language filters for knowledge-base categories and push messages.
 */
public final class CategoryFilter {

    /**
     * @return the category at position, with the subcategories (at any depth) that the login state
     * may see, as a one-element list; empty when that category may not be seen
     */
    public static List<CategoriesResponse> filter(List<CategoriesResponse> categories, boolean isPrivate, int position) {
        List<CategoriesResponse> result = new ArrayList<>();
        // A position past the end gives an empty list; a negative one throws.
        if (position < categories.size() && isVisible(categories.get(position), isPrivate)) {
            result.add(filterTree(categories.get(position), isPrivate));
        }
        return result;
    }

    /**
     * "private" categories are for logged-in users only; any other visibility ("all") is for everybody.
     */
    private static boolean isVisible(CategoriesResponse category, boolean isPrivate) {
        // Logged-in users see everything. The comparison is exact and case-sensitive.
        return isPrivate || !category.getVisibility().equals("private");
    }

    /**
     * Builds new nodes, so the input tree's subcategory lists are left untouched.
     */
    private static CategoriesResponse filterTree(CategoriesResponse category, boolean isPrivate) {
        List<CategoriesResponse> subcategories = new ArrayList<>();
        for (CategoriesResponse subcategory : category.getSubcategories()) {
            if (isVisible(subcategory, isPrivate)) {
                subcategories.add(filterTree(subcategory, isPrivate));
            }
        }
        return new CategoriesResponse(category.getTranslations(), category.id, category.image,
                category.visibility, category.tag, subcategories);
    }

    /**
     * Keeps, in place and at any depth, only the translation in the device language, else the one
     * in the default language, else the first one.
     */
    public static void filter(Context context, List<CategoriesResponse> categories) {
        String language = Locale.getDefault().getLanguage();
        String defaultLanguage = context.getString(R.string.trad_default_lang);
        for (CategoriesResponse category : categories) {
            CategoriesResponse.Translation chosen = null;
            for (CategoriesResponse.Translation translation : category.getTranslations()) {
                // A device-language match replaces any earlier pick, and the last one wins. Only
                // the first default-language match counts, and only before a device-language
                // match. For example, [fr(default), en(device)] keeps en.
                if (language.equals(translation.getLanguage())
                        || (chosen == null && defaultLanguage.equals(translation.getLanguage()))) {
                    chosen = translation;
                }
            }
            if (chosen == null && !category.getTranslations().isEmpty()) {
                chosen = category.getTranslations().get(0);
            }
            if (chosen != null) {
                // A new mutable list, so the kept translation can still be changed later.
                category.setTranslations(new ArrayList<>(Collections.singletonList(chosen)));
            }
            // Recurses into every subcategory, so getSubcategories() must not return null.
            filter(context, category.getSubcategories());
        }
    }

    /**
     * Keeps only the payload in lang, else the one in defaultLang; none when neither exists.
     */
    public static void applyLanguage(FcmObject fcmObject, String lang, String defaultLang) {
        FcmObject.Payload chosen = null;
        for (FcmObject.Payload payload : fcmObject.getPayload()) {
            // Languages are compared ignoring case here, unlike the exact match for categories.
            if (lang.equalsIgnoreCase(payload.getLang())
                    || (chosen == null && defaultLang.equalsIgnoreCase(payload.getLang()))) {
                chosen = payload;
            }
        }
        // An empty list rather than null, so filter(messages) drops the message.
        fcmObject.setPayload(chosen != null ? new ArrayList<>(Collections.singletonList(chosen)) : new ArrayList<>());
    }

    /**
     * @return the messages that have something to show (a payload)
     */
    public static List<FcmObject> filter(List<FcmObject> messages) {
        List<FcmObject> result = new ArrayList<>();
        for (FcmObject message : messages) {
            if (!message.getPayload().isEmpty()) {
                result.add(message);
            }
        }
        return result;
    }

    /**
     * @return the messages, newest received first
     */
    public static List<FcmObject> prepareForStorage(List<FcmObject> messages) {
        List<FcmObject> sorted = new ArrayList<>(messages);
        // Sorts a copy, so the input list keeps its order. Collections.sort is stable, so messages
        // with the same date keep their input order. A null date throws.
        Collections.sort(sorted, (a, b) -> b.getDateReceived().compareTo(a.getDateReceived()));
        return sorted;
    }
}
