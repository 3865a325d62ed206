package app.core

import kotlinx.coroutines.flow.FlowCollector

/** The flow collector the decompiled-style flows and collectors name. */
typealias Collector<T> = FlowCollector<T>
