/*
 * Builds the Retrofit calls for the Facebook, Twitter and YouTube feeds and switches
 * PrivateActivity to the matching tab. Each call method passes the login id and token stored in
 * SessionPrefs and returns the Call without running it, leaving execution to the caller. The three
 * open methods run the same steps in order: check the drawer item, perform its action, turn the
 * toolbar title white, run the activity's tab setup on the UI thread, then select the requested
 * pager page after 300 ms. The activity passed in must be a PrivateActivity, or the cast throws
 * ClassCastException.
 */
package com.melvonor.melvonor.utils.helpers;

import android.app.Activity;
import android.content.Context;

import com.melvonor.melvonor.PrivateActivity;
import com.melvonor.melvonor.endpoint.EndpointInterface;
import com.melvonor.melvonor.endpoint.facebookfeed.FacebookEndpoint;
import com.melvonor.melvonor.endpoint.videos.YoutubeEndpoint;
import com.melvonor.melvonor.endpoint.twitterfeed.TwitterEndpoint;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.melvonor.appschov2.escrennes.R;

import androidx.core.content.ContextCompat;

import retrofit2.Call;

public class SocialTabNavigator {

	public static Call<FacebookEndpoint> facebookPostsCall(Context ctx, EndpointInterface apiEndpoint, int tabId) {
		return apiEndpoint.getFacebookPosts(SessionPrefs.getLoginId(ctx), SessionPrefs.getLoginToken(ctx, ""));
	}

	public static Call<TwitterEndpoint> twitterPostsCall(Context ctx, EndpointInterface apiEndpoint, int tabId) {
		return apiEndpoint.getTwitterPosts(SessionPrefs.getLoginId(ctx), SessionPrefs.getLoginToken(ctx, ""));
	}

	public static Call<YoutubeEndpoint> youtubeVideosCall(Context ctx, EndpointInterface apiEndpoint, int tabId) {
		return apiEndpoint.getYoutubeVideos(SessionPrefs.getLoginId(ctx), SessionPrefs.getLoginToken(ctx, ""));
	}

	/**
	 * Open the Facebook tab and select the given page
	 *
	 * @param activity PrivateActivity hosting the navigation menu
	 * @param tabId    Page to select
	 */
	public static void openFacebookTab(Activity activity, int tabId) {
		((PrivateActivity) activity).getNavigationMenu().findItem(R.id.nav_facebook).setChecked(true);
		((PrivateActivity) activity).getNavigationMenu().performIdentifierAction(R.id.nav_facebook, 0);
		((PrivateActivity) activity).getToolbar().setTitleTextColor(ContextCompat.getColor(activity, android.R.color.white));
		// tabSetupTask() is called here, and the Runnable it returns runs on the UI thread, at
		// once if this is already the UI thread.
		activity.runOnUiThread(((PrivateActivity) activity).tabSetupTask());

		//Select the page after a short delay
		((PrivateActivity) activity).getViewPager().postDelayed(() ->
				((PrivateActivity) activity).getViewPager().setCurrentItem(tabId), 300);
	}

	/**
	 * Same steps as openFacebookTab, driven by the Twitter menu item; tabId is the pager index
	 * selected after the delay.
	 */
	public static void openTwitterTab(Activity activity, int tabId) {
		((PrivateActivity) activity).getNavigationMenu().findItem(R.id.nav_twitter).setChecked(true);
		((PrivateActivity) activity).getNavigationMenu().performIdentifierAction(R.id.nav_twitter, 0);
		((PrivateActivity) activity).getToolbar().setTitleTextColor(ContextCompat.getColor(activity, android.R.color.white));
		activity.runOnUiThread(((PrivateActivity) activity).tabSetupTask());

		//Select the page after a short delay
		((PrivateActivity) activity).getViewPager().postDelayed(() ->
				((PrivateActivity) activity).getViewPager().setCurrentItem(tabId), 300);
	}

	/**
	 * Same steps again, driven by the YouTube menu item.
	 */
	public static void openYoutubeTab(Activity activity, int tabId) {
		((PrivateActivity) activity).getNavigationMenu().findItem(R.id.nav_youtube).setChecked(true);
		((PrivateActivity) activity).getNavigationMenu().performIdentifierAction(R.id.nav_youtube, 0);
		((PrivateActivity) activity).getToolbar().setTitleTextColor(ContextCompat.getColor(activity, android.R.color.white));
		activity.runOnUiThread(((PrivateActivity) activity).tabSetupTask());

		//Select the page after a short delay
		((PrivateActivity) activity).getViewPager().postDelayed(() ->
				((PrivateActivity) activity).getViewPager().setCurrentItem(tabId), 300);
	}
}
