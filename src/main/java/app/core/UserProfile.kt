package app.core

/**
 * The signed-in user's account summary from user/index, as the Mine screen shows it; a guest has
 * id "0".
 */
data class UserProfile(
    val id: String,
    val nickname: String,
    val pic: String,
    val intro: String,
    val sex: Int,
    val jcion: String,
    val cion: String,
    val ticket: String,
    val readTime: String,
    val vip: Int,
    val viptime: String,
    val fid: Int,
    val msgNum: Int,
    val inviteCion: String,
    val inviteRewardName: String,
    val appstoreid: String,
)
