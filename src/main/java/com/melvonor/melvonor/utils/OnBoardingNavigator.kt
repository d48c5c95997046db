package com.melvonor.melvonor.utils

import com.google.android.material.navigation.NavigationView
import com.melvonor.appschov2.escrennes.R
import com.melvonor.melvonor.onboarding.adapter.OnBoardingPage
import com.melvonor.melvonor.utils.config.Config

/** Onboarding pages and public drawer hook of the app; the functions below are the defaults. */
interface OnBoardingNavigator {
    fun getPages(): ArrayList<OnBoardingPage>
    fun attachNavigation(main_nav: NavigationView)
    fun getPageLimit(): Int
}

/** Pages shown once before the first start; ids are the stored seen-state keys. */
fun Config.getPages(): ArrayList<OnBoardingPage> = arrayListOf(
    OnBoardingPage(1, OnBoardingPage.Type.PRESENTATION, getString(R.string.app_name),
        R.string.onboarding_welcome, R.drawable.logo_dark, 32f),
    OnBoardingPage(2, OnBoardingPage.Type.FUNC_PREF, getString(R.string.action_messaging),
        R.string.onboarding_messaging, R.drawable.ic_message_white_24dp, 0f)
)

/** Hook for the public drawer; nothing to add by default (as Config.onNavigationViewReady). */
fun OnBoardingNavigator.attachNavigation(main_nav: NavigationView) {
}

/** Most choices that can be checked on a multiple-choice page. */
fun OnBoardingNavigator.getPageLimit(): Int = 3
