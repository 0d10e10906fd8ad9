/*
 * Holds a proxy host and port, turns them into a socket address, and lets Android pass them
 * between components as a Parcelable by writing and reading both fields in a fixed order.
 */
package com.tm.sdk.proxy;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

/** 代理配置信息*/
public class Address implements Parcelable{
	/** 代理服务器地址*/
	private String host;
	/** 代理服务器端口*/
	private int port;
	
	public Address(String host, int port) {
		this.host = host;
		this.port = port;
	}
	
	/**
	 * Reads host, then port, the same order writeToParcel writes them; changing one order without
	 * the other would mix up the values.
	 */
	public Address(Parcel in) {
		host = in.readString();
		port = in.readInt();
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
	
	/**
	 * The InetSocketAddress constructor tries to resolve the host name, so this may do a lookup; a
	 * port outside 0 to 65535 makes it throw IllegalArgumentException.
	 */
	public SocketAddress toSocketAddress() {
		return new InetSocketAddress(getHost(), getPort());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(host);
		out.writeInt(port);
	}
	
    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>(){
		@Override
		public Address createFromParcel(Parcel in) {
			return new Address(in);
		}
		
		public Address[] newArray(int size){
			return new Address[size];
		}
	};
}
