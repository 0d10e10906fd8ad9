/*
 * Times one raw request against a list of hosts on port 80 and returns one result per host.
 * createConnections connects each channel in blocking mode, then registers it non-blocking with
 * the shared selector. run sends the request on every channel and polls the selector, and
 * collectResults gathers each ProbeConnection's result plus a timeout result for every host that
 * never connected. Each ProbeConnection is attached to its key, so the poll loop, allDone and
 * closeAll all reach it through the selector's key set. run needs createConnections to have filled
 * connections first, and the selector is closed at the end, so an instance serves one runTests
 * call.
 */
package com.tm.sdk.speedtest;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class NioSpeedTester implements Runnable {

    private static final String TAG = "NioSpeedTestImpl";

	private static final int PORT = 80; // probe port
	
	private final List<String> hosts;
	
	/**
	 * Hosts whose connect threw, reported with TIMEOUT and code -1.
	 */
	private final List<String> failedHosts;
	
	private final Selector selector;
	
	private final String request;
	
	/**
	 * 20000 ms serves as the connect timeout, the response deadline of each probe, and the
	 * response time recorded for unreachable hosts.
	 */
	private static final int TIMEOUT = 20*1000;
	
	/**
	 * Caps each select wait, so allDone is rechecked about once a second even with no traffic, and
	 * a timeout is noticed up to that late.
	 */
	private static final int SELECT_TIMEOUT = 1000;
	
	private List<ProbeConnection> connections;
	
	public NioSpeedTester(List<String> ips, String request) throws IOException {
		this.hosts = ips;
		this.request = request;
		this.selector = Selector.open();
		this.failedHosts = new ArrayList<String>();
	}
	
	public final List<SpeedTestResult> runTests() {
		createConnections();
		run();
		return collectResults();
	}

	/**
	 * Connection results come first in connect order, then failed hosts. For example, hosts A, B
	 * and C with B unreachable yield A, C, B.
	 */
	private final List<SpeedTestResult> collectResults() {
		List<SpeedTestResult> results = new ArrayList<SpeedTestResult>();
		for (ProbeConnection connection : connections) {
			SpeedTestResult result = connection.getResult();
			results.add(result);
		}
		//For all hosts that could not be connected.
		for (String host : this.failedHosts) {
			SpeedTestResult result = new SpeedTestResult();
			result.setNode(host);
			result.setResponseTime(TIMEOUT);
			result.setResponseCode(-1);
			results.add(result);
		}
		return results;
	}

	@Override
	public final void run() {
		try {
			sendRequests();
			//poll until every probe has answered or timed out
			while (true) {
				int eventCounts = selector.select(SELECT_TIMEOUT);
				if (eventCounts > 0) {
					Iterator<SelectionKey> iterator = selector.selectedKeys().iterator();
					while (iterator.hasNext()) {
						SelectionKey key = iterator.next();
						// The selector never clears its selected set, so without this removal the
						// key would be handled again on the next pass.
						iterator.remove();
						if (key.isValid() && key.isReadable()) {
							ProbeConnection connection = (ProbeConnection) key.attachment();
							if (connection != null) {
								SocketChannel channel = (SocketChannel) key.channel();
								// Only the first chunk, of up to 1024 bytes, is parsed, so the
								// status line must arrive in that first read.
								ByteBuffer buffer = ByteBuffer.allocate(1024);
								int count = channel.read(buffer);
								// A read of 0, or -1 when the peer closed, leaves the probe
								// unfinished, and it ends by timeout.
								if (count > 0) {
									buffer.flip();
									byte[] rawBytes = new byte[count];
									System.arraycopy(buffer.array(), 0, rawBytes, 0, count);
									connection.onResponse(rawBytes);
									// Dropping read interest stops further reads, so later bytes
									// cannot overwrite the first timing; the key stays for closeAll.
									key.interestOps(0);
								}
							}
						}
					}
				}
				// Checked after every select, even one with no events, so timeouts also end the
				// loop. On exit, each probe either answered or had its timeout values written by
				// isTimedOut.
				if (allDone()) {
					closeAll();
					break;
				}
			}
		} catch (IOException e) {
			closeAll();
		}
	}

	private void createConnections() {
		//Create probe connections.
		connections = new ArrayList<ProbeConnection>();
		for (String ip : this.hosts) {
			try{
				// Each channel connects in blocking mode, within the probe deadline, so hosts are
				// connected one after another before any request is sent.
				ProbeConnection connection = connect(ip, PORT);
				this.connections.add(connection);
			}catch(Throwable e){
				this.failedHosts.add(ip);
			}
		}
	}

	private void sendRequests() {
		//Send HTTP Probe request
		for (ProbeConnection connection : connections) {
			// A failed write is ignored and the probe waits out its timeout. sendBytes stamps the
			// send time before writing, so the timer starts even if the write fails.
			try {
				connection.sendBytes(request.getBytes());
			} catch (IOException e) {
			}
		}
	}
	
	private ProbeConnection connect(String ip, int port) throws IOException {
		SocketChannel channel = SocketChannel.open();
		channel.socket().connect(new InetSocketAddress(ip, PORT), TIMEOUT);
		// Non-blocking mode must be set before register, which otherwise throws
		// IllegalBlockingModeException.
		channel.configureBlocking(false);
		SelectionKey key = channel.register(this.selector, SelectionKey.OP_READ);
		ProbeConnection connection = new ProbeConnection(channel, ip);
		connection.setTimeout(TIMEOUT);
		key.attach(connection);
		
		return connection;
	}
	
	/**
	 * Closing each channel also cancels its key, and closing the selector afterwards leaves this
	 * instance unusable for another run.
	 */
	private void closeAll() {
		Iterator<SelectionKey> iterator = selector.keys().iterator();
		while (iterator.hasNext()) {
			SelectionKey key = iterator.next();
			if (key.channel().isOpen()) {
				try {
					key.channel().close();
				} catch (IOException e) {
				}
			}
		}
		if (selector.isOpen()) {
			try {
				selector.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * A key without an attachment does not hold the loop open. The scan stops at the first pending
	 * probe, so a later probe's timeout values are written only on a pass where all earlier probes
	 * are done.
	 */
	private boolean allDone() {
		boolean allDone = true;
		Iterator<SelectionKey> iterator = selector.keys().iterator();
		while (iterator.hasNext()) {
			SelectionKey key = iterator.next();
			ProbeConnection connection = (ProbeConnection) (key.attachment());
			if (connection != null && !connection.isFinished() && !connection.isTimedOut()) {
				allDone = false;
				break;
			}
		}
		return allDone;
	}
	
	private static void readResponse(SelectionKey key) throws IOException {
		ProbeConnection connection = (ProbeConnection) key.attachment();
		if (connection != null) {
			SocketChannel channel = (SocketChannel) key.channel();
			ByteBuffer buffer = ByteBuffer.allocate(1024);
			int count = channel.read(buffer);
			if (count > 0) {
				buffer.flip();
				byte[] rawBytes = new byte[count];
				System.arraycopy(buffer.array(), 0, rawBytes, 0, count);
				connection.onResponse(rawBytes);
				key.interestOps(0);
			}
		}
	}
}
