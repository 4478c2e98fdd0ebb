/*
 * Runs first-time sign-in with Facebook or Google and sends the resulting identity to
 * `FriendManager.sendMessage`, passing a callback object that handles the reply. The Facebook flow
 * goes through `FacebookLoginHelper` and `LoginSuccessHandler`. The Google flow goes through
 * Credential Manager, or it re-enters `performLogin` when `onActivityResult` sees request code 722
 * or 723 with `RESULT_FIRST_USER`. Server replies arrive as local broadcasts, which
 * `messageReceiver` handles between `onStart` and `onStop`. Companion fields hold the token,
 * Facebook id and Google credential across instances, and the "tmzp" preference keys act as
 * fallbacks that are removed once they have been read.
 */
package live.aha.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.text.SpannableString
import android.text.Spanned
import android.text.style.URLSpan
import android.util.Base64
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.edit

import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import auth.LoginResultListener
import com.facebook.AccessToken
import com.facebook.FacebookCallback
import com.facebook.FacebookSdk
import com.facebook.Profile
import com.facebook.ProfileManager
import com.facebook.ProfileTracker
import com.facebook.appevents.AppEventsLogger
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.velbetro.sayhi.ChatDataHelper
import com.velbetro.sayhi.FriendManager
import com.velbetro.sayhi.SessionManager
import com.velbetro.sayhi.profile.SafetyTipsActivity
import app.banner.ChatItemBinder
import app.listeners.ActivityNavigator
import app.listeners.ReferrerSaver
import app.login.FacebookLoginException
import app.login.FacebookSdkException
import app.theme.ThemeManager
import app.util.AnimHelper
import app.util.AppUtils
import app.util.RegistrationStore
import app.util.ReferrerHelper

import org.json.JSONException
import org.json.JSONObject

