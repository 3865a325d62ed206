// Stand-in for the app's backend API: invites (invite/index, invite/lists, invite/code, invite/send) over AccountStore users.
package app.stubs.backend

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Invite relations; seed key "invite": {"cion", "rules": [lines], "records": [{"inviter", "invitee", "addtime"}]}. Guard with synchronized(this). */
class InviteState(seed: JsonObject) {
    class Record(val inviter: Long, val invitee: Long, val addtime: String)

    private val invite = seed["invite"] as? JsonObject ?: JsonObject(emptyMap())
    /** Coins the inviter is credited per invited user (shown; the reward itself is the server's business). */
    val cion: Long = invite["cion"]?.jsonPrimitive?.content?.toLongOrNull() ?: 0L
    val rules: List<String> = (invite["rules"] as? JsonArray)?.map { it.jsonPrimitive.content } ?: emptyList()
    val records: MutableList<Record> = (invite["records"] as? JsonArray)?.map {
        val o = it as JsonObject
        Record(o["inviter"]!!.jsonPrimitive.content.toLong(), o["invitee"]!!.jsonPrimitive.content.toLong(), o["addtime"]?.jsonPrimitive?.content.orEmpty())
    }?.toMutableList() ?: mutableListOf()

    /** A user's 8-digit invitation code. */
    fun codeOf(accountId: Long): String = (10_000_000L + accountId % 90_000_000L).toString()
}

private const val INVITE_PAGE_SIZE = 20

internal fun BackendServer.installInviteRoutes() {
    val invites = inviteState
    val lines = { items: List<String> -> JsonArray(items.map(::JsonPrimitive)) }

    router.add("invite/index") { req ->
        signedIn(req) { account ->
            val count = synchronized(invites) { invites.records.count { it.inviter == account.id } }
            Reply.ok(buildJsonObject {
                put("invite_code", JsonPrimitive(invites.codeOf(account.id)))
                put("invite_txt", lines(invites.rules))
                put("invite_skills", lines(emptyList()))
                put("invite_cion", JsonPrimitive(invites.cion))
                put("invite_num", JsonPrimitive(count))
                put("obtain_cion", JsonPrimitive(count * invites.cion))
                put("effective_enabled", JsonPrimitive(0))
            })
        }
    }

    router.add("invite/lists") { req ->
        signedIn(req) { account ->
            val page = req.param("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
            val mine = synchronized(invites) { invites.records.filter { it.inviter == account.id }.reversed() }
            val rows = mine.drop((page - 1) * INVITE_PAGE_SIZE).take(INVITE_PAGE_SIZE).map { r ->
                val user = synchronized(state.accounts) { state.accounts.find(r.invitee) }
                buildJsonObject {
                    put("id", JsonPrimitive(r.invitee))
                    put("pic", user?.fields?.get("pic") ?: JsonPrimitive(""))
                    put("nickname", user?.fields?.get("nickname") ?: JsonPrimitive(user?.username.orEmpty()))
                    put("addtime", JsonPrimitive(r.addtime))
                    put("cion", JsonPrimitive(invites.cion))
                    put("invite_status_text", JsonPrimitive("邀请成功"))
                }
            }
            Reply.ok(buildJsonObject {
                put("list", JsonArray(rows))
                put("pageload", JsonPrimitive(if (page * INVITE_PAGE_SIZE < mine.size) 1 else 0))
            })
        }
    }

    router.add("invite/code") { req ->
        signedIn(req) {
            Reply.ok(buildJsonObject {
                put("invite_cion", JsonPrimitive(invites.cion))
                put("invite_rule", lines(invites.rules))
            })
        }
    }

    router.add("invite/send") { req ->
        signedIn(req) { account ->
            val code = req.param("inviteid")?.trim().orEmpty()
            if (!code.matches(Regex("\\d{8}"))) return@signedIn Reply.fail("请输入8位邀请码")
            val inviter = synchronized(state.accounts) { state.accounts.accounts.find { invites.codeOf(it.id) == code } }
                ?: return@signedIn Reply.fail("邀请码不存在")
            if (inviter.id == account.id) return@signedIn Reply.fail("不能填写自己的邀请码")
            synchronized(invites) {
                if (invites.records.any { it.invitee == account.id }) return@signedIn Reply.fail("您已填写过邀请码")
                val day = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(nowMillis()))
                invites.records += InviteState.Record(inviter.id, account.id, day)
            }
            Reply(1, "邀请码填写成功")
        }
    }
}
