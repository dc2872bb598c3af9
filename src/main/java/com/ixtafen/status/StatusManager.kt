/*
 * Merges an in-memory pool, a daily preferences pool and a persistent one behind a single
 * read/write view, and registers as a status listener to derive an in-memory days count from
 * InstallDate.
 */
package com.ixtafen.status

import com.ixtafen.status.imp.MemoryStore
import com.ixtafen.status.imp.PreferenceStore
import com.ixtafen.status.imp.SharedPrefsStore
import app.eventbus.StatusListener
import util.DateUtil
import java.util.Date
import java.util.Locale

object StatusManager : PreferenceStore(), StatusListener {
  private val memoryPool = MemoryStore()
  private val persistentPool = SharedPrefsStore("ew_status_pool")
  private val dailyPool = SharedPrefsStore("ew_daily_status_pool")

  /**
   * Seeds locale, platform and today's date, then replays any stored InstallDate through
   * onValueChanged, so days is set without waiting for a change notification.
   */
  init {
    val language = Locale.getDefault().language
    memoryPool.setString("language", language)
    val country = Locale.getDefault().country
    memoryPool.setString("region", country)
    memoryPool.setString("platform", "android")
    val dateString = DateUtil.getDateString(Date())
    memoryPool.setString("date", dateString)
    StatusNotifier.statusListeners.add(this)
    persistentPool.read("InstallDate")?.let { onValueChanged("InstallDate", it, null, this) }
  }

  override fun onValueChanged(key: String, newValue: Any, oldValue: Any?, statusPool: PreferenceStore) {
    if (key == "InstallDate") {
      val installDate = DateUtil.parseDate(newValue.toString())
      if (installDate != null) {
        memoryPool.setInt("days", DateUtil.daysBetween(installDate, Date(System.currentTimeMillis())))
      }
    }
  }

  // Memory values win over daily values, which win over persistent ones.
  override fun read(key: String): Any? {
    var value = memoryPool.read(key)
    if (value == null) {
      value = dailyPool.read(key)
      if (value == null) {
        value = persistentPool.read(key)
      }
    }
    return value
  }

  /**
   * Writes reach only the persistent pool, so a memory or daily value under the same key keeps
   * shadowing them in read.
   */
  override fun <T> write(key: String, value: T) = persistentPool.write(key, value)
}
