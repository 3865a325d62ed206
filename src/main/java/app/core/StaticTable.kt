package app.core

import okhttp3.internal.http2.Hpack
import okio.ByteString

typealias Header = okhttp3.internal.http2.Header

/** The HPACK static header table (RFC 7541, Appendix A) and each name's first index in it. */
object StaticTable {
  @JvmField
  val HEADERS: Array<Header> = Hpack.STATIC_HEADER_TABLE

  @JvmField
  val nameToFirstIndex: Map<ByteString, Int> = Hpack.NAME_TO_FIRST_INDEX
}
