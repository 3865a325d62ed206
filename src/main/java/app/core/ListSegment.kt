package app.core

/** A segment of a concurrent linked list: a [LinkedNode] whose previous node is another segment. */
abstract class ListSegment(prev: ListSegment?) : LinkedNode(prev)

/** Stored as a node's next reference once the list is closed after that node. */
object LinkedRemovedMarker
