// Stand-in for the Google Mobile Ads SDK internals that RewardConfigSource's ad roles call (its component graph,
// web-view ad loader, JS bridge, ad response parsing, client handle). No registry serves them. Only the members
// called are here; nothing is fetched from the network, every ad load ends in "no ad" (AdLoadError 3), and nothing
// grants a reward.
package app.core

import android.content.Context
import android.util.JsonReader
import android.view.View
import java.io.Closeable
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.ThreadFactory
import org.json.JSONObject

/** Builds one asynchronous step from its input. */
interface AsyncTransform {
    fun apply(input: Any?): AdFuture
}

interface CompletionListener {
    fun onComplete(success: Boolean)
}

/** An action carried out on each registered listener. */
interface ListenerAction {
    fun dispatchTo(listener: Any?)
}

interface AdEventSource

interface AdEventListener {
    fun onAdEvent(source: AdEventSource?, name: String?, data: String?)
}

// ---- the ad component graph ----

/** One object of the ad component graph. */
interface InstanceProvider {
    fun get(): Any?
}

/** A provider built from other providers; [kind] names the object it stands for. The stand-in builds none. */
open class ProviderFactory(@JvmField val kind: Int, vararg parts: Any?) : InstanceProvider {
    @JvmField val parts: List<Any?> = parts.toList()

    override fun get(): Any? = null
}

class PairFactory(first: Any?, second: Any?, kind: Int) : ProviderFactory(kind, first, second)

class LinkedFactory(first: Any?, second: Any?, kind: Int) : ProviderFactory(kind, first, second)

class SimpleFactory(source: Any?, kind: Int) : ProviderFactory(kind, source)

class WrappedFactory(source: Any?, kind: Int) : ProviderFactory(kind, source)

class TripleFactory(first: Any?, second: Any?, third: Any?, kind: Int) : ProviderFactory(kind, first, second, third)

class ModuleFactory(module: ComponentModule, index: Int) : ProviderFactory(index, module)

class SetWrapperFactory(set: ProviderSet, kind: Int) : ProviderFactory(kind, set)

class ProviderSet(@JvmField val first: List<*>, @JvmField val second: List<*>)

class ComponentModule

class ParentComponent(@JvmField val componentProvider: Any?, @JvmField val sharedProvider: Any?)

enum class AdStage { GMS_SIGNALS, BUILD_URL, HTTP, PRE_PROCESS }

object StageFactories {
    @JvmField val gmsSignals = ProviderFactory(0)
    @JvmField val buildUrl = ProviderFactory(1)
    @JvmField val http = ProviderFactory(2)
    @JvmField val preProcess = ProviderFactory(3)
}

object CachingProviders {
    /** [provider] asked once; its object is kept for every later get. */
    @JvmStatic
    fun cached(provider: Any?): InstanceProvider = object : InstanceProvider {
        private val value by lazy { (provider as InstanceProvider).get() }

        override fun get(): Any? = value
    }
}

class ProviderMapBuilder(size: Int) {
    @JvmField val entries: MutableMap<Any?, Any?> = LinkedHashMap(size)

    fun build(): ProviderFactory = ProviderFactory(0, LinkedHashMap(entries))
}

class NamedThreadFactory(private val kind: Int) : ThreadFactory {
    override fun newThread(task: Runnable): Thread = Thread(task, "ads-$kind")
}

class StateHolder {
    @JvmField var handler: Any? = null
    @JvmField var context: Any? = null
    @JvmField var ownerRef: Any? = null
}

interface SessionHandler

// ---- futures ----

/** A result that completes once; listeners run on their executor when it does. */
open class AdFuture {
    @JvmField var value: Any? = null
    private var done = false
    private val listeners = ArrayList<Pair<Runnable, Executor>>()

    fun addListener(listener: Runnable, executor: Executor) {
        synchronized(this) {
            if (!done) {
                listeners.add(listener to executor)
                return
            }
        }
        executor.execute(listener)
    }

