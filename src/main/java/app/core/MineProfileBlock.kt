package app.core

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first

typealias FlowSource = Flow<ProfileBlock>

/** What the signed-in user's profile load gave: the profile, a failure message, or no user. */
data class ProfileBlock(val profile: UserProfile?, val isSignedIn: Boolean, val error: String?) {
    companion object {
        fun failed(message: String) = ProfileBlock(null, isSignedIn = true, error = message)
        fun unauthenticated() = ProfileBlock(null, isSignedIn = false, error = null)
    }
}

fun profileState(profile: UserProfile, isSignedIn: Boolean) = ProfileBlock(profile, isSignedIn, null)

sealed interface ProfileLoadResult
class Success(val profile: UserProfile) : ProfileLoadResult
class Failure(val message: String) : ProfileLoadResult

/** Loads the user's profile (user/index); any error becomes a Failure with its message. */
class GuardedBlock(private val userRepository: ForumApi) {
    suspend operator fun invoke(): ProfileLoadResult =
        runCatching { userRepository.loadUserProfile() }.fold(::Success) { Failure(it.message ?: "用户信息加载失败") }
}

fun <T> Flow<T>.distinctValues(): Flow<T> = distinctUntilChanged()

/** The profile for the current token, loaded once. */
suspend fun MineProfileStore.load(): ProfileBlock = profileFlow.first()
