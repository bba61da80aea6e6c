/*
 * Shows the launch screen: it starts background upkeep, asks for storage and phone-state
 * permissions, then either shows a splash ad or plays a short fade before handing off to the main
 * screen. The entry point is onActivityCreated, which calls init; init starts the remote-config
 * fetch and a one-time bundled book-source import, syncs reading progress, and clears stale
 * caches. Control then runs from permission handling to requestAD, and from there to either the ad
 * listener or doWelcomeAnimation; both paths end in openActivity. openActivity, onResume and
 * onPause share the bCanJump flag, so the hand-off happens only while the screen is in the
 * foreground.
 */
package io.legado.app.ui.welcome

import android.Manifest
import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.github.liuyueyi.quick.transfer.ChineseUtils
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import com.umeng.analytics.MobclickAgent

import io.legado.app.App
import io.legado.app.base.BaseActivity
import io.legado.app.data.appDb
import io.legado.app.data.entities.Config
import io.legado.app.databinding.ActivityWelcomeBinding
import io.legado.app.help.AppConfig
import io.legado.app.help.BookSourceGSONUtil
import io.legado.app.help.SourceHelp
import io.legado.app.help.coroutine.Coroutine
import io.legado.app.help.http.newCall
import io.legado.app.help.http.okHttpClient
import io.legado.app.help.http.text
import io.legado.app.help.storage.BookWebDav
import io.legado.app.lib.theme.accentColor
import io.legado.app.ui.book.read.ReadBookActivity
import io.legado.app.ui.main.MainActivity
import io.legado.app.utils.GSON
import io.legado.app.utils.getPrefBoolean

