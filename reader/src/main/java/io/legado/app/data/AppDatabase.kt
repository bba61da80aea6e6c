/*
 * Opens one SQLite file, legado.db, and exposes a small dao per table; each dao is an inner class
 * that uses the helper's readable and writable connections. SQLiteOpenHelper creates the file on
 * first access and calls onCreate then, so the four tables exist before any dao query runs. The
 * rest of the code reaches the database through appDb, which goes through the App instance, whose
 * lazy db builds this helper once.
 */
package io.legado.app.data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import io.legado.app.App
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookSource

/**
 * Valid only after App.onCreate has stored the instance; earlier access throws because the
 * lateinit field is still unset.
 */
val appDb: AppDatabase get() = App.instance().db

/** The app's database: books, caches, search results and book sources. */
class AppDatabase(context: Context) : SQLiteOpenHelper(context, "legado.db", null, 1) {
    val bookDao = BookDao()
    val cacheDao = CacheDao()
    val searchBookDao = SearchBookDao()
    val bookSourceDao = BookSourceDao()

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE books (bookUrl TEXT PRIMARY KEY, name TEXT, author TEXT, durChapterIndex INTEGER," +
                    " durChapterPos INTEGER, durChapterTitle TEXT, durChapterTime INTEGER)"
        )
        // key is quoted with backticks because KEY is an SQL keyword.
        db.execSQL("CREATE TABLE caches (`key` TEXT PRIMARY KEY, value TEXT, deadline INTEGER)")
        db.execSQL("CREATE TABLE searchBooks (bookUrl TEXT PRIMARY KEY, name TEXT, author TEXT, time INTEGER)")
        db.execSQL("CREATE TABLE book_sources (bookSourceUrl TEXT PRIMARY KEY, bookSourceName TEXT, customOrder INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    inner class BookDao {
        /**
         * Maps each row by column position, 0 to 6 in the projection's order. toList runs inside
         * use, so the lazy sequence is drained before the cursor closes. No ORDER BY is given.
         */
        val all: List<Book>
            get() = readableDatabase.query(
                "books", arrayOf("bookUrl", "name", "author", "durChapterIndex", "durChapterPos",
                    "durChapterTitle", "durChapterTime"), null, null, null, null, null
            ).use { cursor ->
                generateSequence { cursor.takeIf { it.moveToNext() } }.map {
                    Book(it.getString(0), it.getString(1), it.getString(2), it.getInt(3), it.getInt(4),
                        it.getString(5), it.getLong(6))
                }.toList()
            }

        /**
         * Matches rows by bookUrl and never writes that column. A book whose bookUrl has no row
         * changes nothing and raises no error.
         */
        fun update(vararg books: Book) {
            for (book in books) {
                val values = ContentValues().apply {
                    put("name", book.name)
                    put("author", book.author)
                    put("durChapterIndex", book.durChapterIndex)
                    put("durChapterPos", book.durChapterPos)
                    put("durChapterTitle", book.durChapterTitle)
                    put("durChapterTime", book.durChapterTime)
                }
                writableDatabase.update("books", values, "bookUrl = ?", arrayOf(book.bookUrl))
            }
        }
    }

    inner class CacheDao {
        /** Deletes the cache rows whose deadline is set and has passed. */
        fun clearDeadline(now: Long) {
            // A deadline of 0 means no expiry. With now = 1000, a deadline of 0 stays, 500 is
            // deleted, and 1000 and 2000 stay.
            writableDatabase.delete("caches", "deadline > 0 AND deadline < ?", arrayOf(now.toString()))
        }
    }

    inner class SearchBookDao {
        /** Deletes the search results stored before the given time. */
        fun clearExpired(time: Long) {
            // Strictly older only: with time = 1000, a row stored at 999 goes and one at 1000
            // stays.
            writableDatabase.delete("searchBooks", "time < ?", arrayOf(time.toString()))
        }
    }

    inner class BookSourceDao {
        /** Stores the sources; one with the same bookSourceUrl is replaced. */
        fun insert(vararg bookSources: BookSource) {
            for (source in bookSources) {
                val values = ContentValues().apply {
                    put("bookSourceUrl", source.bookSourceUrl)
                    put("bookSourceName", source.bookSourceName)
                    put("customOrder", source.customOrder)
                }
                // Each source is written in its own statement, with no surrounding transaction.
                writableDatabase.insertWithOnConflict("book_sources", null, values, SQLiteDatabase.CONFLICT_REPLACE)
            }
        }
    }
}
