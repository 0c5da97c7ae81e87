/*
 * Keeps the app list state and the in-app billing connection behind LiveData for the UI. loadApps
 * builds appMap from the installed applications, adding each one's hidden, running and pinned
 * state and a cached label. refreshStatuses only refreshes the hidden and running flags of the
 * entries already there. Both hand off to updateLists, which sorts the map into allApps and posts
 * user, system and running lists, filtering the selected tab by searchQuery. Loading, refreshing
 * and hiding need a non-null manager, and work runs on the fixed thread pool as AppListTask or
 * AppToggleTask instances. Billing purchases arriving through onPurchasesUpdated are acknowledged
 * when needed and then consumed, and onCleared tears down the observer, the handler callback, the
 * executor, the shell and the billing connection.
 */
package app.ui

import android.app.ActivityManager
import android.app.AppOpsManager
import android.app.Application
import android.app.admin.DevicePolicyManager
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.Log
import android.util.LruCache
import com.android.billingclient.api.AcknowledgePurchaseParams
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import callbacks.SimpleCallback
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.BillingClient
import compare.TextComparator
import core.AppMetadataCache
import common.CommandResult
import handlers.ConnectionCallback
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import sia.eric.appfroster.App
import sia.eric.appfroster.R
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
import java.util.function.Function
import java.util.stream.Collectors

/**
 * Implements PurchasesUpdatedListener because initBillingClient registers this instance as the
 * billing client's listener.
 */
class AppViewModel(application: Application) : AndroidViewModel(application), PurchasesUpdatedListener {
    @JvmField
    var manager: PackageHiddenController? = null
    @JvmField
    var billingClient: BillingClient? = null
    @JvmField
    val isShanghaiTimeZone: Boolean = TimeZone.getDefault().id == "Asia/Shanghai"
    @JvmField
    val allApps = CopyOnWriteArrayList<AppInfo>()

    /**
     * Each list pair exposes the mutable field and a read-only view of the same object. Writers
     * use postValue, so they can be called from executor threads.
     */
    @JvmField
    val mUserApps = MutableLiveData<List<AppInfo>>(Collections.emptyList())
    @JvmField
    val userApps: LiveData<List<AppInfo>> = mUserApps
    @JvmField
    val mSystemApps = MutableLiveData<List<AppInfo>>(Collections.emptyList())
    @JvmField
    val systemApps: LiveData<List<AppInfo>> = mSystemApps
    @JvmField
    val mRunningApps = MutableLiveData<List<AppInfo>>(Collections.emptyList())
    @JvmField
    val runningApps: LiveData<List<AppInfo>> = mRunningApps
    /**
     * executeBatch posts true here. refresh sets it directly and uses it to refuse a second
     * refresh while one is in progress.
     */
    @JvmField
    val mLoading = MutableLiveData<Boolean>(false)
    @JvmField
    val loading: LiveData<Boolean> = mLoading
    /**
     * Has no initial value, so isRootAvailable returns false until something sets it.
     */
    @JvmField
    val mRootAvailable = MutableLiveData<Boolean>()
    @JvmField
    val rootAvailable: LiveData<Boolean> = mRootAvailable
    @JvmField
    val mProfileOwner = MutableLiveData<Boolean>()
    @JvmField
    val profileOwner: LiveData<Boolean> = mProfileOwner
    @JvmField
    val mUsageAccess = MutableLiveData<Any>()
    @JvmField
    val usageAccess: LiveData<Any> = mUsageAccess
    @JvmField
    val mAdbEnabled = MutableLiveData<Any>()
    @JvmField
    val adbEnabled: LiveData<Any> = mAdbEnabled
    /**
     * Seeded from preference key "2" with default 1 in the second init block. setMode changes it
     * only when the value differs.
     */
    @JvmField
    val mMode = MutableLiveData<Int>()
    @JvmField
    val mode: LiveData<Int> = mMode
    @JvmField
    val mBackendChosen = MutableLiveData<Boolean>(false)
    @JvmField
    val backendChosen: LiveData<Boolean> = mBackendChosen
    @JvmField
    val mResortEvent = MutableLiveData<OneTimeEvent>()
    @JvmField
    val resortEvent: LiveData<OneTimeEvent> = mResortEvent
    @JvmField
    val mPurchaseFlowEvent = MutableLiveData<Any>()
    @JvmField
    val purchaseFlowEvent: LiveData<Any> = mPurchaseFlowEvent

