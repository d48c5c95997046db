/*
 * Routes UI events for the app's main screens: back presses inside the map fragment, tab icons and
 * the FCM badge, the login menu item, pushing loaded lists into the dashboard or the current
 * section, and choosing the launch activity from the session. Most methods find the visible
 * fragment or read static shared state (DashboardFragment.getSharedItems,
 * SectionFragment.getCurrentSection) and post their UI work through runOnUiThread. Badge counts
 * are set through a new TabLayoutHelper created for each call, keyed by a tag string. Visibility,
 * activity and URL questions from ConfigurableSource are passed to UrlResolver with this helper as
 * the source.
 */
package com.melvonor.melvonor.utils.helpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.melvonor.melvonor.BaseActivity;
import com.melvonor.melvonor.PrivateActivity;
import com.melvonor.melvonor.SectionFragment;
import com.melvonor.melvonor.endpoint.ModuleEntry;
import com.melvonor.melvonor.endpoint.appschomap.MelvonorMapFragment;
import com.melvonor.melvonor.endpoint.appschomap.bottomsheet.detail.DetailAdapter;
import com.melvonor.melvonor.endpoint.appschomap.search.SearchAdapter;
import com.melvonor.melvonor.endpoint.dashboard.DashboardFragment;
import com.melvonor.melvonor.endpoint.fcm.dashboard.FcmDashboardSection;
import com.melvonor.melvonor.login.LoginActivity;
import com.melvonor.melvonor.utils.AppUtils;
import com.melvonor.melvonor.utils.ConfigurableSource;
import com.melvonor.melvonor.utils.TabBadgeHost;
import com.melvonor.melvonor.utils.UrlResolver;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.appschov2.escrennes.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.util.List;

import retrofit2.Call;

public class NavigationHelper implements ConfigurableSource {
	/**
	 * Returns true when a visible map fragment consumed the back press, false to let the activity
	 * handle it; only the first visible MelvonorMapFragment is consulted.
	 */
	public boolean handleBackPress(AppCompatActivity activity) {
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		// BaseActivity hosts get the full back sequence, including closing an open search list;
		// other activities only intercept back once the selection depth is above 1.
		if (activity instanceof BaseActivity) {
			if (fragments != null) {

				// Fragments that are null or fail isVisible() are skipped, so only a visible map fragment
				// can intercept back.
				for (Fragment fragment : fragments) {
					if (fragment != null && fragment.isVisible()) {
						if (fragment instanceof MelvonorMapFragment) {
							MelvonorMapFragment melvonorMapFragment = (MelvonorMapFragment) fragment;

							// An open search list is closed first: the sheet is flagged as
							// restoring and the plan list is swapped back in.
							if (melvonorMapFragment.getSearchRecycler().getAdapter() instanceof SearchAdapter) {
								melvonorMapFragment.setRestoringSheet(true);
								melvonorMapFragment.switchAdapter(melvonorMapFragment.getPlanAdapter());

								return true;
							}

							// From a detail view, back returns to the plan list; plan 0 is
							// selected again only when the detail was not reached through a
							// search, and the search flag is cleared in both cases.
							if (melvonorMapFragment.getBottomSheetRecycler().getAdapter() instanceof DetailAdapter) {
								melvonorMapFragment.switchAdapter(melvonorMapFragment.getPlanAdapter());

								if (!melvonorMapFragment.isSearchActive()) {
									melvonorMapFragment.selectPlan(0, false);
								}

								melvonorMapFragment.setSearchActive(false);

								return true;
							} else {
								// With the plan list showing and no path selected, an expanded
								// sheet drops to half-expanded and back is consumed; any other
								// sheet state returns false so the activity handles back. With a
								// path selected, selectPlan(0, false) is called and back is
								// consumed.
								if (melvonorMapFragment.getSelectedPath().isEmpty()) {
									if (melvonorMapFragment.getSheetBehavior().getState() == BottomSheetBehavior.STATE_EXPANDED) {
										melvonorMapFragment.getSheetBehavior().setState(BottomSheetBehavior.STATE_HALF_EXPANDED);

										return true;
									}

									return false;
								} else {
									melvonorMapFragment.selectPlan(0, false);

									return true;
								}
							}
						}
					}
				}
			}
		} else {
			if (fragments != null) {
				for (Fragment fragment : fragments) {
					if (fragment != null && fragment.isVisible()) {
						if (fragment instanceof MelvonorMapFragment) {
							MelvonorMapFragment melvonorMapFragment = (MelvonorMapFragment) fragment;
							// A depth of 0 or 1 falls through to the false below; from depth 2 up,
							// the steps match the BaseActivity branch but without the
							// search-adapter check.
							if (melvonorMapFragment.getSelectionDepth() > 1) {
								if (melvonorMapFragment.getBottomSheetRecycler().getAdapter() instanceof DetailAdapter) {
									melvonorMapFragment.switchAdapter(melvonorMapFragment.getPlanAdapter());

									if (!melvonorMapFragment.isSearchActive()) {
										melvonorMapFragment.selectPlan(0, false);
									}

									melvonorMapFragment.setSearchActive(false);

									return true;
								} else {
									if (melvonorMapFragment.getSelectedPath().isEmpty()) {
										if (melvonorMapFragment.getSheetBehavior().getState() == BottomSheetBehavior.STATE_EXPANDED) {
											melvonorMapFragment.getSheetBehavior().setState(BottomSheetBehavior.STATE_HALF_EXPANDED);

											return true;
										}

										return false;
									} else {
										melvonorMapFragment.selectPlan(0, false);

										return true;
									}
								}
							}
							return false;
						}
					}
				}
			}
		}
		// Reached when the fragment list is null or no visible fragment is a MelvonorMapFragment.
		return false;
	}

