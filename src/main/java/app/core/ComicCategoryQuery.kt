/*
 * Holds the parameters of one comic category listing request, with hashCode and toString rewritten
 * so that a constant fid of 1 is included.
 */
package app.core

data class ComicCategoryQuery(
    val cid: Int,
    val state: Int,
    val pay: Int,
    val page: Int,
    val sortMode: SortMode,
    val sourceThemeKey: String
) {
    // fid is fixed at 1 and still takes part in hashCode and toString.
    override fun hashCode(): Int {
        // 1.hashCode() is 1, so the constant fid is the hash seed. Each field is then mixed in
        // with a multiplier of 31, in declaration order.
        var result = 1.hashCode()
        result = result * 31 + cid.hashCode()
        result = result * 31 + state.hashCode()
        result = result * 31 + pay.hashCode()
        result = result * 31 + page.hashCode()
        result = result * 31 + sortMode.hashCode()
        result = result * 31 + sourceThemeKey.hashCode()
        return result
    }

    override fun toString(): String =
        "ComicCategoryQuery(fid=1, cid=$cid, state=$state, pay=$pay, page=$page, sortMode=$sortMode, sourceThemeKey=$sourceThemeKey)"
}
