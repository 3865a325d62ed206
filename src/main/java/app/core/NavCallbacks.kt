package app.core

import androidx.navigation.NavHostController

/** A route's one-argument navigation: [kind] 28 opens a comic's detail, 29 a user's home (by id). */
class SelectCallback(private val navController: NavHostController, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(id: Any?) {
        navController.openIfKnown(if (kind == 28) "comicDetail/$id" else "userHome/$id")
    }
}

/** A route's two-argument navigation: [kind] 1 opens a comment's thread (post id, comment id), 2 a report form (sid, id). */
class ValueCallback(private val navController: NavHostController, private val kind: Int) : (Any?, Any?) -> Unit {
    override fun invoke(first: Any?, second: Any?) {
        navController.openIfKnown(if (kind == 1) "commentDetail/$second" else "communityReport/$first/$second")
    }
}
