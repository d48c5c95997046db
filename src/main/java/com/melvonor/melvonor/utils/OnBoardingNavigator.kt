package com.melvonor.melvonor.utils

import android.content.Context
import com.google.android.material.navigation.NavigationView
import com.melvonor.appschov2.escrennes.R
import com.melvonor.melvonor.endpoint.EndpointInterface
import com.melvonor.melvonor.endpoint.categories.adapter.CategoriesResponse
import com.melvonor.melvonor.login.utils.SessionPrefs
import com.melvonor.melvonor.onboarding.OnboardingPageFragment
import com.melvonor.melvonor.onboarding.adapter.OnBoardingChoice
import com.melvonor.melvonor.onboarding.adapter.OnBoardingPage
import com.melvonor.melvonor.utils.config.Config
import com.melvonor.melvonor.utils.helpers.DefaultEndpointProvider

/** Onboarding pages and public drawer hook of the app; the functions below are the defaults. */
interface OnBoardingNavigator {
    fun getPages(): ArrayList<OnBoardingPage>
    fun attachNavigation(navigationView: NavigationView)
    fun getPageLimit(): Int
}

/** Pages shown once before the first start; ids are the stored seen-state keys. */
fun Config.getPages(): ArrayList<OnBoardingPage> = arrayListOf(
    OnBoardingPage(1, OnBoardingPage.Type.PRESENTATION, getString(R.string.app_name),
        R.string.onboarding_welcome, R.drawable.logo_dark, 32f),
    OnBoardingPage(2, OnBoardingPage.Type.FUNC_PREF, getString(R.string.action_messaging),
        R.string.onboarding_messaging, R.drawable.ic_message_white_24dp, 0f),
    KnowledgeBaseChoices(this).let {
        // The endpoint URL is resolved here, when the list is built. The same KnowledgeBaseChoices
        // object serves as both the choice source and the selection listener.
        OnBoardingPage(3, OnBoardingPage.Type.LIST_MULTI_CHOICES_PREF, getString(R.string.action_about),
            R.string.onboarding_knowledgebase, R.drawable.ic_list_white_24dp, null, null,
            DefaultEndpointProvider().resolveUrl(this, "knowledgebase"), "knowledgebase", it, null, it)
    }
)

/**
 * The knowledge bases a guest follows: the public top categories of the knowledge base, checked ids
 * stored where SessionPrefs.getKnowledgeBases reads them.
 */
class KnowledgeBaseChoices(private val config: Config) :
    OnboardingPageFragment.ChoiceDataSource<List<CategoriesResponse>>,
    OnboardingPageFragment.ChoiceSelectionListener {

    override fun fetchChoices(context: Context, endpointInterface: EndpointInterface) =
        endpointInterface.getCategories(SessionPrefs.getIdToken(context))

    override fun parseChoices(category: String?, subcategory: String?,
                              rawChoices: List<CategoriesResponse>?): List<OnBoardingChoice> {
        // A null response is treated the same as an empty list.
        val raw = rawChoices.orEmpty()
        // CategoryFilter.filter runs once for each index of the raw list, and the per-index
        // results are concatenated in index order.
        val categories = raw.indices.flatMap { CategoryFilter.filter(raw, false, it) }
        CategoryFilter.filter(config, categories)
        // Each choice id is the category id as text, and its label is the first translation's
        // title. Every category needs at least one translation, since translations[0] throws on an
        // empty list.
        return categories.map { OnBoardingChoice(it.id.toString(), it.translations[0].title) }
    }

    // A null message gives the no-categories text. Any message at all gives the generic error
    // toast.
    override fun getErrorResource(message: String?) = if (message == null) R.string.no_categories else R.string.error_toast

    override fun onChoiceSelected(choice: OnBoardingChoice?) {
        // A null choice is ignored. The id is stored with its current checked state, so unchecking
        // is saved as well as checking.
        choice?.let { SessionPrefs.saveKnowledgeBase(config, it.id, it.isChecked) }
    }
}

/** Hook for the public drawer; nothing to add by default (as Config.onNavigationViewReady). */
fun OnBoardingNavigator.attachNavigation(navigationView: NavigationView) {
}

/** Most choices that can be checked on a multiple-choice page. */
fun OnBoardingNavigator.getPageLimit(): Int = 3
