/*
 * Builds a debug screen where the user can corrupt or expire the stored sign-in state for three
 * kinds of login: the Eb account, a proxy sign-on and OAuth. Each section has a header button that
 * opens or closes its panel, plus action buttons that write new values into the shared Sync store
 * and show a toast. The Eb section also rebuilds the current user through UserManager. The Eb
 * section is always set up. The proxy and OAuth sections are set up only if their credential keys
 * in Sync hold something when the view is created; otherwise they are removed from the layout.
 */
package com.pritelor.auth.debug

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.user.Account
import com.pritelor.core.user.EventbaseAccount
import com.pritelor.core.user.UserManager
import com.selbero.azimov.R
import com.selbero.azimov.fragments.AzimovFragmentImpl
import com.selbero.azimov.services.Sync

/**
 * Fragment whose button listeners write straight into Sync; nothing on this screen reads those
 * values back.
 */
class AuthDebugFragment: AzimovFragmentImpl() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.auth_debug_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initEbAuthSection(view)
        // A section is hidden only when both of its keys are empty. For example, external_user_id
        // "abc" with an empty external_token still sets up the proxy section. The check runs once
        // per view creation, so later changes to Sync show up only after the view is rebuilt. Each
        // cast assumes a String is stored under the key.
        if ((Sync.get("external_user_id", "") as String).isEmpty()
            && (Sync.get("external_token", "") as String).isEmpty()) {
            hideProxyAuthSection(view)
        } else {
            initProxyAuthSection(view)
        }
        if ((Sync.get("oauth_id_token", "") as String).isEmpty()
            && (Sync.get("oauth_access_token", "") as String).isEmpty()) {
            hideOAuthSection(view)
        } else {
            initOAuthSection(view)
        }
    }

    // region Eb Auth
    protected fun initEbAuthSection(view: View) {
        // Looked up once here and captured by both invalidate listeners below.
        val userManager = Product.getInstance().getAppComponent(UserManager::class.java)
        val headerButton = view.requireViewById<Button>(R.id.btn_eb_auth_debug_header)
        val expandableSection = view.requireViewById<LinearLayout>(R.id.eb_auth_expandable_section)
        headerButton.setOnClickListener { toggleVisibility(expandableSection) }

        val expireEbAccessTokenInstantButton = view.requireViewById<Button>(R.id.btn_eb_auth_debug_expire_access_token_now)
        // With no argument, the delay defaults to 0.
        expireEbAccessTokenInstantButton.setOnClickListener(expireEbToken())

        val expireEbAccessTokenInThirtySecondsButton = view.requireViewById<Button>(R.id.btn_eb_auth_debug_expire_access_token_later)
        expireEbAccessTokenInThirtySecondsButton.setOnClickListener(expireEbToken(30))

        val invalidateEbAccessTokenButton = view.requireViewById<Button>(R.id.btn_eb_auth_debug_invalid_access_token)
        invalidateEbAccessTokenButton.setOnClickListener {
            // Sync is written first, so the key changes even when there is no current user.
            Sync.put("Sync_token", "INVALID")
            val currentUser = userManager.currentUser
            // With no signed-in user, only the Sync key changes, and the toast still shows.
            currentUser?.let {
                val accounts = ArrayList<Account>()
                val appInfo = Product.getInstance().getAppComponent(AppInfoProvider::class.java).getAppInfo()
                // Copies the accounts in order. Each EventbaseAccount is rebuilt with its access
                // token replaced, and every other account is kept as it is.
                it.accounts.map { account ->
                    if (account is EventbaseAccount) {
                        // The refresh token and expiry time are copied over unchanged.
                        accounts.add(EventbaseAccount(account.userId.toLong(), "INVALID", account.refreshToken, account.accessTokenExpireTime))
                    } else {
                        accounts.add(account)
                    }
                }
                // Hands createUser the same id, profile and roles, the current event code and the
                // rebuilt account list.
                userManager.createUser(it.id, appInfo.eventCode, it.profile, it.roles, accounts)
            }
            Toast.makeText(context, getString(R.string.invalidate_eb_access_token), Toast.LENGTH_SHORT).show()
        }

        val invalidateEbRefreshTokenButton = view.requireViewById<Button>(R.id.btn_eb_auth_debug_invalid_refresh_token)
        invalidateEbRefreshTokenButton.setOnClickListener {
            Sync.put("Sync_refresh_token", "INVALID")
            val currentUser = userManager.currentUser
            currentUser?.let {
                val accounts = ArrayList<Account>()
                val appInfo = Product.getInstance().getAppComponent(AppInfoProvider::class.java).getAppInfo()
                it.accounts.map { account ->
                    if (account is EventbaseAccount) {
                        // Same as the access-token button, except that only the refresh token is
                        // replaced.
                        accounts.add(EventbaseAccount(account.userId.toLong(), account.accessToken, "INVALID", account.accessTokenExpireTime))
                    } else {
                        accounts.add(account)
                    }
                }
                userManager.createUser(it.id, appInfo.eventCode, it.profile, it.roles, accounts)
            }
            Toast.makeText(context, getString(R.string.invalidate_eb_refresh_token), Toast.LENGTH_SHORT).show()
        }
    }

    // timeDelay is in seconds
    protected fun expireEbToken(timeDelay: Long = 0): View.OnClickListener {
        // The clock is read inside the listener, so the deadline counts from the moment of the
        // click, not from when the listener was created.
        return View.OnClickListener {
            // Stores an absolute epoch-second deadline, as the sign-in does; with timeDelay 30 at
            // now = 1_000 s the stored value is 1_030. A delay of 0 makes the token already due for
            // expiry on the next check.
            Sync.put("Sync_token_expires", System.currentTimeMillis() / 1000 + timeDelay)
            // Only delays of 0 and 30 show a toast. Any other delay updates Sync without any
            // message.
            when(timeDelay.toInt()) {
                0 -> Toast.makeText(context, getString(R.string.expire_eb_access_token_now), Toast.LENGTH_SHORT).show()
                30 -> Toast.makeText(context, getString(R.string.expire_eb_access_token_in_30s), Toast.LENGTH_SHORT).show()
            }
        }
    }
    // endregion

    //region Proxy Auth
    private fun hideProxyAuthSection(view: View) {
        // Looked up as a TextView, which also matches a Button.
        val headerButton = view.requireViewById<TextView>(R.id.btn_proxy_auth_debug_header)
        val expandableSection = view.requireViewById<LinearLayout>(R.id.proxy_auth_debug_expandable_section)
        headerButton.visibility = View.GONE
        expandableSection.visibility = View.GONE
    }

    protected fun initProxyAuthSection(view: View) {
        val headerButton = view.requireViewById<Button>(R.id.btn_proxy_auth_debug_header)
        val expandableSection = view.requireViewById<LinearLayout>(R.id.proxy_auth_debug_expandable_section)
        headerButton.setOnClickListener { toggleVisibility(expandableSection) }

        val invalidateProxyAuthSsoIdButton = view.requireViewById<Button>(R.id.btn_proxy_auth_debug_invalid_sso_id)
        invalidateProxyAuthSsoIdButton.setOnClickListener {
            // Only the Sync value changes here; the current user is not rebuilt, unlike in the Eb
            // section.
            Sync.put("external_user_id", "INVALID")
            Toast.makeText(context, getString(R.string.invalidate_proxy_sso_id), Toast.LENGTH_SHORT).show()
        }

        val invalidateProxyAuthTokenButton = view.requireViewById<Button>(R.id.btn_proxy_auth_debug_invalid_sso_token)
        invalidateProxyAuthTokenButton.setOnClickListener {
            Sync.put("external_token", "INVALID")
            Toast.makeText(context, getString(R.string.invalidate_proxy_sso_token), Toast.LENGTH_SHORT).show()
        }
    }
    // endregion

    //region OAuth
    private fun hideOAuthSection(view: View) {
        val headerButton = view.requireViewById<TextView>(R.id.btn_oauth_debug_header)
        val expandableSection = view.requireViewById<LinearLayout>(R.id.oauth_debug_expandable_section)
        headerButton.visibility = View.GONE
        expandableSection.visibility = View.GONE
    }

    protected fun initOAuthSection(view: View) {
        val headerButton = view.requireViewById<Button>(R.id.btn_oauth_debug_header)
        val expandableSection = view.requireViewById<LinearLayout>(R.id.oauth_debug_expandable_section)
        headerButton.setOnClickListener { toggleVisibility(expandableSection) }

        val expireOAuthTokensInstantly = view.requireViewById<Button>(R.id.btn_oauth_debug_expire_tokens_now)
        expireOAuthTokensInstantly.setOnClickListener {
            // Builds a fresh listener and runs it at once with the clicked view. The toast is
            // shown here, not inside the listener.
            expireOAuthTokens().onClick(it)
            Toast.makeText(context, getString(R.string.expire_oauth_id_and_access_token_now), Toast.LENGTH_SHORT).show()
        }

        val expireOAuthTokensInThirtySeconds = view.requireViewById<Button>(R.id.btn_oauth_debug_expire_tokens_later)
        expireOAuthTokensInThirtySeconds.setOnClickListener {
            expireOAuthTokens(30).onClick(it)
            Toast.makeText(context, getString(R.string.expire_oauth_id_and_access_token_30s), Toast.LENGTH_SHORT).show()
        }

        val invalidateOAuthAccessAndIdTokens = view.requireViewById<Button>(R.id.btn_oauth_debug_invalid_tokens)
        invalidateOAuthAccessAndIdTokens.setOnClickListener {
            // The ID token and access token are overwritten together, so both OAuth visibility
            // keys stay non-empty.
            Sync.put("oauth_id_token", "INVALID")
            Sync.put("oauth_access_token", "INVALID")
            Toast.makeText(context, getString(R.string.invalidate_oauth_access_and_id_token), Toast.LENGTH_SHORT).show()
        }

        val invalidateOAuthRefreshToken = view.requireViewById<Button>(R.id.btn_oauth_debug_invalid_refresh_token)
        invalidateOAuthRefreshToken.setOnClickListener {
            Sync.put("oauth_refresh_token", "INVALID")
            Toast.makeText(context, getString(R.string.invalidate_oauth_refresh_token), Toast.LENGTH_SHORT).show()
        }
    }

    // timeDelay is in seconds
    protected fun expireOAuthTokens(timeDelay: Long = 0): View.OnClickListener {
        return View.OnClickListener {
            // Unlike the Eb deadline, this one is in epoch milliseconds. With now = 1_000_000 ms
            // and a delay of 30, the stored value is 1_030_000. Each of the two writes reads the
            // clock separately, so their values can differ slightly.
            Sync.put("oauth_access_token_expires", System.currentTimeMillis() + timeDelay * 1000)
            Sync.put("oauth_id_token_expires", System.currentTimeMillis() + timeDelay * 1000)
        }
    }
    // endregion


    private fun toggleVisibility(linearLayout: LinearLayout) {
        // Any state other than VISIBLE, including INVISIBLE, counts as closed and is switched to
        // VISIBLE.
        if (linearLayout.visibility == View.VISIBLE) {
            linearLayout.visibility = View.GONE
        } else {
            linearLayout.visibility = View.VISIBLE
        }
    }
}