    @JvmField
    val executor: ExecutorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors())
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Keyed by package name. Entries are never mutated; a new AppInfo replaces the old one, so
     * readers never see a half-updated record.
     */
    @JvmField
    val appMap = ConcurrentHashMap<String, AppInfo>()
    @JvmField
    val refreshHandler = Handler(Looper.getMainLooper())
    /**
     * Merges rootAvailable, profileOwner and mode into one BillingObserver; it emits no values of
     * its own.
     */
    @JvmField
    val mediator = MediatorLiveData<Any>()

    // Kept registered so the mediator stays active for the lifetime of the view model
    @JvmField
    val keepAliveObserver = SimpleCallback(2)

    @JvmField
    @Volatile
    var searchQuery: String = ""

    @JvmField
    @Volatile
    var pendingResort = false

    @JvmField
    @Volatile
    var refreshPending = false

    // 0 = user apps, 1 = system apps, 2 = running apps
    @JvmField
    @Volatile
    var selectedTab = 0

    @JvmField
    val productDetailsById = HashMap<String, ProductDetails>()
    /**
     * Set before startConnection in initBillingClient so that a repeated call does not start a
     * second attempt.
     */
    @JvmField
    var billingConnecting = false
    @JvmField
    val mProductsAvailable = MutableLiveData<Boolean>(false)
    @JvmField
    val productsAvailable: LiveData<Boolean> = mProductsAvailable
    @JvmField
    val mProductDetails = MutableLiveData<Any>()
    @JvmField
    val productDetails: LiveData<Any> = mProductDetails

    @JvmField
    val app: Application = application
    @JvmField
    val packageManager: PackageManager = application.packageManager
    /**
     * Key "1" holds the pinned package set and key "2" the mode.
     */
    @JvmField
    val prefs: SharedPreferences = application.getSharedPreferences("App", Context.MODE_PRIVATE)
    @JvmField
    val activityManager: ActivityManager = application.getSystemService("activity") as ActivityManager
    @JvmField
    val usageStatsManager: UsageStatsManager = application.getSystemService("usagestats") as UsageStatsManager
    @JvmField
    val metadataCache: AppMetadataCache
    @JvmField
    val connector: RootShell
    @JvmField
    val adminManager: DeviceAdminManager
    @JvmField
    val pinnedPackages: MutableSet<String>
    /**
     * One instance created in init, so the removeCallbacks in onCleared matches the same Runnable
     * object.
     */
    @JvmField
    val periodicRefreshTask: AppListTask

    /**
     * Runs after the field initializers above it, so prefs is already available for reading the
     * pinned set.
     */
    init {
        val devicePolicyManager = application.getSystemService("device_policy") as DevicePolicyManager
        val adminComponent = ComponentName(application, App::class.java)
        metadataCache = AppMetadataCache(application)
        connector = RootShell(application)
        val deviceAdminManager = DeviceAdminManager()
        deviceAdminManager.context = application
        deviceAdminManager.devicePolicyManager = devicePolicyManager
        deviceAdminManager.packageManager = application.packageManager
        deviceAdminManager.adminComponent = adminComponent
        adminManager = deviceAdminManager
        // The set from getStringSet must not be modified, so it is copied, then wrapped to be
        // synchronized because worker threads read it during loadApps.
        pinnedPackages = Collections.synchronizedSet(HashSet(prefs.getStringSet("1", Collections.emptySet())!!))
    }

    init {
        val observer = BillingObserver(this)
        mediator.addSource(rootAvailable, observer)
        mediator.addSource(profileOwner, observer)
        mediator.addSource(mode, observer)
        // The mediator has no UI observer, so observeForever keeps it active and BillingObserver
        // receives changes to all three sources; onCleared removes it.
        mediator.observeForever(keepAliveObserver)
        // Set after observeForever, so BillingObserver also receives the initial mode. This uses
        // setValue, so the view model has to be constructed on the main thread.
        mMode.value = prefs.getInt("2", 1)
        periodicRefreshTask = AppListTask(this, 4)
        // Both tasks go to a multi-thread pool, so they may run concurrently; submission order
        // does not guarantee completion order.
        executor.execute(AppListTask(this, 1))
        executor.execute(AppListTask(this, 0))
    }

    /**
     * Cleanup order matters: the observer and scheduled refresh go first so nothing new is queued,
     * then shutdownNow interrupts running tasks and drops queued ones.
     */
    override fun onCleared() {
        mediator.removeObserver(keepAliveObserver)
        refreshHandler.removeCallbacks(periodicRefreshTask)
        executor.shutdownNow()
        val connector = this.connector
        // Holding shellLock keeps the close from interleaving with a shell start; the flags are
        // reset under the same lock, and closed stays true afterwards.
        synchronized(connector.shellLock) {
            if (connector.shellReady || connector.shellStarting) {
                connector.closeShell()
                connector.shellReady = false
                connector.shellStarting = false
                connector.closed = true
            }
        }
        val client = billingClient
        // endConnection is only called on a client that reports ready.
        if (client != null && client.isReady) {
            billingClient!!.endConnection()
        }
    }

    /**
     * Loading is posted before the task is queued, so the UI shows progress even if the pool is
     * busy.
     */
    fun executeBatch(userApps: Boolean, callback: BiConsumer<*, *>) {
        mLoading.postValue(true)
        val task = AppToggleTask(this, userApps, callback, 0)
        executor.execute(task)
    }

    /**
     * Returns true only when the package is installed, manager is set, and manager reports the
     * package as not hidden. A null manager takes the hidden-warning path.
     */
    fun isPlayStoreAvailable(): Boolean {
        try {
            packageManager.getApplicationInfo("com.android.vending", 0)
            val manager = this.manager
            if (manager != null && !manager.isApplicationHidden("com.android.vending")) {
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
     * Returns the union of packages in live processes and packages seen through usage stats. For
     * example, with now = 1,000,000 the window starts at 700,000, so a package last used at
     * 700,001 is added and one at 700,000 is not.
     */
    fun getRunningPackages(): HashSet<String> {
        val set = HashSet<String>()
        val runningAppProcesses = activityManager.runningAppProcesses
        if (runningAppProcesses != null) {
            for (info in runningAppProcesses) {
                Collections.addAll(set, *info.pkgList)
            }
        }
        // The usage stats query is skipped entirely without the app-op grant, leaving only the
        // process list.
        if (hasUsageStatsPermission()) {
            val now = System.currentTimeMillis()
            // Apps used within the last five minutes count as running
            val since = now - 300000L
            val statsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, since, now)
            if (statsList != null) {
                for (stats in statsList) {
                    // A package counts if it was last used after the window start. A bucket can span
                    // more than five minutes, so its foreground time may come from earlier use.
                    if (stats.lastTimeUsed <= since) {
                        continue
                    }
                    set.add(stats.packageName)
                }
            }
        }
        return set
    }

    /**
     * Pending purchases are ignored. For any other purchase, acknowledgement (if missing) and
     * consumption are both sent asynchronously, without waiting for each other, and consuming lets
     * the same product be bought again.
     */
    fun handlePurchase(purchase: Purchase) {
        // 4 is the pending state in the purchase JSON
        if (purchase.purchaseState != Purchase.PurchaseState.PENDING) {
            if (!purchase.isAcknowledged) {
                val token = purchase.purchaseToken
                if (token == null) {
                    throw IllegalArgumentException("Purchase token must be set")
                }
                val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build()
                billingClient!!.acknowledgePurchase(params, SimpleCallback(3))
            }
            val token = purchase.purchaseToken
            if (token == null) {
                throw IllegalArgumentException("Purchase token must be set")
            }
            val params = ConsumeParams.newBuilder().setPurchaseToken(token).build()
            billingClient!!.consumeAsync(params, SimpleCallback(4))
        }
    }

    /**
     * Sorts every app in appMap and splits them into the three tab lists. Comparator.reverseOrder
     * on Boolean puts true before false. For example, if mapper 1 is true for app A and false for
     * app B, A comes first regardless of the text key from mapper 2.
     */
    fun updateLists() {
        val comparator: Comparator<AppInfo> = if (pendingResort)
            Comparator.comparing(AppPropertyMapper(0) as Function<AppInfo, Boolean>, Comparator.reverseOrder())
                .thenComparing(AppPropertyMapper(1) as Function<AppInfo, Boolean>, Comparator.reverseOrder())
                .thenComparing(AppPropertyMapper(2) as Function<AppInfo, String>, TextComparator(1))
        else
            Comparator.comparing(AppPropertyMapper(1) as Function<AppInfo, Boolean>, Comparator.reverseOrder())
                .thenComparing(AppPropertyMapper(2) as Function<AppInfo, String>, TextComparator(1))
        // Streams the concurrent map's values, which gives a weakly consistent snapshot; entries
        // replaced during the sort may or may not appear.
        val list = appMap.values.stream().sorted(comparator).collect(Collectors.toList())
        // allApps keeps the sorted snapshot.
        allApps.clear()
        allApps.addAll(list)
        val userList = ArrayList<AppInfo>()
        val systemList = ArrayList<AppInfo>()
        val runningList = ArrayList<AppInfo>()
        // Every app lands in exactly one of the user or system lists by its system flag, and
        // running apps appear in the running list as well.
        for (info in list) {
            if (info.system) {
                systemList.add(info)
            } else {
                userList.add(info)
            }
            if (info.running) {
                runningList.add(info)
            }
        }
        if (searchQuery.isEmpty()) {
            mUserApps.postValue(userList)
            mSystemApps.postValue(systemList)
            mRunningApps.postValue(runningList)
        } else {
            val query = searchQuery.lowercase(Locale.getDefault())
            // The filter runs over the selected tab's own list. Only that tab gets
            // the filtered list; the other tabs keep their full lists. If selectedTab is outside
            // 0..2, nothing is posted.
            val filtered = (if (selectedTab == 1) systemList else if (selectedTab == 2) runningList else userList).stream().filter(AppSearchFilter(query, 1)).collect(Collectors.toList())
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
        // The event is posted only on the pass that used the resort comparator, then the flag is
        // cleared so later passes use the shorter comparator.
        if (pendingResort) {
            mResortEvent.postValue(OneTimeEvent(true))
            pendingResort = false
        }
    }

    /**
     * A null value, meaning not yet known, reads as false; isRootAvailable works the same way.
     */
    fun isProfileOwner(): Boolean {
        return true == mProfileOwner.value
    }

    fun isRootAvailable(): Boolean {
        return true == mRootAvailable.value
    }

    fun hasUsageStatsPermission(): Boolean {
        val context: Context = getApplication()
        val appOpsManager = context.getSystemService("appops") as AppOpsManager
        val myUid = Process.myUid()
        // Only MODE_ALLOWED counts; the default mode and any other mode count as denied.
        return appOpsManager.checkOpNoThrow("android:get_usage_stats", myUid, context.packageName) == AppOpsManager.MODE_ALLOWED
    }

    /**
     * Must be called on the main thread because it reads and sets mLoading directly. Nothing here
     * sets loading back to false.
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
        val task = AppListTask(this, 2)
        executor.execute(task)
    }

    override fun onPurchasesUpdated(response: BillingResult, purchases: List<Purchase>?) {
        // Purchases are handled only when the response code is OK and a list is present.
        if (response.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        }
    }

    /**
     * Rebuilds appMap from scratch. The map is cleared first, so packages that have disappeared
     * are dropped, and this app's own package is skipped.
     */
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
        val installedApplications = packageManager.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES or PackageManager.MATCH_DISABLED_COMPONENTS)
        val running = getRunningPackages()
        val map = appMap
        map.clear()
        for (info in installedApplications) {
            val packageName = info.packageName
            val context: Context = getApplication()
            if (packageName == context.packageName) {
                continue
            }
            val hidden = manager!!.isApplicationHidden(info.packageName)
            val isRunning = running.contains(info.packageName)
            val isPinned = pinnedPackages.contains(info.packageName)
            val cache = metadataCache
            val cachedPackage = info.packageName
            val labels: LruCache<String, String> = cache.labelCache
            // Labels come from the shared LruCache first. On a miss, a label equal to the package
            // name or a lookup error falls back to the text after the last dot. For example,
            // "a.b.notes" gives "notes", while "abc." keeps the full name because its dot is the
            // last character.
            var label = labels.get(cachedPackage)
            if (label == null) {
                try {
                    label = cache.packageManager.getApplicationLabel(info).toString()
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
                    labels.put(cachedPackage, label)
                }
            }
            val key = info.packageName
            val isSystem = (info.flags and ApplicationInfo.FLAG_SYSTEM) != 0
            // label is non-null here because every branch above assigns it.
            map[key] = AppInfo(label!!, key, isSystem, hidden, isRunning, isPinned)
        }
        updateLists()
        // Queued after updateLists has posted the lists, so the UI update does not wait for this
        // task.
        val task = AppListTask(this, 5)
        executor.execute(task)
    }

    /**
     * On success only appMap is updated; the LiveData lists still show the old state until the
     * next updateLists. A manager failure is returned unchanged and leaves the map as it was.
     */
    fun setHidden(packageName: String, hidden: Boolean): CommandResult {
        val manager = this.manager
        if (manager == null) {
            val message = app.getString(R.string.no_mode_selected)
            return CommandResult(false, message)
        }
        val result = manager.setApplicationHidden(packageName, hidden)
        if (result.success) {
            val map = appMap
            val info = map[packageName]
            if (info != null) {
                map[packageName] = AppInfo(info.label, info.packageName, info.system, hidden, info.running, info.pinned)
            }
            // The cache files are rewritten so the boot-loop rescue list holds the hidden packages.
            executor.execute(AppListTask(this, 5))
        }
        return result
    }

    /**
     * Maps each id in PRODUCTS to a query product with AppPropertyMapper(3), and BillingObserver
     * receives the result asynchronously.
     */
    fun queryProductDetails() {
        val client = billingClient
        if (client != null && client.isReady) {
            val productList = PRODUCTS.stream().map(AppPropertyMapper(3)).collect(Collectors.toList()) as List<QueryProductDetailsParams.Product>
            val params = QueryProductDetailsParams.newBuilder()
            if (productList == null || productList.isEmpty()) {
                throw IllegalArgumentException("Product list cannot be empty.")
            }
            val productTypes = HashSet<String>()
            for (product in productList) {
                // Every entry adds the same "inapp" type, so the set has at most one element and
                // the same-type check passes for any non-empty list.
                productTypes.add("inapp")
            }
            if (productTypes.size > 1) {
                throw IllegalArgumentException("All products should be of the same product type.")
            }
            params.setProductList(productList)
            val query = params.build()
            billingClient!!.queryProductDetailsAsync(query, BillingObserver(this))
            return
        }
        // When billingClient is null or not ready, products are reported as unavailable.
        Log.e(TAG, "BillingClient is not ready to query product details.")
        mProductsAvailable.postValue(false)
    }

    /**
     * Persists with apply, which writes asynchronously, and uses setValue, so it must be called on
     * the main thread. For example, setMode(1) while mode is already 1 neither writes nor notifies
     * the mediator.
     */
    fun setMode(mode: Int) {
        val live = mMode
        if (live.value != mode) {
            prefs.edit().putInt("2", mode).apply()
            live.value = mode
        }
    }

    /**
     * Each call builds a new client and replaces billingClient, with pending purchases enabled for
     * one-time products. ConnectionCallback(9, this) receives the connection result.
     */
    fun initBillingClient() {
        val app = this.app
        val builder = BillingClient.newBuilder(app)
        builder.setListener(this)
        builder.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        if (app == null) {
            throw IllegalArgumentException("Please provide a valid Context.")
        }
        val client = builder.build()
        billingClient = client
        // billingConnecting is set before startConnection() is called, so repeated calls start only one
        // connection attempt.
        if (!client.isReady && !billingConnecting) {
            billingConnecting = true
            billingClient!!.startConnection(ConnectionCallback(9, this))
        }
    }

    /**
     * Only the hidden and running flags of apps already in appMap are refreshed. New installs are
     * not added, and labels and pinned flags are kept.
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
        // Replacing entries while iterating ConcurrentHashMap values is allowed; the iterator is
        // weakly consistent and throws no ConcurrentModificationException.
        for (info in map.values) {
            val hidden = manager!!.isApplicationHidden(info.packageName)
            val packageName = info.packageName
            val isRunning = running.contains(packageName)
            // Entries whose flags are unchanged are skipped, so only changed apps get a new
            // AppInfo.
            if (info.hidden == hidden && info.running == isRunning) {
                continue
            }
            map[packageName] = AppInfo(info.label, info.packageName, info.system, hidden, isRunning, info.pinned)
        }
        updateLists()
    }

    companion object {
        /**
         * These are the product ids that queryProductDetails turns into one query, in this order.
         */
        @JvmField
        val PRODUCTS: List<String> = Arrays.asList(
            "donation_0_1", "donation_0_5", "donation_1", "donation_5", "donation_10"
        )

        private const val TAG = "AppViewModel"
    }
}
