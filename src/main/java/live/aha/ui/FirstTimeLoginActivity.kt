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

import auth.LoginResultListener
import callbacks.CallbackRegistryImpl
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.facebook.Profile
import com.facebook.login.q_2
import com.facebook.login.r_2
import com.facebook.login.t_2
import com.google.android.gms.common.GoogleApiAvailability
import com.velbetro.sayhi.ChatDataHelper
import com.velbetro.sayhi.FriendManager
import com.velbetro.sayhi.SessionManager
import com.velbetro.sayhi.profile.SafetyTipsActivity
import credentials.CredentialClient
import app.credentials.CredentialRequest
import credentials.ProviderFactory
import errors.ProviderConfigurationException
import executors.TaskExecutor
import identity.GoogleIdCredential
import identity.GoogleSignInOption
import launch.LaunchIntentHandler
import app.listeners.ActivityNavigator
import app.listeners.ReferrerSaver
import app.login.FacebookLoginException
import login.FacebookResultCallback
import app.login.FacebookSdkException
import login.ProfileChangeTracker
import login.ProfileStore
import session.LoginSessionManager
import app.theme.ThemeManager
import app.util.AnimHelper
import app.util.AppUtils
import util.DeviceUtils
import app.util.ReferrerHelper

import org.json.JSONException
import org.json.JSONObject

