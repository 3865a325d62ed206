package app.core

/** A rank tab: the sort key sent, an optional "state" filter, and the tab's name. */
enum class ComicRankTab(val sortKey: String, val stateCode: Int?, val tabName: String) {
    Popular("hits", null, "人气榜"),
    Editor("yhits", 1, "连载榜"),
    BloodMoon("yhits", 2, "完结榜"),
    Creation("shits", null, "新作榜"),
    Gold("ticket_num", null, "金票榜"),
    Reward("gift_num", null, "打赏榜");

    /** The tab's name, as the rank header reads it. */
    val label: String get() = tabName
}
