/*
 * Maps an integer id to one of many unrelated computations and runs that computation each time the
 * function is invoked. The constructor fixes both id and source, and invoke casts source to the
 * type its branch expects, so a mismatched pair fails with ClassCastException at call time, not at
 * construction. Ids 0 to 27 each have their own branch, and any other id, including negatives,
 * falls through to the last one. Nothing is cached, so repeated invocations recompute values or
 * repeat side effects.
 */
package app.core

import androidx.compose.runtime.mutableFloatStateOf
import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.room.coroutines.AndroidSQLiteDriverConnectionPool
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper
import coil.compose.AsyncImagePainter
import com.sybevel.compose.SybeVelApplication
import com.sybevel.compose.data.network.security_v3.SecurityV3ContextApkPathProvider
import com.sybevel.compose.ui.BottomNavBadgeViewModel
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicReference
import kotlin.reflect.KType
import kotlin.time.AbstractLongTimeSource

/**
 * Produces a value on demand; [id] selects which computation runs against [source].
 */
class DeferredValueSupplier(val source: Any?, val id: Int) : () -> Any? {
    override fun invoke(): Any? {
        val id: Int = this.id
        val source: Any? = this.source
        when (id) {
            0 -> return AbstractLongTimeSource.v12_m_001d735bd1dfce(source as AbstractLongTimeSource)
            1 -> return AndroidSQLiteDriverConnectionPool.v12_m_001d735bd1dfce(source as AndroidSQLiteDriverConnectionPool)
            2 -> return (source as AsyncImagePainter).k.value as ImagePainterState
            3 -> return WrappedValue.unwrap(source as WrappedValue)
            4 -> return (source as StateOwner).state.stateFlow.value is InitializedState
            // Validates a moderation operation payload before building the result. A missing
            // operation key fails requireNotNull, a non-object value throws IllegalStateException,
            // and every later check uses require, so bad input throws IllegalArgumentException.
            5 -> {
                val payload: ObjectNode = source as ObjectNode
                with(ModerationRows) {
                    val operationElement: ElementNode = requireNotNull(payload["operation"])
                    val operationObject: ObjectNode = operationElement as? ObjectNode ?: throw IllegalStateException("operation")
                    // Only review_state and moderation_state may appear beyond the admin action
                    // keys; for example, an extra note key leaves unexpected non-empty and makes
                    // the next require fail.
                    val unexpected: Set<String> = operationObject.content.keys - ModerationRows.adminActionKeys - setOf("review_state", "moderation_state")
                    require(operationObject.content.keys.containsAll(ModerationRows.adminActionKeys) && unexpected.isEmpty())
                    val status: String = operationObject.readString("status")
                    require(status in setOf("applied", "idempotent", "rejected", "conflict"))
                    require(operationObject.readString("state") in ModerationRows.moderationStates && operationObject.readString("object_type") in ModerationRows.objectTypes && ComicStatus.fromKey(operationObject.readString("permission_key"))?.granted == true)
                    // Only applied and idempotent outcomes must carry a state version, a non-blank
                    // audit id, an empty error code and an idempotent flag that matches the
                    // status. Rejected and conflict skip these checks.
                    if (status in setOf("applied", "idempotent")) {
                        operationObject.readPositiveInt("state_version")
                        require(operationObject.readStringLike("audit_id").isNotBlank() && operationObject.readString("error_code").isEmpty())
                        require(operationObject.readBoolean("idempotent") == (status == "idempotent"))
                    }
                    return OperationResult(status = operationObject.readString("status"), adminId = operationObject.readStringLike("admin_id"), permissionKey = operationObject.readString("permission_key"), objectType = operationObject.readString("object_type"), objectId = operationObject.readPositiveInt("object_id"), state = operationObject.readString("state"), stateVersion = operationObject.readInt("state_version"), auditId = operationObject.readStringLike("audit_id"), idempotent = operationObject.readBoolean("idempotent"), errorCode = operationObject.readString("error_code"), reviewState = operationObject.parseReviewState())
                }
            }
            6 -> return (source as ApiClient).httpClient.newBuilder().followRedirects(false).followSslRedirects(false).build()
            7 -> {
                val application = source as SybeVelApplication
                val packageName: String = application.packageName
                // A missing value falls back to an empty string, and because the check below
                // requires a non-empty trimmed package name, that case always yields false.
                val expected: String = application.expectedSigningDigest()?.b0('\u0000')?.trim() ?: ""
                return packageName.trim().isNotEmpty() && expected == packageName.trim()
            }
            8 -> {
                (source as BottomNavBadgeViewModel).refresh(true)
                return Unit
            }
            // Clamps total to at least 1 so the division never uses zero. Loaded 50 of 200 gives
            // 0.25, while loaded 30 with total 0 gives 30.0, so the ratio is not capped at 1.
            9 -> return (source as CacheEntry).loaded.toFloat() / source.total.coerceAtLeast(1).toFloat()
            10 -> return FrameworkSQLiteOpenHelper.v12_m_001d735bd1dfce(source as FrameworkSQLiteOpenHelper)
            11 -> return ((source as UiStateOwner).uiState as StateStore).stateFlow.value is InitializedState
            12 -> return ((source as RewardConfigSource).extra as StateStore).stateFlow.value is InitializedState
            13 -> {
                val coordinator = source as NormalReaderRewardAdCoordinator
                // Reads placementId while holding the coordinator's lock, so the read is
                // serialized with any other block synchronized on that same lock.
                return synchronized(coordinator.lock) {
                    coordinator.placementId
                }
            }
            14 -> return defer("kotlin.Unit", ObjectKind, emptyArray<TypeDescriptor>(), DescriptorBuilderAction(source as SingletonSerializer, 26))
            15 -> {
                val serializer = source as PolymorphicValueSerializer
                // Wraps the open polymorphic descriptor together with the serializer's base class,
                // so the result records which hierarchy it describes.
                val descriptor: BuiltTypeDescriptor = defer("kotlinx.serialization.Polymorphic", OpenPolymorphicKind, emptyArray<TypeDescriptor>(), DescriptorBuilderAction(serializer, 28))
                return ContextualTypeDescriptor(descriptor, serializer.baseClass)
            }
            // Turns a percentage into a fraction: infoProgress 45 yields 0.45f. Values outside
            // 0..100 are not clamped.
            16 -> return (source as UserProfile2).infoProgress.toFloat() / 100.0f
            17 -> return (source as StateContainer).state.stateFlow.value is InitializedState
            // A null source makes the new float state start at 0.45f, and a non-null value that is
            // not a Float throws ClassCastException.
            18 -> return mutableFloatStateOf(value = (source as Float?) ?: 0.45f)
            19 -> return RoomDatabase.v12_m_9faee56b6c268e(source as Runnable)
            20 -> return RoomDatabase.v12_m_feb93d9681ecff(source as Callable<*>)
            // The reference's current value is read once and cast, so a null or differently typed
            // value makes the cast throw.
            21 -> return ((source as AtomicReference<*>).get() as Request2).body
            // Only the first APK path is returned, and an empty path collection makes first()
            // throw NoSuchElementException.
            22 -> return (source as SecurityV3ContextApkPathProvider).read().apkPaths().first()
            23 -> {
                // Resolves trusted config into one of three outcomes. A null source, or a load
                // that is missing or blank, gives ConfigAbsent. A parse failure gives ConfigError
                // with the exception message, or TRUSTED_CONFIG_REJECTED when there is none. A
                // parsed config that fails the replay check gives TRUSTED_CONFIG_REPLAYED. Any
                // exception thrown inside, for example from load or the validator, is caught by
                // runCatching and reported as TRUSTED_CONFIG_SOURCE_UNAVAILABLE.
                val trustedSource: ConfigSource? = source as ConfigSource?
                return runCatching {
                    trustedSource?.source?.load()?.takeIf { it.isNotBlank() }?.let { raw ->
                        val parsed: Result<SecurityTrustedConfig> = trustedSource.parser.parse(raw)
                        parsed.exceptionOrNull()?.let { exception ->
                            ConfigError(code = exception.message ?: "TRUSTED_CONFIG_REJECTED")
                        } ?: parsed.getOrThrow().let { config ->
                            if (trustedSource.validator.isReplayFree(config)) ConfigSuccess(config) else ConfigError(code = "TRUSTED_CONFIG_REPLAYED")
                        }
                    } ?: ConfigAbsent
                }.getOrElse { ConfigError(code = "TRUSTED_CONFIG_SOURCE_UNAVAILABLE") }
            }
            24 -> return (source as PendingCompletion).complete()
            // A null current token yields null. Otherwise the token is verified against a copy of
            // its own bytes, so changes made to that second argument do not reach token.bytes.
            25 -> return (source as AppConfig).currentToken.get()?.let {
                    token ->
                AccessToken.verify(token, token.bytes.copyOf())
            }
            26 -> return read(source as BuiltTypeDescriptor, source.parameterDescriptors)
            // Expects the list to hold a KType at index 0; an empty list throws
            // IndexOutOfBoundsException.
            27 -> return ((source as ArrayList<*>)[0] as KType).classifier
            else -> return SharedSQLiteStatement.v12_m_001d735bd1dfce(source as SharedSQLiteStatement)
        }
    }
}