@Suppress("deprecation")
open class FirstTimeLoginActivity : AppCompatActivity(), View.OnClickListener {
	/**
	 * Written only by `onResume` and `onPause`. The receiver reads it so the update prompt or
	 * launch handling for "live.aha.emsg" happens only while this screen is in the foreground.
	 */
	private var isResumed: Boolean = true
	/**
	 * This and the next two fields are filled only from the returned intent in the
	 * `RESULT_FIRST_USER` branches of `onActivityResult`. `performLogin` then forwards them to
	 * `sendMessage`, so until that happens they stay at "", 0 and 0.
	 */
	protected var extraData: String? = ""
	protected var extraCode = 0
	protected var extraTimestamp = 0L
	private lateinit var moreLoginLayout: RelativeLayout
	private lateinit var moreLoginText: TextView
	/**
	 * Assigned at the end of `onCreate`. `onClick` assumes it is set, because a click before that
	 * point would throw for an uninitialized lateinit.
	 */
	private lateinit var facebookLogin: FacebookLoginHelper
	/**
	 * Read at send time in both login paths. Whatever value it holds when a login is sent is
	 * forwarded as the referral argument.
	 */
	@JvmField protected var referralCode: String? = null
	/**
	 * Finishes a Facebook login. It hashes the access token, posts a `UiRunnable` with 4 to the UI
	 * thread, and sends a request with flag 2 whose reply goes to a `FacebookLoginCallback`. The
	 * field `outer` refers to the same activity as `activity`.
	 */
	class LoginSuccessHandler(private val activity: FirstTimeLoginActivity) : LoginResultListener {
		@JvmField val outer = activity
		override fun onLoginResult(result: LoginResult) {
			val at = result.accessToken
			val token = at.token
			val fid = at.userId
			// The same hash is passed both as a request argument and to the reply callback, so the
			// reply can be matched against what was sent.
			val hash = AppUtils.md5(token)

				// Posted with `runOnUiThread`, so it runs on the UI thread whatever thread calls
				// `onLoginResult`.
				activity.runOnUiThread(UiRunnable(activity, 4))
			FriendManager.getInstance()
			val deviceId = RegistrationStore.getRegistrationId(activity)
			val r = FacebookLoginCallback(
				this,
				activity,
				fid,
				hash,
				token
			)
			val code = activity.referralCode

			// Unlike `performLogin(2)`, this sends null extras, code 0, no profile fields and
			// timestamp 0. Only the referral code is carried over from the activity.
			FriendManager.sendMessage(
				activity,
				2,
				hash,
				fid,
				deviceId,
				token,
				r,
				null,
				0,
				code,
				null,
				null,
				null,
				null,
				null,
				0.toLong()
			)
		}
	}
	/**
	 * Handles the three actions in `receiverFilter`. Any exception is caught and printed, so a
	 * malformed broadcast cannot crash the activity.
	 */
	private val messageReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			val activity = this@FirstTimeLoginActivity
			try {
				when (intent.action) {
					"live.aha.emsg" -> {
						// When paused, the message is ignored, but the progress dialog is still
						// dismissed below.
						if (isResumed) {
							val dt = intent.getIntExtra("live.aha.dt", -1)
							// 404 means this client version is no longer accepted
							if (dt == 404) {
								AppUtils.showLongToast(
									activity, R.string.please_update_to_latest_version
								)
								ChatDataHelper.openMarket(activity)
								activity.finish()
							} else {
								// Any dt value other than 404, including the default -1 when the
								// extra is absent, is handed to `handleLaunchIntent`.
								ChatItemBinder.handleLaunchIntent(activity, intent)
							}
						}
						ChatDataHelper.dismissProgress()
						return
					}

					"aha.asdnm" -> {
						AppUtils.showLongToast(
							activity, intent.getStringExtra("live.aha.dt")
						)
					}

					"aha.lacd" -> {
						// Reports success to the caller with `RESULT_OK` and a boolean extra set
						// to true, which replaces the `RESULT_FIRST_USER` default set in
						// `onCreate`.
						ChatDataHelper.dismissProgress()
						val i = Intent()
						i.putExtra("live.aha.dt", true)
						activity.setResult(RESULT_OK, i)
						activity.finish()
					}
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
	}
	/**
	 * Its actions must match the `when` branches in `messageReceiver`. An action left out here
	 * would never reach the receiver.
	 */
	private val receiverFilter = IntentFilter().apply {
		addAction("live.aha.emsg")
		addAction("aha.asdnm")
		addAction("aha.lacd")
	}

	final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		when (requestCode) {
			// Code 722 resumes the Facebook path (flag 2) and 723 the Google path (flag 4).
			// `RESULT_OK` finishes with success, `RESULT_FIRST_USER` reloads the extras and logs
			// in again, and any other result code is ignored.
			722 -> {
				when (resultCode) {
					RESULT_OK -> {
						setResult(RESULT_OK)
						finish()
					}

					RESULT_FIRST_USER -> {
						// Relies on a `RESULT_FIRST_USER` result always carrying an intent, since
						// `!!` throws otherwise. Missing int and long extras default to 0.
						extraData = data!!.getStringExtra("live.aha.dt")
						extraCode = data.getIntExtra("live.aha.dt2", 0)
						extraTimestamp = data.getLongExtra("live.aha.dt4", 0)
						FriendManager.getInstance()
						ChatDataHelper.showProgress(this)
						performLogin(2)
					}
				}
			}

			723 -> {
				when (resultCode) {
					RESULT_OK -> {
						setResult(RESULT_OK)
						finish()
					}

					RESULT_FIRST_USER -> {
						extraData = data!!.getStringExtra("live.aha.dt")
						extraCode = data.getIntExtra("live.aha.dt2", 0)
						extraTimestamp = data.getLongExtra("live.aha.dt4", 0)
						FriendManager.getInstance()
						ChatDataHelper.showProgress(this)
						performLogin(4)
					}
				}
			}

			else -> {
				// Every other request code is forwarded to the callback manager that
				// `FacebookLoginHelper` registered on. A wrong manager type throws here and is
				// caught below.
				try {
					(ActivityNavigator.getAdManager(this) as CallbackManagerImpl).onActivityResult(requestCode, resultCode, data)
				} catch (e: Exception) {
					e.printStackTrace()
					// If Facebook login failed while a token is still current, the session is
					// logged out so the next attempt starts clean.
					if (e is FacebookLoginException && AccessToken.getCurrentAccessToken() != null) {
						try {
							LoginManager.getInstance().logOut()
						} catch (e1: Exception) {
							e1.printStackTrace()
						}
					}
				}
			}
		}
	}

