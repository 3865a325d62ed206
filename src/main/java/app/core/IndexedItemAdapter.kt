/*
 * Wraps a target and a source into a one-argument function whose behavior kind selects. For most
 * kinds the argument is a number that indexes the source list, and the element found there goes to
 * the target, either alone or together with its index. Kind 20 ignores the argument and instead
 * detaches an editor while holding the store's monitor. All three fields are fixed at
 * construction, so an instance always takes the same branch. A kind that does not match the target
 * or source type surfaces as a ClassCastException on the first call.
 */
package app.core

import kotlin.jvm.internal.Lambda

/** 按 kind 分派：多数情况读取列表中指定位置的元素并传递给对应操作 */
internal class IndexedItemAdapter(
    val kind: Int,
    val target: Any?,
    val source: Any?
) : Lambda<Any?>(1), Function1<Any?, Any?> {
    /**
     * Returns whatever the target returns. An index outside the list throws
     * IndexOutOfBoundsException from the list access.
     */
    override fun invoke(o: Any?): Any? {
        return when (kind) {
            0 -> {
                // Any Number is accepted and truncated by toInt, so a Long 3 and a Double 3.9 both
                // select element 3; a null argument throws.
                val index = (o as Number).toInt()
                (target as IndexedItemCallback).invoke(index, (source as List<*>)[index])
            }
            1 -> {
                val index = (o as Number).toInt()
                (target as IndexedItemCallback).invoke(index, (source as List<*>)[index])
            }
            2 -> {
                val index = (o as Number).toInt()
                (target as ItemCallback).invoke((source as List<*>)[index])
            }
            3 -> {
                val index = (o as Number).toInt()
                (target as ItemHandler).invoke((source as List<*>)[index])
            }
            4 -> {
                val index = (o as Number).toInt()
                (target as IndexedItemCallback).invoke(index, (source as List<*>)[index])
            }
            5 -> {
                val index = (o as Number).toInt()
                (target as IndexedItemCallback).invoke(index, (source as List<*>)[index])
            }
            6 -> {
                val index = (o as Number).toInt()
                (target as IndexedItemCallback).invoke(index, (source as List<*>)[index])
            }
            7 -> {
                val index = (o as Number).toInt()
                (target as ItemCallback).invoke((source as List<*>)[index])
            }
            8 -> {
                val index = (o as Number).toInt()
                (target as IndexedItemCallback).invoke(index, (source as List<*>)[index])
            }
            9 -> {
                val index = (o as Number).toInt()
                (target as ItemCallback).invoke((source as List<*>)[index])
            }
            10 -> {
                val index = (o as Number).toInt()
                (target as ItemFunction).invoke((source as List<*>)[index])
            }
            11 -> {
                val index = (o as Number).toInt()
                (target as ItemFunction).invoke((source as List<*>)[index])
            }
            12 -> {
                val index = (o as Number).toInt()
                (target as ItemCallback).invoke((source as List<*>)[index])
            }
            13 -> {
                val index = (o as Number).toInt()
                (target as ItemFunction).invoke((source as List<*>)[index])
            }
            14 -> {
                val index = (o as Number).toInt()
                (target as ItemFunction).invoke((source as List<*>)[index])
            }
            15 -> {
                val index = (o as Number).toInt()
                (target as ItemFunction).invoke((source as List<*>)[index])
            }
            16 -> {
                val index = (o as Number).toInt()
                (target as ItemFunction).invoke((source as List<*>)[index])
            }
            17 -> {
                val index = (o as Number).toInt()
                (target as ItemCallback).invoke((source as List<*>)[index])
            }
            18 -> {
                val index = (o as Number).toInt()
                (target as ItemFunction).invoke((source as ArrayList<*>)[index])
            }
            19 -> {
                val index = (o as Number).toInt()
                (target as IndexedItemCallback).invoke(index, (source as List<*>)[index])
            }
            20 -> {
                // 出错时在存储对象的锁内分离编辑器
                val store = target as EntryStore
                val editor = source as EntryEditor
                // Locking on the store object serializes this detach with any other code that
                // synchronizes on the same store instance.
                synchronized(store) {
                    editor.detach()
                }
                // Unlike every other branch, this one never reads the argument o, so null is
                // accepted here and the result is always Unit.
                Unit
            }
            21 -> {
                // ItemMapper, like ItemFunction and ItemSelector, receives only the element. This
                // branch requires an ArrayList source, while kind 22 takes any List.
                val index = (o as Number).toInt()
                (target as ItemMapper).invoke((source as ArrayList<*>)[index])
            }
            22 -> {
                val index = (o as Number).toInt()
                (target as ItemMapper).invoke((source as List<*>)[index])
            }
            23 -> {
                val index = (o as Number).toInt()
                (target as ItemMapper).invoke((source as ArrayList<*>)[index])
            }
            24 -> {
                val index = (o as Number).toInt()
                (target as IndexedItemCallback).invoke(index, (source as ArrayList<*>)[index])
            }
            25 -> {
                val index = (o as Number).toInt()
                (target as IndexedItemCallback).invoke(index, (source as List<*>)[index])
            }
            26 -> {
                val index = (o as Number).toInt()
                (target as ItemSelector).invoke((source as List<*>)[index])
            }
            27 -> {
                val index = (o as Number).toInt()
                (target as IndexedItemCallback).invoke(index, (source as List<*>)[index])
            }
            28 -> {
                val index = (o as Number).toInt()
                (target as IndexedItemCallback).invoke(index, (source as List<*>)[index])
            }
            else -> {
                // Any kind not listed above, including negative values and values over 28, falls
                // through to the indexed form and needs an ArrayList source.
                val index = (o as Number).toInt()
                (target as IndexedItemCallback).invoke(index, (source as ArrayList<*>)[index])
            }
        }
    }
}
