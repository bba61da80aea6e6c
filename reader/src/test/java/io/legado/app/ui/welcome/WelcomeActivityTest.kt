/*
 * Exercises WelcomeActivity under Robolectric against the real App, its database and the default
 * preferences. It checks only effects visible from outside: started screens, finishing, toasts,
 * stored preferences and table rows. Work the welcome posts on the main looper runs only when
 * idleFor moves the virtual clock. Its background work runs on real threads, so results from it
 * are polled with waitFor. The private initConfig is reached by reflection and pointed at a
 * MockWebServer, and another MockWebServer answers the WebDav calls.
 */
package io.legado.app.ui.welcome

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.help.AppConfig
import io.legado.app.help.storage.BookWebDav
import io.legado.app.ui.book.read.ReadBookActivity
import io.legado.app.ui.main.MainActivity
import io.legado.app.utils.defaultSharedPreferences
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.Credentials
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {
    /**
     * A getter, so every access asks the runner for its current application instead of caching
     * one.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val preferences get() = app.defaultSharedPreferences
    /**
     * Also a getter: each use builds a fresh Intent, so extras and flags added for one launch
     * never reach the next.
     */
    private val welcomeIntent get() = Intent(app, WelcomeActivity::class.java)
    /**
     * Built on a fresh welcomeIntent. With this flag the welcome finishes at once and starts
     * nothing, which gives tests a live activity whose own navigation stays out of the way.
     */
    private val broughtToFront get() = welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)

    private fun launch(intent: Intent = welcomeIntent, granted: Boolean = true): WelcomeActivity {
        // Granting the three permissions up front leaves the welcome nothing to ask for. With
        // granted false they stay missing, and the welcome's request is recorded by its shadow.
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        }
        // setup runs create, start, post-create and resume and makes the activity visible, so
        // anything the welcome does synchronously in those steps has already happened on return.
        return Robolectric.buildActivity(WelcomeActivity::class.java, intent).setup().get()
    }

    /** The screens the activity started. */
    private fun started(activity: Activity) =
        generateSequence { shadowOf(activity).nextStartedActivity }.mapNotNull { it.component?.className }.toSet()

    /**
     * Advances the main looper's virtual clock and runs every task due in that span. Background
     * threads are not affected, which is why waitFor exists.
     */
    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Waits for the welcome's background work. */
    private fun waitFor(condition: () -> Boolean) {
        // Real time, not the looper clock: background work is polled every 20 ms, and the test
        // fails with "timed out" after 30 seconds.
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    private fun initConfig(welcome: WelcomeActivity, url: String) {
        // initConfig is private, so it is found by name and made accessible. invoke wraps any
        // exception it throws in InvocationTargetException.
        WelcomeActivity::class.java.getDeclaredMethod("initConfig", String::class.java)
            .apply { isAccessible = true }.invoke(welcome, url)
    }

    /**
     * Reads the first column of each result row as a string, whatever its SQLite type, so integers
     * come back as decimal text. The cursor is drained before use closes it.
     */
    private fun rows(sql: String) = appDb.readableDatabase.rawQuery(sql, null).use { cursor ->
        generateSequence { cursor.takeIf { it.moveToNext() } }.map { it.getString(0) }.toList()
    }

    @Test
    fun launchWithPermissionsGrantedLeadsToMainActivity() {
        // Ads on: the ad stand-in reports no ad.
        var welcome = launch()
        // Setup alone, with no idleFor, is enough for this path to reach MainActivity, and the ad
        // container stays visible meanwhile.
        assertEquals(View.VISIBLE, welcome.findViewById<View>(R.id.spreadlayout)!!.visibility)
        assertEquals(setOf(MainActivity::class.java.name), started(welcome))
        assertTrue(welcome.isFinishing)
        // Back is consumed while the welcome runs: onKeyDown reports true for it.
        assertTrue(welcome.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))

        // Ads off: the ad container is hidden and the logo fades.
        preferences.edit().putBoolean("KEY_OPEN_AD", false).putBoolean("defaultToRead", true).apply()
        // With ads off and defaultToRead on, the welcome opens the reading screen as well as the
        // main one once the fade ends, and 600 ms of looper time lets that happen.
        welcome = launch()
        idleFor(600)
        assertEquals(View.GONE, welcome.findViewById<View>(R.id.spreadlayout)!!.visibility)
        assertEquals(setOf(MainActivity::class.java.name, ReadBookActivity::class.java.name), started(welcome))
        assertTrue(welcome.isFinishing)

        // AllowJump set to false keeps the welcome from starting either screen, yet it still
        // finishes. The ads-off and defaultToRead preferences from above still apply.
        welcome = launch(welcomeIntent.putExtra("AllowJump", false))
        idleFor(600)
        assertEquals(emptySet<String>(), started(welcome))
        assertTrue(welcome.isFinishing)

        // No idleFor here: the brought-to-front launch has already finished during setup.
        welcome = launch(broughtToFront)
        assertTrue(welcome.isFinishing)
        assertEquals(emptySet<String>(), started(welcome))
    }

    @Test
    fun answersToThePermissionRequest() {
        // granted false leaves the permissions missing, so setup records a request that the test
        // then answers by hand.
        var welcome = launch(granted = false)
        var request = shadowOf(welcome).lastRequestedPermission
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertNotNull(ShadowToast.getLatestToast())
        assertTrue(welcome.isFinishing)
        val settings = shadowOf(welcome).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings intent carries the app's own package as a package: URI, so the page opened
        // belongs to this app.
        assertEquals("package:io.legado.app", settings.dataString)

        welcome = launch(granted = false)
        request = shadowOf(welcome).lastRequestedPermission
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        idleFor(600)
        assertEquals(setOf(MainActivity::class.java.name), started(welcome))
    }

    @Test
    fun remoteConfigIsStoredAndBadJsonLeavesItAsItWas() {
        val server = MockWebServer()
        // MockWebServer serves responses in queue order: first a full config, then text that is
        // not JSON.
        server.enqueue(MockResponse().setBody(
            """{"share_text":"Read with me","openAD":false,"ad_intervals_time":3600000,"ad_time_out":3000}"""))
        server.enqueue(MockResponse().setBody("{not json"))
        // A live welcome that has already finished and started nothing; it serves only as the
        // receiver of the reflective initConfig calls.
        val welcome = launch(broughtToFront)
        val url = server.url("/config2_ad.json").toString()

        // Each run ends with the book source import, which sets the marker.
        initConfig(welcome, url)
        waitFor { AppConfig.importBookSource == "1036" }
        // Each remote field lands under its own key: share_text as shareText, openAD as
        // KEY_OPEN_AD, ad_intervals_time as KEY_AD_INTERVALS_TIME and ad_time_out as
        // KEY_AD_TIME_OUT.
        assertEquals("Read with me", preferences.getString("shareText", null))
        assertFalse(preferences.getBoolean("KEY_OPEN_AD", true))
        assertEquals(3600000L, preferences.getLong("KEY_AD_INTERVALS_TIME", 0))
        assertEquals(3000, preferences.getInt("KEY_AD_TIME_OUT", 0))

        // Clearing the marker makes the next wait observe a new run; left at its value, the wait
        // would pass at once.
        AppConfig.importBookSource = ""
        initConfig(welcome, url)
        waitFor { AppConfig.importBookSource == "1036" }
        // Two requests prove the bad JSON was fetched. The unchanged values below show it
        // overwrote nothing, and the wait above shows the run still reached the import.
        assertEquals(2, server.requestCount)
        assertEquals("Read with me", preferences.getString("shareText", null))
        assertEquals(3000, preferences.getInt("KEY_AD_TIME_OUT", 0))
        server.shutdown()
    }

    @Test
    fun bundledBookSourcesAreImportedOnceWithoutEmoji() {
        // A normal launch imports the bundled sources in the background, and the marker tells when
        // that is done.
        val welcome = launch()
        waitFor { AppConfig.importBookSource == "1036" }
        val sources = "SELECT bookSourceName || ':' || customOrder FROM book_sources ORDER BY customOrder"
        // Three sources, ordered by customOrder 0, 1 and 2, with their names exactly as listed.
        assertEquals(listOf("Example Books:0", "Novel Hub:1", "Open Library:2"), rows(sources))

        // Emptying the table and running initConfig again tests the once-only rule: the marker is
        // still set, so nothing may be re-imported.
        appDb.writableDatabase.delete("book_sources", null, null)
        val server = MockWebServer().apply { enqueue(MockResponse().setBody("""{"ad_time_out":1234}""")) }
        initConfig(welcome, server.url("/").toString())
        // The stored 1234 shows that the run got past the config step.
        waitFor { preferences.getInt("KEY_AD_TIME_OUT", 0) == 1234 }
        // A short grace period for any import that would still follow; the table must stay empty.
        Thread.sleep(200)
        assertEquals(emptyList<String>(), rows(sources))
        server.shutdown()
    }

    @Test
    fun remoteProgressAheadUpdatesTheBookAndBehindDoesNot() {
        val server = MockWebServer()
        // Answers by path; any file not listed, and any unexpected request, gets a 404.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/dav/bookProgress/Behind_A.json" -> MockResponse().setBody("""{"durChapterIndex":1,"durChapterPos":900}""")
                "/dav/bookProgress/SameChapter_B.json" -> MockResponse().setBody(
                    """{"durChapterIndex":3,"durChapterPos":250,"durChapterTitle":"Chapter 4","durChapterTime":42}""")
                "/dav/bookProgress/Later_C.json" -> MockResponse().setBody("""{"durChapterIndex":5,"durChapterPos":0}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
        // BookWebDav trims the trailing slash of /dav/, so requests go to
        // /dav/bookProgress/<name>_<author>.json.
        preferences.edit().putString("webDavUrl", server.url("/dav/").toString())
            .putString("webDavAccount", "reader").putString("webDavPassword", "secret").apply()
        // Worked cases, as local index/pos against remote. Behind has 2/0 against 1/900 and stays.
        // SameChapter has 3/100 against 3/250 and takes the remote position, title and time. Later
        // has 4/500 against 5/0 and takes the remote position.
        for ((name, index, pos) in listOf(Triple("Behind_A", 2, 0), Triple("SameChapter_B", 3, 100), Triple("Later_C", 4, 500))) {
            appDb.writableDatabase.insert("books", null, ContentValues().apply {
                put("bookUrl", name)
                // The row's name and author are the parts on either side of the underscore, so the
                // request path rebuilds the listed file name.
                put("name", name.substringBefore('_'))
                put("author", name.substringAfter('_'))
                put("durChapterIndex", index)
                put("durChapterPos", pos)
            })
        }

        // The launch grants the permissions and runs the welcome, whose background sync reads
        // these rows.
        launch()
        // The books are synced in order, so the last one updated means all are done.
        waitFor { appDb.bookDao.all.last().durChapterIndex == 5 }
        val books = appDb.bookDao.all
        assertEquals(listOf(2 to 0, 3 to 250, 5 to 0), books.map { it.durChapterIndex to it.durChapterPos })
        assertEquals("Chapter 4", books[1].durChapterTitle)
        assertEquals(42L, books[1].durChapterTime)
        // takeRequest returns the first recorded request, which must carry basic auth built from
        // the stored account and password.
        assertEquals(Credentials.basic("reader", "secret"), server.takeRequest().getHeader("Authorization"))
        server.shutdown()
    }

    @Test
    fun bookProgressIsNullWithoutAServerOrAFile() = runBlocking {
        val book = Book("url", "Name", "Author")
        // This null comes before the test writes any webDavUrl; the 404 below covers the
        // missing-file case.
        assertNull(BookWebDav.getBookProgress(book))

        val server = MockWebServer().apply { enqueue(MockResponse().setResponseCode(404)) }
        // server.url("/") ends in a slash, which BookWebDav trims before adding /bookProgress.
        preferences.edit().putString("webDavUrl", server.url("/").toString()).apply()
        assertNull(BookWebDav.getBookProgress(book))
        // Name and author are joined by an underscore, so Name and Author give Name_Author.json.
        assertEquals("/bookProgress/Name_Author.json", server.takeRequest().path)
        server.shutdown()
    }

    @Test
    fun cleanupDropsExpiredCachesAndDayOldSearchResults() {
        // One timestamp for all rows, so each row sits well clear of the cutoffs the welcome
        // applies.
        val now = System.currentTimeMillis()
        fun fill() {
            // expired passed its deadline a second ago and must go. fresh is an hour ahead and
            // stays. kept has a deadline of 0, which the cache cleanup never deletes.
            for ((key, deadline) in listOf("expired" to now - 1000, "fresh" to now + 3_600_000, "kept" to 0L)) {
                // replace inserts or overwrites by key, so fill can run a second time over rows
                // left by the first round.
                appDb.writableDatabase.replace("caches", null, ContentValues().apply {
                    put("key", key)
                    put("deadline", deadline)
                })
            }
            // old is two days back and must go; recent is an hour back and stays, in line with a
            // one-day cutoff.
            for ((url, time) in listOf("old" to now - TimeUnit.DAYS.toMillis(2), "recent" to now - 3_600_000)) {
                appDb.writableDatabase.replace("searchBooks", null, ContentValues().apply {
                    put("bookUrl", url)
                    put("time", time)
                })
            }
        }
        val caches = "SELECT key FROM caches ORDER BY key"
        val searchBooks = "SELECT bookUrl FROM searchBooks ORDER BY bookUrl"

        fill()
        launch()
        // Once the search cleanup is seen, the caches must already be down to fresh and kept.
        waitFor { rows(searchBooks) == listOf("recent") }
        assertEquals(listOf("fresh", "kept"), rows(caches))

        // With autoClearExpired false, expired caches still go, but the search results must stay.
        preferences.edit().putBoolean("autoClearExpired", false).apply()
        fill()
        launch()
        // The refilled expired cache row disappearing shows that this launch's cleanup ran.
        waitFor { rows(caches) == listOf("fresh", "kept") }
        // A grace period in which a search cleanup would have run; both search rows must remain.
        Thread.sleep(200)
        assertEquals(listOf("old", "recent"), rows(searchBooks))
    }
}