	/**
	 * Resolves the access token first from the static field, otherwise from the "tmzp" preference
	 * "at". That key is removed after it is read and the value is cached statically, so a second
	 * call uses the cached token even though the preference is gone. The MD5 of the token is sent
	 * and passed to the callback.
	 */
	private fun performLogin(loginFlags: Int,
	) {
		var kh = accessToken
		if (kh == null) {
			val prefs = getSharedPreferences("tmzp", MODE_PRIVATE)
			// A missing key yields "" rather than null, so `md5` always receives a string.
			kh = prefs.getString("at", "")
			prefs.edit { remove("at") }
			accessToken=kh
		}
		val s=AppUtils.md5(kh)

		// Only flags 2 and 4 are handled; any other value sends nothing.
		when (loginFlags) {
			2 -> {
				FacebookSdk.sdkInitialize(this)
				ChatDataHelper.showProgress(this)

				val profile = ProfileManager.getInstance().getCurrentProfile()
				var id= facebookUserId
				// The Facebook id is looked up in order: the static field, then the current
				// profile's id, then the one-time preference "fid". If all of these are empty, the
				// progress dialog is dismissed and an error toast is shown.
				if (id.isNullOrEmpty()) {
					FacebookSdk.sdkInitialize(applicationContext)
			 		profile?.let{facebookUserId = it.id}
				}
				id = facebookUserId
				if(id.isNullOrEmpty()){
					val prefs = getSharedPreferences("tmzp", MODE_PRIVATE)
					id = prefs.getString("fid", "")
					prefs.edit { remove("fid") }
					facebookUserId = id
					if (id.isNullOrEmpty()) {
						ChatDataHelper.dismissProgress()
						AppUtils.showLongToast(this, R.string.error_try_later)
						return
					}
				}
				// These are sent in the gender, avatar and display-name positions of the request.
				// With no current profile, empty strings go out instead.
				var gender: String? = ""
				var displayName: String? = ""
				var avatarUrl: String? = ""

				profile?.let{
							gender = it.linkUri.toString()
							displayName = it.name
							avatarUrl = it.id

				}

				FriendManager.getInstance()
				val userId = facebookUserId
				val deviceId = RegistrationStore.getRegistrationId(this)
				val token = accessToken
				val r = LoginResultCallback(this, this, loginFlags, s)

				FriendManager.sendMessage(
					this,
					loginFlags,
					s,
					userId,
					deviceId,
					token,
					r,
					extraData,
					extraCode,
					referralCode,
					gender,
					avatarUrl,
					displayName,
					null,
					null,
					extraTimestamp
				)
			}

			// The Google id comes from the cached credential's subject, or else from the one-time
			// preference "gid". No progress dialog has been shown yet, so the early return has
			// nothing to dismiss.
			4 -> {
				val id: String?
				if (cachedCredential == null) {
					val prefs = getSharedPreferences("tmzp", MODE_PRIVATE)
					 id = prefs.getString("gid", "")
					prefs.edit { remove("gid") }
					if (id.isNullOrEmpty()) {
						AppUtils.showLongToast(this, R.string.error_try_later)
						return
					}
				} else {
					id = cachedCredential!!.subject
				}

				ChatDataHelper.showProgress(this)
				FriendManager.getInstance()
				val deviceId = RegistrationStore.getRegistrationId(this)
				val token = accessToken
				val s_r = LoginResultWithAccountCallback(this, this, loginFlags, id, s)

				// The avatar, name and credential id come from `cachedCredential` when it exists.
				// Without it, the avatar and name are "" and the credential id is null.
				FriendManager.sendMessage(
					this,
					loginFlags,
					s,
					id,
					deviceId,
					token,
					s_r,
					extraData,
					extraCode,
					referralCode,
					"",
					cachedCredential?.pictureUrl ?: "",
					cachedCredential?.displayName ?: "",
					null,
					cachedCredential?.id,
					extraTimestamp
				)
			}
		}
	}