	/**
	 * Tabs are matched by their title text against string resources, so this must run while the
	 * tabs still show their titles; a tab that gets an icon has its text cleared, so a second call
	 * finds no title there to match.
	 */
	public void applyTabIcons(TabLayout tabLayout, Context context) {
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			try {
				String tabTitle = tabLayout.getTabAt(i).getText().toString();

				Drawable iconEvent = null;

				if (tabTitle.equals(context.getString(R.string.section_comingup))) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						iconEvent = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_event_black_24dp, context.getTheme());
					} else {
						iconEvent = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_event_black_24dp);
					}
				} else if (tabTitle.equals(context.getString(R.string.section_messaging_dashboard))) {
					Drawable iconEmail;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						iconEmail = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_email_black_24dp, context.getTheme());
					} else {
						iconEmail = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_email_black_24dp);
					}
					// The messaging tab is finished right here: its icon goes into a badge under
					// the tag "fcm", counted from the stored FCM items. iconEvent stays null, so
					// the block below leaves this tab's text and tint alone.
					TabBadgeHost badgeHost = new TabLayoutHelper();
					badgeHost.addTabBadge(tabLayout, i, iconEmail, context, "fcm");

					badgeHost.setBadgeCount("fcm", FcmDashboardSection.loadItems(context).size());
				}

				if (iconEvent != null) {
					tabLayout.getTabAt(i).setText("");
					iconEvent.setTint(androidx.core.content.ContextCompat.getColor(context, android.R.color.white));
					tabLayout.getTabAt(i).setIcon(iconEvent);
				}
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}
	}

	public void handleMenuItem(AppCompatActivity activity, MenuItem item) {
		int itemId = item.getItemId();

		// Only the login item is handled; any other id does nothing.
		if (itemId == R.id.login) {
			SessionNavigator navigator = new SessionNavigator();
			navigator.openLogin(activity);
		}
	}

	/**
	 * Refreshes the FCM dashboard section when the dashboard is the visible fragment
	 *
	 * @param context Context holding the current activity
	 */
	public void refreshFcmFragments(Context context) {
		// The context must implement Config, or this cast throws ClassCastException; a null
		// current activity makes the whole call do nothing.
		AppCompatActivity activity = (AppCompatActivity) ((Config) context).getCurrentActivity();

		if (activity != null) {
			Fragment fragment = AppUtils.findVisibleFragment(activity);

			if (fragment != null && fragment instanceof DashboardFragment) {
				//Now check the sharedItems to determine which is FCM Dashboard
				for (ModuleEntry shared : DashboardFragment.getSharedItems()) {
					if (shared instanceof FcmDashboardSection) {
						// initViews runs on the UI thread, and the loop stops at the first FCM
						// section it finds.
						activity.runOnUiThread(((FcmDashboardSection) shared)::initViews);
						return;
					}
				}
			}
		}
	}

	public void updateFragmentsWithList(Fragment fragment, AppCompatActivity activity, Context context, Object result) {
		try {
			// For the dashboard, the badge refresh from stored items is queued first. Then, for
			// each FCM section, result is cast to a List and a second runnable sets the badge from
			// values.size() and passes the list on. runOnUiThread keeps this order whether it is
			// called on or off the UI thread.
			if (fragment instanceof DashboardFragment) {
				//Update the FCM tab badge
				activity.runOnUiThread(() -> {
					((DashboardFragment) fragment).loadNotificationBadge();
					new TabLayoutHelper().setBadgeCount("fcm", FcmDashboardSection.loadItems(context).size());
				});

				for (ModuleEntry shared : DashboardFragment.getSharedItems()) {
					if (shared instanceof FcmDashboardSection) {
						List values = (List) result;
						activity.runOnUiThread(() -> {
							new TabLayoutHelper().setBadgeCount(FcmMessageStore.getFcmTag(), values.size());
							shared.handleWithContext(values, context);
						});
					}
				}
			} else if (fragment instanceof SectionFragment) {
				List values = (List) result;
				// The list goes to the current section, not necessarily to fragment.
				activity.runOnUiThread(() -> SectionFragment.getCurrentSection().handleWithContext(values, context));
			}
		} catch (ClassCastException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sets the SectionFragment as query listener of the SearchView
	 *
	 * @param sectionFragment SectionFragment this is currently in
	 * @param search          SearchView instance ready to receive input
	 */
	public void bindSearchView(SectionFragment sectionFragment, SearchView search, ModuleEntry entry, Menu menu) {
		search.setOnQueryTextListener(sectionFragment);
		// Keeps the SearchView included when instance state is saved, so its query can be restored
		// after the view is recreated.
		search.setSaveEnabled(true);
	}

	/**
	 * All four ConfigurableSource overrides pass this helper into UrlResolver's static methods, so
	 * the actual logic lives there.
	 */
	@Override
	public void configure(Config config) {
		UrlResolver.configure(this, config);
	}

	@Override
	public boolean isVisible(Context context, int module) {
		return UrlResolver.isVisible(this, context, module);
	}

	@Override
	public boolean isActive(Context context, int module) {
		return UrlResolver.isActive(this, context, module);
	}

	@Override
	public String resolveUrl(String originalUrl) {
		return UrlResolver.resolveUrl(this, originalUrl);
	}

	public void onEntryViewCreated(ModuleEntry entry, View view, Config config, Fragment fragment, Call call) {
		//Do nothing
	}

	public void onEntryLoaded(ModuleEntry entry, Context context) {
		//Do nothing
	}

	/**
	 * Builds the launch intent for the current session
	 *
	 * @param ctx Context where app is launched
	 * @return Intent to the private area when logged in, to the login screen otherwise
	 */
	public Intent buildLaunchIntent(Context ctx) {
		SessionNavigator navigator = new SessionNavigator();
		Intent intent;
		// Login state picks the target: PrivateActivity when logged in, LoginActivity otherwise.
		if (navigator.isLoggedIn(ctx)) {
			intent = new Intent(ctx, PrivateActivity.class);
		} else {
			intent = new Intent(ctx, LoginActivity.class);
		}
		// NEW_TASK with CLEAR_TASK discards the current task so the target starts as its only
		// activity, and it works even when ctx is not an Activity; NO_ANIMATION skips the
		// transition.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);

		return intent;
	}
}
