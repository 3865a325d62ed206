/*
 * Wraps a list and a callback as a one-argument function. Each call turns its numeric argument
 * into an index, looks up the item there, and passes it to the callback, cast to the type that
 * kind selects. Kind is fixed at construction, so one instance always dispatches the same way.
 */
package app.core

import kotlin.jvm.internal.Lambda

// Maps an index to the callback chosen by kind, passing the item at that index
class IndexedFunctionAdapter(val kind: Int, val items: List<*>, val callback: Function<*>) :
    Lambda<Any?>(1), Function1<Any?, Any?> {
    /**
     * The argument must be a Number, and toInt truncates it, so 2.7 selects index 2; an index
     * outside items throws rather than returning a value.
     */
    override fun invoke(param: Any?): Any? {
        when (kind) {
            0 -> {
                val index = (param as Number).toInt()
                return (callback as IndexedConsumer).invoke(index, items[index])
            }

            1 -> {
                val index = (param as Number).toInt()
                return (callback as ScopedLambda).invoke(index, items[index])
            }

            2 -> {
                val index = (param as Number).toInt()
                return (callback as IndexedConsumer).invoke(index, items[index])
            }

            3 -> {
                val index = (param as Number).toInt()
                return (callback as ScopedLambda).invoke(index, items[index])
            }

            4 -> {
                val index = (param as Number).toInt()
                return (callback as IndexedConsumer).invoke(index, items[index])
            }

            5 -> {
                val index = (param as Number).toInt()
                return (callback as ScopedLambda).invoke(index, items[index])
            }

            6 -> {
                val index = (param as Number).toInt()
                return (callback as IndexedConsumer).invoke(index, items[index])
            }

            7 -> {
                val index = (param as Number).toInt()
                return (callback as IndexedConsumer).invoke(index, items[index])
            }

            8 -> {
                val index = (param as Number).toInt()
                // Kind 8 needs items to be an ArrayList at runtime; any other List fails this
                // cast.
                return (callback as IndexedConsumer).invoke(index, (items as ArrayList<*>)[index])
            }

            9 -> {
                val itemIndex = (param as Number).toInt()
                // Kind 9 is the only branch whose callback gets the item without its index; for
                // example, param 2 passes items[2] alone.
                return (callback as ItemMapper).invoke(items[itemIndex])
            }

            10 -> {
                val index = (param as Number).toInt()
                return (callback as ScopedLambda).invoke(index, items[index])
            }

            else -> {
                // Every kind not listed above, including negative values and values past 10, falls
                // through to IndexMapper.
                val index = (param as Number).toInt()
                return (callback as IndexMapper).invoke(index, items[index])
            }
        }
    }
}