    fun complete(result: Any?) {
        val pending = synchronized(this) {
            if (done) return
            value = result
            done = true
            listeners.toList().also { listeners.clear() }
        }
        pending.forEach { (listener, executor) -> executor.execute(listener) }
    }
}

class CompletedAdFuture(result: Any?) : AdFuture() {
    init {
        complete(result)
    }
}

class ResultFuture : AdFuture() {
    fun fail(error: Throwable) = complete(error)
}

interface StepTransform

/** Maps a completed future's value. */
fun interface ResultMappers {
    fun map(value: Any?): Any?

    companion object {
        /** The one ad of a single-ad load. */
        @JvmField val SINGLE = ResultMappers { (it as? List<*>)?.firstOrNull() ?: it }
    }
}

class ComponentMapper(private val component: AdComponent, kind: Int) : ResultMappers {
    override fun map(value: Any?): Any? = if (value is AdLoadError) value else component
}

/** The step [transform] takes on [input] once the chained future completed. */
class ChainStep(kind: Int, @JvmField val transform: AsyncTransform, @JvmField val input: Any?)

object SameThreadExecutors {
    @JvmField val DIRECT = Executor { it.run() }
}

object FutureChains {
    @JvmStatic
    fun chain(future: AdFuture, mapper: ResultMappers, executor: Executor): AdFuture = ResultFuture().also { out ->
        future.addListener({ out.complete(mapper.map(future.value)) }, executor)
    }

    @JvmStatic
    fun chainAsync(future: AdFuture?, step: ChainStep, executor: Executor): AdFuture = ResultFuture().also { out ->
        val source = future ?: CompletedAdFuture(null)
        source.addListener({
            val next = step.transform.apply(step.input)
            next.addListener({ out.complete(next.value) }, SameThreadExecutors.DIRECT)
        }, executor)
    }
}

class AdLoadError(@JvmField val code: Int)

class AdPipelineException(message: String) : Exception(message)

class AdResponseParseException(cause: Throwable) : Exception(cause)

object IoUtils {
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (_: Exception) {
        }
    }
}

object RandomIds {
    @JvmStatic
    fun nextId(): String = UUID.randomUUID().toString()
}

// ---- ad responses ----

/** One ad config of a response; the stand-in reads none of its fields. */
class AdConfigEntry(reader: JsonReader) {
    @JvmField val sizes: List<AdSizes.Size> = emptyList()
    @JvmField val settings: Any? = null
    @JvmField val markup = Markup("", "")
    @JvmField val trackRendering = false

    init {
        reader.skipValue()
    }

    class Markup(@JvmField val baseUrl: String, @JvmField val html: String)
}

class AdResponseCommon(reader: JsonReader) {
    init {
        reader.skipValue()
    }
}

class AdAction {
    @JvmField var name: String? = null
    @JvmField var info: HashMap<String, String>? = null
}

class AdRequestInfo(@JvmField val target: Target) {
    class Target(@JvmField val params: Any?)
}

class AdRequestParams(@JvmField val adCount: Int, @JvmField val appEventListener: Any? = null)

object AdSizes {
    class Size(@JvmField val width: Int, @JvmField val height: Int, @JvmField val fluid: Boolean)

    /** The first of [sizes], or a fluid size when there is none. */
    @JvmStatic
    fun resolve(context: Context, sizes: List<Size>): Size = sizes.firstOrNull() ?: Size(0, 0, true)
}

class AdDimensions(@JvmField val width: Int, @JvmField val height: Int, @JvmField val fluid: Boolean)

// ---- web-view ads ----

interface JsMessageSender {
    fun sendMessage(method: String?, message: JSONObject)
}

/** An ad's web view; the stand-in shows a blank view and sends its messages nowhere. */
class AdWebView(context: Context) : JsMessageSender {
    @JvmField val view: View = View(context)
    @JvmField val overlay = Overlay()

    fun applySettings(settings: Any?) {}

    override fun sendMessage(method: String?, message: JSONObject) {}

    class Overlay {
        @JvmField var appEventListener: Any? = null

        fun attachAppEventListener(listener: Any?) {
            appEventListener = listener
        }
    }

