/*
 * Holds one probe channel and the SpeedTestResult it fills in. sendBytes or send stamps the send
 * time. onResponse marks the probe finished and records the elapsed time and the status code
 * parsed from the first reply, while isTimedOut writes the timeout values once the deadline
 * passes. The owning tester polls isFinished and isTimedOut and reads getResult at the end.
 */
package com.tm.sdk.speedtest;

import com.google.a.a_2;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SocketChannel;

public final class ProbeConnection {
	
	private final SocketChannel channel;
	
	private final SpeedTestResult result;
	
	/**
	 * Stays 0 until a send, and with 0 the elapsed time is the whole clock value, so isTimedOut
	 * reports a timeout on its first call.
	 */
	private long lastSendTime = 0;
	
	private a_2 listener;
	
	private boolean finished = false;
	
	private int timeout;
	
	public ProbeConnection(SocketChannel channel, String ip) {
		this.channel = channel;
		this.result = new SpeedTestResult();
		this.result.setNode(ip);
	}
	
	public final SpeedTestResult getResult() {
		return result;
	}
	
	private void setListener(a_2 listener) {
		this.listener = listener;
	}
	
	public final boolean isFinished() {
		return this.finished;
	}
	
	/**
	 * Not a pure query: past the deadline it overwrites the result with the timeout and code -1 on
	 * every call. Sent at 1000 with a 20000 timeout, a check at 21000 returns true and records
	 * 20000.
	 */
	public final boolean isTimedOut() {
		long needTime = System.currentTimeMillis() - lastSendTime;
		if (needTime >= this.timeout) {
			result.setResponseTime(this.timeout);
			result.setResponseCode(-1);
			return true;
		}
		return false;
	}
	
	public final void setTimeout(int timeout) {
		this.timeout = 20*1000;
	}
	
	public final void onResponse(byte[] rawBytes) {
		finished = true;
		// Example: sent at 5000 and first bytes read at 5180 gives 180 ms.
		long time = System.currentTimeMillis() - lastSendTime;
		result.setResponseTime((int) time);
		int code = parseStatusCode(rawBytes);
		result.setResponseCode(code);
	}
	
	/**
	 * Same as sendBytes but encodes the string with the platform default charset. A disconnected
	 * channel writes nothing and returns 0, yet the timer still starts.
	 */
	public final int send(String request) throws IOException {
		final byte[] payload = request.getBytes();
		lastSendTime = System.currentTimeMillis();
		if(isConnected()) {
			// In non-blocking mode write may take only part of the payload, and the returned count
			// tells how much.
			return channel.write(ByteBuffer.wrap(payload));
		}
		return 0;
	}
	
	private void close() throws IOException {
		channel.close();
	}
	
	private SelectableChannel getChannel() {
		return channel;
	}
	
	private InetSocketAddress getRemoteAddress() {
		if(!isConnected()) {
			return null;
		}
		return (InetSocketAddress) channel.socket().getRemoteSocketAddress();
	}
	
	public final int sendBytes(byte[] payload) throws IOException {
		lastSendTime = System.currentTimeMillis();
		if(isConnected()) {
			return channel.write(ByteBuffer.wrap(payload));
		}
		return 0;
	}
	
	private boolean isConnected() {
		return channel.isConnected();
	}
	
	/**
	 * "HTTP/1.1 200 OK" gives 200. No CRLF, fewer than three tokens, or a non-numeric second token
	 * gives -1.
	 */
	private static int parseStatusCode(byte[] rawBytes) {
		// Decoded with the platform default charset. HTTP status lines are ASCII, so any
		// ASCII-compatible default reads them the same.
		String raw = new String(rawBytes);
		final int lineEndings = raw.indexOf("\r\n");
		if (lineEndings == -1) {
			return -1;
		}
		String statusLine = raw.substring(0, lineEndings);
		String[] tokens = statusLine.split(" ");
		// Needs at least three space-separated tokens, so "HTTP/1.1 204" without a reason phrase
		// has two and yields -1.
		if (tokens.length > 2) {
			try {
				return Integer.parseInt(tokens[1]);
			} catch (NumberFormatException e) {
				return -1;
			}
		} else {
			return -1;
		}
	}

}