	final override fun onClick(view: View) {
		when (view.id) {
			R.id.bt_login_facebook -> {
				facebookLogin.login()
			}

			// Crossfades over 500 ms, fading the "more" text out and the extra login buttons in.
			// `fillAfter` keeps the final alpha after each animation ends.
			R.id.loginmore_tv -> {
				val morein = AlphaAnimation(1.0f, 0.0f)
				val moreOut = AlphaAnimation(0.0f, 1.0f)
				moreOut.duration = 500
				morein.duration = 500
				moreOut.fillAfter = true
				morein.fillAfter = true
				moreLoginText.startAnimation(morein)
				moreLoginLayout.startAnimation(moreOut)
				moreLoginLayout.visibility = View.VISIBLE
			}

			R.id.bt_login_google -> {

				val api  = GoogleApiAvailability.getInstance()
				val code = api.isGooglePlayServicesAvailable(this, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE)
				// A status of 0 means Play services are usable. For the listed codes the library
				// dialog is tried, and if it is not shown, or the code is any other value, the
				// library's error string is shown in a toast.
				if (code != 0) {
					// Resolvable errors show the Play Services dialog, others a toast
					if ((code == 1 || code == 2 || code == 3 || code == 9) &&
						api.showErrorDialogFragment(
							this,
							code,
							777,
							null
						)
					) {
					} else {
						val errorMsg = GoogleApiAvailability.getInstance().getErrorString(code)
						Toast.makeText(
							this,
							errorMsg,
							Toast.LENGTH_LONG
						).show()
					}
				} else {
					// Requests a Google ID credential through Credential Manager. The result is
					// delivered on the main executor to `CredentialResultHandler`, which wraps a
					// `FirstTimeLoginUpdater` for this activity.
					val googleLogin = FirstTimeLoginUpdater(this)
					val googleIdOption =
						GetGoogleIdOption.Builder().setServerClientId("YOUR_GOOGLE_SERVER_CLIENT_ID.apps.googleusercontent.com").build()

					val builder = GetCredentialRequest.Builder()
					builder.addCredentialOption(googleIdOption)
					val request = builder.build()
					val credentialManager = CredentialManager.create(this)
					val cancellationSignal = CancellationSignal()
					val executor = ContextCompat.getMainExecutor(this)
					val callback = CredentialResultHandler(googleLogin)
					// The library picks the credential provider; with none it reports GetCredentialProviderConfigurationException to the callback
					credentialManager.getCredentialAsync(this, request, cancellationSignal, executor, callback)
				}
			}

			// Opens the privacy page in `SafetyTipsActivity`, passing the URL and the button title
			// as extras, and then applies the back transition.
			R.id.tv_terms -> {
				val intent = Intent(this, SafetyTipsActivity::class.java)
				intent.putExtra("live.aha.dt", "http://privacy.example/privacy_policy.html")
				intent.putExtra("live.aha.dt2", getString(R.string.sign_up_term_button))
				startActivity(intent)
				AnimHelper.applyBackTransition(this)
			}
		}
	}
	final override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)


		SessionManager.getInstance(this)
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

		val view= ThemeManager.inflateThemedView(this, R.layout.first_time_login, true)
		view.findViewById<View>(R.id.bt_login_facebook).setOnClickListener(this)
		view.findViewById<View>(R.id.bt_login_google).setOnClickListener(this)
		moreLoginText = view.findViewById(R.id.loginmore_tv)
		moreLoginText.setOnClickListener(this)
		moreLoginText.paintFlags = moreLoginText.paintFlags or Paint.UNDERLINE_TEXT_FLAG
		moreLoginLayout = view.findViewById(R.id.bt_login_googleandInstagram_rl)
		moreLoginLayout.setOnClickListener(this)
		val tvTerms = findViewById<TextView>(R.id.tv_terms)
		tvTerms.setOnClickListener(this)
		val hint = getString(R.string.sign_up_term_hint, getString(R.string.sign_up_term_button))
		// On API 23 the hint is set as plain text. On other versions the whole string, from 0 to
		// its length, is wrapped in one `URLSpan` so it renders as a link.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
			tvTerms.text = hint
		} else {
			val spanStr = SpannableString(hint)
			spanStr.setSpan(URLSpan(""), 0, spanStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
			tvTerms.setText(spanStr, TextView.BufferType.SPANNABLE)
		}
		FacebookSdk.sdkInitialize(applicationContext)
		val application = this.application!!
		AppEventsLogger.activateApp(application, null)
		// This stays the result unless a success path later sets `RESULT_OK`.
		setResult(RESULT_FIRST_USER)
		AnimHelper.startLoadingAnim(this, view)

		// Location and the install referrer are requested as soon as the screen is created,
		// independently of any login.
		AppUtils.fetchLocation(this, FirstTimeLocationUpdater(this))
		ReferrerHelper.fetchInstallReferrer(this, ReferrerSaver(this))

		// Created last. Its constructor registers the Facebook login callback and logs out any
		// previous Facebook session.
		facebookLogin=FacebookLoginHelper(this,LoginSuccessHandler(this))
	}

	/**
	 * On construction it registers a callback under the Facebook Login request code that forwards
	 * results to `LoginManager` with its own listener. It throws `FacebookSdkException` when the
	 * manager is not a `CallbackManagerImpl`.
	 */
	class FacebookLoginHelper(private val activity: AppCompatActivity,
	callback: LoginResultListener
	) {
		init {
			FacebookSdk.sdkInitialize(activity.applicationContext)
			val callbackManager = LoginManager.getInstance()
			val listener = FacebookLoginListener(this, callback)
			val adManager = ActivityNavigator.getAdManager(activity)
			if (adManager is CallbackManagerImpl) {
				adManager.registerCallback(
					CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
					CallbackManagerImpl.Callback { resultCode, data -> callbackManager.onActivityResult(resultCode, data, listener) }
				)
				try {
					LoginManager.getInstance().logOut()
				} catch (e: Exception) {
					e.printStackTrace()
				}
			} else {
				throw FacebookSdkException("Unexpected CallbackManager, please use the provided Factory.")
			}
		}
		fun login() {
			// Asks for the "public_profile" and "email" permissions. The result comes back through
			// `onActivityResult` to the callback registered in `init`.
			LoginManager.getInstance().logIn(activity, ActivityNavigator.getAdManager(activity), listOf("public_profile", "email"))
		}

		private class FacebookLoginListener(
			private val helper: FacebookLoginHelper,
			val callback: LoginResultListener
		) : FacebookCallback<LoginResult> {
			/**
			 * Errors are only printed; the user gets no feedback from this listener.
			 */
			override fun onError(error: FacebookSdkException) {
				error.printStackTrace()
				error.toString()
			}
			/**
			 * Finishes at once if a profile is already loaded; otherwise it waits through a
			 * `ProfileTracker`. Both paths cast the callback to `LoginSuccessHandler`, so any
			 * other listener type would throw `ClassCastException`.
			 */
			override fun onSuccess(result: LoginResult) {
				val current = ProfileManager.getInstance().getCurrentProfile()
				if (current != null) {
					result.accessToken
					(callback as (LoginSuccessHandler)).onLoginResult(result)
				} else {
					// Wait until the profile has been loaded before finishing the login
					helper.profileTracker = ProfileChangeListener(this, result)
					helper.profileTracker?.startTracking()
				}
			}

			private class ProfileChangeListener(
				private val listener: FacebookLoginListener,
				private val result: LoginResult
			) : ProfileTracker() {
				/**
				 * Stops tracking after the first change and prefers `newProfile` over
				 * `oldProfile`. If both are null, the login result is dropped.
				 */
				override fun onCurrentProfileChanged(oldProfile: Profile?, newProfile: Profile?) {
					listener.helper.profileTracker?.stopTracking()
					var profile = oldProfile
					if (newProfile != null) {
						profile = newProfile
					}
					if (profile != null) {
						profile.linkUri?.toString()
						result.accessToken
						 (listener.callback as (LoginSuccessHandler)).onLoginResult(result)
					}
				}
			}
		}
		/**
		 * Holds the active tracker so that `ProfileChangeListener` can stop it. Each success
		 * without a profile replaces it.
		 */
		private var profileTracker: ProfileTracker? = null
	}

	/**
	 * Reads "sub" from the second dot-separated segment of the ID token, decoded as URL-safe
	 * Base64 JSON. For example, "a.b.c" splits into three parts and "b" is decoded. A token with
	 * fewer than two segments throws an index error, and a missing "sub" throws `JSONException`.
	 */
	class GoogleCredentialInfo @Throws(JSONException::class) constructor(credential: GoogleIdTokenCredential) {
		@JvmField val idToken: String = credential.idToken
		@JvmField val subject: String
		@JvmField val id: String?
		@JvmField val displayName: String?
		@JvmField val pictureUrl: String?

		init {
			// The subject is read from the payload part of the ID token
			val split = idToken.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
			val j = JSONObject(String(Base64.decode(split[1], Base64.URL_SAFE)))
			subject = j.getString("sub")
			id = credential.id
			val parse: Uri? = credential.profilePictureUri
			displayName = credential.displayName
			pictureUrl = parse?.toString()
		}

	}

	final override fun onStart() {
		super.onStart()
		// Registered without export, so only this app's broadcasts reach it. The receiver is
		// unregistered in `onStop`, which keeps the two calls paired.
		ContextCompat.registerReceiver(
			/* context = */ this,
			/* receiver = */ messageReceiver,
			/* filter = */ receiverFilter,
			/* flags = */ ContextCompat.RECEIVER_NOT_EXPORTED
		)
	}
	final override fun onStop() {
		super.onStop()
		unregisterReceiver(messageReceiver)
		// Leaving the screen also dismisses any progress dialog that a pending login showed.
		ChatDataHelper.dismissProgress()
	}

	final override fun onDestroy() {
		super.onDestroy()
	}
	final override fun onPause() {
		isResumed = false
		super.onPause()
	}
	final override fun onResume() {
		isResumed = true
		super.onResume()
	}
	final override fun onRequestPermissionsResult(
		requestCode: Int,
		permissions: Array<out String?>,
		grantResults: IntArray
	) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
	}
	/**
	 * Companion state outlives each activity instance, so a token, a Facebook id or a credential
	 * found once is reused by later logins.
	 */
	companion object {

	@JvmStatic
	fun setCachedCredential(cachedCredential: GoogleCredentialInfo?) {
		// Sets the credential that `performLogin(4)` prefers over the "gid" preference.
		Companion.cachedCredential = cachedCredential
	}

		private var cachedCredential: GoogleCredentialInfo? = null
		const val DEFAULT_FLAG = 0
		@JvmField
		var accessToken: String? = null
		@JvmField
		var facebookUserId: String? = null

	}
}
