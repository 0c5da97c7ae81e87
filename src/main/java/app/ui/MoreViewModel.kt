package app.ui

import android.app.ActivityManager
import android.app.AppOpsManager
import android.app.Application
import android.app.admin.DevicePolicyManager
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.Log
import android.util.LruCache
import androidx.emoji2.text.f
import androidx.emoji2.text.n_2
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import callbacks.SimpleCallback
import com.android.billingclient.api.Purchase
import com.google.android.gms.internal.play_billing.s_2
import compare.TextComparator
import core.AppMetadataCache
import core.CommandResult
import handlers.ConnectionCallback
import m0.a_2
import m0.e_2
import m0.h_2
import m0.i_2
import m0.v_2
import org.json.JSONObject
import sia.eric.appfroster.App
import java.util.Arrays
import java.util.Collections
import java.util.Comparator
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.function.BiConsumer
import java.util.stream.Collectors

class MoreViewModel(application: Application) : AndroidViewModel(application) {
    var manager: AppManager? = null
    var billingClient: a_2? = null
    val isShanghaiTimeZone: Boolean = TimeZone.getDefault().id == "Asia/Shanghai"
    val allApps = CopyOnWriteArrayList<AppInfo>()

    val mUserApps = MutableLiveData<List<AppInfo>>(Collections.emptyList())
    val userApps: LiveData<List<AppInfo>> = mUserApps
    val mSystemApps = MutableLiveData<List<AppInfo>>(Collections.emptyList())
    val systemApps: LiveData<List<AppInfo>> = mSystemApps
    val mRunningApps = MutableLiveData<List<AppInfo>>(Collections.emptyList())
    val runningApps: LiveData<List<AppInfo>> = mRunningApps
    val mLoading = MutableLiveData<Boolean>(false)
    val loading: LiveData<Boolean> = mLoading
    val mPrimaryAvailable = MutableLiveData<Boolean>()
    val primaryAvailable: LiveData<Boolean> = mPrimaryAvailable
    val mSecondaryAvailable = MutableLiveData<Boolean>()
    val secondaryAvailable: LiveData<Boolean> = mSecondaryAvailable
    val mMessage = MutableLiveData<Any>()
    val message: LiveData<Any> = mMessage
    val mError = MutableLiveData<Any>()
    val error: LiveData<Any> = mError
    val mMode = MutableLiveData<Int>()
    val mode: LiveData<Int> = mMode
    val mProcessing = MutableLiveData<Boolean>(false)
    val mResortEvent = MutableLiveData<Event>()
    val resortEvent: LiveData<Event> = mResortEvent
    val mActionEvent = MutableLiveData<Any>()
    val actionEvent: LiveData<Any> = mActionEvent

