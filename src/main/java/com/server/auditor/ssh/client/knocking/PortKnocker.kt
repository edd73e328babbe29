/*
 * Sends a port-knock sequence (TCP connection attempts, UDP datagrams and pauses) to one host and
 * reports progress to a KnockListener. knockWithTimeout stores the timeout and listener on the
 * instance, then runs the ports in order in a coroutine on a single-thread executor. Listener
 * callbacks after each step and at completion are switched to the main dispatcher. The timeout and
 * listener persist across calls on the same instance.
 */
package com.server.auditor.ssh.client.knocking

import java.io.IOException
import java.net.ConnectException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class PortKnocker(val hostAddress: String) {

    companion object {
        private var defaultTimeout: Int = 100
        private const val retryDelay: Int = 1000
    }

    /**
     * Milliseconds, used as the TCP connect timeout and the UDP socket timeout.
     */
    private var timeout: Int = defaultTimeout
    private var listener: KnockListener = KnockListener()
    /**
     * At most one worker thread runs the knock I/O for this instance.
     */
    private val scope = ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue<Runnable>()).asCoroutineDispatcher()

    // Default listener: only logs the knocking progress.
    open class KnockListener {
        open fun onStarted(job: Job) {

        }

        open fun onKnocked(knockType: KnockType, count: Int, total: Int) {
            Timber.d("Knocked on %s, count=%d, total %d", knockType.name, count, total)
        }

        open fun onCompleted() {
            Timber.d("Knocking completed")
        }

        open fun onError(e: Throwable) {
            Timber.d(e)
        }
    }

    fun knock(listener: KnockListener, vararg ports: KnockPort) {
        knockWithTimeout(-1, listener, *ports)
    }

    /**
     * A negative timeout or null listener keeps the previous value, so knockWithTimeout(250, null,
     * p) changes only the timeout and reuses the earlier listener.
     */
    fun knockWithTimeout(timeout: Int, listener: KnockListener?, vararg ports: KnockPort) {
        if (timeout >= 0) {
            this.timeout = timeout
        }
        if (listener != null) {
            this.listener = listener
        }

        // Counts finished steps: with three ports, onKnocked receives counts 1, 2 and 3 with total
        // 3.
        val count = AtomicInteger()
        val total: Int = ports.size
        // A new Job per call is passed to onStarted so the caller can cancel this sequence.
        val job = Job()

        CoroutineScope(scope + job).launch {
            try {
                for (current in ports) {
                    val knockType: KnockType? = current.knockType
                    // A null knock type falls to the else branch, which reports an error without
                    // counting the step.
                    when (knockType) {
                        KnockType.TCP -> {
                            knockTcp(hostAddress, current.number)
                            withContext(Dispatchers.Main) {
                                this@PortKnocker.listener.onKnocked(current.knockType, count.incrementAndGet(), total)
                            }
                        }
                        KnockType.UDP -> {
                            sendUdpKnock(hostAddress, current.number)
                            withContext(Dispatchers.Main) {
                                this@PortKnocker.listener.onKnocked(current.knockType, count.incrementAndGet(), total)
                            }
                        }
                        KnockType.Pause -> {
                            // For a pause, the number is a delay in milliseconds rather than a
                            // port.
                            delay(current.number.toLong())
                            withContext(Dispatchers.Main) {
                                this@PortKnocker.listener.onKnocked(current.knockType, count.incrementAndGet(), total)
                            }
                        }
                        else -> {
                            withContext(Dispatchers.Main) {
                                this@PortKnocker.listener.onError(IllegalArgumentException("Unexpected knocking type"))
                            }
                        }
                    }
                }
            } catch (e: IOException) {
                // An IOException ends the loop, so later ports are not knocked; this callback runs
                // on the worker thread.
                this@PortKnocker.listener.onError(e)
            }
            // Completion is reported only when every step was counted, so an error or an unknown
            // type suppresses onCompleted.
            if (count.get() == total) {
                withContext(Dispatchers.Main) {
                    this@PortKnocker.listener.onCompleted()
                }
            }
        }
        // Runs on the caller's thread, possibly after the coroutine has already begun knocking.
        this.listener.onStarted(job)
    }

    /**
     * A refused or timed-out connection is swallowed, so the step still counts; other IOExceptions
     * propagate and abort the sequence.
     */
    private fun knockTcp(host: String, port: Int) {
        try {
            val socket = Socket()
            socket.connect(InetSocketAddress(host, port), timeout)
            if (socket.isConnected) {
                socket.close()
            }
        } catch (ignored: ConnectException) {
        } catch (ignored: SocketTimeoutException) {
        }
    }

    private fun sendUdpKnock(host: String, port: Int) {
        val data = byteArrayOf(0xff.toByte(), 0xff.toByte(), 0xff.toByte())
        try {
            val socket = DatagramSocket()
            socket.soTimeout = timeout
            val address = InetSocketAddress(host, port)
            val packet = DatagramPacket(data, 0, data.count(), address)
            // Only sends; no reply is read.
            socket.send(packet)
        } catch (ignored: IllegalArgumentException) { }
    }

}
