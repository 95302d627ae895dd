/*
 * Shows the login screen as a frameless dialog that runs a model-view-intent loop. Button clicks
 * and debounced text edits become MviLoginIntent values sent to the view model, and each
 * LoginViewState passed to render is drawn, one after another, by a single actor coroutine.
 * Drawing a state switches among loading, captcha web page, email-link entry,
 * username-and-password entry and email-sent panels with fade animations, and shows each field's
 * validation error and icon. A theme fetched once and replayed sets the colors, texts, background,
 * logo, support links and sponsor logos. A dismissal while no authentication attempt is in
 * progress is reported to the view model as a user cancel.
 */
package com.pritelor.auth.view

import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.doOnLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.auth.AuthAppComponent
import com.pritelor.auth.config.LoginSemantics
import com.pritelor.auth.data.model.AuthConfig
import com.pritelor.auth.domain.model.LoginV2SupportLink
import com.pritelor.auth.view.intent.MviLoginIntent
import com.pritelor.auth.view.model.DefaultMviLoginViewModel
import com.pritelor.auth.view.model.MviLoginViewModel
import com.pritelor.auth.view.state.LoginViewScreen
import com.pritelor.auth.view.state.LoginViewState
import com.pritelor.auth.view.state.PartialLoginViewState
import com.pritelor.auth.view.state.TextInputState
import com.pritelor.auth.view.theme.DefaultLoginScreenTheme
import com.pritelor.auth.view.theme.LoginScreenTheme
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.mvi.model.MviViewModel
import com.pritelor.mvi.view.MviDialogFragment
import com.pritelor.ui.CenterCropVideoPlayer
import com.pritelor.ui.theming.setButtonTint
import com.pritelor.ui.theming.setHintTextColor
import com.pritelor.ui.theming.ThemingComponent
import com.pritelor.ui.theming.view.BuildViewTheme
import com.pritelor.ui.theming.view.ImageTheme
import com.pritelor.ui.theming.view.ViewTheme
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding4.view.clicks
import com.jakewharton.rxbinding4.widget.textChanges
import com.selbero.azimov.R
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.Util
import com.selbero.azimov.util.alert.AlertUtil
import com.selbero.azimov.util.alert.IAlertBuilder

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sqrt

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.suspendCancellableCoroutine

import kotlin.coroutines.resume

/**
 * Open, with open component getters, so a subclass can supply its own components while keeping the
 * rendering and intent wiring below.
 */
open class LoginV2DialogFragment : MviDialogFragment<MviLoginViewModel, MviLoginIntent, LoginViewState, PartialLoginViewState>(), LoginView {

  companion object {

    private const val TAG = "LoginV2DialogFragment"

    /**
     * Screen diagonal, in inches, at or below which isDisplaySmall reports a small display; on
     * such displays the sponsor row stays hidden.
     */
    private const val SMALL_DEVICE_SIZE = 4
    /**
     * Default fade length in milliseconds for panel changes; disableInput passes 10 ms instead so
     * input vanishes almost at once.
     */
    private const val ANIMATION_DURATION = 500L
    /**
     * Quiet time in milliseconds before a text edit is sent: typing "a", "b", "c" with gaps under
     * 300 ms yields one intent carrying "abc".
     */
    private const val INPUT_DEBOUNCE_DELAY = 300L

    /**
     * Key under which the theme resolver looks up this screen's theme.
     */
    private const val THEME_FEATURE_KEY = "loginscreen"

    /**
     * Width and height, in pixels, given to the validation icons' bounds, so each is drawn as a 64
     * by 64 square.
     */
    private const val VALIDATION_ICON_SIZE = 64
  }

  /**
   * Resolved from the Product registry on first use, not at construction.
   */
  protected open val authAppComponent: AuthAppComponent by lazy { Product.getInstance().get(AuthAppComponent::class) }
  protected open val appInfoProvider: AppInfoProvider by lazy { Product.getInstance().get(AppInfoProvider::class) }
  protected open val analyticsComponent: AnalyticsComponent by lazy { Product.getInstance().get(AnalyticsComponent::class) }
  protected open val themeComponent: ThemingComponent by lazy { Product.getInstance().get(ThemingComponent::class) }

  /**
   * replay(1).autoConnect() starts the theme fetch on the first subscription and hands the last
   * theme to any later one, so a view recreated for the same fragment restyles without a second
   * fetch.
   */
  private val viewThemeObservable: Observable<ViewTheme> by lazy {
    themeComponent.themeResolver.getTheme(THEME_FEATURE_KEY)
      .onErrorReturnItem(BuildViewTheme()) // ensure a theme loading failure does not impact the login flow
      .replay(1)
      .autoConnect()
  }

  // keeps track of if we are in the process of attempting authentication
  private var authenticationAttemptInProgress = false

  /**
   * Created with the fragment and tied to its lifecycleScope; states are drawn strictly in arrival
   * order, and because renderAsync suspends until its fades finish, a later state waits for the
   * previous state's animations before it is drawn.
   */
  private val renderActor: SendChannel<LoginViewState> = lifecycleScope.actor<LoginViewState>(capacity = Channel.UNLIMITED) {
    for (state in channel) {
      renderAsync(state)
    }
  }