import java.util.ArrayList
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WelcomeActivity : BaseActivity<ActivityWelcomeBinding>() {

    /**
     * Read from the launching intent's "AllowJump" extra, defaulting to true; when false,
     * openActivity closes this screen without starting the main screen.
     */
    var bAllowJump: Boolean = false
    /**
     * Two-step gate: the first openActivity call (or onResume) only arms it, and the next call
     * navigates; onPause disarms it, so a hand-off that arrives while the user is away waits until
     * the screen resumes.
     */
    var bCanJump: Boolean = false
    var permissions: Array<String> ?= null

    override val binding by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ActivityWelcomeBinding.inflate(layoutInflater)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    private fun init() {

        initConfig("https://reader-config.example/config2_ad.json")
        Coroutine.async {
            // Adopts remote progress only if it is further ahead. For example, with local chapter
            // 3 at position 100, remote chapter 3 at 250 is taken, while remote chapter 2 at any
            // position is ignored.
            appDb.bookDao.all.forEach { book ->
                val newProgress = BookWebDav.getBookProgress(book)
                if (newProgress != null) {
                    if ((newProgress.durChapterIndex > book.durChapterIndex)
                        || (newProgress.durChapterIndex == book.durChapterIndex &&
                                newProgress.durChapterPos > book.durChapterPos)
                    ) {
                        book.durChapterIndex = newProgress.durChapterIndex
                        book.durChapterPos = newProgress.durChapterPos
                        book.durChapterTitle = newProgress.durChapterTitle
                        book.durChapterTime = newProgress.durChapterTime
                        appDb.bookDao.update(book)
                    }
                }
            }
        }
        Coroutine.async {
            // Drops cache rows whose deadline is before now.
            appDb.cacheDao.clearDeadline(System.currentTimeMillis())

            if (getPrefBoolean("autoClearExpired", true)) {
                // Search results older than one day are removed, unless the user has turned the
                // "autoClearExpired" preference off.
                appDb.searchBookDao.clearExpired(
                    System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)
                )
            }

            // The conversion result is discarded; the converter runs once on this background
            // coroutine only for its side effect, and only for converter types 1 and 2.
            when (AppConfig.chineseConverterType) {
                1 -> ChineseUtils.t2s("初始化")
                2 -> ChineseUtils.s2t("初始化")
                else -> null
            }
        }

        // Permissions are requested only on API 23 and above; older versions grant them at
        // install, so they go straight to the ad decision.
        bAllowJump = intent.getBooleanExtra("AllowJump", true)

        permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      requestRunTimePermission(permissions!!, permissionListener)
    } else {
      requestAD()
    }
    }

    private fun startMainActivity() {
        startActivity(Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })

        if (getPrefBoolean("defaultToRead",false)) {
            startActivity(Intent(this, ReadBookActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
        finish()
    }


    /**
     * Runs on a fresh IO scope of its own, so the network fetch and database insert never block
     * the UI thread.
     */
    private fun initConfig(url: String) {
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            if (isNetWorkAvailable()) {
                // A failed fetch or parse yields null, leaving the stored ad settings as they were.
                val response = kotlin.runCatching {
                    val json = okHttpClient.newCall { url(url) }.text("utf-8")
                    GSON.fromJson<Config>(json, object : TypeToken<Config>() {}.type)
                }.getOrNull()

                // Each of the four values is written and applied separately. Keys absent from a
                // successful response take whatever default the parsed Config gives them.
                if (response != null) {
                    preferences!!.edit()
                        .putString("shareText", response.share_text)
                        .apply()
                    preferences!!.edit()
                        .putBoolean("KEY_OPEN_AD", response.openAD)
                        .apply()
                    preferences!!.edit()
                        .putLong("KEY_AD_INTERVALS_TIME", response.ad_intervals_time)
                        .apply()
                    preferences!!.edit()
                        .putInt("KEY_AD_TIME_OUT", response.ad_time_out)
                        .apply()
                }
            }
            // The "1036" marker makes the bundled import run only once: after a successful insert
            // it is stored, so later launches skip this block until the marker changes.
            if (AppConfig.importBookSource != "1036") {
                val bookSources =
                    BookSourceGSONUtil.getRule(
                        this@WelcomeActivity,
                        "bookSource.json",
                    )
                Log.d("#DEBUG", bookSources.size.toString())
                // customOrder takes the position in the file, so sources keep the bundled order,
                // and emoji are stripped from each display name.
                bookSources.forEachIndexed { index, bookSource ->
                    bookSource.customOrder = index
                    bookSource.bookSourceName = filterEmoji(bookSource.bookSourceName)
                }
                SourceHelp.insertBookSource(*bookSources.toTypedArray())
                AppConfig.importBookSource = "1036"
            }
        }
    }


    /**
     * Removes characters from three ranges: U+1F000–U+1F3FF and U+1F400–U+1F7FF, matched as
     * surrogate pairs, and U+2600–U+27FF. For example, "Books☀" becomes "Books". Strings with no
     * match are returned unchanged.
     */
    fun filterEmoji(source: String): String {
        val pattern =
            Pattern.compile(
                "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE or Pattern.CASE_INSENSITIVE
            )

        val matcher = pattern.matcher(source)
        return if (matcher.find()) {
            matcher.replaceAll("")
        } else {
            source
        }
    }


    /**
     * Collects only the permissions not yet granted. If every one is already held, no dialog
     * appears and the flow goes straight to requestAD.
     */
    protected fun requestRunTimePermission(permissions: Array<String>, listener: PermissionListener) {
        val permissionList: MutableList<String> = ArrayList()
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    permission
                ) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission)
            }
        }
        if (permissionList.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, permissionList.toTypedArray(), 1)
        } else {
            requestAD()
        }
    }


    /**
     * Handles only request code 1. An empty result array, as when the request is interrupted,
     * leaves the screen waiting with no further action.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1 -> {
                if (grantResults.isNotEmpty()) {
                    val deniedPermissions: MutableList<String> = ArrayList()
                    val grantedPermissions: MutableList<String> = ArrayList()
                    for (i in grantResults.indices) {
                        val grantResult = grantResults[i]
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissions.add(permissions[i])
                        } else {
                            grantedPermissions.add(permissions[i])
                        }
                    }
                    // When everything is granted, the listener plays the welcome animation
                    // directly.
                    if (deniedPermissions.isEmpty()) {
                        permissionListener.onGranted()
                    } else {
                        // On any denial, the listener finishes this activity, and the app's system
                        // settings page is then opened so the user can grant the permissions by
                        // hand.
                        Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG)
                            .show()
                        permissionListener.onDenied(deniedPermissions)
                        val intent =
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.data = Uri.parse("package:$packageName")
                        startActivity(intent)
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * 动态权限申请监听器
     */
    private val permissionListener = object : WelcomeActivity.PermissionListener {
        override fun onGranted() {
            doWelcomeAnimation()
        }

        override fun onGranted(grantedPermission: MutableList<String>) {
            onGranted()
        }

        override fun onDenied(deniedPermission: MutableList<String>) {
            Toast.makeText(this@WelcomeActivity, "权限被拒绝了", Toast.LENGTH_SHORT).show()
            finish()
        }

    }
    /**
     * 动态权限申请监听
     */
    interface PermissionListener {
        /**
         * 允许所有权限
         */
        fun onGranted()

        /**
         * 允许部分权限回调
         */
        fun onGranted(grantedPermission: MutableList<String>)

        /**
         * 拒绝部分权限回调
         */
        fun onDenied(deniedPermission: MutableList<String>)
    }

    /**
     * Reports whether the active network is connected. With no active network, the result is false
     * and initConfig skips the remote fetch.
     */
    fun isNetWorkAvailable(): Boolean {
        val connectivity =
            App.instance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectivity.activeNetworkInfo
        return info != null && info.isConnected
    }

    /**
     * Hides the ad container, then fades the book image from opaque to invisible over 1000 ms
     * after a 500 ms delay. Navigation is triggered from the start callback, not when the fade
     * ends.
     */
    private fun doWelcomeAnimation() {
        binding.spreadlayout.visibility = View.GONE

        val valueAnimator = ValueAnimator.ofFloat(1f, 0f).setDuration(1000)
        valueAnimator.startDelay = 500
        valueAnimator.addUpdateListener {
            val alpha:Float = it.animatedValue as Float
            binding.ivBook.alpha = alpha
        }
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
                openActivity()
            }

        })
        valueAnimator.start()
    }

    private fun startBookshelfActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Back is consumed so the user cannot leave the splash screen; Home and every other key fall
     * through to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_BACK -> if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * On the no-ad path, onResume has usually armed bCanJump already, so the animation's start
     * callback navigates at once. If the user leaves during an ad, onPause clears the flag, the ad
     * callback only re-arms it, and the next onResume completes the jump.
     */
    private fun openActivity() {
        if (bCanJump) {
            Log.e("ad_demo", "bCanJump ==  true")
            if (bAllowJump) {
                Log.e("ad_demo", "bAllowJump ==  true")
                startMainActivity()
            }
            finish()
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        } else {
            Log.e("ad_demo", "bCanJump ==  false")
            bCanJump = true
        }
    }

    /**
     * If a hand-off was armed before this resume, it completes now; otherwise resuming arms the
     * gate for the next openActivity call.
     */
    override fun onResume() {
        super.onResume()

        if (bCanJump) {
            openActivity()
        }
        bCanJump = true
    }

    override fun onPause() {
        super.onPause()
        bCanJump = false
    }

    /**
     * Ads are on unless the stored config turned them off; a null preferences object counts as off
     * and leads to the plain animation.
     */
    private fun requestAD() {
        val openAD = preferences?.getBoolean("KEY_OPEN_AD", true) == true
        if (openAD) {
            requestTencentSpreadAd()
        } else {
            doWelcomeAnimation()
        }
    }

    /**
     * 拉取开屏广告
     * @param posId 广告位ID
     * @param container 广告容器
     * @param fetchDelay 拉取广告的超时时长
     */
    private fun fetchSplashAD(
        context: Activity, container: ViewGroup,
        posId: String, fetchDelay: Int) {
        val splashADListener = object : SplashADListener {
            override fun onADExposure() {
                MobclickAgent.onEvent(this@WelcomeActivity, "onADExposure")
            }

            override fun onADLoaded(expireTimestamp: Long) {
                MobclickAgent.onEvent(this@WelcomeActivity, "onADLoaded")
            }

            override fun onADClicked() {
                MobclickAgent.onEvent(this@WelcomeActivity, "onADClicked")
            }

            override fun onADTick(millisUntilFinished: Long) {
            }

            // Both a failed load and a dismissal go through the same gate, so the user still
            // reaches the next screen when no ad is shown.
            override fun onNoAD(error: AdError?) {
                MobclickAgent.onEvent(this@WelcomeActivity, "onNoAD")
                openActivity()
            }

            override fun onADDismissed() {
                MobclickAgent.onEvent(this@WelcomeActivity, "onADDismissed")
                openActivity()
            }

            override fun onADPresent() {
                MobclickAgent.onEvent(this@WelcomeActivity, "onADPresent")
            }
        }

        // fetchDelay bounds how long the ad may take to load before onNoAD fires; the value comes
        // from the stored "KEY_AD_TIME_OUT" preference.
        val splashAD = SplashAD(context, posId, splashADListener, fetchDelay)
        splashAD.fetchAndShowIn(container)
    }

    private fun requestTencentSpreadAd() {
        MobclickAgent.onEvent(this, "ht_requestTencentAd");
        fetchSplashAD(
            this, binding.spreadlayout, "YOUR_SPLASH_POS_ID",
            preferences!!.getInt("KEY_AD_TIME_OUT", 5000))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        //被带到前台时直接结束
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
        } else {
            init()
        }
        ImmersionBar.with(this)
            .statusBarColor(android.R.color.transparent)
            .navigationBarColor(android.R.color.transparent)
            .init()
        binding.vwTitleLine.setBackgroundColor(accentColor)
    }

}
