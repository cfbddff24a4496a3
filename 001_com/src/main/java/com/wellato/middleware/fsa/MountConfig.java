/*
 * Mutable holder pairing an index with an endpoint and a mount path. Fields stay 0 and null until
 * their setters are called.
 */
package com.wellato.middleware.fsa;

public class MountConfig {
	private int index;
	private String endPoint;
	private String mountPath;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(String endPoint) {
		this.endPoint = endPoint;
	}

	public String getMountPath() {
		return mountPath;
	}

	public void setMountPath(String mountPath) {
		this.mountPath = mountPath;
	}

}