  /**
   * View references filled in onViewCreated; touching any of them before that throws because they
   * are lateinit.
   */
  private lateinit var rootView: ConstraintLayout
  private lateinit var logoContainer: ConstraintLayout
  private lateinit var inputContainer: FrameLayout
  private lateinit var loadingContainer: FrameLayout
  private lateinit var sponsorContainer: ConstraintLayout
  private lateinit var magicLinkContainer: ConstraintLayout
  private lateinit var usernamePasswordContainer: ConstraintLayout
  private lateinit var emailSentContainer: ConstraintLayout
  private lateinit var inputLoadingContainer: FrameLayout
  private lateinit var webviewContainer: FrameLayout
  private lateinit var sponsorLogoContainer: ConstraintLayout

  private lateinit var loginLogo: ImageView
  private lateinit var backgroundImage: ImageView
  private lateinit var loginHeaderText: TextView
  private lateinit var sponsorsHeaderText: TextView
  private lateinit var signInButton: Button
  private lateinit var requestMagicLinkButton: Button
  private lateinit var loginButton: Button
  private lateinit var didNotReceiveButton: Button
  private lateinit var passwordlessUsernameInput: EditText
  private lateinit var usernameInput: EditText
  private lateinit var passwordInput: EditText
  private lateinit var userEmailAddressText: TextView
  private lateinit var emailSentText: TextView
  private lateinit var recaptchaWebView: WebView
  private lateinit var backgroundVideo: CenterCropVideoPlayer
  private lateinit var supportLink1Button: Button
  private lateinit var supportLink2Button: Button
  private lateinit var supportLink3Button: Button
  private lateinit var sponsorLogoOneView: ImageView
  private lateinit var sponsorLogoTwoView: ImageView
  private lateinit var sponsorLogoThreeView: ImageView

  private lateinit var tilPasswordlessUsername: TextInputLayout
  private lateinit var tilUsername: TextInputLayout
  private lateinit var tilPassword: TextInputLayout
  /**
   * Nullable because getDrawable can return null; their bounds are set once in onViewCreated and
   * reused on every validation render.
   */
  private var warningIcon: Drawable? = null
  private var validIcon: Drawable? = null

  /**
   * Replaced by every rendered state; showWebview reads the captcha address from it, which works
   * because renderAsync sets it before switching screens.
   */
  private lateinit var config: AuthConfig