    fun interface Factory {
        fun create(size: AdSizes.Size): AdWebView
    }
}

class ResultForwarder(@JvmField val result: ResultFuture)

class JsBridge {
    @JvmField val pendingCalls = PendingCalls()

    /** Calls waiting for their reply, by call id. */
    class PendingCalls {
        private val calls = HashMap<String?, ResultForwarder>()

        @Synchronized
        fun register(callId: String?, forwarder: ResultForwarder) {
            calls[callId] = forwarder
        }
    }
}

class WebViewAdLoader(
    @JvmField val context: Context,
    @JvmField val executor: Executor,
    @JvmField val webViewFactory: AdWebView.Factory,
    @JvmField val componentFactory: Any?,
    @JvmField val contentMapper: Any?,
)

interface AdComponentFactory

interface AdContent

fun interface ContentMapper {
    fun apply(entry: AdConfigEntry): Any?
}

class WebViewAdViewHolder(@JvmField val context: Context, @JvmField val view: View, @JvmField val content: AdContent?)

class WebViewTracker(@JvmField val webView: AdWebView)

class WebViewEventHook(@JvmField val webView: AdWebView, kind: Int)

class WebViewRenderHook(@JvmField val webView: AdWebView, kind: Int) : Runnable {
    override fun run() {}
}

class LoaderCallback(kind: Int, @JvmField val loader: Any?, flag: Boolean, @JvmField val webView: AdWebView) : Runnable {
    override fun run() {}
}

/** Loads an ad's markup into its web view; the stand-in loads nothing: "no ad". */
class WebViewLoader {
    fun prepare(webView: AdWebView, reload: Boolean) {}

    companion object {
        @JvmStatic
        fun load(webView: AdWebView, baseUrl: String, html: String): AdFuture = CompletedAdFuture(AdLoadError(3))
    }
}

interface EventRegistry {
    fun addListener(listener: Any?, executor: Executor)
}

class AdEventDispatcher : EventRegistry {
    private val listeners = ArrayList<Pair<Any?, Executor>>()

    @Synchronized
    override fun addListener(listener: Any?, executor: Executor) {
        listeners.add(listener to executor)
    }
}

/** The objects of one loaded ad: its loader, its event dispatcher and its count tracker. */
class AdComponent(@JvmField val factory: AdComponentFactory?, @JvmField val source: Any?, @JvmField val runtime: Any?) {
    @JvmField val loaderProvider = CachingProviders.cached(providerOf { WebViewLoader() })
    @JvmField val eventsProvider = CachingProviders.cached(providerOf { AdEventDispatcher() })
    @JvmField val countTrackerProvider = CachingProviders.cached(providerOf { AdCountTracker() })

    private fun providerOf(create: () -> Any) = object : InstanceProvider {
        override fun get(): Any = create()
    }
}

class AdCountTracker {
    @JvmField var expectedCount = 0

    fun setExpectedCount(count: Int) {
        expectedCount = count
    }
}

/** Loads the ads of a response; each one ends in "no ad". */
class MultiAdLoader(@JvmField val component: AdComponent, @JvmField val executor: Executor) {
    fun loadSingle(request: AdRequestInfo, entry: AdConfigEntry?, ad: JSONObject): AdFuture = CompletedAdFuture(AdLoadError(3))
}

class AdRenderer(@JvmField val params: AdRequestParams)

// ---- client handle, slots ----

interface AdClientHandle

class DefaultAdClientHandle(kind: Int) : AdClientHandle

class ClientOptions

class ClientSettings(options: Any?)

class FallbackClient

/** A call to the ads service's remote client; the stand-in has none to reach. */
class RemoteClientCall(repository: Any?, context: Context, options: ClientOptions) {
    fun execute(context: Context, retry: Boolean): Any? = null
}

class AdSlot(@JvmField val name: String?)

class AdServices {
    @JvmField val repository: Any? = null
    @JvmField val nameResolver = SlotNameResolver()

    class SlotNameResolver {
        fun resolve(slot: AdSlot?): Any? = slot?.name
    }

    companion object {
        @JvmField val shared = AdServices()
    }
}
