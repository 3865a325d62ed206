package app.core

// 把 Long 与 String 组合成一个 Pair。
val toLongStringPair: suspend (Long, String) -> Pair<Long, String> = { number, text -> number to text }