  /**
   * Built on first access; a missing event code is passed on as an empty string.
   */
  override val viewModel: MviLoginViewModel by lazy {
    val authenticationGenerator = authAppComponent.provider
    val analyticsTrackUseCase = analyticsComponent.analyticsTrackUseCase
    val eventCode = appInfoProvider.getAppInfo().eventCode ?: ""
    DefaultMviLoginViewModel(authenticationGenerator, analyticsTrackUseCase, eventCode)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Keeps this fragment, and with it the lazily built view model, across configuration changes;
    // onDestroyView checks this flag.
    retainInstance = true

    // No frame around the dialog; the login dialog style supplies the rest of its look.
    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.LoginScreen_Dialog)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.fragment_login_v2, container)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    rootView = view.requireViewById(R.id.root_view)
    loadingContainer = view.requireViewById(R.id.loading_container)
    webviewContainer = view.requireViewById(R.id.webview_container)
    logoContainer = view.requireViewById(R.id.logo_container)
    inputContainer = view.requireViewById(R.id.input_container)
    sponsorContainer = view.requireViewById(R.id.sponsor_container)
    magicLinkContainer = view.requireViewById(R.id.magic_link_container)
    usernamePasswordContainer = view.requireViewById(R.id.username_password_container)
    emailSentContainer = view.requireViewById(R.id.email_sent_container)
    inputLoadingContainer = view.requireViewById(R.id.input_loading_container)
    sponsorLogoContainer = view.requireViewById(R.id.sponsor_logo_container)

    recaptchaWebView = view.requireViewById(R.id.webview_recaptcha)
    // enable JS for the login captcha
    recaptchaWebView.settings.javaScriptEnabled = true

    backgroundVideo = view.requireViewById(R.id.background_video)
    backgroundImage = view.requireViewById(R.id.background_image)

    // The video player is a lifecycle observer, so it follows this fragment's lifecycle events.
    lifecycle.addObserver(backgroundVideo)

    loginLogo = view.requireViewById(R.id.login_logo)
    loginHeaderText = view.requireViewById(R.id.login_header_text)
    sponsorsHeaderText = view.requireViewById(R.id.sponsor_text)
    signInButton = view.requireViewById(R.id.sign_in_button)
    requestMagicLinkButton = view.requireViewById(R.id.request_magic_link_button)
    loginButton = view.requireViewById(R.id.login_button)
    didNotReceiveButton = view.requireViewById(R.id.did_not_receive_button)
    supportLink1Button = view.requireViewById(R.id.support_link_1)
    supportLink2Button = view.requireViewById(R.id.support_link_2)
    supportLink3Button = view.requireViewById(R.id.support_link_3)

    tilPasswordlessUsername = view.requireViewById(R.id.til_passwordless_username)
    tilUsername = view.requireViewById(R.id.til_username)
    tilPassword = view.requireViewById(R.id.til_password)

    // make sure that the endicon mode is password toggle
    tilPassword.endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE

    passwordlessUsernameInput = view.requireViewById(R.id.passwordless_username)
    usernameInput = view.requireViewById(R.id.username)
    passwordInput = view.requireViewById(R.id.password)

    // A Rect from (0,0) to (64,64) used as bounds, since setCompoundDrawablesRelative draws a
    // drawable at the bounds already set on it.
    val validationIconPadding = Rect()
    validationIconPadding.set(0, 0, VALIDATION_ICON_SIZE, VALIDATION_ICON_SIZE)
    warningIcon = requireContext().getDrawable(R.drawable.validation_warning)
    warningIcon?.bounds = validationIconPadding
    validIcon = requireContext().getDrawable(R.drawable.validation_checkmark)
    validIcon?.bounds = validationIconPadding

    emailSentText = view.requireViewById(R.id.email_sent_text)
    userEmailAddressText = view.requireViewById(R.id.user_email_address)

    sponsorLogoOneView = view.requireViewById(R.id.sponsor_logo_1)
    sponsorLogoTwoView = view.requireViewById(R.id.sponsor_logo_2)
    sponsorLogoThreeView = view.requireViewById(R.id.sponsor_logo_3)

    // initially hide the input views
    magicLinkContainer.visibility = View.INVISIBLE
    usernamePasswordContainer.visibility = View.INVISIBLE
    emailSentContainer.visibility = View.INVISIBLE

    // adjust logic for insets listeners
    WindowCompat.setDecorFitsSystemWindows(requireActivity().window, false)

    // Guidelines that mark the page's top, left and right margins; their layout values are kept as
    // defaults so insets can only widen them.
    val topMargin = view.requireViewById<Guideline>(R.id.page_top_margin)
    val leftMargin = view.requireViewById<Guideline>(R.id.page_left_margin)
    val rightMargin = view.requireViewById<Guideline>(R.id.page_right_margin)

    val defaultTopMargin = (topMargin.layoutParams as ConstraintLayout.LayoutParams).guideBegin
    val defaultLeftMargin = (leftMargin.layoutParams as ConstraintLayout.LayoutParams).guideBegin
    val defaultRightMargin = (rightMargin.layoutParams as ConstraintLayout.LayoutParams).guideEnd

    // Each margin takes the larger of its default and the inset: a 48 px default top with a 72 px
    // status bar gives 72, while a 24 px status bar leaves 48. Returning CONSUMED stops the insets
    // reaching child views.
    ViewCompat.setOnApplyWindowInsetsListener(rootView) { _, insets ->
      insets.toWindowInsets()?.getInsetsIgnoringVisibility(
        WindowInsets.Type.displayCutout() or WindowInsets.Type.statusBars()
      )?.let {
        topMargin.setGuidelineBegin(max(defaultTopMargin, it.top))
        leftMargin.setGuidelineBegin(max(defaultLeftMargin, it.left))
        rightMargin.setGuidelineEnd(max(defaultRightMargin, it.right))
      }
      WindowInsetsCompat.CONSUMED
    }

    // trimmed text of the input inside the given layout
    fun text(layout: TextInputLayout): String = layout.editText?.text.toString().trim()

    // Switches to the username-and-password panel; the view model decides the next screen.
    val signInObservable = signInButton
      .clicks()
      .map {
        MviLoginIntent.ToggleScreens(LoginViewScreen.UsernamePassword)
      }

    // Reads the trimmed email at click time; false marks a first send rather than a resend.
    val requestMagicLinkObservable = requestMagicLinkButton
      .clicks()
      .map {
        MviLoginIntent.SendPasswordlessLoginEmail(text(tilPasswordlessUsername), false)
      }

    // Same email request with the resend flag true, which later picks the "resent" toast in
    // showEmailSent.
    val didNotReceiveObservable = didNotReceiveButton
      .clicks()
      .map {
        MviLoginIntent.SendPasswordlessLoginEmail(text(tilPasswordlessUsername), true)
      }

    val loginObservable = loginButton
      .clicks()
      .map {
        // the password is sent as typed: spaces at its ends are part of it
        MviLoginIntent.Login(text(tilUsername), tilPassword.editText?.text.toString())
      }

    // skipInitialValue drops the text present at subscription, so an empty field does not raise a
    // validation intent before the user types.
    val emailInputObservable = passwordlessUsernameInput
      .textChanges()
      .skipInitialValue()
      .debounce(INPUT_DEBOUNCE_DELAY, TimeUnit.MILLISECONDS)
      .map<MviLoginIntent> {
        MviLoginIntent.AmendEmailInput(it.trim().toString())
      }

    val usernameInputObservable = usernameInput
      .textChanges()
      .skipInitialValue()
      .debounce(INPUT_DEBOUNCE_DELAY, TimeUnit.MILLISECONDS)
      .observeOn(Schedulers.computation())
      .map<MviLoginIntent> {
        MviLoginIntent.AmendUsernameInput(it.trim().toString())
      }

    // Unlike the username, the password is not trimmed, matching how it is sent in the Login
    // intent.
    val passwordInputObservable = passwordInput
      .textChanges()
      .skipInitialValue()
      .debounce(INPUT_DEBOUNCE_DELAY, TimeUnit.MILLISECONDS)
      .observeOn(Schedulers.computation())
      .map<MviLoginIntent> {
        MviLoginIntent.AmendPasswordInput(it.toString())
      }

    // All seven streams feed one subscription, and every intent reaches viewModel.onIntent on the
    // computation scheduler, never on the main thread.
    Observable
      .mergeArray(
        signInObservable,
        requestMagicLinkObservable,
        didNotReceiveObservable,
        loginObservable,
        emailInputObservable,
        usernameInputObservable,
        passwordInputObservable
      )
      .observeOn(Schedulers.computation())
      .subscribe { viewModel.onIntent(it) }

    // fetch the theme and apply it to the layout
    disposables.add(
      viewThemeObservable
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
          // Runs on the main thread each time the theme observable emits, restyling every themed
          // view.
          setTheming(DefaultLoginScreenTheme(view.context, it))
        }
    )
  }

  override fun onDestroyView() {
    if (retainInstance) {
      // Clears the dialog's dismiss message so that tearing down the view of this retained
      // fragment does not deliver a dismiss, and so no cancel intent, to it.
      dialog?.setDismissMessage(null)
    }

    super.onDestroyView()
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)

    // signal that the user has requested canceling login
    if (!authenticationAttemptInProgress) {
      viewModel.onIntent(MviLoginIntent.UserCancelled())
    }

    // Drops the theme and header subscriptions held in disposables.
    disposables.clear()
  }

  override fun onStop() {
    super.onStop()

    // Also cleared on stop; the theme is applied again when onViewCreated runs next.
    disposables.clear()
  }

  override fun render(viewState: LoginViewState) {
    // The unlimited channel takes each state without suspending, so render returns at once and the
    // actor draws states later in order.
    renderActor.trySend(viewState).isSuccess
  }

  /**
   * Watches the captcha page's navigations for the token it produces and forwards it, with the
   * email and resend flag it was built with, as a new email-link request.
   */
  class RecaptchaWebViewClient(
    private val viewModel: MviViewModel<MviLoginIntent, LoginViewState, PartialLoginViewState>,
    private val email: String,
    private val resend: Boolean
  ) : WebViewClient() {

    companion object {
      const val QUERY_TOKEN = "token"
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
      // For an address whose query holds token=abc, authCode is "abc"; addresses without that
      // parameter give null.
      val authCode = request.url.getQueryParameter(QUERY_TOKEN)
      authCode?.let {
        viewModel.onIntent(
          MviLoginIntent.SendPasswordlessLoginEmail(email, resend, it)
        )
        // Returning true keeps the WebView from loading the address that carried the token.
        return true
      }

      // Any other address loads normally inside the WebView.
      return false
    }
  }

  /**
   * Render the given [viewState] on the UI.
   *
   * @param viewState the view state to render
   */
  private suspend fun renderAsync(viewState: LoginViewState) {
    // Stored before the screen switch so showWebview sees this state's captcha address and
    // onDismiss sees this state's flag.
    this.config = viewState.config
    this.authenticationAttemptInProgress = viewState.continueWithAuthentication

    // Input is faded out before the screen switch; each show method below returns early if its
    // panel is already visible, so a repeated state replays no fades and no toast.
    if (viewState.isInputDisabled) {
      disableInput()
    }

    when (viewState.viewScreen) {
      LoginViewScreen.Loading -> showLoading()
      LoginViewScreen.RecaptchaChallenge -> {
        val sentEmail = viewState.sentEmail
        val emailResent = viewState.emailSentOnPreviousScreen
        showWebview(sentEmail, emailResent)
      }
      LoginViewScreen.EmailSent -> {
        val sentEmail = viewState.sentEmail
        val emailResent = viewState.emailSentOnPreviousScreen
        showEmailSent(sentEmail, emailResent)
      }
      LoginViewScreen.MagicLink -> showMagicLinkInput()
      LoginViewScreen.UsernamePassword -> showUsernamePasswordInput()
      LoginViewScreen.Authenticated -> authenticated()
      // No panel exists for this screen, so nothing changes.
      LoginViewScreen.ForgotPassword -> {}
    }

    // check for error and render
    viewState.error?.let {
      showError(it)
    }

    // update email validation view state
    renderEmailValidation(
      viewState.emailInputState, viewState.isInputDisabled
    )

    // update username & password validation view state
    renderUsernameAndPasswordValidation(
      viewState.usernameInputState, viewState.passwordInputState, viewState.isInputDisabled
    )
  }

  /*
   * Functions for showing the different screens.
   */

  private fun showLoading() {
    // Only the loading spinner stays visible; the input panels keep their own visibility, so
    // whichever was last shown returns once showInputSection runs.
    loadingContainer.visibility = View.VISIBLE
    webviewContainer.visibility = View.GONE
    logoContainer.visibility = View.GONE
    inputContainer.visibility = View.GONE
    sponsorContainer.visibility = View.GONE
  }

  /**
   * Brings back the logo and input area; the sponsor row appears only when isDisplaySmall is
   * false.
   */
  private fun showInputSection() {
    // make sure that the webview is hidden
    webviewContainer.visibility = View.GONE
    loadingContainer.visibility = View.GONE

    logoContainer.visibility = View.VISIBLE
    inputContainer.visibility = View.VISIBLE

    if (!isDisplaySmall()) {
      sponsorContainer.visibility = View.VISIBLE
    }
  }

  /**
   * Replaces the whole screen with the captcha web page and sends its token onward through
   * RecaptchaWebViewClient.
   */
  private fun showWebview(
    email: String,
    resend: Boolean
  ) {
    webviewContainer.visibility = View.VISIBLE
    loadingContainer.visibility = View.GONE

    logoContainer.visibility = View.GONE
    inputContainer.visibility = View.GONE
    sponsorContainer.visibility = View.GONE

    Util.hideKeyboard(this)

    // A new client on each call carries this state's email and resend flag, so the token is paired
    // with the request that needed it.
    recaptchaWebView.webViewClient = RecaptchaWebViewClient(viewModel, email, resend)
    recaptchaWebView.loadUrl(config.passwordlessLoginRecaptchaUri)
  }

  /**
   * Hides all three input panels and shows the input spinner with 10 ms fades, all running at
   * once; the visibility check makes a second call a no-op.
   */
  private suspend fun disableInput() {
    // verify this request hasn't been done already
    if (inputLoadingContainer.visibility == View.VISIBLE) {
      return
    }

    awaitAll(
      hideWithAnimationAsync(magicLinkContainer, 10L),
      hideWithAnimationAsync(usernamePasswordContainer, 10L),
      hideWithAnimationAsync(emailSentContainer, 10L),
      showWithAnimationAsync(inputLoadingContainer, 10L)
    )
  }

  /**
   * Focus and keyboard are cleared first, then the four fades run together; awaitAll suspends the
   * render actor until every one has ended.
   */
  private suspend fun showMagicLinkInput() {
    // verify this request hasn't been done already
    if (magicLinkContainer.visibility == View.VISIBLE) {
      return
    }

    resetFocus()
    showInputSection()

    awaitAll(
      hideWithAnimationAsync(inputLoadingContainer),
      hideWithAnimationAsync(usernamePasswordContainer),
      hideWithAnimationAsync(emailSentContainer),
      showWithAnimationAsync(magicLinkContainer)
    )
  }

  /**
   * Same sequence as showMagicLinkInput, with the username-and-password panel as the one faded in.
   */
  private suspend fun showUsernamePasswordInput() {
    // check that the view isn't already displayed
    if (usernamePasswordContainer.visibility == View.VISIBLE) {
      return
    }

    resetFocus()
    showInputSection()

    awaitAll(
      hideWithAnimationAsync(inputLoadingContainer),
      hideWithAnimationAsync(magicLinkContainer),
      hideWithAnimationAsync(emailSentContainer),
      showWithAnimationAsync(usernamePasswordContainer)
    )
  }

  /**
   * The address text is set before the panel fades in so it never shows stale text; the toast
   * follows once the fades are done.
   */
  private suspend fun showEmailSent(email: String, resent: Boolean) {
    // check that the view isn't already displayed
    if (emailSentContainer.visibility == View.VISIBLE) {
      return
    }

    resetFocus()
    showInputSection()

    // update the sent email text
    userEmailAddressText.text = email

    awaitAll(
      hideWithAnimationAsync(inputLoadingContainer),
      hideWithAnimationAsync(magicLinkContainer),
      hideWithAnimationAsync(usernamePasswordContainer),
      showWithAnimationAsync(emailSentContainer)
    )

    // display a toast notification indicating the email has been sent (or re-sent)
    val sentText = LoginSemantics.loginToastEmailSuccessfullySent()
    // resent comes from emailSentOnPreviousScreen: true chooses the resent text, false the sent
    // text.
    val resourceText =
      if (resent) LoginSemantics.loginToastEmailSuccessfullyResent() else sentText
    AlertUtil
      .getPopupAlert()
      .text(resourceText)
      .duration(IAlertBuilder.Duration.LONG)
      .show()
  }

  /*
   * Methods for rendering email and username & password validation rules and icons.
   */

  private fun renderEmailValidation(inputState: TextInputState, inputDisabled: Boolean) {
    // Unentered only disables the button and leaves the icon and error from earlier input in
    // place.
    when (inputState) {
      // disable continue button if unentered
      TextInputState.Unentered -> {
        requestMagicLinkButton.isEnabled = false
      }
      // handle show/hide error in view and enable/disable the continue button if the email is invalid
      is TextInputState.Invalid -> {
        requestMagicLinkButton.isEnabled = false
        passwordlessUsernameInput.setCompoundDrawablesRelative(null, null, warningIcon, null)
        tilPasswordlessUsername.error = inputState.reason
      }
      TextInputState.Valid -> {
        // Even a valid email leaves the button off while input is disabled, so a request cannot be
        // repeated while one is pending.
        requestMagicLinkButton.isEnabled = !inputDisabled
        passwordlessUsernameInput.setCompoundDrawablesRelative(null, null, validIcon, null)
        tilPasswordlessUsername.error = null
      }
    }
  }

  private fun renderUsernameAndPasswordValidation(
    usernameState: TextInputState,
    passwordState: TextInputState,
    inputDisabled: Boolean
  ) {
    // enable or disable the continue button based on validation rules
    loginButton.isEnabled =
      usernameState == TextInputState.Valid && passwordState == TextInputState.Valid && !inputDisabled

    // handle showing the error state for the username input
    when (usernameState) {
      is TextInputState.Invalid -> {
        tilUsername.error = usernameState.reason
      }
      TextInputState.Valid -> {
        tilUsername.error = null
      }
      // An untouched field keeps whatever error it showed before.
      TextInputState.Unentered -> {
        // do nothing
      }
    }

    // handle validation of the password input
    when (passwordState) {
      is TextInputState.Invalid -> {
        tilPassword.error = passwordState.reason
      }
      TextInputState.Valid -> {
        tilPassword.error = null
      }
      TextInputState.Unentered -> {
        // do nothing
      }
    }
  }

  /**
   * Every error appears as the same generic popup; only the log carries the throwable's message.
   */
  private fun showError(error: Throwable) {
    AlertUtil
      .getPopupAlert()
      .text(R.string.generic_error_msg)
      .duration(IAlertBuilder.Duration.LONG)
      .show()

    Log.d(TAG, error.message)
  }

  /**
   * Dismisses only a dialog that is still showing, so a repeated Authenticated state does nothing;
   * with no dialog at all, nothing happens either.
   */
  private fun authenticated() {
    dialog?.let {
      if (!it.isShowing) {
        return
      }

      Util.hideKeyboard(this)
      dismiss()
    }
  }

  /*
   * Functions to hide and show views.
   */

  private fun resetFocus() {
    // Moving focus to the container takes it off the text fields before the keyboard is hidden.
    inputContainer.requestFocus()
    Util.hideKeyboard(this)
  }

  /**
   * Starts the fade at once in lifecycleScope and returns its Deferred, so callers can run several
   * fades together and await them all.
   */
  private fun hideWithAnimationAsync(view: View, duration: Long = ANIMATION_DURATION): Deferred<Unit> {
    return lifecycleScope.async {
      hideWithAnimation(view, duration)
    }
  }

  private fun showWithAnimationAsync(view: View, duration: Long = ANIMATION_DURATION): Deferred<Unit> {
    return lifecycleScope.async {
      showWithAnimation(view, duration)
    }
  }

  // Fades the view out over the duration, then leaves it invisible; a view not shown is left as it is.
  private suspend fun hideWithAnimation(view: View, duration: Long) {
    // Suspends until the animation's end action has set the view invisible and resumed the
    // coroutine.
    if (view.visibility != View.VISIBLE) {
      return
    }
    suspendCancellableCoroutine<Unit> { continuation ->
      view.animate().alpha(0f).setDuration(duration).withEndAction {
        view.visibility = View.INVISIBLE
        continuation.resume(Unit)
      }
    }
  }

  // Makes the view visible and fades it in over the duration.
  private suspend fun showWithAnimation(view: View, duration: Long) {
    // Alpha is zeroed before the view becomes visible so it does not show at full opacity before
    // the fade begins.
    view.alpha = 0f
    view.visibility = View.VISIBLE
    suspendCancellableCoroutine<Unit> { continuation ->
      view.animate().alpha(1f).setDuration(duration).withEndAction {
        continuation.resume(Unit)
      }
    }
  }

  /*
   * Methods to apply theming to the view.
   */

  private fun setTheming(theme: LoginScreenTheme) {
    // update the text colors for input and hint
    val hintColor = theme.inputHintTextColor()
    // hintColor also tints field underlines, the switch and "did not receive" buttons and the
    // support links; textColor covers typed text and the password toggle icon.
    val textColor = theme.inputTextColor()

    // update colors
    val buttonColor = theme.buttonColor()
    val buttonTextColor = theme.buttonTextColor()

    // update the header text by pulling the event name from the app info provider
    disposables.add(
      appInfoProvider
        .appInfo()
        .map {
          // A missing event title falls back to the default name; an empty title is dropped, and
          // if nothing else arrives before the stream ends, defaultIfEmpty supplies the default.
          it.event?.title ?: LoginSemantics.loginDefaultEventName()
        }
        .filter {
          // make sure it is not empty
          it.isNotEmpty()
        }
        .onErrorReturnItem(LoginSemantics.loginDefaultEventName())
        .defaultIfEmpty(LoginSemantics.loginDefaultEventName())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
          // headerText is a format pattern with the event name put in: "Welcome to %s" with "Expo"
          // gives "Welcome to Expo".
          loginHeaderText.text = String.format(theme.headerText(), it)
        }
    )
    loginHeaderText.setTextColor(theme.headerTextColor())

    // fetch and apply the background theming
    themeBackground(theme)

    // apply logo theming
    val logo = theme.headerLogo()
    // A theme without a logo gives null for both the description and the image address.
    loginLogo.contentDescription = logo?.altText
    Glide.with(this)
      .load(logo?.uri)
      .into(loginLogo)
      .waitForLayout()

    // update button text and colors
    requestMagicLinkButton.text = theme.loginWithMagicLinkButtonText()
    // Both action buttons share the theme's button color and text color.
    requestMagicLinkButton.setButtonTint(requireContext(), buttonColor)
    requestMagicLinkButton.setTextColor(buttonTextColor)
    loginButton.text = theme.loginWithPasswordButtonText()
    loginButton.setButtonTint(requireContext(), buttonColor)
    loginButton.setTextColor(buttonTextColor)

    // update the email hint input text to use theme text
    tilPasswordlessUsername.hint = theme.emailInputHintText()
    tilPasswordlessUsername.setHintTextColor(hintColor, textColor)
    passwordlessUsernameInput.backgroundTintList = ColorStateList.valueOf(hintColor)
    passwordlessUsernameInput.setTextColor(textColor)

    signInButton.text = theme.switchToPasswordButtonText()
    signInButton.setTextColor(hintColor)

    // update the username input hint text to use theme text
    tilUsername.hint = theme.usernameInputHintText()
    tilUsername.setHintTextColor(hintColor, textColor)
    usernameInput.backgroundTintList = ColorStateList.valueOf(hintColor)
    usernameInput.setTextColor(textColor)

    // get the window and listen for layout changes to keep the support links above the visible area's bottom
    val window = requireActivity().window
    val contentView = window.decorView.requireViewById<View>(android.R.id.content)
    val visibleFrame = Rect()
    val decorView = window.decorView
    val linkLocation = intArrayOf(0, 0)
    var supportLinksOffset = 0
    // Runs after every layout of the content view, such as when the keyboard opens or closes, and
    // scrolls the root so the first support link stays inside the visible frame.
    contentView.viewTreeObserver.addOnGlobalLayoutListener {
      decorView.getWindowVisibleDisplayFrame(visibleFrame)
      supportLink1Button.getLocationOnScreen(linkLocation)
      if (visibleFrame.bottom < linkLocation[1] + supportLink1Button.height) {
        // With the visible bottom at 1500 px, a link top at 1450 and a height of 100, the link
        // ends at 1550, so the root scrolls up by 50 and the offset is kept.
        supportLinksOffset = linkLocation[1] + supportLink1Button.height - visibleFrame.bottom
        rootView.scrollBy(0, supportLinksOffset)
      } else {
        // Once the link fits again, the stored offset is scrolled back and reset, so a closed
        // keyboard returns the page to where it was.
        rootView.scrollBy(0, -supportLinksOffset)
        supportLinksOffset = 0
      }
    }

    // update the password hint input text to use theme text
    tilPassword.hint = theme.passwordInputHintText()
    tilPassword.setHintTextColor(hintColor, textColor)
    val endIcon = tilPassword.endIconDrawable
    // SRC_IN keeps the toggle icon's shape and fills it with the text color.
    endIcon?.colorFilter = PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN)
    passwordInput.backgroundTintList = ColorStateList.valueOf(hintColor)
    passwordInput.setTextColor(textColor)

    // update the confirmation message to apply text color
    emailSentText.setTextColor(textColor)

    // update the sent user email address label
    userEmailAddressText.setTextColor(textColor)

    // update the "did not receive" button color
    didNotReceiveButton.setTextColor(hintColor)

    // theme the support links
    val supportingLinks = theme.supportingLinks()
    // Links fill buttons in order and unused buttons are removed: two links theme the first two
    // buttons and hide the third; links beyond three are ignored.
    if (supportingLinks.isNotEmpty()) {
      themeSupportLink(supportLink1Button, supportingLinks[0], theme)
    } else {
      supportLink1Button.visibility = View.GONE
    }

    if (supportingLinks.size >= 2) {
      themeSupportLink(supportLink2Button, supportingLinks[1], theme)
    } else {
      supportLink2Button.visibility = View.GONE
    }

    if (supportingLinks.size >= 3) {
      themeSupportLink(supportLink3Button, supportingLinks[2], theme)
    } else {
      supportLink3Button.visibility = View.GONE
    }

    // theme the sponsors once their container is laid out, as the logo size comes from its size
    sponsorLogoContainer.doOnLayout { themeSponsors(theme) }
  }

  /**
   * Click handling opens the link's URL externally with the login check turned off; a null label
   * keeps the layout's text and color, and the button is made visible either way.
   */
  private fun themeSupportLink(button: Button, supportLink: LoginV2SupportLink, theme: LoginScreenTheme) {
    val textColor = theme.inputHintTextColor()

    // The page is opened inside map as each click passes; subscribe() only starts the stream.
    button.clicks().map {
      val site = Util
        .OpenWebSite
        .with(activity, supportLink.url)
        .disableLoginCheck()
      site.setOpenExternal()
      // open the web page for the link
      site.open()
    }.subscribe()

    supportLink.label?.let { link ->
      button.text = link
      button.setTextColor(textColor)
    }

    button.visibility = View.VISIBLE
  }

  /**
   * The gradient is always set on the root; a video wins over an image, and with neither, only the
   * gradient shows.
   */
  private fun themeBackground(theme: LoginScreenTheme) {
    // add the gradient background
    val background: Drawable = GradientDrawable(
      theme.backgroundGradientAngle(),
      intArrayOf(theme.backgroundGradientStartColor(), theme.backgroundGradientEndColor())
    )
    rootView.background = background

    // apply the background image or video
    val videoBackground = theme.backgroundVideo()
    val imageBackground = theme.backgroundImage()

    if (videoBackground != null) {
      backgroundVideo.setVideoSrc(videoBackground)
      // The same gradient is the video's placeholder, so nothing different shows while the video
      // loads.
      backgroundVideo.setVideoPlaceholderBackground(background)
      backgroundVideo.visibility = View.VISIBLE
    } else if (imageBackground != null) {
      Glide.with(this)
        .load(imageBackground.uri)
        .into(backgroundImage)
        .waitForLayout()
      backgroundImage.visibility = View.VISIBLE
    }
  }

  private fun themeSponsors(theme: LoginScreenTheme) {
    // check the screen width and, if necessary, do not show the sponsor container
    if (isDisplaySmall()) {
      // On a small display the sponsor row is hidden; on a larger one its visibility is left as
      // showInputSection set it.
      sponsorContainer.visibility = View.GONE
    }

    // retrieve values
    val textColor = theme.sponsorHeaderTextColor()

    // calculate the size of the sponsor logos
    val containerWidth = sponsorLogoContainer.width / 3
    val containerHeight = sponsorLogoContainer.height
    // Each logo is a square fitting a third of the row: a 900 by 200 px container gives min(300,
    // 200) = 200 px.
    val logoSize = containerWidth.coerceAtMost(containerHeight)

    val sponsors = theme.sponsorLogos()

    // check if there are sponsors, if not hide the sponsor text
    if (sponsors.isEmpty()) {
      // The header is hidden only when no sponsor logos exist; otherwise it takes the theme's text
      // and color.
      sponsorsHeaderText.visibility = View.GONE
    } else {
      sponsorsHeaderText.text = theme.sponsorHeaderText()
      sponsorsHeaderText.setTextColor(textColor)
    }

    // Sizes a present logo to the square and loads its image; a null logo removes its view from
    // the row.
    fun setSponsorLogo(view: ImageView, size: Int, logo: ImageTheme?) {
      logo?.let {
        view.contentDescription = it.altText

        // adjust the layout dimensions
        view.layoutParams = view.layoutParams.apply {
          width = size
          height = size
        }
        // The new size applies on the next layout pass that requestLayout schedules.
        view.requestLayout()

        Glide.with(view)
          .load(it.uri)
          .into(view)
          .waitForLayout()
      } ?: run {
        view.visibility = View.GONE
      }
    }

    // Slots are filled one to one, so a missing second logo hides only the second view.
    setSponsorLogo(sponsorLogoOneView, logoSize, sponsors.firstSponsorLogo)
    setSponsorLogo(sponsorLogoTwoView, logoSize, sponsors.secondSponsorLogo)
    setSponsorLogo(sponsorLogoThreeView, logoSize, sponsors.thirdSponsorLogo)
  }

  /*
   * Helper methods.
   */

  private fun isDisplaySmall(): Boolean {
    // Measures the window's current bounds minus navigation bar and cutout insets, turns pixels to
    // inches with the screen density, and compares the diagonal with SMALL_DEVICE_SIZE.
    val wm = activity?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val metrics = wm.currentWindowMetrics

    val insets = metrics.windowInsets
      .getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout())
    // Insets are removed from both axes, so a side navigation bar shrinks the width used for the
    // diagonal.
    val insetsWidth = insets.right + insets.left
    val insetsHeight = insets.top + insets.bottom

    val bounds = metrics.bounds
    val width = bounds.width() - insetsWidth
    val height = bounds.height() - insetsHeight
    // With no context, density falls back to the default of 160 dpi.
    val density = context?.resources?.displayMetrics?.densityDpi ?: DisplayMetrics.DENSITY_DEFAULT
    // screen diagonal in inches
    val diagonal = sqrt(width.toFloat().pow(2) + height.toFloat().pow(2)) / density
    // 480 by 800 px at 240 dpi gives sqrt(230400 + 640000) / 240, about 3.89 inches, so small; 720
    // by 1280 at 320 dpi gives about 4.59, so not small.
    return diagonal <= SMALL_DEVICE_SIZE.toFloat()
  }
}