    val executor: ExecutorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors())
    val mainHandler = Handler(Looper.getMainLooper())
    val appMap = ConcurrentHashMap<String, AppInfo>()
    val refreshHandler = Handler(Looper.getMainLooper())
    val mediator = MediatorLiveData<Any>()

    // Kept registered so the mediator stays active for the lifetime of the view model
    val keepAliveObserver = SimpleCallback(2)

    @Volatile
    var searchQuery: String = ""

    @Volatile
    var pendingResort = false

    @Volatile
    var refreshPending = false

    // 0 = user apps, 1 = system apps, 2 = running apps
    @Volatile
    var selectedTab = 0

    val productDetailsById = HashMap<String, Any>()
    var billingConnecting = false
    val mProductsAvailable = MutableLiveData<Boolean>(false)
    val productsAvailable: LiveData<Boolean> = mProductsAvailable
    val mProductDetails = MutableLiveData<Any>()
    val productDetails: LiveData<Any> = mProductDetails

    val app: Application = application
    val packageManager: PackageManager = application.packageManager
    val prefs: SharedPreferences = application.getSharedPreferences("App", 0)
    val activityManager: ActivityManager = application.getSystemService("activity") as ActivityManager
    val usageStatsManager: UsageStatsManager = application.getSystemService("usagestats") as UsageStatsManager
    val metadataCache: AppMetadataCache
    val connector: ServiceConnector
    val adminManager: DeviceAdminManager
    val pinnedPackages: MutableSet<String>
    val periodicRefreshTask: ViewModelTask

    init {
        val devicePolicyManager = application.getSystemService("device_policy") as DevicePolicyManager
        val adminComponent = ComponentName(application, App::class.java)
        metadataCache = AppMetadataCache(application)
        connector = ServiceConnector(application)
        val deviceAdminManager = DeviceAdminManager()
        deviceAdminManager.context = application
        deviceAdminManager.devicePolicyManager = devicePolicyManager
        deviceAdminManager.packageManager = application.packageManager
        deviceAdminManager.adminComponent = adminComponent
        adminManager = deviceAdminManager
        // The set returned by getStringSet must not be modified, so it is copied; the wrapper lets
        // the executor threads and the main thread share it. A missing key yields an empty set.
        pinnedPackages = Collections.synchronizedSet(HashSet(prefs.getStringSet("1", Collections.emptySet())!!))
        val observer = ViewModelObserver(this)
        mediator.addSource(primaryAvailable, observer)
        mediator.addSource(secondaryAvailable, observer)
        mediator.addSource(mode, observer)
        // The mediator has no UI observer, so observeForever keeps it active and ViewModelObserver
        // receives changes to all three sources; onCleared removes it.
        mediator.observeForever(keepAliveObserver)
        // Mode is set after the mediator is active, so the observer sees the stored value (default
        // 1). setValue requires the main thread, so the view model must be built there.
        mMode.value = prefs.getInt("2", 1)
        periodicRefreshTask = ViewModelTask(this, 4)
        // Tasks 1 and 0 go to a pool sized to the core count, so on a multi-core device they can
        // run at the same time rather than in queue order.
        executor.execute(ViewModelTask(this, 1))
        executor.execute(ViewModelTask(this, 0))
    }

    override fun onCleared() {
        mediator.removeObserver(keepAliveObserver)
        // Pending periodic refreshes are cancelled before the pool shuts down. shutdownNow also
        // interrupts tasks that are running and drops queued ones.
        refreshHandler.removeCallbacks(periodicRefreshTask)
        executor.shutdownNow()
        val connector = this.connector
        // State is reset under the connector's lock, and closed is set, so a concurrent connect
        // attempt sees the final state.
        synchronized(connector.lock) {
            if (connector.connected || connector.connecting) {
                connector.disconnect()
                connector.connected = false
                connector.connecting = false
                connector.closed = true
            }
        }
        val client = billingClient
        if (client != null && client.r()) {
            billingClient!!.c()
        }
    }

    fun executeBatch(hide: Boolean, callback: BiConsumer<*, *>) {
        // postValue lets this be called from any thread; refresh() reads loading.value, which may
        // not show the posted value yet.
        mLoading.postValue(true)
        val task = BatchActionTask(this, hide, callback, 0)
        executor.execute(task)
    }

    fun isPlayStoreAvailable(): Boolean {
        try {
            packageManager.getApplicationInfo("com.android.vending", 0)
            val manager = this.manager
            if (manager != null && !manager.isHidden("com.android.vending")) {
                return true
            }
            Log.w(TAG, "Google Play Store is hidden by this app. Billing check fails.")
            return false
        } catch (e: PackageManager.NameNotFoundException) {
            Log.w(TAG, "Google Play Store is not installed, which is required for Play Billing.")
            return false
        }
    }

    /**
     * Combines packages with a live process and packages seen in usage stats. Without usage
     * access, only the process list counts.
     */
    fun getRunningPackages(): HashSet<String> {
        val set = HashSet<String>()
        val runningAppProcesses = activityManager.runningAppProcesses
        if (runningAppProcesses != null) {
            for (info in runningAppProcesses) {
                Collections.addAll(set, *info.pkgList)
            }
        }
        if (hasUsageStatsPermission()) {
            val now = System.currentTimeMillis()
            // Apps used within the last five minutes count as running
            val since = now - 300000L
            val statsList = usageStatsManager.queryUsageStats(0, since, now)
            if (statsList != null) {
                for (stats in statsList) {
                    // A package counts if its stats bucket has any foreground time or it was last
                    // used after the window start. A bucket can span more than five minutes, so
                    // earlier use in the same bucket also counts.
                    if (stats.totalTimeInForeground <= 0L && stats.lastTimeUsed <= since) {
                        continue
                    }
                    set.add(stats.packageName)
                }
            }
        }
        return set
    }

    fun handlePurchase(purchase: Purchase) {
        // 4 is the pending state in the purchase JSON
        if (purchase.c.optInt("purchaseState", 1) != 4) {
            val json: JSONObject = purchase.c
            if (!json.optBoolean("acknowledged", true)) {
                val token = json.optString("token", json.optString("purchaseToken"))
                if (token == null) {
                    throw IllegalArgumentException("Purchase token must be set")
                }
                val params = n_2()
                params.g = token
                billingClient!!.a(SimpleCallback(3), params)
            }
            val token = json.optString("token", json.optString("purchaseToken"))
            if (token == null) {
                throw IllegalArgumentException("Purchase token must be set")
            }
            val params = n_2()
            params.g = token
            billingClient!!.b(SimpleCallback(4), params)
        }
    }

    /**
     * Rebuilds every list from appMap. With pendingResort set, key 0 leads the order, descending.
     * Otherwise key 1 descending, then key 2 via TextComparator(1).
     */
    fun updateLists() {
        val comparator: Comparator<AppInfo> = if (pendingResort)
            Comparator.comparing(KeyFunction(0), Comparator.reverseOrder())
                .thenComparing(KeyFunction(1), Comparator.reverseOrder())
                .thenComparing(KeyFunction(2), TextComparator(1))
        else
            Comparator.comparing(KeyFunction(1), Comparator.reverseOrder())
                .thenComparing(KeyFunction(2), TextComparator(1))
        val list = appMap.values.stream().sorted(comparator).collect(Collectors.toList())
        // allApps keeps the sorted snapshot that the search filter below reads.
        allApps.clear()
        allApps.addAll(list)
        val userList = ArrayList<AppInfo>()
        val systemList = ArrayList<AppInfo>()
        val runningList = ArrayList<AppInfo>()
        for (info in list) {
            if (info.isSystem) {
                systemList.add(info)
            } else {
                userList.add(info)
            }
            if (info.isRunning) {
                runningList.add(info)
            }
        }
        if (searchQuery.isEmpty()) {
            mUserApps.postValue(userList)
            mSystemApps.postValue(systemList)
            mRunningApps.postValue(runningList)
        } else {
            val query = searchQuery.lowercase(Locale.getDefault())
            // The filter runs over all apps, not only the selected tab's list. Only that tab gets
            // the filtered list; the other tabs keep their full lists. If selectedTab is outside
            // 0..2, nothing is posted.
            val filtered = allApps.stream().filter(SearchFilter(query, 1)).collect(Collectors.toList())
            when (selectedTab) {
                0 -> {
                    mUserApps.postValue(filtered)
                    mSystemApps.postValue(systemList)
                    mRunningApps.postValue(runningList)
                }
                1 -> {
                    mUserApps.postValue(userList)
                    mSystemApps.postValue(filtered)
                    mRunningApps.postValue(runningList)
                }
                2 -> {
                    mUserApps.postValue(userList)
                    mSystemApps.postValue(systemList)
                    mRunningApps.postValue(filtered)
                }
            }
        }
        // The resort event fires once per request. The flag is cleared only after the sorted lists
        // have been posted.
        if (pendingResort) {
            mResortEvent.postValue(Event(true))
            pendingResort = false
        }
    }

    fun isSecondaryAvailable(): Boolean {
        // A value that was never set counts as false.
        return true == mSecondaryAvailable.value
    }

    fun isPrimaryAvailable(): Boolean {
        return true == mPrimaryAvailable.value
    }

    fun hasUsageStatsPermission(): Boolean {
        val context: Context = getApplication()
        val appOpsManager = context.getSystemService("appops") as AppOpsManager
        val myUid = Process.myUid()
        // Only MODE_ALLOWED (0) counts; the default mode and any other mode count as denied.
        return appOpsManager.checkOpNoThrow("android:get_usage_stats", myUid, context.packageName) == 0
    }

    /**
     * This uses setValue, so it must be called on the main thread. The loading flag stops a second
     * refresh from being queued while one is in progress.
     */
    fun refresh() {
        val loading = this.mLoading
        if (true == loading.value) {
            return
        }
        if (manager == null) {
            Log.w(TAG, "No active manager available. Aborting load/refresh request.")
            return
        }
        loading.value = true
        val task = ViewModelTask(this, 2)
        executor.execute(task)
    }

    fun onPurchasesUpdated(response: e_2, purchases: List<Purchase>?) {
        // Purchases are handled only when response.a is 0 and a list is present.
        if (response.a == 0 && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        }
    }

    fun loadApps() {
        if (manager == null) {
            Log.w(TAG, "No active manager, cannot perform initial load.")
            allApps.clear()
            val empty = Collections.emptyList<AppInfo>()
            mUserApps.postValue(empty)
            mSystemApps.postValue(empty)
            mRunningApps.postValue(empty)
            return
        }
        // MATCH_UNINSTALLED_PACKAGES | MATCH_DISABLED_COMPONENTS
        val installedApplications = packageManager.getInstalledApplications(8704)
        val running = getRunningPackages()
        val map = appMap
        // The map is cleared before the rebuild. A reader running at the same time can see a
        // partial map until this loop ends.
        map.clear()
        for (info in installedApplications) {
            val packageName = info.packageName
            val context: Context = getApplication()
            // This app's own package is never listed.
            if (packageName == context.packageName) {
                continue
            }
            val hidden = manager!!.isHidden(info.packageName)
            val isRunning = running.contains(info.packageName)
            val isPinned = pinnedPackages.contains(info.packageName)
            val cache = metadataCache
            val cachedPackage = info.packageName
            val labels: LruCache<String, String> = cache.labelCache
            var label = labels.get(cachedPackage)
            if (label == null) {
                try {
                    label = cache.packageManager.getApplicationLabel(info).toString()
                    // If the label equals the package name, the last segment is used: "a.b.notes"
                    // gives "notes". A name ending in a dot, or with no dot, is used whole.
                    if (label == cachedPackage) {
                        // Without a real label, use the last segment of the package name
                        val lastDot = cachedPackage.lastIndexOf('.')
                        label = if (lastDot != -1 && lastDot < cachedPackage.length - 1) {
                            cachedPackage.substring(lastDot + 1)
                        } else {
                            cachedPackage
                        }
                    }
                    labels.put(cachedPackage, label)
                } catch (e: Exception) {
                    Log.e(
                        "AppMetadataCache",
                        "Error getting label for package: " + cachedPackage
                                + ". Falling back to package name segment.", e
                    )
                    val lastDot = cachedPackage.lastIndexOf('.')
                    label = if (lastDot != -1 && lastDot < cachedPackage.length - 1) {
                        cachedPackage.substring(lastDot + 1)
                    } else {
                        cachedPackage
                    }
                    // The fallback is cached as well, so a failing package is looked up once per
                    // cache lifetime.
                    labels.put(cachedPackage, label)
                }
            }
            val key = info.packageName
            // Bit 1 is ApplicationInfo.FLAG_SYSTEM.
            val isSystem = (info.flags and 1) != 0
            map[key] = AppInfo(label!!, key, isSystem, hidden, isRunning, isPinned)
        }
        updateLists()
        val task = ViewModelTask(this, 5)
        executor.execute(task)
    }

    fun setHidden(packageName: String, hidden: Boolean): CommandResult {
        val manager = this.manager
        if (manager == null) {
            val message = app.getString(2131820773)
            return CommandResult(false, message)
        }
        val result = manager.setHidden(packageName, hidden)
        // The map entry is replaced only on success and only if the package is already known. The
        // LiveData lists stay unchanged until the next updateLists.
        if (result.success) {
            val map = appMap
            val info = map[packageName]
            if (info != null) {
                map[packageName] = AppInfo(info.label, info.packageName, info.isSystem, hidden, info.isRunning, info.isPinned)
            }
        }
        return result
    }

    fun queryProductDetails() {
        val client = billingClient
        if (client != null && client.r()) {
            val productList = PRODUCTS.stream().map(KeyFunction(3)).collect(Collectors.toList())
            val params = h_2()
            if (productList == null || productList.isEmpty()) {
                throw IllegalArgumentException("Product list cannot be empty.")
            }
            val productTypes = HashSet<String>()
            // Every product is typed "inapp", so all products always share one type.
            for (product in productList as List<i_2>) {
                productTypes.add("inapp")
            }
            if (productTypes.size > 1) {
                throw IllegalArgumentException("All products should be of the same product type.")
            }
            params.a = s_2.j(productList)
            if (params.a == null) {
                throw IllegalArgumentException("Product list must be set to a non empty list.")
            }
            val query = h_2()
            query.a = params.a
            billingClient!!.e(query, ViewModelObserver(this))
            return
        }
        // When billingClient is null or r() is false, products are reported as unavailable.
        Log.e(TAG, "BillingClient is not ready to query product details.")
        mProductsAvailable.postValue(false)
    }

    fun setMode(mode: Int) {
        val live = mMode
        // Preferences are written only when the mode changes. Setting the value notifies the
        // mediator, and setValue requires the main thread.
        if (live.value != mode) {
            prefs.edit().putInt("2", mode).apply()
            live.value = mode
        }
    }

    /**
     * Each call replaces billingClient with a newly built client, even if one already exists.
     */
    fun initBillingClient() {
        val app = this.app
        val builder = f(app)
        builder.c = this
        builder.a = E0.g()
        if (app == null) {
            throw IllegalArgumentException("Please provide a valid Context.")
        }
        if (builder.c == null) {
            throw IllegalArgumentException("Please provide a valid listener for purchases updates.")
        }
        if (builder.a == null) {
            throw IllegalArgumentException("Pending purchases for one-time products must be supported.")
        }
        val client: a_2
        if (builder.c != null) {
            val pendingParams = builder.a
            val listener = builder.c
            client = if (builder.a()) {
                v_2(pendingParams, app, listener, builder)
            } else {
                a_2(pendingParams, app, listener, builder)
            }
        } else {
            val pendingParams = builder.a
            client = if (builder.a()) {
                v_2(pendingParams, app, builder)
            } else {
                a_2(pendingParams, app, builder)
            }
        }
        billingClient = client
        // billingConnecting is set before f() is called, so repeated calls start only one
        // connection attempt.
        if (!client.r() && !billingConnecting) {
            billingConnecting = true
            billingClient!!.f(ConnectionCallback(9, this))
        }
    }

    /**
     * Only the hidden and running states are refreshed. Labels, system and pinned flags are kept,
     * and packages missing from appMap are not added.
     */
    fun refreshStatuses() {
        if (manager == null) {
            Log.w(TAG, "No active manager, cannot refresh statuses.")
            allApps.clear()
            val empty = Collections.emptyList<AppInfo>()
            mUserApps.postValue(empty)
            mSystemApps.postValue(empty)
            mRunningApps.postValue(empty)
            return
        }
        val running = getRunningPackages()
        val map = appMap
        // Replacing entries while iterating is allowed here because ConcurrentHashMap iterators
        // tolerate concurrent updates.
        for (info in map.values) {
            val hidden = manager!!.isHidden(info.packageName)
            val packageName = info.packageName
            val isRunning = running.contains(packageName)
            if (info.isHidden == hidden && info.isRunning == isRunning) {
                continue
            }
            // An entry is replaced only when one of the two states changed.
            map[packageName] = AppInfo(info.label, info.packageName, info.isSystem, hidden, isRunning, info.isPinned)
        }
        updateLists()
    }

    companion object {
        @JvmField
        val PRODUCTS: List<String> = Arrays.asList(
            "donation_0_1", "donation_0_5", "donation_1", "donation_5", "donation_10"
        )

        private const val TAG = "AppViewModel"
    }
}
