/*
 * Supplies the campus screen's content. The default endpoint list holds a single contact endpoint,
 * and getCampusPlaces builds the places shown, as ContactModel entries. Each place is filled from
 * the context's resources, with strings and a drawable for its picture, and the seven entries come
 * in a fixed order. Some names and locations are literals rather than resources, so they stay the
 * same whatever the device language.
 */
package com.melvonor.melvonor.utils.config;

import android.content.Context;
import android.content.res.Resources;

import com.melvonor.melvonor.endpoint.ModuleEntry;
import com.melvonor.melvonor.endpoint.contact.ContactEndpoint;
import com.melvonor.melvonor.endpoint.contact.adapter.ContactModel;
import com.melvonor.appschov2.escrennes.R;

import java.util.ArrayList;

import androidx.core.content.res.ResourcesCompat;

public class CampusConfig {

    public static ArrayList<ModuleEntry<?>> getDefaultEndpoints() {
        ArrayList<ModuleEntry<?>> endpointList = new ArrayList<>();

        endpointList.add(new ContactEndpoint());

        return endpointList;
    }

    /**
     * Builds a new list on each call; the context is used only to resolve strings and drawables.
     * Every entry passes an empty string as its third argument. The cafeteria also leaves the
     * fourth empty, and the career and student club entries leave the fifth empty.
     */
    public static ArrayList<ContactModel> getCampusPlaces(Context context) {
        ArrayList<ContactModel> myPlaces = new ArrayList<>();

        Resources resources = context.getResources();


        // Drawables are loaded with a null theme, so theme attributes inside them are not resolved
        // against any activity theme.
        myPlaces.add(new ContactModel("Aloha Square (HelpDesk)",
                resources.getString(R.string.aloha_square_campus),
                "",resources.getString(R.string.aloha_square_desc),
                resources.getString(R.string.aloha_square_time),
                ResourcesCompat.getDrawable(resources, R.drawable.aloha_square, null)));

        myPlaces.add(new ContactModel(resources.getString(R.string.cafeteria_name),
                resources.getString(R.string.cafeteria_campus),
                "", "",
                resources.getString(R.string.cafeteria_time),
                ResourcesCompat.getDrawable(resources, R.drawable.cafet, null)));



        myPlaces.add(new ContactModel("Career Services",
                resources.getString(R.string.career_campus),
                "",
                resources.getString(R.string.career_desc),
                "",
                ResourcesCompat.getDrawable(resources, R.drawable.career_service, null)));


        myPlaces.add(new ContactModel("Learning Center (M\u00e9diath\u00e8que)",
                resources.getString(R.string.learning_campus),
                "",
                resources.getString(R.string.learning_desc),
                resources.getString(R.string.learning_time),
                ResourcesCompat.getDrawable(resources, R.drawable.learning_center, null)));

        // The student, sports and welcome entries hardcode their location text; only their
        // descriptions and hours come from resources.
        myPlaces.add(new ContactModel("Student club",
                "Campus 1 Rue Int\u00e9rieure",
                "",
                resources.getString(R.string.student_desc),
                "",
                ResourcesCompat.getDrawable(resources, R.drawable.students_club, null)));

        myPlaces.add(new ContactModel("Sports club",
                "Campus 1 basement",
                "", resources.getString(R.string.sport_desc),
                resources.getString(R.string.sport_time),
                ResourcesCompat.getDrawable(resources, R.drawable.sports_club, null)));


        myPlaces.add(new ContactModel("Welcome Desk",
                "Campus 1",
                "",
                resources.getString(R.string.welcome_desc),
                resources.getString(R.string.welcome_time),
                ResourcesCompat.getDrawable(resources, R.drawable.welcome_desk, null)));

        return myPlaces;
    }

}
