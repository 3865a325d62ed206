// Stand-in for the app's backend API: command-line entry point (port from args[0], default 8080).
package app.stubs.backend

import java.util.concurrent.CountDownLatch

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: 8080
    val server = BackendServer().start(port)
    val done = CountDownLatch(1)
    Runtime.getRuntime().addShutdownHook(Thread { server.stop(); done.countDown() })
    println(server.baseUrl)
    System.out.flush()
    done.await()
}