@Suppress("deprecation")
open class FirstTimeLoginActivity : AppCompatActivity(), View.OnClickListener {
	private var isResumed: Boolean = true
	protected var extraData: String? = ""
	protected var extraCode = 0
	protected var extraTimestamp = 0L
	private lateinit var moreLoginLayout: RelativeLayout
	private lateinit var moreLoginText: TextView
	private lateinit var facebookLogin: FacebookLoginHelper
	protected var referralCode: String? = null
	class LoginSuccessHandler(private val activity: FirstTimeLoginActivity) : LoginResultListener {
		override fun onLoginResult(result: t_2) {
			val at = result.a()
			val token = at.l()
			val fid = at.m()
			val hash = AppUtils.hashToken(token)

				activity.runOnUiThread(FirstTimeLoginUpdater(activity, 1))
			FriendManager.getInstance()
			val deviceId = DeviceUtils.getDeviceId(activity)
			val r = FacebookLoginCallback(
				this,
				activity,
				fid,
				hash,
				token
			)
			val code = activity.referralCode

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
	private val messageReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			val activity = this@FirstTimeLoginActivity
			try {
				when (intent.action) {
					"live.aha.emsg" -> {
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
								LaunchIntentHandler.handleLaunchIntent(activity, intent)
							}
						}
						ChatDataHelper.dismissProgress()
						return
					}

					"aha.asdnm" -> {
						AppUtils.showLongToastMessage(
							activity, intent.getStringExtra("live.aha.dt")
						)
					}

					"aha.lacd" -> {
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
	private val receiverFilter = IntentFilter().apply {
		addAction("live.aha.emsg")
		addAction("aha.asdnm")
		addAction("aha.lacd")
	}

	final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		when (requestCode) {
			722 -> {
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
				try {
					(ActivityNavigator.getAdManager(this) as CallbackRegistryImpl).onActivityResult(requestCode, resultCode, data)
				} catch (e: Exception) {
					e.printStackTrace()
					if (e is FacebookLoginException && AccessToken.b_2.b() != null) {
						try {
							r_2.j.a().l()
						} catch (e1: Exception) {
							e1.printStackTrace()
						}
					}
				}
			}
		}
	}

	private fun performLogin(loginFlags: Int,
	) {
		var kh = accessToken
		if (kh == null) {
			val prefs = getSharedPreferences("tmzp", MODE_PRIVATE)
			kh = prefs.getString("at", "")
			prefs.edit { remove("at") }
			accessToken=kh
		}
		val s=AppUtils.hashToken(kh)

		when (loginFlags) {
			2 -> {
				FacebookSdk.t(this)
				ChatDataHelper.showProgress(this)

				val profile = ProfileStore.getInstance().getCurrentProfile()
				var id= facebookUserId
				if (id.isNullOrEmpty()) {
					FacebookSdk.t(applicationContext)
			 		profile?.let{facebookUserId = it.c()}
				}
				id = facebookUserId
				if(id.isNullOrEmpty()){
					val prefs = getSharedPreferences("tmzp", MODE_PRIVATE)
					id = prefs.getString("fid", "")
					prefs.edit { remove("fid") }
					facebookUserId = id
					if (id.isNullOrEmpty()) return
				}
				var gender: String? = ""
				var displayName: String? = ""
				var avatarUrl: String? = ""

				profile?.let{
							gender = it.d().toString()
							displayName = it.e()
							avatarUrl = it.c()

				}

				FriendManager.getInstance()
				val userId = facebookUserId
				val deviceId = DeviceUtils.getDeviceId(this)
				val token = accessToken
				val r = FacebookConsentLoginCallback(this, this, loginFlags, s)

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
				val deviceId = DeviceUtils.getDeviceId(this)
				val token = accessToken
				val s_r = GoogleLoginCallback(this, this, loginFlags, id, s)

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
					cachedCredential?.displayName ?: "",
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
				val code = api.isGooglePlayServicesAvailable(this, com.google.android.gms.common.b_2.a)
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
					val googleLogin = GoogleLoginHandler(this)
					val googleIdOption =
						GoogleSignInOption("YOUR_GOOGLE_SERVER_CLIENT_ID.apps.googleusercontent.com")

					val builder = CredentialRequest.Builder()
					builder.addOption(googleIdOption)
					val request = builder.build()
					CredentialClient(this)
					val cancellationSignal = CancellationSignal()
					val executor = TaskExecutor(5)
					val callback = SubmitClickListener(googleLogin)
					val provider = ProviderFactory.getBestProvider(ProviderFactory(this))
					if (provider == null) {
						// No credential provider is available on this device
						callback.onError(
							ProviderConfigurationException(
								"androidx.credentials.TYPE_GET_CREDENTIAL_PROVIDER_CONFIGURATION_EXCEPTION",
								"getCredentialAsync no provider dependencies found - please ensure the desired provider dependencies are added",
								0
							)
						)
					} else {
						provider.onGetCredential(this, request, cancellationSignal, executor, callback)
					}
				}
			}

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
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
			tvTerms.text = hint
		} else {
			val spanStr = SpannableString(hint)
			spanStr.setSpan(URLSpan(""), 0, spanStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
			tvTerms.setText(spanStr, TextView.BufferType.SPANNABLE)
		}
		FacebookSdk.t(applicationContext)
		val application = this.application!!
		LoginSessionManager.initialize(application, null)
		setResult(RESULT_FIRST_USER)
		AnimHelper.startLoadingAnim(this, view)

		AppUtils.fetchLocation(this, FirstTimeLocationUpdater(this))
		ReferrerHelper.fetchInstallReferrer(this, ReferrerSaver(this))

		facebookLogin=FacebookLoginHelper(this,LoginSuccessHandler(this))
	}

	class FacebookLoginHelper(private val activity: AppCompatActivity,
	callback: LoginResultListener
	) {
		init {
			FacebookSdk.t(activity.applicationContext)
			val loginManagerHolder = r_2.j
			val callbackManager = loginManagerHolder.a()
			val listener = FacebookLoginListener(this, callback)
			val adManager = ActivityNavigator.getAdManager(activity)
			if (adManager is CallbackRegistryImpl) {
				adManager.registerCallback(
					CallbackRegistryImpl.RequestCode.Login.toRequestCode(),
					q_2(callbackManager, listener)
				)
				try {
					loginManagerHolder.a().l()
				} catch (e: Exception) {
					e.printStackTrace()
				}
			} else {
				throw FacebookSdkException("Unexpected CallbackManager, please use the provided Factory.")
			}
		}
		fun login() {
			r_2.j.a().k(activity, ActivityNavigator.getAdManager(activity), listOf("public_profile", "email"))
		}

		private class FacebookLoginListener(
			private val helper: FacebookLoginHelper,
			val callback: LoginResultListener
		) : FacebookResultCallback<t_2> {
			override fun onError(error: FacebookSdkException) {
				error.printStackTrace()
				error.toString()
			}
			override fun onSuccess(result: t_2) {
				val current = ProfileStore.getInstance().getCurrentProfile()
				if (current != null) {
					result.a()
					(callback as (LoginSuccessHandler)).onLoginResult(result)
				} else {
					// Wait until the profile has been loaded before finishing the login
					helper.profileTracker = ProfileChangeListener(this, result)
					helper.profileTracker?.startTracking()
				}
			}

			private class ProfileChangeListener(
				private val listener: FacebookLoginListener,
				private val result: t_2
			) : ProfileChangeTracker() {
				override fun onProfileChanged(oldProfile: Profile?, newProfile: Profile?) {
					listener.helper.profileTracker?.stopTracking()
					var profile = oldProfile
					if (newProfile != null) {
						profile = newProfile
					}
					if (profile != null) {
						profile.d()?.toString()
						result.a()
						 (listener.callback as (LoginSuccessHandler)).onLoginResult(result)
					}
				}
			}
		}
		private var profileTracker: ProfileChangeTracker? = null
	}

	class GoogleCredentialInfo @Throws(JSONException::class) constructor(credential: GoogleIdCredential) {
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
		ContextCompat.registerReceiver(
			/* context = */ this,
			/* receiver = */ messageReceiver,
			/* filter = */ receiverFilter,
			/* flags = */ ContextCompat.RECEIVER_EXPORTED
		)
	}
	final override fun onStop() {
		super.onStop()
		unregisterReceiver(messageReceiver)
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
	companion object {

	@JvmStatic
	fun setCachedCredential(cachedCredential: GoogleCredentialInfo?) {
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
